// Stand-in for xUtils 2 (com.lidroid.xutils.db.sqlite.WhereBuilder): a WHERE clause with bound values, because the library is not served.
package com.lidroid.xutils.db.sqlite;

public class WhereBuilder {

	private final String sql;
	private final String[] bindArgs;

	private WhereBuilder(String sql, String[] bindArgs) {
		this.sql = sql;
		this.bindArgs = bindArgs;
	}

	/**
	 * columnName op ?, with value bound as a parameter. A null value gives IS NULL for "=" and
	 * IS NOT NULL for any other op.
	 */
	public static WhereBuilder b(String columnName, String op, Object value) {
		String column = "\"" + columnName + "\"";
		if (value == null) {
			return new WhereBuilder(column + ("=".equals(op) ? " IS NULL" : " IS NOT NULL"), new String[0]);
		}
		String arg = value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value);
		return new WhereBuilder(column + " " + op + " ?", new String[] { arg });
	}

	public String[] getBindArgs() {
		return bindArgs;
	}

	/** The clause with ? in place of its values. */
	@Override
	public String toString() {
		return sql;
	}
}
