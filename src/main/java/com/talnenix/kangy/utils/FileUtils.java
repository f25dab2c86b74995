/*
 * File helpers built on java.io.File that ignore the boolean results of mkdirs and delete.
 */
package com.talnenix.kangy.utils;

import java.io.File;

public class FileUtils {

	public static void createFolder(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	public static void delFile(String path) {
		File file = new File(path);
		if (file.isFile()) {
			file.delete();
		}
	}

	/** 删除目录下的所有文件和子目录，保留目录本身 */
	public static void delAllFile(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Subdirectories are emptied first, because File.delete only removes empty
			// directories.
			if (f.isDirectory()) {
				delAllFile(f.getPath());
			}
			f.delete();
		}
	}
}
