/*
 * Creates a separate database that holds only the sdk_msg table, keyed by game id; SdkDatabase
 * reads and writes per-game messages here.
 */
package cn.fendedex.sdk.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 消息管理数据库管理类：存储SDK的消息
 *
 */
public final class MsgDatabaseHelper extends SQLiteOpenHelper {

	public static int DB_VERSION = 1;

	public MsgDatabaseHelper(Context context) {
		super(context, "FendedexSDKMsg.db", null, DB_VERSION);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists sdk_msg(game_id integer primary key, show_text text, url text, delay integer, duration integer, open_type integer, view_type integer)");
	}

	/**
	 * Does nothing on a version change, so the existing table and rows are kept.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
