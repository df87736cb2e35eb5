/*
 * Manages one SQLite database through a process-wide singleton. getInstance creates the manager
 * once, and each query or update gets the helper from getDatabaseHelper, opens a readable or
 * writable database, and runs a single statement. Most methods are synchronized on the one
 * instance, so calls from different threads run one at a time. Failures are mostly caught and
 * printed, and the method then returns a default value (0, -1, false, true or null), so callers
 * must check return values to find errors. Methods that return a Cursor leave closing it to the
 * caller.
 */
package com.ralrorix.livestream.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class DBManager {
    public static final String DB_NAME = "ralrorix.db";
    /**
     * The single shared instance. It is created lazily by getInstance, and the class monitor
     * guards it.
     */
    private static DBManager dbManager = null;
    private Context mContext = null;
    private String databaseName;
    /**
     * Schema version passed to the helper. Nothing here changes it from 1.
     */
    private int version = 1;
    private DatabaseHelper mDatabaseHelper;

    protected DBManager(Context context) {
        this.mContext = context;
    }

    /**
     * Only the first caller's context is stored, and later calls return the same instance and
     * ignore their argument. databaseName is set on every call. An instance made directly through
     * the protected constructor keeps a null name until getInstance runs.
     */
    public static synchronized DBManager getInstance(Context context) {
        if (dbManager == null) {
            dbManager = new DBManager(context);
        }
        dbManager.databaseName = DB_NAME;
        return dbManager;
    }

    /**
     * Asks DatabaseHelper.getInstance again on every call, with the stored name, no cursor factory
     * and the version. It keeps the last result so the closeDatabase methods can close it.
     */
    public DatabaseHelper getDatabaseHelper() {
        mDatabaseHelper = DatabaseHelper.getInstance(mContext, databaseName,
                null, version);
        return mDatabaseHelper;
    }

    /**
     * Closes the cursor, then the database, then the helper. Any null argument is skipped.
     */
    public void closeDatabase(SQLiteDatabase dataBase, Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
        if (dataBase != null) {
            dataBase.close();
        }
        if (mDatabaseHelper != null) {
            mDatabaseHelper.close();
        }
    }

    /**
     * 关闭数据库
     */
    public void closeDatabase() {
        if (mDatabaseHelper != null) {
            mDatabaseHelper.close();
        }

    }

    /**
     * 执行SQL命令
     */
    public synchronized void execSQL(String sql, Object[] objects) {
        // Errors are printed and swallowed, so the caller gets no sign that the statement failed.
        try {
            getDatabaseHelper().getWritableDatabase().execSQL(sql, objects);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void execSQL(String sql) {
        try {
            getDatabaseHelper().getWritableDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized long insert(String tableName, String nullColumnHack,
            ContentValues values) {
        // The id stays -1 when a constraint violation is thrown. Other exception types are not
        // caught here and reach the caller.
        long insertId = -1;
        try {
            insertId = getDatabaseHelper().getWritableDatabase().insert(tableName, nullColumnHack, values);
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        }
        return insertId;
    }

    /**
     * 根据主键删除表中数据
     */
    public synchronized void deleteByPrimaryKey(String tableName, String mPrimaryKey, Object ids
                                                ) {

        try {
            // An id whose string form is empty runs no statement. A null id throws
            // NullPointerException, and the catch below swallows it.
            if (ids.toString().length() > 0) {
                // The table and key names go into the SQL text as given. Only the id value is
                // bound as a parameter.
                String sql = "delete from " + tableName + " where " + mPrimaryKey + " =? ";
                getDatabaseHelper().getWritableDatabase().execSQL(sql, new Object[]{ids});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 根据除主键以外的其他字段删除表中数据
     *
     * @param tableName
     * @param field
     * @param id
     */
    public synchronized int deleteByField(String tableName, String field, String id) {
        int status = 0;
        try {
            // Returns the number of rows deleted, so 0 means either no row matched or the delete
            // failed.
            status = getDatabaseHelper().getWritableDatabase().delete(tableName, field + " =? ", new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * 根据删除条件删除表中数据，可复杂
     */
    public synchronized int deleteByCondition(String tableName, String whereClause, String[] whereArgs) {
        int status = 0;
        try {
            status = getDatabaseHelper().getWritableDatabase().delete(tableName,
                    whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }


    /**
     * 删除表中数据
     */
    public synchronized boolean deleteByTableName(String tableName) {
        boolean flg = false;
        try {
            // A null where clause deletes every row. An already empty table deletes 0 rows and so
            // returns false, the same as a failure.
            int i = getDatabaseHelper().getWritableDatabase().delete(tableName,
                    null, null);
            if (i > 0) {
                flg = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flg;
    }

    /**
     * 通过字主键更新某个字段的值
     */
    public synchronized int updateByField(String tableName, String mPrimaryKey, Object ids,
            String field, Object value) {
        // The status starts at 1 because execSQL gives no row count. An update that matches no row
        // still returns 1, and only an exception sets 0.
        int status = 1;
        try {
            getDatabaseHelper().getWritableDatabase().execSQL("update " + tableName + " set " + field + "=?  where " + mPrimaryKey + "=? ",
                    new Object[]{value, ids});
        } catch (Exception e) {
           status = 0;
        }
        return status;
    }
    /**
     * 通过外键更新某个字段的值
     */
    public synchronized int updateByField(String tableName, String primaryKey, Object primaryValue,String foreignKey, Object foreignId,
            String field, Object value) {
        int status = 1;     //成功
        try {
            // Uses the same 1-or-0 status as the overload above. The row must match both the
            // primary value and the foreign id.
            getDatabaseHelper().getWritableDatabase().execSQL("update " + tableName + " set " + field + "=?  where " + primaryKey + "=? and "+foreignKey +"=?",
                    new Object[]{value, primaryValue,foreignId});
        } catch (Exception e) {
            e.printStackTrace();
            status = 0;
        }
        return status;
    }


    /**
     * 通过id更新表中内容
     */
    public synchronized int updateById(String tableName, String mPrimaryKey, String ids, ContentValues values) {
        int status = 0;
        try {
            // update returns the number of rows changed. A failure leaves the status at 0.
            status = getDatabaseHelper().getWritableDatabase().update(
                    tableName, values, mPrimaryKey + " =? ", new String[]{ids});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * 根据条件更新数据
     */
    public synchronized int update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        int status = 0;
        try {
            status = getDatabaseHelper().getWritableDatabase().update(
                    tableName, values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;//返回被更新的行数
    }

    /**
     * 根据所传SQL语句查询是否存在
     *
     * @return Boolean
     */
    protected synchronized Boolean isExistsBySQL(String sql,
            String[] selectionArgs) {
        // The SQL must return a count in its first column. The result is true only when that count
        // in the first row is above 0; no row, a count of 0, or an exception all give false.
        boolean isTrue = false;
        try {
            Cursor cursor;
            cursor = getDatabaseHelper().getReadableDatabase().rawQuery(sql, selectionArgs);
            if (cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    isTrue = true;
                } else {
                    isTrue = false;
                }
            }
            cursor.close();
            return isTrue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 根据主键查询数据是否存在
     *
     * @return Boolean
     */
    public synchronized Boolean selectByPrimaryKey(String tableName, String mPrimaryKey,
            String ids) {
        Boolean flg = null;
        try {
            // Reuses the three-argument selectByField, so the check is a COUNT(*) on the given
            // column. The null start value is returned only if that call throws.
            flg = selectByField(tableName, mPrimaryKey, ids);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flg;
    }

    /**
     * 根据主键查询数据
     *
     * @return Cursor
     */
    public synchronized Cursor selectByFieldKey(String tableName, String mPrimaryKey,
            String ids) {
        Cursor mCursor = null;
        try {
            // The returned cursor starts before the first row. It is null if the query throws.
            mCursor = getDatabaseHelper().getReadableDatabase().rawQuery("select * from " + tableName + " where " + mPrimaryKey + "= ? ", new String[]{ids});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mCursor;
    }

    /**
     * 查询数据并排序
     *
     * @param tableName
     * @param mPrimaryKey
     * @param ids
     * @param order
     * @return
     */
    public synchronized Cursor selectAndOrder(String tableName, String mPrimaryKey, String ids, String order) {
        Cursor mCursor = null;
        try {
            // The order text is inserted into the SQL as written and followed by asc.
            mCursor = getDatabaseHelper().getReadableDatabase().rawQuery("select * from " + tableName + " where " + mPrimaryKey + " = ? order by " + order + " asc", new String[]{ids});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mCursor;
    }

    /**
     * 查询数据条数
     *
     * @param tableName
     * @param mPrimaryKey
     * @param ids
     * @return
     */
    public synchronized int getCount(String tableName, String mPrimaryKey, String ids) {
        Cursor mCursor = null;
        try {
            mCursor = getDatabaseHelper().getReadableDatabase().rawQuery("select count(*) from " + tableName + " where " + mPrimaryKey + "=?", new String[]{ids});
        } catch (Exception e) {
            e.printStackTrace();
        }
        // count stays 0 when the query threw (null cursor) or returned no row.
        int count = 0;
        if (mCursor != null && mCursor.moveToFirst()) {
            count = mCursor.getInt(0);
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return count;
    }

    /**
     * 模糊查询
     *
     * @param tableName
     * @param field     表中字段名称
     * @param record    输入框输入内容
     * @param macField
     * @param mac
     * @return
     */
    public synchronized Cursor selectByLikeKey(String tableName, String field,
            String record, String macField, String mac) {
        Cursor mCursor = null;
        try {
            // record is wrapped as %record%, so "ab" matches "cab1". Any % or _ the user types
            // still acts as a wildcard.
            mCursor = getDatabaseHelper().getReadableDatabase().rawQuery(
                    "select * from " + tableName + " where " + macField + " = ? and "
                    + field + " like ? ", new String[]{mac, "%" + record + "%"});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mCursor;
    }

    /**
     * 两字段查询
     */
    public synchronized Cursor selectByField(String tableName, String field1,
            String value1, String field2, String value2) {
        Cursor mCursor = null;
        try {
            mCursor = getDatabaseHelper().getReadableDatabase()
                    .rawQuery("select * from " + tableName + " where " + field1
                            + "= ? and " + field2 + "= ?", new String[]{value1, value2});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mCursor;
    }

    /**
     * 根据表字段查询是否存在
     */
    public synchronized Boolean selectByField(String tableName, String field, String item) {
        StringBuilder sql = new StringBuilder();
        // Counts the matching rows so isExistsBySQL can read the count from column 0.
        sql.append("SELECT COUNT(*) FROM ").append(tableName).append(" WHERE ").append(field).append(" =?");
        Boolean flg = null;
        try {
            flg = isExistsBySQL(sql.toString(), new String[]{item});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flg;
    }


    /**
     * 根据所传表名查询全部数据
     */
    public synchronized Cursor selectByTableName(String tableName) {
        // Unlike the other queries, this one does not catch errors, so they reach the caller.
        return getDatabaseHelper().getReadableDatabase().rawQuery("select * from " + tableName, null);
    }

    /**
     * 重新创建表
     */
    public void reCreateTable(String createTable){
        // Only SQLiteException is caught. This method is not synchronized, so it can run at the
        // same time as the synchronized methods.
        try{
            getDatabaseHelper().getWritableDatabase().execSQL(createTable);
        }catch(SQLiteException e){
            e.printStackTrace();
        }
    }
    /**
     * 判断某张表是否存在
     *
     * @param tableName
     * @return
     */
    public synchronized boolean tableIsExist(String tableName) {
        boolean result = false;
        // A null name returns false before the database is opened.
        if (tableName == null) {
            return false;
        }
        try {
            // Looks the name up in sqlite_master, SQLite's schema table, limited to entries of
            // type table.
            String selectTable = "select count(*)  from  sqlite_master where type ='table' and name = ?";
            Cursor cursor = getDatabaseHelper().getReadableDatabase().rawQuery(selectTable, new String[]{tableName});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
            cursor.close();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        }
        return result;
    }

    /**
     * 判断某张表是否无数据
     *
     * @param tableName
     * @return
     */
    public synchronized boolean tableDataIsNull(String tableName) {
        boolean result = true;
        // A null name counts as empty, and so does any table whose query fails, including one that
        // does not exist.
        if (tableName == null) {
            return true;
        }
        try {
            String selectTable = "select *  from " + tableName;
            Cursor cursor = getDatabaseHelper().getReadableDatabase().rawQuery(selectTable, null);
            // getCount makes the cursor step through the whole result, so this check reads every
            // row of the table.
            int count = cursor.getCount();
            cursor.close();
            if (count > 0) {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return result;
    }

    /**
     * 删除指定的表
     */
    public synchronized void dropTable(String tableName) {
        try {
            // IF EXISTS makes dropping a missing table do nothing instead of raising an error.
            getDatabaseHelper().getWritableDatabase().execSQL("DROP TABLE  IF EXISTS " + tableName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取最近插入的数据的自增长的ID
     */
    public synchronized int lastInsertRowid(String tableName) {
        int ids = 0;
        // last_insert_rowid() belongs to the connection, not the table. The query returns that one
        // value once for each row of tableName, and only the first is read. An empty table returns
        // no row, so the result is 0.
        Cursor cursor = getDatabaseHelper().getReadableDatabase().rawQuery("select last_insert_rowid() from " + tableName, null);
        if (cursor != null && cursor.moveToFirst()) {
            ids = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return ids;
    }
}
