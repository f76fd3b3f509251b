/*
 * Stores one counter as text in copies named fileName.0 and fileName.1, and reads it back as the
 * largest value found among those copies and fileName itself. Because the read takes the maximum
 * and treats a missing, empty or unreadable copy as 0, one damaged copy still leaves the value
 * from the other.
 */
package com.lordanix.util2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * ProgressFile preserves a long value in several files. funcs:
 * getProgress* saveProgress* delProgress
 * 
 */
@Deprecated
public class ProgressFile {
	public static final int FILE_COUNT = 2;

	public static void delProgress(String fileName) throws Exception {
		// Index -1 stands for the bare fileName, so this removes fileName, fileName.0 and
		// fileName.1.
		for (int i = -1; i < FILE_COUNT; i++) {
			delProgress(fileName, i);
		}
	}

	private static void delProgress(String fileName, int index) throws Exception {
		try {
			File file = null;
			if (index < 0) {
				file = new File(fileName);
			} else {
				file = new File(fileName + "." + index);
			}
			file.delete();
		} catch (Exception ex) {
			throw ex;
		}
	}

	public static int getProgress(String fileName) {
		// Narrowed with an int cast, so values outside the int range do not come back intact.
		return (int) getProgressLong(fileName);
	}

	private static long getProgress(String fileName, int index) {
		long progress = 0;
		try {
			File file = null;
			if (index < 0) {
				file = new File(fileName);
			} else {
				file = new File(fileName + "." + index);
			}

			FileReader fileReader = new FileReader(file);
			try {
				BufferedReader buf = new BufferedReader(fileReader);
				String line = buf.readLine();
				if (line != null) {
					// Only the first line counts; a line that is not a number ends up as 0 through
					// the outer catch.
					return Long.parseLong(line);
				}
			} catch (Exception ex) {
				throw ex;
			} finally {
				fileReader.close();
			}
		} catch (Exception ex) {
		}
		return progress;
	}

	public static long getProgressLong(String fileName) {
		long
		progress = 0,
		sprogress = 0;

		for (int i = -1; i < FILE_COUNT; i++) {
			sprogress = getProgress(fileName, i);
			// Starts from 0, so a negative stored value is never returned.
			if (sprogress > progress) {
				progress = sprogress;
			}
		}
		return progress;
	}

	public static void saveProgress(String fileName, int progress) {
		for (int i = 0; i < FILE_COUNT; i++) {
			saveProgress(fileName, progress, i);
		}
	}

	public static void saveProgress(String fileName, long progress) {
		for (int i = 0; i < FILE_COUNT; i++) {
			saveProgress(fileName, progress, i);
		}
	}

	private static void saveProgress(String fileName, long progress, int index) {
		// Any failure opening or writing the copy is swallowed, so callers cannot tell whether it
		// was saved.
		try {
			// Writes only the indexed copies; the bare fileName is read and deleted but never
			// written here.
			File file = new File(fileName + "." + index);
			FileWriter fileWriter = new FileWriter(file);
			try {
				fileWriter.write(Long.toString(progress));
				fileWriter.flush();
			} catch (Exception ex) {
				throw ex;
			} finally {
				fileWriter.close();
			}
		} catch (Exception ex) {
		}
	}

}
