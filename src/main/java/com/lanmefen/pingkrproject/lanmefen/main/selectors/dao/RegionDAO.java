/*
 * Reads regions from the local database: each public query binds one integer into its SQL and
 * hands it to query, which turns every row into a RegionInfo of id and name, in id order.
 */
package com.lanmefen.pingkrproject.lanmefen.main.selectors.dao;

import android.database.Cursor;

import com.lanmefen.pingkrproject.lanmefen.base.MyApplication;
import com.lanmefen.pingkrproject.lanmefen.main.selectors.RegionInfo;

import java.util.ArrayList;

/**
 * 查询地区库，结果按 id 排序
 */
public class RegionDAO {

    /**
     * @param type 1=省 2=市 3=区县
     */
    public static ArrayList<RegionInfo> getProvencesOrCity(int type) {
        return query("SELECT id, name FROM region WHERE type = ? ORDER BY id", type);
    }

    /**
     * 省下的市，或市下的区县
     */
    public static ArrayList<RegionInfo> getProvencesOrCityOnParent(int parentId) {
        return query("SELECT id, name FROM region WHERE parent_id = ? ORDER BY id", parentId);
    }

    private static ArrayList<RegionInfo> query(String sql, int arg) {
        // MyApplication 的线程可能还没打开数据库，这时在这里打开
        Cursor cursor = DBManager.getDatabase(MyApplication.applicationContext)
                .rawQuery(sql, new String[]{String.valueOf(arg)});
        ArrayList<RegionInfo> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Column 0 is id and column 1 is name, matching the SELECT order; a query with no rows
            // gives an empty list.
            list.add(new RegionInfo(cursor.getInt(0), cursor.getString(1)));
        }
        cursor.close();
        return list;
    }
}
