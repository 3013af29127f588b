/*
 * Builds lists of FileBean entries from two sources: the media store's external audio and video
 * tables, read through a ContentResolver cursor, and the direct children of the folder returned by
 * AppSettings.getDownloadPath(). For cursor rows, a missing or "unknow" MIME type is replaced by
 * one that FileUtils guesses from the display name. The three folder methods list only the top
 * level of that folder and skip names starting with ".". They get each file's MIME type from
 * FileUtils and sort or filter it with the FileAdapter category checks. Every method is static and
 * no fields are kept, so each call rereads the provider or the disk.
 */
package com.quarinor.phicloud.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.quarinor.phicloud.adapter.FileAdapter;
import com.quarinor.phicloud.bean.FileBean;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileScanner {

	/**
	 * Reads every row of the external audio table with no selection or sort order. Each bean gets
	 * only its name, MIME type and DATA path. The list is empty when the query returns null, and
	 * holds just the rows read before the failure when an exception is thrown.
	 */
	public static ArrayList<FileBean> queryAudioFiles(Context ctx) {
		ArrayList<FileBean> list = new ArrayList<FileBean>();
		// The getString indexes below depend on this order: 1 is DISPLAY_NAME, 3 is MIME_TYPE and
		// 5 is DATA.
		String[] mCols = new String[] { 
				MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.MIME_TYPE,
				MediaStore.Audio.Media.SIZE,
				MediaStore.Audio.Media.DATA };

		ContentResolver cr = ctx.getContentResolver();
		Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mCols, 
						null, 
						null, 
						null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						FileBean item = new FileBean();
						item.setName(cursor.getString(1));
						// A missing type or the provider value "unknow" is replaced by a type
						// guessed from the display name.
						if(cursor.getString(3) == null || cursor.getString(3).equals("unknow")){
							item.setMime(FileUtils.getMimeTypeOrDefault(new File(item.getName())));
						}else{
							item.setMime(cursor.getString(3));
						}
						if(cursor.getString(5) != null){
							item.setDir(cursor.getString(5));
						}
						Log.i("fcr","uri---"+cursor.getString(5));
						list.add(item);
					} while (cursor.moveToNext());
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return list;
	}

	/**
	 * Follows the same flow as queryAudioFiles for the video table, but looks up DATA by column
	 * name and reads the name and type at indexes 3 and 2.
	 */
	public static ArrayList<FileBean> queryVideoFiles(Context ctx) {
		ArrayList<FileBean> list = new ArrayList<FileBean>();
		String[] colsFormat = new String[] {
				MediaStore.Video.Media.DATA, 
				MediaStore.Video.Thumbnails.VIDEO_ID };
		String[] mCols = new String[] { 
				MediaStore.Video.Media._ID,
				MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.MIME_TYPE,
				MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.DATA };
		ContentResolver cr = ctx.getContentResolver();
		Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
				mCols,
				null, 
				null, 
				null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						String id = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
						// skip .tp files
						if(id!= null && id.toLowerCase().endsWith(".tp")){
							 continue;
						}
						FileBean item = new FileBean();
						item.setDir(id);
						String name = cursor.getString(3);
						// An empty name, or the literal text "null", falls back to the last path
						// segment: for "/sdcard/Movies/a.mp4", lastIndexOf("/") is 14, so the name
						// becomes "a.mp4".
						if (TextUtils.isEmpty(name) || name.equals("null")) {
							name = id.substring(id.lastIndexOf("/") + 1, id.length());
						}
						item.setName(name);
						String mimeType = cursor.getString(2);
						// TextUtils.isEmpty also treats an empty string as missing, and the guess
						// uses the name that was already resolved.
						if(TextUtils.isEmpty(mimeType) || mimeType.equals("unknow")){
							item.setMime(FileUtils.getMimeTypeOrDefault(new File(item.getName())));
						}else{
							item.setMime(cursor.getString(2));
						}
						list.add(item);
					} while (cursor.moveToNext());
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	
	/**
	 * Groups visible files under fixed keys: 1 for all files, 2 for images, 3 for videos, 4 for
	 * audio and 5 for the rest. The checks run in that order, so each file is in key 1 and in
	 * exactly one of keys 2 to 5. The map is empty if the folder does not exist, and all five keys
	 * hold empty lists if listFiles() returns null.
	 */
	public static Map<Integer,ArrayList<FileBean>> groupLocalFiles(){
		Map<Integer,ArrayList<FileBean>>  map = new HashMap<Integer,ArrayList<FileBean>>();
		String path = AppSettings.getDownloadPath();
		ArrayList<FileBean> fileDirs = new ArrayList<FileBean>();
		ArrayList<FileBean> list = new ArrayList<FileBean>();
		ArrayList<FileBean> photoList = new ArrayList<FileBean>();
		ArrayList<FileBean> videoList = new ArrayList<FileBean>();
		ArrayList<FileBean> musicList = new ArrayList<FileBean>();
		ArrayList<FileBean> otherList = new ArrayList<FileBean>();
		ArrayList<FileBean> deleList = new ArrayList<FileBean>();
		File downloadDir = new File(path);
		if(downloadDir.exists()){
			File[] files = downloadDir.listFiles();
			if(files != null){
				for (File f: files) {
					FileBean item = null;
					// A hidden directory falls to the else branch and is dropped by the dot check.
					// Visible directories with a non-zero length() go only to fileDirs, not to any
					// returned list.
					if(f.isDirectory() && !f.getName().startsWith(".")){
						if (f.length() != 0) {
							item = new FileBean(f.getAbsolutePath(), f.getName(), "", f.length());
							fileDirs.add(item);
						}
					}else{
						if (f.getName().startsWith(".")) {
							continue;
						}
						String mime = FileUtils.getMimeTypeOrDefault(f);
						Log.i("fcr", "mime::::"+mime);
						item = new FileBean(f.getAbsolutePath(), f.getName(), mime, f.length());
						item.setTime(f.lastModified());
						list.add(item);
						if(FileAdapter.isImageMime(mime)){
							photoList.add(item);
						}else if(FileAdapter.isVideoMime(mime)){
							videoList.add(item);
						}else if(FileAdapter.isAudioMime(mime)){
							musicList.add(item);
						}else{
							otherList.add(item);
						}
					}
				}
			}
			map.put(1,list);
			map.put(2,photoList);
			map.put(3,videoList);
			map.put(4,musicList);
			map.put(5,otherList);
		}
		return map;
	}
	
	/**
	 * 搜索
	 * @param keyWords 关键字
	 * @param type 搜索类别
	 */
	public static List<FileBean> searchFiles(String keyWords,int type){
		// Files must have a non-zero length and a name containing keyWords. String.contains is
		// case-sensitive, so "rep" misses "Report.txt", and an empty keyword matches every name.
		// Directories are added with no keyword check.
		String path = AppSettings.getDownloadPath();
		ArrayList<FileBean> fileDirs = new ArrayList<FileBean>();
		ArrayList<FileBean> list = new ArrayList<FileBean>();
		List<FileBean> searchList = new ArrayList<FileBean>();
		File downloadDir = new File(path);
		if(downloadDir.exists()){
			File[] files = downloadDir.listFiles();
			if(files != null){
				for (File f: files) {
					FileBean item = null;
					if(f.isDirectory() && !f.getName().startsWith(".")){
						if (f.length() != 0) {
							item = new FileBean(f.getAbsolutePath(), f.getName(), "", f.length());
							fileDirs.add(item);
						}
					}else{
						if (f.getName().startsWith(".")) {
							continue;
						}
						String mime = FileUtils.getMimeTypeOrDefault(f);
						Log.i("fcr", "mime::::"+mime);
						item = new FileBean(f.getAbsolutePath(), f.getName(), mime, f.length());
						item.setTime(f.lastModified());
						// 1 means any file, 2 images, 3 videos, 4 audio, 5 doc or Excel types, 6
						// archives, and 7 files in none of those groups. Any other value adds no
						// files, so only directories are returned.
						switch (type) {
						case 1:
							if (f.length() != 0 && f.getName().contains(keyWords)) {
								list.add(item);
							}
							break;
						case 2:
							if(f.length() != 0 && f.getName().contains(keyWords)){
								if(FileAdapter.isImageMime(mime)){
									list.add(item);
								}
							}
							break;
						case 3:
							if(f.length() != 0 && f.getName().contains(keyWords)){
								if(FileAdapter.isVideoMime(mime)){
									list.add(item);
								}
							}
							break;
						case 4:
							if (f.length() != 0 && f.getName().contains(keyWords)) {
								if (FileAdapter.isAudioMime(mime)) {
									list.add(item);
								}
							}
							break;
						case 5:
							if(f.length() != 0 && f.getName().contains(keyWords)){
								if(FileAdapter.isDocMime(mime) || FileAdapter.isExcelMime(mime)){
									list.add(item);
								}
							}
							break;
						case 6:
							if (f.length() != 0 && f.getName().contains(keyWords)) {
								if (FileAdapter.isArchiveMime(mime)) {
									list.add(item);
								}
							}
							break;
						case 7:
							if (f.length() != 0 && f.getName().contains(keyWords)) {
								// Matches of any known category fall into the empty branch, so
								// only files outside all of them reach list.add.
								if (FileAdapter.isImageMime(mime)
										|| FileAdapter.isVideoMime(mime)
										|| FileAdapter.isAudioMime(mime)
										|| FileAdapter.isDocMime(mime)
										|| FileAdapter.isExcelMime(mime)
										|| FileAdapter.isArchiveMime(mime)
										|| FileAdapter.isArchiveMime(mime)) {
								} else {
									list.add(item);
								}
							}
							break;
						default:
							break;
						}
					}
				}
			Log.i("fcr", "fileDirs:::" + list.size());
			// Directories come before files. When listFiles() returns null, neither is added and
			// the result stays empty.
			searchList.addAll(fileDirs);
			searchList.addAll(list);
			}
		}
		return searchList;
	}
	
	/**
	 * 遍历手机特定文件目录，列表显示给用户查看
	 * @param type 查看文件类别
	 */
	public static List<FileBean> listFilesByType(int type){
		// Uses the same scan and type codes as searchFiles, minus the keyword test and code 7.
		// Zero-length files are left out for every type.
		String path = AppSettings.getDownloadPath();
		ArrayList<FileBean> fileDirs = new ArrayList<FileBean>();
		ArrayList<FileBean> list = new ArrayList<FileBean>();
		List<FileBean> dirAndFileType= new ArrayList<FileBean>();
		File downloadDir = new File(path);
		if(downloadDir.exists()){
			File[] files = downloadDir.listFiles();
			if(files != null){
				for (File f: files) {
					FileBean item = null;
					if(f.isDirectory() && !f.getName().startsWith(".")){
						if (f.length() != 0) {
							item = new FileBean(f.getAbsolutePath(), f.getName(), "", f.length());
							fileDirs.add(item);
						}
					}else{
						if (f.getName().startsWith(".")) {
							continue;
						}
						String mime = FileUtils.getMimeTypeOrDefault(f);
						Log.i("fcr", "mime::::"+mime);
						item = new FileBean(f.getAbsolutePath(), f.getName(), mime, f.length());
						item.setTime(f.lastModified());
						switch (type) {
						case 1:
							if (f.length() != 0) {
								list.add(item);
							}
							break;
						case 2:
							if(f.length() != 0){
								if(FileAdapter.isImageMime(mime)){
									list.add(item);
								}
							}
							break;
						case 3:
							if(f.length() != 0){
								if(FileAdapter.isVideoMime(mime)){
									list.add(item);
								}
							}
							break;
						case 4:
							if(f.length() != 0){
								if(FileAdapter.isAudioMime(mime)){
									list.add(item);
								}
							}
							break;
						case 5:
							if(f.length() != 0){
								if(FileAdapter.isDocMime(mime) || FileAdapter.isExcelMime(mime)){
									list.add(item);
								}
							}
							break;
						case 6:
							if(f.length() != 0){
								if(FileAdapter.isArchiveMime(mime)){
									list.add(item);
								}
							}
							break;
						default:
							break;
						}
					}
				}
			Log.i("fcr", "fileDirs:::" + list.size());
			// Directories come first, then the files of the chosen type in the order listFiles()
			// gave them.
			dirAndFileType.addAll(fileDirs);
			dirAndFileType.addAll(list);
			}
		}
		return dirAndFileType;
	}

}
