/*
 * Wraps one SqliteHelper behind a lazily created process-wide singleton and routes SQL execution,
 * inserts, updates, deletes, counts and queries through synchronized methods on that instance. The
 * helper is created by open, which instance calls once with dbname and DB_VERSION; close drops it,
 * and most operations then return -1, null, 0 or false instead of touching the database. Reads
 * either hand back a raw Cursor the caller must close, or go through sql2list, which runs the
 * query and maps each row onto a new object by reflection in cursor2obj, matching column names to
 * declared fields and decoding some JSON columns with Gson. Table-creation SQL may carry a
 * trailing ",%s" placeholder, which is stripped before it runs.
 */
package com.belredex.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredex.entry.EventUser;
import com.belredex.entry.FieldModifyDetail;
import com.belredex.entry.FilterCondition;
import com.belredex.entry.JoinCate;
import com.belredex.entry.UserPermission;
import com.belredex.qiandao.utils.LockProxy;
import com.belredex.utils.StringHelper;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

/**
 * 数据库帮助类
 */
public class DBHelper {

    /**
     * sqlite 数据库版本
     */
    public static final int DB_VERSION = 34;
    /**
     * 数据库名字
     */
    public static String dbname = "qiandao_v5.0.db";
    /**
     * Set only inside instance() while still null, so later calls reuse it whatever Context they
     * pass.
     */
    private static DBHelper sDBHelper;
    /**
     * Null until open runs and again after close; methods check it first and return a neutral
     * result rather than throwing.
     */
    private SqliteHelper mSqliteHelper = null;

    /**
     * The Context is not used here; open receives it separately.
     */
    private DBHelper(Context ctx) {
    }

    /**
     * 得到单例操作类
     *
     * @param context
     * @return
     */
    public synchronized static DBHelper instance(Context context) {
        // The check runs under the class-level lock of this synchronized static method, so
        // concurrent first calls create only one instance, and only the first caller's Context is
        // used to open the database.
        if (sDBHelper == null) {
            sDBHelper = new DBHelper(context);
            sDBHelper.open(context, dbname);
        }
        return sDBHelper;
    }

    /**
     * 打开数据库
     *
     * @param ctx
     * @param name
     */
    public synchronized void open(Context ctx, String name) {
        // Closing first releases any helper from an earlier open, so calling open again switches
        // to the named database without keeping the old helper.
        close();
        // Constructing the helper does not open the file; SQLiteOpenHelper opens it, running
        // onUpgrade if the stored version is below DB_VERSION, on the first getWritableDatabase or
        // getReadableDatabase call. The four-argument constructor leaves SqliteHelper's
        // AppDbHelper null.
        mSqliteHelper = new SqliteHelper(ctx, name, null, DB_VERSION);
    }

    /**
     * 执行SQL
     *
     * @param createSql
     */
    public synchronized void execute(String createSql) {

        SQLiteDatabase db = null;
        try {
            /**
             * 检查数据库连接是否存在
             */
            Log.d("123", "---->>>>执行sql..." + createSql);
            // With no helper the statement is skipped; the finally block still runs but finds db
            // null.
            if (mSqliteHelper == null)
                return;
            db = mSqliteHelper.getWritableDatabase();
            // SQL ending in ",%s)" has every ",%s" removed, e.g. "create table T (a text,%s)" runs
            // as "create table T (a text)", so an unformatted placeholder does not reach SQLite.
            db.execSQL(createSql.endsWith(",%s)") ? createSql.replace(",%s", "") : createSql);
            Log.d("123", "---->>>>执行sql,结束...");
        } catch (Exception e) {
            // Failures are printed, not rethrown, so callers cannot tell whether the statement
            // ran.
            e.printStackTrace();
        } finally {
            // The handle is closed after each statement, whether or not it succeeded.
            if (db != null)
                db.close();
        }
    }

    /**
     * 执行SQL，格式串，支持？占位符代替%s
     *
     * @param createSql
     * @param bindArgs
     */
    public synchronized void execute(String createSql, Object[] bindArgs) {
        if (mSqliteHelper == null)
            return;
        SQLiteDatabase db = mSqliteHelper.getWritableDatabase();
        // Unlike execute(String), SQL errors here propagate to the caller as SQLException, and the
        // text is passed unchanged with bindArgs filling its ? placeholders.
        db.execSQL(createSql, bindArgs);
    }

    /**
     * 向某表添加一项内容
     *
     * @param table
     * @param values
     * @return
     */
    public synchronized long insert(String table, ContentValues values) {
        if (mSqliteHelper == null)
            return -1;
        SQLiteDatabase db = mSqliteHelper.getWritableDatabase();
        // insertOrThrow raises SQLException on a constraint or other failure instead of returning
        // -1; otherwise the result is the new row id.
        return db.insertOrThrow(table, null, values);
    }

    //加入事务
    public synchronized long insert(String table, ContentValues[] values) {
        if (mSqliteHelper == null)
            return -1;
        SQLiteDatabase db = mSqliteHelper.getWritableDatabase();

        // All items go in inside one transaction, so the batch commits together; an exception in
        // the loop skips setTransactionSuccessful and endTransaction rolls every row back.
        synchronized (db) {
            db.beginTransaction();
            try {
                for (ContentValues item : values) {
                    if (item != null) {
                        // Null entries are skipped; insert, unlike insertOrThrow, returns -1 on a
                        // failing row without throwing, so that row is dropped while the rest
                        // still commit.
                        db.insert(table, null, item);
                    }

                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        // Returns 1 once the transaction ends, whatever number of rows went in; -1 only when the
        // database is not open.
        return 1;
    }

    /**
     * Lets a caller veto each row of a batch insert; it receives the row's "uuid" value and the
     * calling thread's id as a string.
     */
    public interface InsertCallBack {
        boolean canInsert(String equa,String dbFlag);
    }

    public synchronized long insert(String table, ContentValues[] values, InsertCallBack callback) {
        if (mSqliteHelper == null)
            return -1;
        SQLiteDatabase db = mSqliteHelper.getWritableDatabase();
        synchronized (db) {
            db.beginTransaction();
            try {
                for (ContentValues item : values) {
                    if (item != null) {
                        if (callback != null) {
                            // Each non-null row is offered to the callback with its "uuid" column
                            // and the current thread id; with no callback every non-null row is
                            // inserted.
                            boolean can = callback.canInsert(item.getAsString("uuid"), String.valueOf(Thread.currentThread().getId()));
                            Log.d("LYS-123","-----can = "+can + " ,,, uuid = "+item.getAsString("uuid"));
                            if (can) {
                                db.insert(table, null, item);
                                // After an approved insert the uuid is removed from LockProxy's
                                // shared instance; rows the callback rejects are neither inserted
                                // nor removed.
                                LockProxy.getInstance().remove(item.getAsString("uuid"));
                            }
                        } else {
                            db.insert(table, null, item);
                        }
                    }

                }
                // As in the plain batch insert, the rows commit together; an exception from the
                // callback or the loop rolls back every row.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return 1;
    }

    /**
     * 修改某表的内容
     *
     * @param table
     * @param values
     * @param whereClause
     * @param whereArgs
     * @return
     */
    public synchronized int update(String table, ContentValues values, String whereClause,
                                   String[] whereArgs) {
        if (mSqliteHelper == null)
            return -1;
        SQLiteDatabase db = mSqliteHelper.getWritableDatabase();
        // Returns the number of rows changed, or -1 when the database is not open.
        return db.update(table, values, whereClause, whereArgs);
    }

    /**
     * 查询数据库（复杂）
     *
     * @param table
     * @param columns
     * @param opts
     * @param bindArgs
     * @param groupby
     * @param having
     * @param orderby
     * @return
     */
    public synchronized Cursor query(String table, String[] columns, String opts, String[] bindArgs,
                                     String groupby, String having, String orderby) {
        if (mSqliteHelper == null)
            return null;
        // The returned Cursor stays open and belongs to the caller, who must close it; null comes
        // back when the database is not open.
        return mSqliteHelper.getReadableDatabase().query(table, columns, opts, bindArgs, groupby, having, orderby);
    }

    public synchronized Cursor query(String strSql, String[] bindParam) {
        if (mSqliteHelper == null)
            return null;
        // Raw SQL with ? placeholders bound from bindParam; the Cursor is the caller's to close,
        // and null comes back when the database is not open.
        return mSqliteHelper.getReadableDatabase().rawQuery(strSql, bindParam);
    }


    /**
     * 查询列表对象
     *
     * @return
     */
    public synchronized <T> List<T> query(String strSql, String[] bindParam, Class<T> clazz) {
        return query(strSql, bindParam, clazz, false);
    }

    /**
     * With gc true, System.gc is requested after all rows are mapped.
     */
    public synchronized <T> List<T> query(String strSql, String[] bindParam, Class<T> clazz, boolean gc) {
        return sql2list(strSql, bindParam, clazz, gc);
    }

    /**
     * 删除某表中的记录
     *
     * @param table
     * @param whereClause
     * @param whereArgs
     * @return
     */
    public synchronized int delete(String table, String whereClause, String[] whereArgs) {
        if (mSqliteHelper == null)
            return -1;
        SQLiteDatabase db = mSqliteHelper.getWritableDatabase();
        // Returns the number of rows deleted, or -1 when the database is not open.
        return db.delete(table, whereClause, whereArgs);
    }

    /**
     * 关闭数据库
     */
    public synchronized void close() {
        if (null != mSqliteHelper) {
            // Nulling the field makes later calls treat the database as closed until open runs
            // again.
            mSqliteHelper.close();
            mSqliteHelper = null;
        }
    }
    /**
     * 取得数据库条目总数
     *
     * @param tableName
     * @param where
     * @param bindParam
     * @param field
     * @return
     */
    public int GetCount(String tableName, String where, String[] bindParam, String field) {
        // SQL is built by concatenation, so tableName, where and field go in as written and only
        // bindParam values are bound; where must be a non-empty condition. Example: ("T",
        // "EventId=?", {"5"}, "count(0) c") gives "select count(0) c from T where EventId=?".
        String sql = "select " + field + " from " + tableName + " where " + where;
        return GetCount(sql, bindParam);
    }

    public int GetCount(String tableName, String where, String[] bindParam) {
        // Defaults to counting rows; the alias c does not matter because the result is read by
        // column index 0.
        String field = "count(0) c";//默认
        return GetCount(tableName, where, bindParam, field);
    }

    /**
     * This overload holds the lock; the two above only build SQL and delegate here.
     */
    public synchronized int GetCount(String sql, String[] bindParam) {
        int res = 0;
        if (mSqliteHelper == null)
            return res;
        SQLiteDatabase db = mSqliteHelper.getReadableDatabase();
        //获取所有记录
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, bindParam);
            // Only the first row's first column is read, as an int; an empty result, a closed
            // database or a failed query all yield 0, the last after logging.
            if (cursor.moveToFirst()) {
                res = cursor.getInt(0);
            }
        } catch (Exception ex) {
            Log.v(BaseConfig.LogKey, ex.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return res;
    }

    /**
     * 检测表是否存在，如果存在返回T，不存砸返回F
     *
     * @param tableName
     * @param createSql
     * @return
     */
    public boolean CheckTableExsistWithCreate(String tableName, String createSql) {
        if (mSqliteHelper == null)
            return false;
        // Not synchronized, unlike most methods here.
        SQLiteDatabase db = mSqliteHelper.getWritableDatabase();
        // 检查表是否存在，不存在则创建数据表
        Cursor cursor = null;
        try {
            String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
            // sqlite_master lists the database's tables and indexes; tbl_name must equal the bound
            // tableName.
            cursor = db.rawQuery(sql, new String[]{tableName});
        } catch (Exception ex) {

        }
        // If the lookup itself threw, cursor stays null and the method returns false without
        // trying to create the table.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                //正常
                cursor.close();
                return true;
            } else {
                cursor.close();
                // 创建数据表
                try {
                    // Same ",%s)" stripping as execute(String); a creation error is logged, not
                    // thrown.
                    db.execSQL(createSql.endsWith(",%s)")?createSql.replace(",%s", ""):createSql);
                } catch (Exception ex) {
                    Log.v(BaseConfig.LogKey, ex.toString());
                }
            }
        }
        // So true means the table already existed; a table created just now, or a failed creation,
        // both give false.
        return false;
    }

    public <T> List<T> sql2list(String strSql, String[] bindParam, Class<T> clazz) {
        return sql2list(strSql, bindParam, clazz, false);
    }

    /**
     * Runs the query through the locked query(String, String[]) and then maps rows; a closed
     * database gives a null list, not an empty one.
     */
    public synchronized <T> List<T> sql2list(String strSql, String[] bindParam, Class<T> clazz, Boolean gc) {
        Cursor cursor = query(strSql, bindParam);
        return Cursor2List(cursor, clazz, gc);
    }

    /*
        Cursor 转换为对象列表
        @Param clazz 对象 Class 信息
        @Param cursor 列表数据
     */
    private static <T> List<T> Cursor2List(Cursor cursor, Class<T> clazz) {
        return Cursor2List(cursor, clazz, false);
    }

    /*
        Cursor 转换为对象列表
        @Param clazz 对象 Class 信息
        @Param cursor 列表数据
     */
    private static <T> List<T> Cursor2List(Cursor cursor, Class<T> clazz, Boolean gc) {
        // A null cursor comes from a closed database and is passed through as null.
        if (cursor == null)
            return null;
        List<T> arr = new LinkedList<T>();
        try {
            // Rows are mapped in cursor order; if cursor2obj throws, for instance because clazz
            // has no no-argument constructor, the exception is logged and the rows mapped so far
            // are returned.
            while (cursor.moveToNext())
                arr.add(cursor2obj(clazz, cursor));
            if (gc)
                System.gc();
        } catch (Exception ex) {
            Log.v(BaseConfig.LogKey, "模型转换数据失败：" + ex.toString());
        } finally {
            // The cursor is closed here in every case, so callers of sql2list never handle it.
            cursor.close();
        }
        return arr;
    }

    /**
     * Cursor 转换为对象
     *
     * @param clazz 对象 Class 信息
     * @param cursor    数据库对象
     * @return
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws NoSuchFieldException
     */
    private static <T> T cursor2obj(Class<T> clazz, Cursor cursor)
            throws InstantiationException, IllegalAccessException, NoSuchFieldException {
        // Columns that name no field declared in clazz itself are skipped; for EventUser, columns
        // outside isSystemFieldMap go to ExtraFields instead.
        String[] columnNames = cursor.getColumnNames();
        // clazz needs an accessible no-argument constructor; otherwise newInstance throws and
        // Cursor2List stops at this row.
        T obj = clazz.newInstance();
        for (int i = 0; i < columnNames.length; i++) {
            String fieldName = columnNames[i];
            int idx = cursor.getColumnIndex(fieldName);
            Field field;
            Object objFieldValue = null;

            // For EventUser, a column absent from isSystemFieldMap is routed to the ExtraFields
            // field; the same test is repeated below to choose how the value is written.
            if (obj instanceof EventUser && (EventUser.isSystemFieldMap.containsKey(fieldName) == false)) {
                field = clazz.getDeclaredField("ExtraFields");
            } else {
                try {
                    field = clazz.getDeclaredField(fieldName);
                } catch (NoSuchFieldException ex) {
                    continue;
                }
            }

            // Lets private fields be written.
            field.setAccessible(true);
            // 1, 2 and 3 are Cursor's INTEGER, FLOAT and STRING types; NULL and BLOB columns leave
            // the value null. INTEGER is read with getInt for int fields and with getLong
            // otherwise.
            int type = cursor.getType(idx);
            switch (type) {
                case 1:
                    // Example: INTEGER 7 becomes Integer 7 for an int or Integer field and Long 7
                    // for any other field.
                    if (field.getType() == int.class || field.getType() == Integer.class)
                        objFieldValue = cursor.getInt(idx);
                    else
                        objFieldValue = cursor.getLong(idx);
                    break;
                case 2:
                    objFieldValue = cursor.getDouble(idx);
                    break;
                case 3:
                    objFieldValue = cursor.getString(idx);
                    break;
            }
            try {
                if (obj instanceof EventUser && (EventUser.isSystemFieldMap.containsKey(fieldName) == false)) {
                    // NULL extra columns are left out of ExtraFields; the others are stored as
                    // strings, passed through StringHelper.getStr, keyed by column name.
                    if (objFieldValue != null) {
                        ((EventUser) obj).ExtraFields.put(fieldName, StringHelper.getStr(String.valueOf(objFieldValue)));
                    }
                } else {
                    // A boolean field is true when the value's text sorts after "0": 1 gives true,
                    // 0 and NULL give false, and -1 gives false because '-' sorts before '0'.
                    if (field.getGenericType() == boolean.class) {
                        field.set(obj, objFieldValue == null ? false : objFieldValue.toString().compareTo("0") > 0);
                    } else if (field.getGenericType() == long.class) {
                        // Any column type is parsed through its text: 12 gives 12L, but a NULL
                        // column gives "null", which throws NumberFormatException; the catch below
                        // logs it and the field keeps its default 0.
                        field.set(obj, Long.parseLong(String.valueOf(objFieldValue)));
                    } else if (field.getName().equals("UserPermissions")) {

                        // These five named fields hold JSON text; each is decoded with Gson into
                        // the list or array type of its branch, and a NULL column sets the field
                        // to null.
                        List<UserPermission> list = null;
                        if (objFieldValue != null) {
                            Gson gson = new Gson();
                            list = gson.fromJson(objFieldValue.toString(), new TypeToken<List<UserPermission>>() {
                            }.getType());
                        }
                        field.set(obj, list);
                    } else if (field.getName().equals("EventFiledsPermissions")) {

                        List<JoinCate> list = null;
                        if (objFieldValue != null) {
                            Gson gson = new Gson();
                            list = gson.fromJson(objFieldValue.toString(), new TypeToken<List<JoinCate>>() {
                            }.getType());
                        }
                        field.set(obj, list);
                    } else if (field.getName().equals("UserEventDataFilters")) {
                        List<FilterCondition> list = null;
                        if (objFieldValue != null) {
                            Gson gson = new Gson();
                            list = gson.fromJson(objFieldValue.toString(), new TypeToken<List<FilterCondition>>() {
                            }.getType());
                        }

                        field.set(obj, list);
                    } else if (field.getName().equals("OrderIdList")) {
                        long[] viewList = null;
                        if (objFieldValue != null) {
                            Gson gson = new Gson();
                            // A JSON array of numbers such as "[3,8]" becomes a primitive long[]
                            // of 3 and 8.
                            viewList = gson.fromJson(objFieldValue.toString(), new TypeToken<long[]>() {
                            }.getType());
                        }
                        field.set(obj, viewList);
                    } else if (field.getName().equals("FieldList")) {
                        List<FieldModifyDetail> fieldModifyDetails = null;
                        if (objFieldValue != null) {
                            Gson gson = new Gson();
                            fieldModifyDetails = gson.fromJson(objFieldValue.toString(), new TypeToken<List<FieldModifyDetail>>() {
                            }.getType());
                        }
                        field.set(obj, fieldModifyDetails);
                    } else {
                        // Other fields receive the value as read; a value that does not fit, such
                        // as a Double into a String field, makes field.set throw and only this
                        // column is skipped.
                        field.set(obj, objFieldValue);
                    }
                }

            } catch (Exception ex) {
                // Errors are logged per column and the loop goes on, so one bad column does not
                // drop the row.
                Log.v(BaseConfig.LogKey, "数据转换失败::::===" + (field.getGenericType() == List.class) + "   " + (field.getName().equals("EventFiledsPermissions")));
                Log.v(BaseConfig.LogKey, "数据转换失败：(" + fieldName + "," + objFieldValue + "," + field.getGenericType() + "," + field.getName() + ")" + ex.toString());
                ex.printStackTrace();
            }
        }
        return obj;
    }
}
