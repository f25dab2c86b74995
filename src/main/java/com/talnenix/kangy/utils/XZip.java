/*
 * Packs a list of files into one zip archive and unpacks a zip archive into a directory, both by
 * copying through a 1024-byte buffer. zipFiles writes one flat entry per source file under its
 * bare name, while unZipFiles walks the archive's entries, drops any that containsParentSegment
 * flags, creates directories and writes file contents. Any IOException is printed and swallowed,
 * so callers get no failure signal and a partly written result can remain.
 */
package com.talnenix.kangy.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class XZip {
	/**
	 * 压缩多个文件成一个zip文件
	 * 
	 * @param srcFiles
	 *            ：源文件列表
	 * @param zipfile
	 *            ：压缩后的文件
	 */
	public static void zipFiles(ArrayList<File> srcFiles, File zipfile) {

		// One buffer serves every source file, because each copy loop drains its file fully before
		// the next file is opened.
		byte[] buf = new byte[1024];

		try {
			// ZipOutputStream类：完成文件或文件夹的压缩
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(
					zipfile));

			for (int i = 0; i < srcFiles.size(); i++) {

				FileInputStream in = new FileInputStream(srcFiles.get(i));

				// Only getName() is used, so folders are dropped: two sources named "a.txt" in
				// different folders give duplicate entry names, and ZipOutputStream rejects the
				// second with a ZipException that lands in the catch below.
				out.putNextEntry(new ZipEntry(srcFiles.get(i).getName()));

				int len;

				// read returns -1 at end of stream, so the loop stops once a file is fully copied.
				while ((len = in.read(buf)) > 0) {

					out.write(buf, 0, len);

				}

				out.closeEntry();

				in.close();

			}

			out.close();

			System.out.println("压缩完成.");

		} catch (IOException e) {

			e.printStackTrace();

		}

	}

	/**
	 * 解压缩一个文件
	 * 
	 * @param zipfile
	 *            ：压缩文件
	 * @param descDir
	 *            ：解压的目的目录
	 */

	@SuppressWarnings("unchecked")
	public static void unZipFiles(File zipfile, String descDir) {

		try {

			File pathFile = new File(descDir);

			if (!pathFile.exists()) {

				pathFile.mkdirs();

			}

			ZipFile zip = new ZipFile(zipfile); // 实例化ZipFile，每一个zip压缩文件都可以表示为一个ZipFile

			for (@SuppressWarnings("rawtypes")
			Enumeration entries = zip.entries(); entries.hasMoreElements();) {

				ZipEntry entry = (ZipEntry) entries.nextElement();

				String zipEntryName = entry.getName();

				// 跳过含有上级目录的条目，防止写到目标目录之外
				if (containsParentSegment(zipEntryName)) {
					continue;
				}

				// 指定解压后的文件夹+当前条目的名称
				File target = new File(descDir + zipEntryName);

				// 目录条目只建目录，文件条目先建好它所在的目录
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Archives need not contain entries for their folders, so each file creates its
				// own parent directories before it is written.
				target.getParentFile().mkdirs();

				InputStream in = zip.getInputStream(entry);

				OutputStream out = new FileOutputStream(target);

				byte[] buf1 = new byte[1024];

				int len;

				while ((len = in.read(buf1)) > 0) {

					out.write(buf1, 0, len);

				}

				in.close();

				out.close();

			}

			zip.close();

			System.out.println("解压缩完成.");

		} catch (IOException e) {

			e.printStackTrace();

		}

	}

	private static boolean containsParentSegment(String entryName) {
		// Splits on both '/' and '\' and matches only a whole ".." segment: "x/../y" is flagged,
		// while "a..b/c" is not.
		for (String segment : entryName.split("[/\\\\]")) {
			if ("..".equals(segment)) {
				return true;
			}
		}
		return false;
	}

}
