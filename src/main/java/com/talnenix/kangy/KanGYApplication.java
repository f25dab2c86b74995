/*
 * Runs once at process start to fill the static fields other screens read directly: it records the
 * screen size, builds the app folders under external storage and creates them, loads the saved id,
 * token and phone, and initialises FfmpegUtil. Those fields hold usable values only after this
 * onCreate has run.
 */
package com.talnenix.kangy;

import android.app.Application;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.talnenix.kangy.data.Screen;
import com.talnenix.kangy.data.SystemSetting;
import com.talnenix.kangy.utils.FfmpegUtil;
import com.talnenix.kangy.utils.FileUtils;

public class KanGYApplication extends Application {

	public static String BASE_DIR;
	public static String CACHE_DIR;
	public static String TMP_DIR;
	public static String FILTER_DIR;
	
	public static String id;
	public static String token;
	public static String phone;
	
	public static boolean isFromMainActivity = true; 
	public static boolean loginRecently = false;
	public static boolean isNeedVersionCheck = true;
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Screen.initScreen(dm.widthPixels, dm.heightPixels);
		// For a package a.b this gives <external storage>/Android/data/a.b, and the three folders
		// below sit inside it.
		BASE_DIR = Environment.getExternalStorageDirectory() + "/Android/data/"
				+ getPackageName();
		CACHE_DIR = BASE_DIR + "/cache";
		TMP_DIR = BASE_DIR + "/tmp";
		FILTER_DIR = BASE_DIR + "/filter";

		FileUtils.createFolder(BASE_DIR);
		FileUtils.createFolder(CACHE_DIR);
		FileUtils.createFolder(TMP_DIR);
		FileUtils.createFolder(FILTER_DIR);

		SystemSetting setting = new SystemSetting(getApplicationContext());
		id = setting.getValue("id");
		token = setting.getValue("token");
		phone = setting.getValue("phone");
		
		FfmpegUtil.init(getApplicationContext());
	}
}
