/*
 * Measures files or whole directory trees and turns byte counts into unit strings or doubles; it
 * also reports the memory a Bitmap uses. Both public size methods choose between the recursive
 * directory walk and the single-file read. They swallow any exception, which leaves the byte count
 * at 0. A file's size is taken from FileInputStream.available(), and a missing file is created
 * empty and counted as 0.
 */
package com.belrero.nmgjj.util;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileSizeUtil {

	/**
	 * 获取文件指定文件的指定单位的大小
	 * 
	 * @param filePath
	 *            文件路径
	 * @param sizeType
	 *            获取大小的类型1为B、2为KB、3为MB、4为GB
	 * @return double值的大小
	 */
	public static double getFileOrFilesSize(String filePath, int sizeType) {
		File file = new File(filePath);
		long blockSize = 0;
		try {
			if (file.isDirectory()) {
				blockSize = getFileSizes(file);
			} else {
				blockSize = getFileSize(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("获取文件大小", "获取失败!");
		}
		// If the walk threw, blockSize was never assigned, so the result is 0 in the requested
		// unit.
		return FormetFileSize(blockSize, sizeType);
	}

	/**
	 * 调用此方法自动计算指定文件或指定文件夹的大小
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 计算好的带B、KB、MB、GB的字符串
	 */
	public static String getAutoFileOrFilesSize(String filePath) {
		File file = new File(filePath);
		long blockSize = 0;
		try {
			if (file.isDirectory()) {
				blockSize = getFileSizes(file);
			} else {
				blockSize = getFileSize(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("获取文件大小", "获取失败!");
		}
		return FormetFileSize(blockSize);
	}

	/**
	 * 获取指定文件大小
	 * 
	 * @param f
	 * @return
	 * @throws Exception
	 */
	private static long getFileSize(File f) throws Exception {
		long size = 0;
		if (f.exists()) {
			FileInputStream fis = null;
			fis = new FileInputStream(f);
			// available() returns an int and is used here as the file length.
			size = fis.available();
			fis.close();
		} else {
			// Creates the missing file as a side effect and counts it as 0 bytes.
			f.createNewFile();
			Log.e("获取文件大小", "文件不存在!");
		}
		return size;
	}

	/**
	 * 获取指定文件夹
	 * 
	 * @param f
	 * @return
	 * @throws Exception
	 */
	private static long getFileSizes(File f) throws Exception {
		long size = 0;
		// listFiles returns null for an unreadable directory; the exception from the length access
		// then reaches the public method, which reports 0.
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSizes(flist[i]);
			} else {
				size = size + getFileSize(flist[i]);
			}
		}
		return size;
	}

	/**
	 * 转换文件大小
	 * 
	 * @param fileS
	 * @return
	 */
	private static String FormetFileSize(long fileS) {// 自动转换
		// Uses the default locale and always two decimals, e.g. 1536 bytes gives 1536/1024 = 1.5,
		// shown as "1.50KB", and 500 gives "500.00B".
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		// Zero is handled apart because "#.00" would format it as ".00".
		if (fileS == 0) {
			fileSizeString = "0B";
		} else if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "GB";
		}
		return fileSizeString;
	}

	public final static int SIZETYPE_B = 1;// 获取文件大小单位为B的double值
	public final static int SIZETYPE_KB = 2;// 获取文件大小单位为KB的double值
	public final static int SIZETYPE_MB = 3;// 获取文件大小单位为MB的double值
	public final static int SIZETYPE_GB = 4;// 获取文件大小单位为GB的double值

	private static double FormetFileSize(long fileS, int sizeType) {// 指定转换类型
		// Locale.US keeps a dot as the decimal separator, so Double.valueOf can parse the text;
		// e.g. 1536 bytes in KB gives "1.50", which becomes 1.5, and 5000 bytes in MB gives ".00",
		// which becomes 0.0.
		DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
		double fileSizeLong = 0;
		// Any sizeType other than the four constants returns 0.
		switch (sizeType) {
		case SIZETYPE_B:
			fileSizeLong = Double.valueOf(df.format((double) fileS));
			break;
		case SIZETYPE_KB:
			fileSizeLong = Double.valueOf(df.format((double) fileS / 1024));
			break;
		case SIZETYPE_MB:
			fileSizeLong = Double.valueOf(df.format((double) fileS / 1048576));
			break;
		case SIZETYPE_GB:
			fileSizeLong = Double.valueOf(df
					.format((double) fileS / 1073741824));
			break;
		}
		return fileSizeLong;
	}
	/***
	 * 获取Bitmap占用内存的大小：
	 * @param bitmap
	 * @return
	 */
	public static long getBitmapsize(Bitmap bitmap) {
		// getByteCount() is only available from API 12.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			return bitmap.getByteCount();
		}
		// On older versions, compute it from row bytes and height.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
