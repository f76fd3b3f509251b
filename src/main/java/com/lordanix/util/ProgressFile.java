/*
 * Keeps an integer progress value in FILE_COUNT copies, named by appending ".0", ".1" and so on to
 * a base path. Saving writes the same number to every copy, and reading returns the largest number
 * found. A copy that is missing, empty or not a number reads as 0, so one good copy is enough to
 * recover the value.
 */
package com.lordanix.util;

import de.schlichtherle.io.File;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;

public class ProgressFile {

	public static final int FILE_COUNT = 2;// 备份数量

	/**
	 * Takes the maximum over indexes 0 to FILE_COUNT-1; for example, copies holding "40" and "abc"
	 * give max(40, 0) = 40, and with no files at all the result is 0.
	 */
	public static int getProgress(String filePath) {
		int retVal = 0;
		int temp = 0;
		for (int i = 0; i < FILE_COUNT; i++) {
			temp = getProgress(filePath, i);
			if(temp > retVal) retVal = temp;
		}
		return retVal;
	}

	/**
	 * Only the first line is parsed, and any exception, whether the file is missing or the number
	 * is malformed, becomes 0.
	 */
	private static int getProgress(String filePath, int index) {
		int retVal = 0;
		try {
			File file = new File(filePath + "." + index);
			FileReader fileReader = new FileReader(file);
			try {
				BufferedReader br = new BufferedReader(fileReader);
				String realPosition = br.readLine();
				if (realPosition != null) {
					return Integer.parseInt(realPosition);
				}
			} catch (Exception ex) {
				throw ex;
			} finally {
				fileReader.close();
			}
		} catch (Exception e) {
			retVal = 0;
		}
		return retVal;
	}

	/**
	 * Writes copy ".0" first and then ".1"; a failure on one copy is swallowed and does not stop
	 * the next.
	 */
	public static void saveProgress(String filePath, int progress) {
		for (int i = 0; i < FILE_COUNT; i++) {
			saveProgress(filePath, progress, i);
		}
	}

	private static void saveProgress(String filePath, int progress, int index) {
		try {
			File file = new File(filePath + "." + index);
			FileWriter fw = new FileWriter(file);
			try {
				// Replaces the whole file with the bare digits and no line break, which is the
				// single line the reader expects.
				fw.write(Integer.toString(progress));
				fw.flush();
			} catch (Exception ex) {
				throw ex;
			} finally {
				fw.close();
			}
		} catch (Exception ex) {
		}
	}

	public static void main(String[] args) {
		System.out.println(getProgress("/progress"));
		saveProgress("/progress", 100);
		System.out.println(getProgress("/progress"));
		saveProgress("/progress", 100);
		System.out.println(getProgress("/progress"));
		saveProgress("/progress", 100);
		System.out.println(getProgress("/progress"));
	}
}
