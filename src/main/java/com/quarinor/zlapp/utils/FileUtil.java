/*
 * Static helpers for Android external storage and the local file system: a mount check, the
 * storage root path, reading a whole file into a String, creating a file or folder, recursive
 * delete and recursive copy. copyDirectory walks a source tree, hands each regular file to
 * copyFile and recurses into subfolders. deleteRecursively empties each folder depth-first before
 * deleting the folder itself. Read and copy failures are printed and swallowed, so callers see
 * null or a partial copy rather than an exception.
 */
package com.quarinor.zlapp.utils;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	/**
	 * Check if external storage is available for read and write
	 * 
	 * @return boolean
	 */
	public static boolean isExternalStorageMounted() {
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts as available; a read-only mount (MEDIA_MOUNTED_READ_ONLY) or
		// any other state returns false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// We can read and write the media
			mExternalStorageAvailable = true;
		}
		return mExternalStorageAvailable;
	}

	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().toString();
	}

	public static String readFileText(String path) {
		String result = null;
		File file = new File(path);
		try {
			// A missing file, or any exception while reading, leaves result null, so callers must
			// check for null.
			if (file.exists()) {
				FileInputStream inputStream = new FileInputStream(file);
				byte[] bytes = new byte[inputStream.available()];
				inputStream.read(bytes);
				inputStream.close();
				// The bytes are decoded with the platform default charset.
				result = new String(bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 *
	 * @param file,
	 *            文件路径或文件夹路径
	 */
	public static boolean createFileOrDir(final File file) throws Exception {
		String fileName = null;
		File parentFile = null;

		file.deleteOnExit();

		fileName = file.getName();
		parentFile = new File(file.getParent());
		// Parent folders are created first so that createNewFile has a folder to write into.
		parentFile.mkdirs();
		// A name with a dot after its first character is treated as a file, e.g. "log.txt" goes to
		// createNewFile, while "cache" or ".hidden" (dot at index 0) is created as a directory.
		if (fileName.indexOf('.') > 0) {
			return file.createNewFile();
		} else {
			return file.mkdirs();
		}
	}

	public static boolean deleteRecursively(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();

			//递归删除目录中的子目录下
			for (int i = 0; i < children.length; i++) {
				// Stops at the first child that cannot be deleted and returns false, which leaves
				// that child and its later siblings in place.
				boolean success = deleteRecursively(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		// 目录此时为空，可以删除
		return dir.delete();
	}

	public static void copyDirectory(String sourcePath, String newPath) {
		(new File(newPath)).mkdirs(); //如果文件夹不存在 则建立新文件夹
		File sourceDir = new File(sourcePath);
		if(!sourceDir.exists())
			return;
		String[] file = sourceDir.list();
		File temp = null;
		for (int i = 0; i < file.length; i++) {
			if (file[i].endsWith(File.separator)) {
				temp = new File(sourcePath + file[i]);
			} else {
				temp = new File(sourcePath + File.separator + file[i]);
			}

			if (temp.isFile()) {
				// The target is the absolute form of newPath plus the source file's own name.
				File newFile = new File((new File(newPath).getAbsolutePath() + File.separator + temp.getName()));

				copyFile(temp, newFile);
			}
			if (temp.isDirectory()) {//如果是子文件夹
				// Child paths are joined with "/" on both sides, so each subfolder is copied into
				// a same-named subfolder under newPath.
				copyDirectory(sourcePath + "/" + file[i], newPath + "/" + file[i]);
			}
		}
	}

	public static void copyFile(File oldFile, File newFile) {
		int byteRead = 0;

		try {
			FileInputStream fis = new FileInputStream(oldFile);
			BufferedInputStream inBuff = new BufferedInputStream(fis);
			FileOutputStream fs = new FileOutputStream(newFile);
			BufferedOutputStream outBuff = new BufferedOutputStream(fs);

			// Data is copied in 5120-byte chunks. The flush before close writes out any bytes
			// still held in outBuff.
			byte[] buf = new byte[1024 * 5];

			while ( (byteRead = inBuff.read(buf)) != - 1) {
				outBuff.write(buf, 0, byteRead);
			}

			outBuff.flush();
			inBuff.close();
			outBuff.close();
			fs.close();
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
