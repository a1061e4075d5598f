/*
 * Context wrapper that moves database files into the directory from SdkHelper.getDbDir when
 * external storage is mounted. It falls back to the wrapped context's usual path when storage is
 * not mounted or the file cannot be created. Database helpers built on it therefore open their
 * files in that directory.
 */
package cn.fendedex.sdk.storage;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.os.Environment;
import android.util.Log;

import cn.fendedex.sdk.config.SdkHelper;
import cn.fendedex.sdk.log.Logger;

import java.io.File;
import java.io.IOException;

/**
 * 把路径改为SD卡路径
 */
public class SdCardDatabaseContext extends ContextWrapper {

	public final static String TAG = SdCardDatabaseContext.class.getSimpleName();
	
	public SdCardDatabaseContext(Context context) {
		super(context);
	}

	@Override
	public File getDatabasePath(String name) {
		boolean result = false;
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Log.e("SD卡管理：", "SD卡不存在，请加载SD卡");
			return super.getDatabasePath(name);
		}
		String dir = SdkHelper.getDbDir();
		String dbFile = dir + "/" + name;
		File targetDir = new File(dir);
		if (!targetDir.exists()) {
			targetDir.mkdirs();// 创建数据库目录
		}
		File db = new File(dbFile);
		if (!db.exists()) {
			try {
				// result stays false if creation throws or returns false, which selects the
				// default path below.
				result = db.createNewFile();// 创建数据库文件
			} catch (IOException e) {
				Logger.errorWithException(TAG, "getDatabasePath", "创建数据库文件失败", e);
			}
		} else {
			result = true;
		}
		if (result) {
			return db;
		} else {
			return super.getDatabasePath(name);
		}
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, CursorFactory factory) {
		// Both overloads ignore mode, factory and error handler and pass only the redirected path.
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, CursorFactory factory, DatabaseErrorHandler errorHandler) {
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
	}
}
