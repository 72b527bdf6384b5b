/*
 * File helpers for an Android app. They copy a bundled database asset to a fixed path, read and
 * write text and PNG bitmaps in app-private storage, and copy streams under the external storage
 * root. They also locate a native library file, Base64-encode a bitmap, and save a bitmap to a
 * gallery folder. Most methods catch their exceptions and return false, null, an empty string or a
 * partly written file instead of throwing. The instance methods build every path from SDCARDPATH,
 * read once per instance.
 */
package com.belrero.nmgjj.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.belrero.nmgjj.common.Constants;
import com.belrero.util.DialogHelper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jivesoftware.smack.util.Base64;

public class FileUtil {
	/**
	 * Ends with a slash, and callers' relative names are appended directly.
	 */
	private String SDCARDPATH = Environment.getExternalStorageDirectory() + "/";

	// 数据库路径,必须提前建立的
	public static boolean databaseExists(Context context) {
		// Returns false when the database file is absent, and first creates its directory so
		// copydatabase can write into it.
		File dbFile = new File(Constants.DB_PATH
				+ Constants.DB_CITY_NAME);
		if (dbFile.exists()) {
			return true;
		}
		File dir = new File(Constants.DB_PATH);
		if (!dir.exists()) {
			// mkdir creates only the last directory level, and its result is ignored.
			dir.mkdir();
		}
		return false;
	}

	// 拷贝数据库到手机
	public static boolean copydatabase(Context context) {
		// The same path databaseExists checks, so the usual order is databaseExists, then
		// copydatabase when it returns false.
		String databaseFilename = Constants.DB_PATH + Constants.DB_CITY_NAME;
		boolean filereault = false;
		InputStream myInput = null;
		OutputStream myOutput = null;
		try {
			myInput = context.getAssets().open(
					Constants.DB_CITY_NAME);
			// FileOutputStream replaces any existing file at that path.
			myOutput = new FileOutputStream(databaseFilename);
			byte[] buffer = new byte[1024];
			int length;
			// The loop stops on a read of 0 as well as -1. Any exception yields false after closing
			// the streams and removing the partial file.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
			myOutput.close();
			myInput.close();
			filereault = true;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (myOutput != null) {
					myOutput.close();
				}
				if (myInput != null) {
					myInput.close();
				}
			} catch (IOException ex) {
			}
			new File(databaseFilename).delete();
		}		
		return filereault;
	}

	public String getSDCARDPATH() {
		return SDCARDPATH;
	}

	public static boolean hasSD() {
		// True only for MEDIA_MOUNTED, so storage mounted read-only counts as absent.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public File creatSDFile(String fileName) {
		File file = new File(SDCARDPATH + fileName);
		return file;
	}

	public void createSDDir(String path) {
		File dir = new File(SDCARDPATH + path);
		dir.mkdir();
	}

	public boolean isFileExist(String fileName) {
		File file = new File(SDCARDPATH + fileName);
		return file.exists();
	}

	/**
	 * The path is joined to fileName with no separator, so it should end in a slash, e.g. "app/"
	 * plus "a.txt" gives SDCARDPATH+"app/a.txt". The caller keeps ownership of the input stream,
	 * and the File is returned even when writing failed.
	 */
	public File writeToSDCard(String path, String fileName, InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			createSDDir(path);
			file = creatSDFile(path + fileName);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[4 * 1024];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return file;
	}

	public static boolean writeToFile(String data, Context context, String file) {

		try {
			// MODE_PRIVATE replaces earlier contents, and the text is written in the platform
			// default charset.
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
					context.openFileOutput(file, Context.MODE_PRIVATE));
			outputStreamWriter.write(data);
			outputStreamWriter.close();
			return true;
		} catch (IOException e) {
		}

		return false;
	}

	public static boolean writeToFile(Bitmap data, Context context, String file) {

		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument does not change the output.
			data.compress(Bitmap.CompressFormat.PNG, 100, bout);
			FileOutputStream fos = context
					.openFileOutput(file, Context.MODE_PRIVATE);
			fos.write(bout.toByteArray());
			bout.flush();
			fos.flush();
			bout.close();
			fos.close();
			return true;
		} catch (IOException e) {
		}

		return false;
	}

	/**
	 * Reads the whole private file into memory before decoding; a missing file or bytes that do
	 * not decode give null.
	 */
	public static Bitmap readBitmapFromFile(Context context, String file) {
		Bitmap bitmap = null;
		try {
			InputStream inputStream = context.openFileInput(file);
			if (inputStream != null) {
				byte[] buf = new byte[8192];
				int len = 0;

				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				while ((len = inputStream.read(buf)) != -1) {
					bout.write(buf, 0, len);
				}
				bitmap = BitmapFactory.decodeByteArray(bout.toByteArray(), 0,
						bout.size());
				bout.close();
				inputStream.close();
			}
		} catch (IOException e) {
		}

		return bitmap;
	}

	public static String readFromFile(Context context, String file) {

		String myData = "";
		try {
			InputStream inputStream = context.openFileInput(file);
			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream);
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				String dataline = "";
				StringBuilder builder = new StringBuilder();
				// readLine drops line breaks, so "a\nb" comes back as "ab"; a missing file gives
				// an empty string.
				while ((dataline = bufferedReader.readLine()) != null) {
					builder.append(dataline);
				}

				inputStream.close();
				myData = builder.toString();
			}
		} catch (IOException e) {
		}

		return myData;
	}

	public static String getLibPath(Context context) {

		// One fixed path in the app's files directory, shared by libIsExists and copylib.
		String libPath = context.getFilesDir().getAbsolutePath()
				+ "/libhello-jni.so";
		return libPath;

	}

	public static boolean libIsExists(Context context) {

		String libPath = getLibPath(context);
		File file = new File(libPath);
		return file.exists();

	}

	public static boolean copylib(Context context, InputStream input) {
		String libPath = getLibPath(context);
		File file = new File(libPath);
		boolean filereault = false;
		try {
			OutputStream output = new FileOutputStream(file);
			byte[] buffer = new byte[1024];

			int len;
			// The given input stream is closed only when the copy succeeds; any exception returns
			// false.
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
			input.close();
			output.close();
			filereault = true;
		} catch (Exception e) {
		}
		return filereault;
	}

	public static String encodeBase64Bitmap(Bitmap bitmap) {
		String photoString = "";
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100,
					byteArrayOutputStream);
			byte[] byteArray = byteArrayOutputStream.toByteArray();
			// Any failure while compressing or encoding leaves the empty string as the result.
			photoString=Base64.encodeBytes(byteArray);
		} catch (Exception e) {
		}	
		return photoString;
	}

	public static String saveBitmapToFile(Bitmap bitmap, Context context,String filepath) {
		// An empty path falls back to the Camera folder under external storage.
		if(filepath.equals("")){
			filepath = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/DCIM/Camera";
		}
		String filename=null;
		try {
			File path = new File(filepath);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			// The name has second resolution, so two saves in the same second write to the same
			// file.
			String filen = "syjjxcy" + sdf.format(new Date()) + ".png";
			filename = filepath + "/" + filen;
			File file = new File(filename);
			if (!path.exists()) {
				path.mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fos = null;
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.flush();
			fos.close();
			Uri uri = Uri.fromFile(file);
	        // Asks the media scanner to index the new file so gallery apps can list it.
	        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The toast and the return happen even when writing failed, so a non-null name does not
		// prove the file exists.
		DialogHelper.showTost(context, "图片保存到  "+filepath);
		return filename;
	}

}
