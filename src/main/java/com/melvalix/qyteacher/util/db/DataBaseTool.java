/*
 * Maps plain Java objects to table rows in the DBOpenHelper database by reflection. Each declared
 * field name is paired with a column of the same name. The writers (insert, update) copy field
 * values into ContentValues, choosing by each value's runtime class. The readers (select,
 * getCount) build a SELECT string with selectText, then fill new instances column by column. Every
 * method is static synchronized, so all calls lock on DataBaseTool.class and run one at a time.
 * Each method that touches the database opens its own DBOpenHelper instead of sharing a
 * connection.
 */
package com.melvalix.qyteacher.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.melvalix.qyteacher.util.ResolveJsonHelper;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

public class DataBaseTool {
	/**
	 * Writes one row built from entity's fields. field.get boxes primitive fields, so an int field
	 * arrives as an Integer and is stored. Null values, and values of any class not listed below,
	 * add no column. Returns true only when insert gives a positive row id; insert reports -1 on
	 * failure.
	 */
	@SuppressWarnings("unchecked")
	/**
	 * 添加数据
	 * 
	 * @param context
	 *            上下文
	 * @param entity
	 *            实体对象
	 * @return 是否操作成功
	 */
	public synchronized static <T> boolean insert(Context context, String tableName, T entity) {
		// getDeclaredFields returns only the fields declared on the entity's own class, so
		// inherited fields are never written. A class with no fields returns false without opening
		// the database.
		Field[] fields = entity.getClass().getDeclaredFields();
		if (fields.length > 0) {
			DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			ContentValues contentValues = new ContentValues();
			for (Field field : fields) {
				field.setAccessible(true);
				String name = field.getName();
				// serialVersionUID is skipped here, as in the list overload and update, so it is
				// never written as a column.
				if (name.equals("serialVersionUID")) {
					continue;
				}
				Object object = null;
				try {
					object = field.get(entity);
				} catch (Exception e) {
					Log.v("database insert error", e.toString());
					return false;
				}
				if (object != null) {
					// Matching is on the exact runtime class name, so subclasses and other List
					// types fall through every branch and are left out.
					if (object.getClass().getName().equals("java.lang.String")) {
						contentValues.put(name, (String) object);
					} else if (object.getClass().getName().equals("java.lang.Long")) {
						contentValues.put(name, (Long) object);
					} else if (object.getClass().getName().equals("java.lang.Integer")) {
						contentValues.put(name, (Integer) object);
					} else if (object.getClass().getName().equals("java.lang.Boolean")) {
						contentValues.put(name, (Boolean) object);
					} else if (object.getClass().getName().equals("java.lang.Float")) {
						contentValues.put(name, (Float) object);
					} else if (object.getClass().getName().equals("java.lang.Double")) {
						contentValues.put(name, (Double) object);
					} else if (object.getClass().getName().equals("java.lang.Byte")) {
						contentValues.put(name, (Byte) object);
					} else if (object.getClass().getName().equals("java.lang.Short")) {
						contentValues.put(name, (Short) object);
					} else if (object.getClass().getName().equals("java.util.ArrayList")) {
						try {
							contentValues.put(name, ResolveJsonHelper.getInstance().ObjectToJson(object));
						} catch (Exception e) {
							Log.v("database insert error", e.toString());
							return false;
						}
					}
				}
			}

			// The null nullColumnHack means an entity with no usable values gives an empty insert,
			// which insert reports as -1 and this method as false.
			long insertID = db.insert(tableName, null, contentValues);
			if (db != null) {
				db.close();
				db = null;
			}
			if (insertID > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 添加数据
	 * 
	 * @param context
	 *            上下文
	 * @param list
	 *            对象集合
	 * @return 是否操作成功
	 */
	@SuppressWarnings("unchecked")
	public synchronized static <T> boolean insert(Context context, String tableName, List<T> list) {
		// Inserts each non-null element as its own row, all through one open database and with no
		// transaction. Rows inserted before a later failure stay in the table, even though the
		// method then returns false. Otherwise it returns true if at least one row went in: three
		// elements with one insert rejected still return true.
		if (tableName != null && !TextUtils.isEmpty(tableName)) {
			if (list != null && list.size() > 0) {
				DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
				SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
				int num = 0;
				ContentValues values = new ContentValues();
				for (T object : list) {
					if (object != null) {
						// The ContentValues is reused, so it must be cleared. Without this, a
						// column set by an earlier element would carry into a later element whose
						// field is null.
						values.clear();
						Field[] fields = object.getClass().getDeclaredFields();
						if (fields.length != 0) {
							for (Field field : fields) {
								field.setAccessible(true);
								String name = field.getName();
								if (name.equals("serialVersionUID")) {
									continue;
								}
								Object object2 = null;
								try {
									object2 = field.get(object);
								} catch (Exception e) {
									Log.v("database insert error", e.toString());
									return false;
								}
								if (object2 != null) {
									if (object2.getClass().getName().equals("java.lang.String")) {
										values.put(name, (String) object2);
									} else if (object2.getClass().getName().equals("java.lang.Long")) {
										values.put(name, (Long) object2);
									} else if (object2.getClass().getName().equals("java.lang.Integer")) {
										values.put(name, (Integer) object2);
									} else if (object2.getClass().getName().equals("java.lang.Boolean")) {
										values.put(name, (Boolean) object2);
									} else if (object2.getClass().getName().equals("java.lang.Float")) {
										values.put(name, (Float) object2);
									} else if (object2.getClass().getName().equals("java.lang.Double")) {
										values.put(name, (Double) object2);
									} else if (object2.getClass().getName().equals("java.lang.Byte")) {
										values.put(name, (Byte) object2);
									} else if (object2.getClass().getName().equals("java.lang.Short")) {
										values.put(name, (Short) object2);
									} else if (object2.getClass().getName().equals("java.util.ArrayList")) {
										try {
											values.put(name, ResolveJsonHelper.getInstance().ObjectToJson(object2));
										} catch (Exception e) {
											Log.v("database insert error", e.toString());
											return false;
										}
									}
								}
							}
							long insertID = db.insert(tableName, null, values);
							if (insertID > 0) {
								num++;
							}
						}
					}
				}
				if (db != null) {
					db.close();
					db = null;
				}
				if (num > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 更新对象
	 * 
	 * @param context
	 *            上下文
	 * @param object
	 *            对象
	 * @param whereKey
	 *            限制查询条件(key) 可以为null
	 * @param whereValue
	 *            限制查询条件(value) 可以为null
	 * @return 是否更新成功
	 */
	public synchronized static <T> boolean update(Context context, String tableName, T object, String[] whereKey, String[] whereValue) {
		// Builds ContentValues from the object's non-null fields, as insert does, then updates the
		// rows matched by whereKey and whereValue. Null fields are left out, so those columns keep
		// their stored values instead of being cleared.
		if (tableName != null && !TextUtils.isEmpty(tableName)) {
			if (object != null) {
				DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
				SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
				Field[] fields = object.getClass().getDeclaredFields();
				if (fields.length != 0) {
					int num = 0;
					ContentValues values = new ContentValues();
					for (Field field : fields) {
						field.setAccessible(true);
						String name = field.getName();
						if (name.equals("serialVersionUID")) {
							continue;
						}
						Object object2 = null;
						try {
							object2 = field.get(object);
						} catch (Exception e) {
							Log.v("database update error", e.toString());
							return false;
						}
						if (object2 != null) {
							if (object2.getClass().getName().equals("java.lang.String")) {
								values.put(name, (String) object2);
							} else if (object2.getClass().getName().equals("java.lang.Long")) {
								values.put(name, (Long) object2);
							} else if (object2.getClass().getName().equals("java.lang.Integer")) {
								values.put(name, (Integer) object2);
							} else if (object2.getClass().getName().equals("java.lang.Boolean")) {
								values.put(name, (Boolean) object2);
							} else if (object2.getClass().getName().equals("java.lang.Float")) {
								values.put(name, (Float) object2);
							} else if (object2.getClass().getName().equals("java.lang.Double")) {
								values.put(name, (Double) object2);
							} else if (object2.getClass().getName().equals("java.lang.Byte")) {
								values.put(name, (Byte) object2);
							} else if (object2.getClass().getName().equals("java.lang.Short")) {
								values.put(name, (Short) object2);
							} else if (object2.getClass().getName().equals("java.util.ArrayList")) {
								try {
									values.put(name, ResolveJsonHelper.getInstance().ObjectToJson(object2));
								} catch (Exception e) {
									Log.v("database update error", e.toString());
									return false;
								}
							}
						}
					}
					// whereClause stays null unless both arrays are non-empty and of equal length.
					// SQLiteDatabase.update treats a null clause as no condition and changes every
					// row.
					String whereClause = null;
					if (whereKey != null && whereValue != null && whereKey.length > 0 && whereValue.length > 0) {
						if (whereKey.length == whereValue.length) {
							whereClause = "";
							if (whereKey.length == 1) {
								whereClause += whereKey[0] + "=?";
							} else {
								// With keys {"userId","url"} the clause becomes "userId=? and
								// url=?", and whereValue binds to the placeholders in that order.
								for (int i = 0; i < whereKey.length; i++) {
									String key = whereKey[i];
									if (key != null) {
										if (i != (whereKey.length - 1)) {
											whereClause += (key + "=? and ");
										} else {
											whereClause += (key + "=?");
										}
									}
								}
							}
						}
					}
					// The finally block closes the helper and database whether update succeeds or
					// throws. The method returns true only when update reports at least one
					// changed row.
					try {
						num = db.update(tableName, values, whereClause, whereValue);
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("update database error", e.toString());
						return false;
					} finally {
						if (dbOpenHelper != null) {
							dbOpenHelper.close();
							dbOpenHelper = null;
						}
						if (db != null) {
							db.close();
							db = null;
						}
					}
					if (num > 0) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 删除相关的数据
	 * 
	 * @param whereKey
	 *            限制查询条件(key) 可以为null
	 * @param whereValue
	 *            限制查询条件(value) 可以为null
	 * @return 是否删除成功
	 */
	public synchronized static boolean delete(Context context, String tableName, String[] whereKey, String[] whereValue) {
		// Builds an "and"-joined placeholder clause from whereKey and binds whereValue to it in
		// order. With a null or empty whereKey the clause stays empty, which SQLiteDatabase.delete
		// treats as no condition, so every row is removed. The result is the count of deleted
		// rows, so deleting nothing returns false.
		String where = "";

		DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

		if (whereKey != null) {
			if (whereKey.length > 0) {
				for (int i = 0; i < whereKey.length; i++) {
					// For keys {"userId","url"} the string becomes "userId=?  and url=? "; the
					// extra spaces do not change the SQL.
					if (i == 0) {
						where = where + whereKey[i] + "=? ";
					} else {
						where = where + " and " + whereKey[i] + "=? ";
					}
				}
			}
		}

		long result = db.delete(tableName, where, whereValue);
		if (db != null) {
			db.close();
			db = null;
		}

		return result > 0;

	}

	/**
	 * 转义单引号，使值能安全地放入SQL字符串字面量中
	 */
	private static String escape(String value) {
		// A value it's becomes it''s, which SQLite reads back as it's inside the quoted literal.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 返回查询的执行语句
	 * 
	 * @param distinct
	 *            是否过滤相同的数据
	 * @param table
	 *            表名
	 * @param columns
	 *            查询的列名，为null时查询全部列
	 * @param whereKey
	 *            查询条件键值
	 * @param whereValue
	 *            查询条件值
	 * @param groupBy
	 *            分组语句
	 * @param orderBy
	 *            排序语句
	 * @param limit
	 *            条次
	 * @return 执行查询的完整语句
	 */
	public synchronized static String selectText(boolean distinct, String table, String[] columns, String[] whereKey, String[] whereValue, String groupBy, String orderBy, String limit) {
		// Returns null when table is null or empty, which select and getCount treat as nothing to
		// run. groupBy, orderBy and limit are appended verbatim, so callers must include their
		// keywords, e.g. "ORDER BY url" or "LIMIT 10". For example, table t, columns
		// {"url","studyState"}, whereKey {"userId"} and whereValue {"a'b"} give "SELECT
		// url,studyState FROM t where userId='a''b' ".
		String sql = null;
		if (table != null && !TextUtils.isEmpty(table)) {
			sql = "SELECT ";
			if (distinct) {
				sql += "DISTINCT ";
			}
			if (columns != null && columns.length > 0) {
				if (columns.length == 1) {
					sql += columns[0] + " ";
				} else {
					for (int i = 0; i < columns.length; i++) {
						if (i != (columns.length - 1)) {
							sql += (columns[i] + ",");
						} else {
							sql += (columns[i] + " ");
						}
					}
				}
			} else {
				sql += "* ";
			}
			sql += ("FROM " + table + " ");
			// Values are inlined as quoted literals because the statement runs through rawQuery
			// with no bind arguments. If the key and value counts differ, no where clause is added
			// and every row matches.
			if (whereKey != null && whereValue != null && whereKey.length > 0 && whereValue.length > 0) {
				if (whereKey.length == whereValue.length) {
					sql += "where ";
					if (whereKey.length == 1) {
						sql += (whereKey[0] + "='" + escape(whereValue[0]) + "' ");
					} else {
						for (int i = 0; i < whereKey.length; i++) {
							if (i != (whereKey.length - 1)) {
								sql += (whereKey[i] + "='" + escape(whereValue[i]) + "' and ");
							} else {
								sql += (whereKey[i] + "='" + escape(whereValue[i]) + "' ");
							}
						}
					}
				}
			}
			if (groupBy != null) {
				sql += (groupBy + " ");
			}
			if (orderBy != null) {
				sql += (orderBy + " ");
			}
			if (limit != null) {
				sql += (limit + " ");
			}

		}

		return sql;
	}

	/**
	 * 返回对象集合
	 * 
	 * @param className
	 *            接收返回实体类
	 * @param distinct
	 *            是否过滤相同的数据
	 * @param table
	 *            表名
	 * @param columns
	 *            查询的列名，为null时查询全部列
	 * @param whereKey
	 *            查询(限制)条件
	 * @param whereValue
	 *            查询(限制)条件
	 * @param groupBy
	 *            分组
	 * @param orderBy
	 *            排序
	 * @param limit
	 *            返回条数
	 * @return 返回对象集合对象
	 */
	@SuppressWarnings("unchecked")
	public synchronized static <T> List<T> select(Context context, Class<T> className, boolean distinct, String table, String[] columns, String[] whereKey, String[] whereValue, String groupBy, String orderBy, String limit) {
		// Runs the selectText statement and returns one new instance of className per row. Returns
		// null when className is null or has no declared fields, when table is empty, or when the
		// query throws. Otherwise it returns a list, which is empty if no rows match. A row whose
		// instance cannot be created through newInstance is skipped.
		List<T> datas = null;

		if (className != null) {
			Field[] fields = className.getDeclaredFields();
			if (fields != null && fields.length != 0) {

				// 拼装sql语句
				String sql = selectText(distinct, table, columns, whereKey, whereValue, groupBy, orderBy, limit);

				if (sql != null && sql.trim().length() != 0) {

					DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
					SQLiteDatabase db = dbOpenHelper.getReadableDatabase();

					// 查询记录
					Cursor cursor = null;
					try {
						cursor = db.rawQuery(sql, null);
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("query database error", e.toString());
						dbOpenHelper.close();
						db.close();
						return null;
					}

					// 获取记录
					datas = new ArrayList<T>();
					while (cursor.moveToNext()) {

						T entity = null;
						try {
							entity = className.newInstance();
						} catch (Exception e) {

							Log.e("query database error", e.toString());
						}
						if (entity != null) {
							for (Field field : fields) {
								field.setAccessible(true);
								String fieldName = field.getName();
								// Fields are matched to result columns by exact name. A field with
								// no column, for example when columns narrows the select, keeps
								// whatever value the constructor gave it.
								int columIndex = cursor.getColumnIndex(fieldName);
								if (columIndex >= 0) {
									try {
										// The branch follows the field's declared type, unlike the
										// writers, which follow the value's runtime class.
										String typeName = field.getType().getName();
										if (typeName.equals("java.lang.String")) {
											field.set(entity, cursor.getString(columIndex));
										} else if (typeName.equals("java.lang.Long")) {
											field.set(entity, cursor.getLong(columIndex));
										} else if (typeName.equals("java.lang.Integer")) {
											// Primitive int, long, boolean, double and float are
											// handled; other primitive fields are never filled.
											field.set(entity, cursor.getInt(columIndex));
										} else if (typeName.equals("int")) {
											field.set(entity, cursor.getInt(columIndex));
										} else if (typeName.equals("long")) {
											field.set(entity, cursor.getLong(columIndex));
										} else if (typeName.equals("boolean")) {
											field.set(entity, cursor.getInt(columIndex) != 0);
										} else if (typeName.equals("double")) {
											field.set(entity, cursor.getDouble(columIndex));
										} else if (typeName.equals("float")) {
											field.set(entity, cursor.getFloat(columIndex));
										} else if (typeName.equals("java.lang.Boolean")) {
											// Booleans are stored as 0 or 1, so any non-zero value
											// reads as true.
											field.set(entity, cursor.getInt(columIndex) != 0);
										} else if (typeName.equals("java.lang.Float")) {
											field.set(entity, cursor.getFloat(columIndex));
										} else if (typeName.equals("java.lang.Double")) {
											field.set(entity, cursor.getDouble(columIndex));
										} else if (typeName.equals("java.lang.Byte")) {
											// Bytes are stored as integers, so the value is read
											// back as a number and narrowed to a byte.
											field.set(entity, (byte) cursor.getShort(columIndex));
										} else if (typeName.equals("java.lang.Short")) {
											field.set(entity, cursor.getShort(columIndex));
										} else if (field.getType().getName().equals("java.util.List")) {
											// A List field is decoded from the column text with
											// String as the element type, whatever element type
											// the field declares.
											field.set(entity, ResolveJsonHelper.getInstance().getModelArray(cursor.getString(cursor.getColumnIndex(field.getName())),
													String.class));
										} else if (field.getType().getName().equals("java.util.ArrayList")) {
											// For an ArrayList field the element class comes from
											// its generic declaration, e.g. ArrayList<String>
											// gives String.class. A raw or wildcard ArrayList
											// fails one of these casts, and the catch below logs
											// it and leaves the field unset.
											ParameterizedType pt = (ParameterizedType) field.getGenericType();
											Class<?> clazz = (Class<?>) pt.getActualTypeArguments()[0];
											field.set(entity, ResolveJsonHelper.getInstance().getModelArrayList(cursor.getString(cursor.getColumnIndex(field.getName())), clazz));
										}
									} catch (Exception e) {

										// A failure on one field is logged and leaves only that
										// field unset; the row is still added.
										Log.e("query database error", e.toString());

									}
								}
							}
							datas.add(entity);
						}
					}
					if (dbOpenHelper != null) {
						dbOpenHelper.close();
						dbOpenHelper = null;
					}
					if (db != null) {
						db.close();
						db = null;
					}
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
				}
			}
		}
		return datas;
	}

	/**
	 * 返回结果的总数
	 * 
	 * @param distinct
	 *            是否过滤相同的数据
	 * @param table
	 *            表名
	 * @param columns
	 *            查询的列名，为null时查询全部列
	 * @param whereKey
	 *            查询条件键值
	 * @param whereValue
	 *            查询条件值
	 * @param groupBy
	 *            分组语句
	 * @param orderBy
	 *            排序语句
	 * @param limit
	 *            条次
	 * @return 返回结果的总数
	 */
	public synchronized static int getCount(Context context, boolean distinct, String table, String[] columns, String[] whereKey, String[] whereValue, String groupBy, String orderBy,
			String limit) {
		// Counts the rows the cursor returns rather than running COUNT, so limit and groupBy shape
		// the result. With 25 matching rows and limit "LIMIT 10" it returns 10; with groupBy it
		// counts groups. Returns 0 when the statement is null or the query throws, and closes its
		// resources in finally either way.
		int totalNum = 0;
		String sql = selectText(distinct, table, columns, whereKey, whereValue, groupBy, orderBy, limit);
		if (sql != null && sql.trim().length() != 0) {
			DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
			SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(sql, null);
				if (cursor != null) {
					totalNum = cursor.getCount();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("query database error", e.toString());
			} finally {
				if (dbOpenHelper != null) {
					dbOpenHelper.close();
					dbOpenHelper = null;
				}
				if (db != null) {
					db.close();
					db = null;
				}
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return totalNum;
	}
}
