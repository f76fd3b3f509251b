/*
 * Packs and unpacks archives in two ways: plain zip through java.util.zip streams, and zip, tar,
 * tar.gz and tar.bz2 through a TrueZip archive detector built with a caller-given charset. unzip
 * streams each entry to disk and runs every entry name through resolveEntryPath, which rejects any
 * path whose canonical form leaves the destination directory. zip writes a flat archive of one
 * directory's files. Each TrueZip method ends with an unmount, which is what makes changes visible
 * on disk.
 */
package com.lordanix.util;

import de.schlichtherle.io.ArchiveDetector;
import de.schlichtherle.io.DefaultArchiveDetector;
import de.schlichtherle.io.archive.tar.TarBZip2Driver;
import de.schlichtherle.io.archive.tar.TarDriver;
import de.schlichtherle.io.archive.tar.TarGZipDriver;
import de.schlichtherle.io.archive.zip.CheckedZip32Driver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Zipper {
	/**
	 * Buffer size shared by every read and write loop in this class.
	 */
	private static final int READ_BYTES = 8192;

	/**
	 * Returns null when srcZipFile is null; otherwise creates destDir if needed and returns
	 * destDir unchanged once all entries are written.
	 */
	public static String unzip(String srcZipFile, String destDir)
			throws Exception {
		if (srcZipFile == null) {
			return null;
		}
		File destDirFile = new File(destDir);
		if (!destDirFile.exists()) {
			destDirFile.mkdirs();
		}
		ZipInputStream zis = null;
		byte[] bytes = new byte[READ_BYTES];
		try {
			zis = new ZipInputStream(new FileInputStream(srcZipFile));
			ZipEntry entry = null;
			FileOutputStream fos = null;
			File file = null;
			String name = null;
			while ((entry = zis.getNextEntry()) != null) {
				if (!entry.isDirectory()) {
					// Parent directories of the entry are created here, so the archive need not
					// list a directory entry before the files inside it.
					name = resolveEntryPath(destDirFile, destDir, entry.getName());
					new File(name).getParentFile().mkdirs();
					fos = new FileOutputStream(name);
					try {
						int len = 0;
						// read returns -1 at the end of the current entry, so the copy stops per
						// entry, not at the end of the archive.
						while ((len = zis.read(bytes, 0, READ_BYTES)) > 0) {
							fos.write(bytes, 0, len);
						}
					} finally {
						fos.close();
					}
				} else {
					name = resolveEntryPath(destDirFile, destDir, entry.getName());
					file = new File(name);
					file.mkdirs();
				}
				// Closes the current entry before getNextEntry moves to the next one.
				zis.closeEntry();
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (zis != null) {
				zis.close();
			}
		}
		return destDir;
	}

	/**
	 * Builds the path from the raw destDir and entry name, but checks it by canonical form. For
	 * example, destDir /out with entry "../etc/x" resolves to /etc/x, which fails the check and
	 * throws. The returned name is the uncanonical one.
	 */
	private static String resolveEntryPath(File destDirFile, String destDir,
			String entryName) throws IOException {
		String name = destDir + File.separator + entryName;
		String base = destDirFile.getCanonicalPath();
		String target = new File(name).getCanonicalPath();
		// The separator is appended so that a sibling such as /outside does not pass as lying
		// under /out. A root base such as "/" already ends with one.
		String basePrefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		if (!target.equals(base) && !target.startsWith(basePrefix)) {
			throw new IOException("Zip entry is outside of the target dir: "
					+ entryName);
		}
		return name;
	}

	/**
	 * Zips only the files directly in srcDir as flat entries; subdirectories are skipped. Returns
	 * the name of the written archive, with ".zip" appended when it was missing.
	 */
	public static String zip(String srcDir, String destZipFile) throws Exception {
		StringBuffer destZipFileSb = new StringBuffer();
		destZipFileSb.append(destZipFile);
		// "backup" becomes "backup.zip", while a mixed-case ending such as "a.Zip" is not matched
		// and becomes "a.Zip.zip".
		if (!destZipFile.endsWith(".zip") && !destZipFile.endsWith(".ZIP")) {
			destZipFileSb.append(".zip");
		}
		String zipFilePath = destZipFileSb.toString();
		ZipOutputStream zos = null;
		FileInputStream fis = null;
		try {
			zos = new ZipOutputStream(new FileOutputStream(zipFilePath));
			String[] srcFileNames = new File(srcDir).list();
			int len = 0;
			StringBuffer sb = new StringBuffer();
			byte[] bytes = new byte[READ_BYTES];
			for (int i = 0; i < srcFileNames.length; i++) {
				sb.setLength(0);
				sb.append(srcDir).append(File.separator)
						.append(srcFileNames[i]);
				if (new File(sb.toString()).isDirectory()) {
					continue;
				}

				fis = new FileInputStream(sb.toString());

				// Entries use the bare file name, so the archive has no folder structure.
				zos.putNextEntry(new ZipEntry(srcFileNames[i]));

				while ((len = fis.read(bytes, 0, READ_BYTES)) > 0) {
					zos.write(bytes, 0, len);
				}
				fis.close();
			}
			zos.close();
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (fis != null) {
				fis.close();
			}
			if (zos != null) {
				zos.close();
			}
		}
		return zipFilePath;
	}

	public static void unzipWithTrueZip(String srcZipFile, String destDir,
			String charset) throws Exception {
		// Pairs suffix patterns with drivers, where "|" separates alternative suffixes that share
		// one driver.
		Object[] archiveDrivers = { "zip", new CheckedZip32Driver(charset),
				"tar", new TarDriver(charset), "tgz|tar.gz",
				new TarGZipDriver(charset), "tbz|tar.bz2",
				new TarBZip2Driver(charset) };
		DefaultArchiveDetector dad = new DefaultArchiveDetector(
				ArchiveDetector.ALL, archiveDrivers);
		try {
			// archiveCopyAllTo reports failure by returning false rather than by throwing, hence
			// the explicit exception.
			if (!dad.createFile(srcZipFile).archiveCopyAllTo(new File(destDir))) {
				throw new IOException("Cannot unpack " + srcZipFile);
			}
		} finally {
			// Unmounted so a later call reads the archive file anew.
			de.schlichtherle.io.File.umount();
		}
	}

	public static void zipWithTrueZip(String destZipFile, String srcDir,
			String charset) throws Exception {
		Object[] archiveDrivers = { "zip", new CheckedZip32Driver(charset),
				"tar", new TarDriver(charset), "tgz|tar.gz",
				new TarGZipDriver(charset), "tbz|tar.bz2",
				new TarBZip2Driver(charset) };
		DefaultArchiveDetector dad = new DefaultArchiveDetector(
				ArchiveDetector.ALL, archiveDrivers);
		// ArchiveDetector.NULL makes the source side recognise no archives, so zip or tar files
		// inside srcDir are copied as ordinary files, not expanded.
		boolean copied = dad.createFile(destZipFile).archiveCopyAllFrom(
				new de.schlichtherle.io.File(srcDir), ArchiveDetector.NULL);
		// Unmounting writes the archive file out before returning.
		de.schlichtherle.io.File.umount();
		// The result is checked only after the unmount, so the archive is written out even when
		// the copy reports failure.
		if (!copied) {
			throw new IOException("Cannot pack " + srcDir);
		}
	}
}
