/*
 * Creates the main SDK SQLite database on first open: login history keyed by account, resource
 * records keyed by version and file name with one seeded row, and a per-game message table.
 */
package cn.fendedex.sdk.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地sqlite数据库管理
 *
 */
public final class FendedexDatabaseHelper extends SQLiteOpenHelper {

	public static int DB_VERSION = 1;

	public FendedexDatabaseHelper(Context context) {
		super(context, "FendedexSDK.db", null, DB_VERSION);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists user_login_history(account varchar(128) primary key, password varchar(128), game_id integer, game_name varchar(128), t timestamp)");
		db.execSQL("create table if not exists sdk_resource(version integer, filename varchar(128), update_time timestamp, constraint pk_t3 primary key(version, filename))");
		// The seeded version-0 row lets getSdkResource return a record before any resource has
		// been saved.
		db.execSQL("insert into sdk_resource values(0, 'sdk_resources.zip', "+ System.currentTimeMillis() + ")");
		db.execSQL("create table if not exists sdk_msg(game_id integer primary key, show_text text, url text, delay integer, duration integer, open_type integer, view_type integer)");
	}

	/**
	 * Empty, so raising DB_VERSION changes neither the schema nor the data.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
