/*
 * Creates activityTable the first time the database is opened and rebuilds it whenever the version
 * rises.
 */
package com.ralrorix.livestream.client.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One helper per process; only the first call's arguments are used. activityTable holds the own
 * RTMP settings of an activity, keyed by activityId.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * activityId is the primary key, so a plain insert of a second row with the same id is
     * rejected.
     */
    private static final String CREATE_ACTIVITY_TABLE = "create table if not exists activityTable ("
            + "activityId text primary key, streamJson text, pushUrl text, userId integer, createTime integer)";
    private static DatabaseHelper mDatabaseHelper = null;

    private DatabaseHelper(Context context, String name, CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public static synchronized DatabaseHelper getInstance(Context context, String name,
            CursorFactory factory, int version) {
        // A later call with another name or version still gets the first helper.
        if (mDatabaseHelper == null) {
            mDatabaseHelper = new DatabaseHelper(context, name, factory, version);
        }
        return mDatabaseHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_ACTIVITY_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every stored row is dropped on upgrade; nothing is migrated.
        db.execSQL("drop table if exists activityTable");
        onCreate(db);
    }
}
