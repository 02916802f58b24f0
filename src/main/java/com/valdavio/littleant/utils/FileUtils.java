/*
 * Static helpers that classify a name by its lowercased extension and that find a free numbered
 * variant of an existing path. getFileName and getFilePath share the same search and differ only
 * in returning a bare name or a full path.
 */
package com.valdavio.littleant.utils;

import java.io.File;

/**
 * 此类用于判断文件类型
 */
public class FileUtils {

	/**
	 * Blocks instantiation; the class is used only through its static methods.
	 */
	private FileUtils() {
		throw new UnsupportedOperationException("!!!");
	}

	public static boolean isMovie(String str) {
		// Matching is case-insensitive and by suffix only, so "CLIP.MP4" counts; a null name
		// throws NullPointerException, as in every check below.
		String s = str.toLowerCase();
		if (s.endsWith(".3gp") || s.endsWith(".mp4")|| s.endsWith(".f4v")) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isMusic(String str) {
		String s = str.toLowerCase();
		if (s.endsWith(".mp3") || s.endsWith(".amr")|| s.endsWith(".wav")|| s.endsWith(".aac")) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isWps(String str) {
		String s = str.toLowerCase();
		if (s.endsWith(".wps") ) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isPPt(String str) {
		String s = str.toLowerCase();
		if (s.endsWith(".ppt") || s.endsWith(".pptx") ) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isPdf(String str) {
		String s = str.toLowerCase();
		if (s.endsWith(".pdf") ) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isApk(String str) {
		String s = str.toLowerCase();
		if (s.endsWith(".apk") ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * When destinationPath exists, this tries "base(1).ext" up to "base(9999).ext" beside it. It
	 * returns fileName's stem with the first free number and the destination's extension: if
	 * /sd/a.txt and /sd/a(1).txt exist, "b.doc" becomes "b(2).txt". If the path is free, or all
	 * 9999 are taken, fileName comes back unchanged.
	 */
	public static String getFileName(String destinationPath,String fileName){
		File file = new File(destinationPath);
		if (file.exists()) {
			String fileNamePath = file.getAbsolutePath();
			String filename,extension = "";
			// Only a dot after the last separator starts the extension, so a dot in a directory
			// name does not count.
			if (fileNamePath.lastIndexOf(".") > fileNamePath.lastIndexOf(File.separator)) {
				filename = fileNamePath.substring(0, fileNamePath.lastIndexOf("."));
				extension = fileNamePath.substring(fileNamePath.lastIndexOf("."), fileNamePath.length());
			}else{
				filename = fileNamePath;
			}

			String newFileName;
			if (fileName.contains(".")) {
				newFileName = fileName.substring(0, fileName.lastIndexOf("."));
			}else{
				newFileName = fileName;
			}
			for (int i = 1; i < 10000; i++) {
				String newFilePath = filename + "(" + i + ")" + extension;
				File newFile = new File(newFilePath);
				if (!newFile.exists()) {
					fileName = newFileName+"(" + i + ")" + extension;
					break;
				}
			}
		}
		return fileName;
	}

	/**
	 * Same search, but it returns the full free path: /sd/a.txt becomes /sd/a(1).txt when that is
	 * free, and a path that does not exist is returned as given.
	 */
	public static String getFilePath(String destinationPath){
		File file = new File(destinationPath);
		String newFilePath = destinationPath;
		if (file.exists()) {
			String fileNamePath = file.getAbsolutePath();
			String filename,extension = "";
			if (fileNamePath.lastIndexOf(".") > fileNamePath.lastIndexOf(File.separator)) {
				filename = fileNamePath.substring(0, fileNamePath.lastIndexOf("."));
				extension = fileNamePath.substring(fileNamePath.lastIndexOf("."), fileNamePath.length());
			}else{
				filename = fileNamePath;
			}

			for (int i = 1; i < 10000; i++) {
				String path = filename + "(" + i + ")" + extension;
				File newFile = new File(path);
				if (!newFile.exists()) {
					newFilePath = path;
					break;
				}
			}

		}
		return newFilePath;
	}

}
