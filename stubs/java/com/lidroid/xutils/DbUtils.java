// Stand-in for xUtils 2 (com.lidroid.xutils.DbUtils): a small ORM over Android's SQLiteDatabase, because the library is not served.
// An entity's table is named after its class (dots as '_'); its columns are its non-static, non-transient fields of type
// String, int, long, boolean, double or float (boxed or not); its int or long field "id" (or "_id") is the autoincrement key.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {

	private final SQLiteDatabase database;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/** Opens (creating if needed) the app's database of this name. */
	public static DbUtils create(Context context, String dbName) {
		// Each call opens a new instance here, whereas xUtils 2 keeps one DbUtils per database
		// name and returns it again on later calls.
		return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
	}

	public void createTableIfNotExist(Class<?> entityType) throws DbException {
		Table table = table(entityType);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table.name)
				.append("\" (\"").append(table.id.getName()).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field column : table.columns) {
			sql.append(", \"").append(column.getName()).append("\" ").append(sqlType(column.getType()));
		}
		exec(sql.append(")").toString());
	}

	public void dropTable(Class<?> entityType) throws DbException {
		exec("DROP TABLE IF EXISTS \"" + table(entityType).name + "\"");
	}

	/** Inserts each entity as a new row and sets its id to the new row's. */
	public void saveAll(List<?> entities) throws DbException {
		// This stub writes each new row id back into its entity; xUtils 2 does that in
		// saveBindingIdAll, and its saveAll leaves the ids unset.
		for (Object entity : entities) {
			createTableIfNotExist(entity.getClass());
			insert(table(entity.getClass()), entity);
		}
	}

	/** Inserts the entity when its id is 0, else updates the row with its id. */
	public void saveOrUpdate(Object entity) throws DbException {
		Table table = table(entity.getClass());
		createTableIfNotExist(entity.getClass());
		long id = ((Number) get(table.id, entity)).longValue();
		if (id == 0) {
			insert(table, entity);
		} else {
			try {
				database.update(table.name, values(table, entity), "\"" + table.id.getName() + "\" = ?",
						new String[] { String.valueOf(id) });
			} catch (SQLException e) {
				throw new DbException(e);
			}
		}
	}

	/** Writes every column but the id of the entity into the rows that match whereBuilder. */
	public void update(Object entity, WhereBuilder whereBuilder) throws DbException {
		Table table = table(entity.getClass());
		if (!tableExists(table)) {
			return;
		}
		try {
			database.update(table.name, values(table, entity), whereBuilder.toString(), whereBuilder.getBindArgs());
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		Table table = table(entityType);
		if (!tableExists(table)) {
			return;
		}
		try {
			database.delete(table.name, whereBuilder.toString(), whereBuilder.getBindArgs());
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/** The matching rows, or null when the entity's table does not exist yet. */
	public <T> List<T> findAll(Selector selector) throws DbException {
		return query(selector, false);
	}

	/** All rows of the entity's table, or null when it does not exist yet. */
	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	/** The first matching row, or null. */
	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = query(selector, true);
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Selector selector, boolean first) throws DbException {
		Table table = table(selector.getEntityType());
		if (!tableExists(table)) {
			return null;
		}
		StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(table.name).append("\"");
		String[] args = null;
		if (selector.getWhereBuilder() != null) {
			sql.append(" WHERE ").append(selector.getWhereBuilder());
			args = selector.getWhereBuilder().getBindArgs();
		}
		if (selector.getOrderBy() != null) {
			sql.append(" ORDER BY ").append(selector.getOrderBy());
		}
		if (first) {
			sql.append(" LIMIT 1");
		}
		List<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql.toString(), args);
			while (cursor.moveToNext()) {
				list.add((T) read(table, selector.getEntityType(), cursor));
			}
		} catch (SQLException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	private void insert(Table table, Object entity) throws DbException {
		long rowId;
		try {
			rowId = database.insertOrThrow(table.name, null, values(table, entity));
		} catch (SQLException e) {
			throw new DbException(e);
		}
		set(table.id, entity, table.id.getType() == long.class ? (Object) rowId : (Object) (int) rowId);
	}

	private boolean tableExists(Table table) throws DbException {
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
					new String[] { table.name });
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} catch (SQLException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void exec(String sql) throws DbException {
		try {
			database.execSQL(sql);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	private static ContentValues values(Table table, Object entity) throws DbException {
		ContentValues values = new ContentValues();
		for (Field column : table.columns) {
			String name = column.getName();
			Object value = get(column, entity);
			if (value == null) {
				values.putNull(name);
			} else if (value instanceof String) {
				values.put(name, (String) value);
			} else if (value instanceof Boolean) {
				values.put(name, (Boolean) value ? 1 : 0);
			} else if (value instanceof Double || value instanceof Float) {
				values.put(name, ((Number) value).doubleValue());
			} else {
				values.put(name, ((Number) value).longValue());
			}
		}
		return values;
	}

	private static Object read(Table table, Class<?> entityType, Cursor cursor) throws DbException {
		Object entity;
		try {
			Constructor<?> constructor = entityType.getDeclaredConstructor();
			constructor.setAccessible(true);
			entity = constructor.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new DbException(e);
		}
		List<Field> fields = new ArrayList<Field>(table.columns);
		fields.add(table.id);
		for (Field field : fields) {
			int i = cursor.getColumnIndex(field.getName());
			if (i < 0 || cursor.isNull(i)) {
				continue;
			}
			Class<?> type = field.getType();
			if (type == String.class) {
				set(field, entity, cursor.getString(i));
			} else if (type == int.class || type == Integer.class) {
				set(field, entity, cursor.getInt(i));
			} else if (type == long.class || type == Long.class) {
				set(field, entity, cursor.getLong(i));
			} else if (type == boolean.class || type == Boolean.class) {
				set(field, entity, cursor.getInt(i) != 0);
			} else if (type == double.class || type == Double.class) {
				set(field, entity, cursor.getDouble(i));
			} else {
				set(field, entity, cursor.getFloat(i));
			}
		}
		return entity;
	}

	private static Object get(Field field, Object entity) throws DbException {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private static void set(Field field, Object entity, Object value) throws DbException {
		try {
			field.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	/** The SQLite type of a column field, or null when the field is no column. */
	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
			return "REAL";
		}
		return null;
	}

	private static Table table(Class<?> entityType) throws DbException {
		Table table = new Table(entityType.getName().replace('.', '_'));
		for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				// Fields of other types, such as java.util.Date or byte[], are left out of the
				// table here, while xUtils 2 stores those as columns too.
				if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
						|| sqlType(field.getType()) == null) {
					continue;
				}
				field.setAccessible(true);
				if ("id".equals(field.getName()) || "_id".equals(field.getName())) {
					table.id = field;
				} else {
					table.columns.add(field);
				}
			}
		}
		if (table.id == null || (table.id.getType() != int.class && table.id.getType() != long.class)) {
			throw new DbException(entityType.getName() + " needs an int or long field id");
		}
		return table;
	}

	private static class Table {
		final String name;
		Field id;
		final List<Field> columns = new ArrayList<Field>();

		Table(String name) {
			this.name = name;
		}
	}
}
