/*
 * Runs once at app start. Failures are only logged, so a curve file can be missing from the folder
 * afterwards without any error reaching the caller.
 */
package com.talnenix.kangy.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.talnenix.kangy.KanGYApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 启动时把 assets/fillter/ 下的 .acv 曲线文件复制到 FILTER_DIR，供 Airlink 的滤镜命令读取；
 * 已存在的文件不覆盖（与 Airlink.checkACV 一致）。
 */
public class FfmpegUtil {

	private static final String TAG = "FfmpegUtil";

	public static void init(Context context) {
		AssetManager am = context.getAssets();
		String[] names;
		try {
			names = am.list("fillter");
		} catch (IOException e) {
			Log.d(TAG, "no fillter assets: " + e.getMessage());
			return;
		}
		// A null listing returns before the target folder is created.
		if (names == null) {
			return;
		}
		FileUtils.createFolder(KanGYApplication.FILTER_DIR);
		for (String name : names) {
			File target = new File(KanGYApplication.FILTER_DIR, name);
			// Only .acv names are copied. A file already present is kept as it is, even if it
			// differs from the asset.
			if (!name.endsWith(".acv") || target.exists()) {
				continue;
			}
			try {
				InputStream in = am.open("fillter/" + name);
				OutputStream out = new FileOutputStream(target);
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				out.close();
				in.close();
			} catch (IOException e) {
				Log.d(TAG, "copy " + name + " failed: " + e.getMessage());
				// Deletes the partly written file so the next init copies it again, since a file
				// that exists is otherwise skipped.
				target.delete();
			}
		}
	}
}
