/*
 * Builds and versions a per-user SQLite database. A single shared helper is created from the
 * stored user_id, and on first open it runs the statements in the bundled yuntie.sql asset and
 * then creates the stage-timing, auto-mode and part-treatment tables. On a version change it drops
 * those tables and user_record, then rebuilds them the same way. destroy() closes and clears the
 * helper so the next getInstance() opens a fresh one.
 */
package com.melberix.yuntie.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.melberix.yuntie.utils.SPUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class DbHelperSQLite extends SQLiteOpenHelper
{
	private static final String tag = "DbHelperSQLite";
	private static DbHelperSQLite instance = null;
	private Context context = null;
	
	public static String DATABASENAME = "yuntie.db";
	
	/**
	 * Raising this value makes the platform call onUpgrade on the next open, which drops and
	 * recreates the tables, losing their rows.
	 */
	public static final int VERSION = 3;
	
	public static final String _ID = BaseColumns._ID;
	
	public static String APPINFO_TIME = "appinfo_time";
	public static String TABLE_AUTO_MODE = "auto_mode";
	
	public static String TABLE_PARTTREATMENT = "part_treatment";
	
	/**
	 * 阶段治疗列表
	 * */
	public static String IIME_NAME = "name";				//名称
	public static String TIME_MINUTE = "minutes";			//分钟
	
	
	/**
	 * 自动模式
	 * */
	public static String PLULSEWIDTH = "pulsewidth";			//脉宽
	public static String WAVEFORM = "waveform";				//波形
	public static String PULSERATE = "pulserate";			//脉率
	
	
	/**
	 * 部位治疗
	 * */
	public static String PART_ID = "part_id";
	public static String PART_NAME = "name";				//名称
	public static String PART_WAVEFORM = "waveform";		//波形
	public static String PART_PULSERATE1 = "pulserate1";	//脉率1
	public static String PART_PULSERATE2 = "pulserate2";	//脉率2
	public static String PART_CYCLE1 = "cycle1";			//周期1
	public static String PART_CYCLE2 = "cycle2";			//周期2
	public static String PART_VARY_MODE = "vary_mode";		//变化模式
	public static String PART_PULSEWIDTH1 = "pulsewidth1";	//脉宽1
	public static String PART_PULSEWIDTH2 = "pulsewidth2";	//脉宽2
	
	public static final String CREATE_TABLE_INFO_TIME 		= "CREATE TABLE " + APPINFO_TIME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
															+ IIME_NAME + " TEXT,"
															+ TIME_MINUTE + " TEXT)";
	public static final String CREATE_TABLE_AUTO_MODE 		= "CREATE TABLE " + TABLE_AUTO_MODE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
															+ PLULSEWIDTH + " TEXT,"
															+ WAVEFORM + " TEXT,"
															+ PULSERATE + " TEXT)";
	/**
	 * The waveform column is named through WAVEFORM, which holds the same text as PART_WAVEFORM,
	 * so the column is called waveform either way.
	 */
	public static final String CREATE_TABLE_PART 			= "CREATE TABLE " + TABLE_PARTTREATMENT + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
															+ PART_ID + " TEXT,"
															+ PART_NAME + " TEXT,"
															+ WAVEFORM + " TEXT,"
															+ PART_PULSERATE1 + " TEXT,"
															+ PART_PULSERATE2 + " TEXT,"
															+ PART_CYCLE1 + " TEXT,"
															+ PART_CYCLE2 + " TEXT,"
															+ PART_VARY_MODE + " TEXT,"
															+ PART_PULSEWIDTH1 + " TEXT,"
															+ PART_PULSEWIDTH2 + " TEXT)";
	private String D_TABLE_OPERATOR 						= " DROP TABLE IF EXISTS " + APPINFO_TIME;
	private String D_TABLE_USER_RECORD 						= " DROP TABLE IF EXISTS user_record";
	private String D_TABLE_AUTO_MODE 						= " DROP TABLE IF EXISTS " + TABLE_AUTO_MODE;
	private String D_TABLE_PARTTREATMENT					= " DROP TABLE IF EXISTS " + TABLE_PARTTREATMENT;
	
	
	private DbHelperSQLite(Context context, String userId)
	{
		// The file name is the user id prefixed to DATABASENAME, e.g. user id 42 gives
		// 42yuntie.db, so each user id gets a separate file.
		super(context, userId + DATABASENAME, null, VERSION);
		this.context = context;
	}
	
	public static synchronized DbHelperSQLite getInstance(Context context)
	{
		// Created once under the class lock; later calls return the same helper whatever context
		// they pass, until destroy() clears it.
		if (instance == null)
		{
			String user_id = String.valueOf(SPUtil.getString(context, "user_id", ""));
			instance = new DbHelperSQLite(context, user_id);
		}
		return instance;
	}
	
	/**
	 * 数据库的关闭
	 */
	public static void destroy()
	{
		if (instance != null)
		{
			try
			{
				instance.close();
				instance = null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		Log.e(tag, "数据库关闭");
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Asset statements run first; if the asset cannot be read, readSqlFile returns null and
		// only the three fixed tables are created.
		this.excuteSQLFile(db, "yuntie.sql");
		db.execSQL(CREATE_TABLE_INFO_TIME);
		db.execSQL(CREATE_TABLE_AUTO_MODE);
		db.execSQL(CREATE_TABLE_PART);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Drops happen whatever oldVersion and newVersion are, and IF EXISTS keeps each drop from
		// failing when the table is absent.
		db.execSQL(D_TABLE_USER_RECORD);
		db.execSQL(D_TABLE_OPERATOR);
		db.execSQL(D_TABLE_AUTO_MODE);
		db.execSQL(D_TABLE_PARTTREATMENT);
		this.excuteSQLFile(db, "yuntie.sql");
		db.execSQL(CREATE_TABLE_INFO_TIME);
		db.execSQL(CREATE_TABLE_AUTO_MODE);
		db.execSQL(CREATE_TABLE_PART);
	}

	private void excuteSQLFile(SQLiteDatabase db, String path) {
		
		String[] sqls = this.readSqlFile(path);
		if(sqls != null)
		{
			// All statements share one transaction: if any execSQL throws, endTransaction runs
			// without setTransactionSuccessful, so every statement from the file is rolled back
			// and the exception reaches the caller.
			db.beginTransaction();
			try
			{
				for(String sql : sqls)
				{
					db.execSQL(sql);
				}
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}
	}

	private String[] readSqlFile(String path) {
		try {
			InputStream input = this.context.getResources().getAssets().open(path);
			InputStreamReader inputReader = new InputStreamReader(input);
			BufferedReader bufferedReader = new BufferedReader(inputReader);
			List<String> list = new ArrayList<String>();
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				// Lines starting with -- are skipped; other lines are appended with nothing
				// between them, and a statement is emitted once a line ends with a semicolon, e.g.
				// "CREATE TABLE t (a TEXT," then " b TEXT);" yields one statement. Text after the
				// last semicolon is discarded.
				if(!line.startsWith("--"))
				{
					builder.append(line);
					if(line.endsWith(";"))
					{
						Log.v(path, builder.toString());
						list.add(builder.toString());
						builder.delete(0,builder.length());
					}
				}
			}

			bufferedReader.close();
			inputReader.close();
			input.close();
			return list.toArray(new String[list.size()]);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only when reading fails, including a missing asset, which makes excuteSQLFile
		// skip the asset step.
		return null;
	}
}
