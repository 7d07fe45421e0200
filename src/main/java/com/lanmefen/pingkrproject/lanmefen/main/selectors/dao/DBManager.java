/*
 * SQLite helper for the region database, with one static connection shared by all callers.
 * getDatabase reopens the connection when it is null or closed. The first open triggers onCreate,
 * which creates the region table and imports the raw text resource row by row.
 */
package com.lanmefen.pingkrproject.lanmefen.main.selectors.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanmefen.pingkrproject.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 地区库：第一次打开时把 res/raw/region.txt（制表符分隔：id、parent_id、type、name，
 * type 1=省 2=市 3=区县）导入应用 databases 目录下的 region.db
 */
public class DBManager extends SQLiteOpenHelper {

    private static final String DB_NAME = "region.db";
    /**
     * Shared by every caller in the process; access goes through the synchronized getDatabase.
     */
    private static SQLiteDatabase database;
    private Context context;

    public DBManager(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    /**
     * 打开后放在静态字段里，RegionDAO 不带 Context 也能查询
     */
    public void openDatabase() {
        getDatabase(context);
    }

    static synchronized SQLiteDatabase getDatabase(Context context) {
        if (database == null || !database.isOpen()) {
            // A new helper is built on each reopen, so onCreate always has a Context for reading
            // the raw resource.
            database = new DBManager(context).getWritableDatabase();
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs inside the helper's transaction, so the table and all inserted rows commit
        // together.
        db.execSQL("CREATE TABLE region (id INTEGER PRIMARY KEY, parent_id INTEGER, type INTEGER, name TEXT)");
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getResources().openRawResource(R.raw.region), "UTF-8"));
            // 第一行是列名
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line needs at least four tab-separated fields, and the first three must be
                // integers. Otherwise the index or parseInt throws, and the whole import rolls
                // back just as in the IOException case.
                String[] fields = line.split("\t");
                ContentValues values = new ContentValues();
                values.put("id", Integer.parseInt(fields[0]));
                values.put("parent_id", Integer.parseInt(fields[1]));
                values.put("type", Integer.parseInt(fields[2]));
                values.put("name", fields[3]);
                // insert returns -1 on failure, for example on a duplicate id, and the loop
                // carries on without that row.
                db.insert("region", null, values);
            }
            reader.close();
        } catch (IOException e) {
            // 抛出后建表的事务回滚，下次打开时重新导入
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
