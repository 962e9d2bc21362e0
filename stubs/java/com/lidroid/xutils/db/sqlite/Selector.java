// Stand-in for xUtils 2 (com.lidroid.xutils.db.sqlite.Selector): the entity, filter and order of a DbUtils query, because the library is not served.
package com.lidroid.xutils.db.sqlite;

public class Selector {

	private final Class<?> entityType;
	private WhereBuilder whereBuilder;
	private String orderBy;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		whereBuilder = WhereBuilder.b(columnName, op, value);
		return this;
	}

	public Selector orderBy(String columnName, boolean desc) {
		orderBy = "\"" + columnName + "\"" + (desc ? " DESC" : " ASC");
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** null when the query has no filter. */
	public WhereBuilder getWhereBuilder() {
		return whereBuilder;
	}

	/** The ORDER BY term, or null. */
	public String getOrderBy() {
		return orderBy;
	}
}
