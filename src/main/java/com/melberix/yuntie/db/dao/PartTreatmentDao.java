/*
 * Replaces and reads the saved part-treatment list, storing only each part's id and name in the
 * part_treatment table and leaving its other columns null. Saving deletes all rows and inserts the
 * new list in one transaction; reading returns null when nothing is stored or a SQL error occurs.
 */
package com.melberix.yuntie.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melberix.yuntie.bean.PartInfo;
import com.melberix.yuntie.db.DatabaseManager;
import com.melberix.yuntie.db.DbHelperSQLite;

import java.util.ArrayList;
import java.util.List;

public class PartTreatmentDao
{
	private final static String TAG = "partTreatmentDao";
	private DbHelperSQLite dbHelper;
	
	public PartTreatmentDao(Context context)
	{
		this.dbHelper = DbHelperSQLite.getInstance(context);
		DatabaseManager.initializeInstance(this.dbHelper);
	}
	
	/**
	 * 插入部位治疗
	 * @param datas	实体类
	 */
	public void insertPartTreatment(List<PartInfo> datas)
	{
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		db.beginTransaction();
		try
		{
			// A SQLException from any insert rolls back this delete as well, so the earlier list
			// survives; null or empty input just clears the table.
			db.delete(DbHelperSQLite.TABLE_PARTTREATMENT, null, null);
			if(datas != null && !datas.isEmpty())
			{
				for (PartInfo bean : datas)
				{
					ContentValues values = new ContentValues();
					values.put(DbHelperSQLite.PART_ID, bean.getId());
					values.put(DbHelperSQLite.PART_NAME, bean.getName());
					db.insertOrThrow(DbHelperSQLite.TABLE_PARTTREATMENT, DbHelperSQLite._ID, values);
				}
			}
			db.setTransactionSuccessful();
		}
		catch (SQLException e)
		{
			Log.e(TAG, "-insert function has sql error", e);
		}
		finally
		{
			db.endTransaction();
			db.close();
		}
	}
	
	/**
	 * 查询部位治疗
	 */
	public ArrayList<PartInfo> queryPartTreament()
	{
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		ArrayList<PartInfo> list = null;
		Cursor cursor = null;
		try
		{
			list = new ArrayList<>();
			cursor = db.query(DbHelperSQLite.TABLE_PARTTREATMENT, null, null, null, null, null, null);
			// No rows gives null, not an empty list, so callers must check for null.
			if (!cursor.moveToFirst())
			{
				list = null;
			}
			else
			{
				do
				{
					PartInfo bean = new PartInfo();
					// Only id and name are read back, matching what insertPartTreatment writes.
					bean.setId(cursor.getString(cursor.getColumnIndex(DbHelperSQLite.PART_ID)));
					bean.setName(cursor.getString(cursor.getColumnIndex(DbHelperSQLite.PART_NAME)));
					list.add(bean);
				}
				while (cursor.moveToNext());
				db.close();
			}
		}
		catch (SQLException e)
		{
			Log.e(TAG, "-insert function has sql error", e);
			list = null;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return list;
	}
}
