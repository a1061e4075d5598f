/*
 * Static access layer over two databases opened when the class loads: the main one holds login
 * history and resource records, and the message one holds per-game messages. Writers are
 * synchronized and use replace, so a row with an existing primary key is overwritten instead of
 * duplicated. Passwords are stored PacketCodec-encoded and then Base64-encoded, and are decoded on
 * read.
 */
package cn.fendedex.sdk.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.fendedex.sdk.util.Base64Util;
import cn.fendedex.sdk.codec.PacketCodec;
import cn.fendedex.sdk.config.SdkHelper;
import cn.fendedex.sdk.entity.vo.GameInfo;
import cn.fendedex.sdk.entity.vo.LoginHistoryItem;
import cn.fendedex.sdk.entity.vo.TimedLabel;
import cn.fendedex.sdk.log.Logger;
import cn.fendedex.sdk.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * sqlite数据库访问类
 */
public class SdkDatabase {
	
	public final static String TAG = SdkDatabase.class.getSimpleName();
	private static SQLiteDatabase loginDb;
	private static SQLiteDatabase msgDb;

	static {
		// SdkHelper.getContext must already be usable when this class is first touched, because
		// both databases are opened here and kept in static fields.
		SdCardDatabaseContext sdContext = new SdCardDatabaseContext(SdkHelper.getContext());
		loginDb = new FendedexDatabaseHelper(sdContext).getWritableDatabase();
		msgDb = new MsgDatabaseHelper(sdContext).getWritableDatabase();
	}

	public static synchronized void addLoginHistory(final int gameId, final String gameName, final String account, String password, final long currentTime){
		// Blank passwords are stored as given; if UTF-8 encoding fails, an empty string is stored
		// instead.
		if(!StringUtils.isBlank(password)) {
			try{
				password = Base64Util.encode(PacketCodec.encode(password.getBytes("UTF-8")));
			}catch(UnsupportedEncodingException e){
				password = "";
				Logger.errorWithException(TAG, "addLoginHistory", "对密码进行M1加密失败", e);
			}
		}
		ContentValues cv = new ContentValues();
		cv.put("game_id", gameId);
		cv.put("game_name", gameName);
		cv.put("account", account);
		cv.put("password", password);
		cv.put("t", currentTime);
		// account is the primary key, so saving an existing account again updates its password,
		// game and time.
		loginDb.replace("user_login_history", null, cv);
	}
	
	/**
	 * 获取最近的十条登陆历史
	 */
	public static List<LoginHistoryItem> getLoginHistory(){
		List<LoginHistoryItem> result = new ArrayList<LoginHistoryItem>();
		Cursor cursor = null;
		try{
			// Newest entries first by t, at most ten rows.
			final String sql = "select * from user_login_history order by t desc limit 0,10";
			cursor = loginDb.rawQuery(sql, null);
			while(cursor.moveToNext()){
				int gameId = cursor.getInt(cursor.getColumnIndex("game_id"));
				String gameName = cursor.getString(cursor.getColumnIndex("game_name"));
				String account = cursor.getString(cursor.getColumnIndex("account"));
				String password = cursor.getString(cursor.getColumnIndex("password"));
				long t = cursor.getLong(cursor.getColumnIndex("t"));
				if(!StringUtils.isBlank(password)) {
					try{
						byte[] codes = Base64Util.decode(password.getBytes("UTF-8"));
						StringBuffer temp = new StringBuffer();
						// Only data that PacketCodec recognises as encoded is decoded; otherwise
						// the password stays as the stored Base64 text.
						if(PacketCodec.isEncoded(codes)){
							PacketCodec.decode(codes, temp);
							password = temp.toString();
						}
					}catch(Exception e){
						password = "";
						Logger.errorWithException(TAG, "getLoginHistory", "对密码进行M1解密失败", e);
					}
				}
				result.add(new LoginHistoryItem(gameId, gameName, account, password, t));
			}
		}catch(SQLException e){
			Logger.errorWithException(TAG, "getLoginHistory", "查询SQLite出现异常", e);
		}finally{
			if(cursor != null) cursor.close();
		}
		return result;
	}
	
	/**
	 * 删除登陆历史
	 */
	public static boolean deleteLoginHistory(String account){
		// True when at least one row matched the account.
		final int count = loginDb.delete("user_login_history", "account=?", new String[]{account});
		if(count > 0) {
			return true;
		} 
		return false;
	}
	
	public static synchronized void saveSdkResource(TimedLabel info){
		int version = info.getVersion();
		String filename = info.getFileName();
		long timestamp = info.getTimestamp();
		ContentValues cv = new ContentValues();
		cv.put("version", version);
		cv.put("filename", filename);
		cv.put("update_time", timestamp);
		// The key is (version, filename), so the same pair is replaced, while a new version adds
		// another row.
		loginDb.replace("sdk_resource", null, cv);
	}
	
	/**
	 * 获取SDK资源信息
	 */
	public static TimedLabel getSdkResource(){
		TimedLabel result = null;
		Cursor cursor = null;
		try{
			// Highest version wins; result stays null when the table has no rows or the query
			// fails.
			final String sql = "select * from sdk_resource order by version desc limit 0,1";
			cursor = loginDb.rawQuery(sql, null);
			if(cursor.moveToNext()){
				int version = cursor.getInt(cursor.getColumnIndex("version"));
				String filename = cursor.getString(cursor.getColumnIndex("filename"));
				long timestamp = cursor.getLong(cursor.getColumnIndex("update_time"));
				result = new TimedLabel();
				result.setVersion(version);
				result.setFileName(filename);
				result.setTimestamp(timestamp);
			}
		}catch(SQLException e){
			Logger.errorWithException(TAG, "getSDKResourceInfo", "查询SQLite出现异常", e);
		}finally{
			if(cursor != null) cursor.close();
		}
		return result;
	}
	
	/**
	 * 保存SDK消息
	 */
	public static synchronized void saveSdkMsg(final int gameId, final String showText, final String url, final int delay, final int duration, 
			final int openType, final int viewType){
		ContentValues cv = new ContentValues();
		cv.put("game_id", gameId);
		cv.put("show_text", showText);
		cv.put("url", url);
		cv.put("delay", delay);
		cv.put("duration", duration);
		cv.put("open_type", openType);
		cv.put("view_type", viewType);
		// game_id is the key, so each game keeps only its latest message.
		msgDb.replace("sdk_msg", null, cv);
	}
	
	/**
	 * 获取SDK消息
	 */
	public static GameInfo getSdkMsg(final int gameId){
		GameInfo result = null;
		Cursor cursor = null;
		try{
			// gameId is an int, so concatenating it into the SQL yields a plain number; the method
			// returns null when the game has no row or the query fails.
			final String sql = "select * from sdk_msg where game_id=" + gameId + " limit 0,1";
			cursor = msgDb.rawQuery(sql, null);
			if(cursor.moveToNext()){
				int _gameId = cursor.getInt(cursor.getColumnIndex("game_id"));
				String showText = cursor.getString(cursor.getColumnIndex("show_text"));
				String url = cursor.getString(cursor.getColumnIndex("url"));
				int delay = cursor.getInt(cursor.getColumnIndex("delay"));
				int duration = cursor.getInt(cursor.getColumnIndex("duration"));
				int openType = cursor.getInt(cursor.getColumnIndex("open_type"));
				int viewType = cursor.getInt(cursor.getColumnIndex("view_type"));
				result = new GameInfo(_gameId, showText, url, delay, duration, openType, viewType);
			}
		}catch(SQLException e){
			Logger.errorWithException(TAG, "getSDKMsg", "查询SDK消息出现异常", e);
		}finally{
			if(cursor != null) cursor.close();
		}
		return result;
	}
}
