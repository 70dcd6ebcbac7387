/*
 * Keeps the first SQLiteOpenHelper handed to initializeInstance and ignores later ones; the method
 * is synchronized, so concurrent first calls store just one.
 */
package com.melberix.yuntie.db;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类的单例持有者，由各 DAO 初始化
 */
public class DatabaseManager {

    private static SQLiteOpenHelper mDatabaseHelper;

    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (mDatabaseHelper == null) {
            mDatabaseHelper = helper;
        }
    }
}
