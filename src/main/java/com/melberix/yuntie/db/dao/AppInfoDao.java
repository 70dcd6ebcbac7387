/*
 * Persists the stage-treatment timing list and the auto-mode parameters taken from the main model,
 * and reads them back as model beans. Each insert method replaces the whole table inside one
 * transaction, deleting all rows before inserting, so a table holds only the latest save. Query
 * methods return null instead of an empty result when a table has no rows or a SQL error occurs.
 */
package com.melberix.yuntie.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melberix.yuntie.db.DatabaseManager;
import com.melberix.yuntie.db.DbHelperSQLite;
import com.melberix.yuntie.ui.main.model.MainModel;

import java.util.ArrayList;
import java.util.List;

public class AppInfoDao
{
	private final static String TAG = "appInfoDao";
	private DbHelperSQLite dbHelper;
	
	public AppInfoDao(Context context)
	{
		this.dbHelper = DbHelperSQLite.getInstance(context);
		// Every instance shares the single helper from getInstance, so all DAOs work on the same
		// per-user database file.
		DatabaseManager.initializeInstance(this.dbHelper);
	}
	
	/**
	 * 插入阶段治疗名称和倒计时
	 * @param datas	实体类
	 */
	public void insertInputTime(List<MainModel.DataBean.AppTimingBean> datas)
	{
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		db.beginTransaction();
		try
		{
			// Deleting inside the transaction means a SQLException during any insert rolls back
			// the delete too, leaving the previous rows; a null or empty list just clears the
			// table.
			db.delete(DbHelperSQLite.APPINFO_TIME, null, null);
			if(datas != null && !datas.isEmpty())
			{
				for (MainModel.DataBean.AppTimingBean bean : datas)
				{
					ContentValues values = new ContentValues();
					values.put(DbHelperSQLite.IIME_NAME, bean.getName());
					values.put(DbHelperSQLite.TIME_MINUTE, bean.getMinutes());
					// insertOrThrow makes a failed row raise SQLException, which aborts the whole
					// batch instead of skipping that row.
					db.insertOrThrow(DbHelperSQLite.APPINFO_TIME, DbHelperSQLite._ID, values);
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
	 * 查询阶段治疗
	 */
	public ArrayList<MainModel.DataBean.AppTimingBean> queryDefaultTime()
	{
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		ArrayList<MainModel.DataBean.AppTimingBean> list = null;
		Cursor cursor = null;
		try
		{
			list = new ArrayList<>();
			cursor = db.query(DbHelperSQLite.APPINFO_TIME, null, null, null, null, null, null);
			// An empty table yields null rather than an empty list, so callers must check for
			// null.
			if (!cursor.moveToFirst())
			{
				list = null;
			}
			else
			{
				do
				{
					MainModel.DataBean.AppTimingBean bean = new MainModel.DataBean.AppTimingBean();
					bean.setName(cursor.getString(cursor.getColumnIndex(DbHelperSQLite.IIME_NAME)));
					bean.setMinutes(cursor.getString(cursor.getColumnIndex(DbHelperSQLite.TIME_MINUTE)));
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
	
	/**
	 * 插入自动模式的参数
	 */
	public void insertAutoDefault(MainModel.DataBean.CustomModeBean bean)
	{
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		db.beginTransaction();
		try
		{
			db.delete(DbHelperSQLite.TABLE_AUTO_MODE, null, null);
			// With a null bean the table is only emptied; otherwise it ends up holding exactly one
			// row.
			if (bean != null)
			{
				ContentValues values = new ContentValues();
				values.put(DbHelperSQLite.PLULSEWIDTH, bean.getPulsewidth());
				values.put(DbHelperSQLite.WAVEFORM, bean.getWaveform());
				values.put(DbHelperSQLite.PULSERATE, bean.getPulserate());
				db.insertOrThrow(DbHelperSQLite.TABLE_AUTO_MODE, DbHelperSQLite._ID, values);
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
	 * 查询自动模式的参数
	 */
	public MainModel.DataBean.CustomModeBean queryAutoMode()
	{
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		MainModel.DataBean.CustomModeBean bean = null;
		Cursor cursor = null;
		try
		{
			bean = new MainModel.DataBean.CustomModeBean();
			cursor = db.query(DbHelperSQLite.TABLE_AUTO_MODE, null, null, null, null, null, null);
			if (!cursor.moveToFirst())
			{
				bean = null;
			}
			else
			{
				// Each row overwrites the same bean, so with several rows the last one read wins;
				// insertAutoDefault leaves at most one row.
				do
				{
					bean.setPulsewidth(cursor.getString(cursor.getColumnIndex(DbHelperSQLite.PLULSEWIDTH)));
					bean.setWaveform(cursor.getString(cursor.getColumnIndex(DbHelperSQLite.WAVEFORM)));
					bean.setPulserate(cursor.getString(cursor.getColumnIndex(DbHelperSQLite.PULSERATE)));
				}
				while (cursor.moveToNext());
				db.close();
			}
		}
		catch (SQLException e)
		{
			Log.e(TAG, "-insert function has sql error", e);
			bean = null;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return bean;
	}
}
