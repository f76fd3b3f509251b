/*
 * Packs and unpacks archives in two ways: java.util.zip streams build a flat zip from one
 * directory and extract a zip, while TrueZIP drivers handle zip, tar, tar.gz and tar.bz2. The
 * stream methods copy data through an 8 KiB buffer, and unzip sends every entry name through
 * resolveEntry so that extracted paths stay under the destination directory. Both TrueZIP methods
 * build the same suffix/driver table, copy through the virtual file system, and then unmount it so
 * the archive work is finished. All methods are static and share no state.
 */
package com.lordanix.util2;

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

@Deprecated
public class Zipper {

    /**
     * Chunk size in bytes (8192) for every read and write loop in this class.
     */
    private static final int READ_BYTES = 8 * 1024;

    @Deprecated
    public static String unzip(String zipFileName, String dstPath) throws Exception {

        if (null == zipFileName) {
            return null;
        }

        File dstFile = new File(dstPath);

        if (!dstFile.exists()) {
            dstFile.mkdirs();
        }

        ZipInputStream zis = null;

        byte[] buf = new byte[READ_BYTES];

        try {
            zis = new ZipInputStream(new FileInputStream(zipFileName));
            ZipEntry entry = null;

            // getNextEntry returns null once the archive has no more entries, which ends the loop.
            while ((entry = zis.getNextEntry()) != null) {

                if (!entry.isDirectory()) {
                    File outFile = resolveEntry(dstPath, entry.getName());
                    // Missing parent directories are made, so no directory entry has to come first.
                    outFile.getParentFile().mkdirs();
                    FileOutputStream os = new FileOutputStream(outFile);
                    try {
                        int len = 0;
                        // At the end of the current entry, read returns -1, so the loop stops at
                        // entry boundaries.
                        while ((len = zis.read(buf, 0, READ_BYTES)) > 0) {
                            os.write(buf, 0, len);
                        }
                    } finally {
                        os.close();
                    }
                } else {
                    File dir = resolveEntry(dstPath, entry.getName());
                    dir.mkdirs();
                }

                // closeEntry skips any unread data so the next getNextEntry starts at a clean
                // position.
                zis.closeEntry();

            }

        } finally {
            if (null != zis) {
                zis.close();
            }
        }

        return dstPath;
    }

    /**
     * Both paths are made canonical, which resolves ".." and symbolic links, before comparing
     * them; with base /out, the entry "../etc/x" resolves to /etc/x, which fails the prefix test
     * and throws.
     */
    private static File resolveEntry(String basePath, String entryName) throws IOException {
        String base = new File(basePath + File.separator).getCanonicalPath();
        // The separator is added to the prefix so that /outside does not pass as a child of /out;
        // a root base such as "/" already ends with one.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        File target = new File(basePath + File.separator + entryName).getCanonicalFile();
        String targetPath = target.getPath();
        if (!targetPath.equals(base) && !targetPath.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target directory: " + entryName);
        }
        return target;
    }

    @Deprecated
    public static void unzipWithTrueZip(String zipFile, String dstPath, String encoding) throws Exception {

        // suffix/driver pairs; optional drivers are only registered when they can be created
        Object[] drivers = new Object[20];
        int index = 0;
        drivers[index++] = "zip";
        drivers[index++] = new CheckedZip32Driver(encoding);

        // Each optional driver is first built once as a probe, and its suffix/driver pair is added
        // only if that construction does not throw.
        try {
            new TarDriver(encoding);
            drivers[index++] = "tar";
            drivers[index++] = new TarDriver(encoding);
        } catch (Exception e) {
            // ignore
        }

        try {
            new TarGZipDriver(encoding);
            drivers[index++] = "tgz|tar.gz";
            drivers[index++] = new TarGZipDriver(encoding);
        } catch (Exception e) {
            // ignore
        }

        try {
            // The bzip2 pair is registered only when this class can be loaded, because a failed
            // Class.forName throws ClassNotFoundException, which is caught below.
            Class.forName("org.apache.tools.bzip2.CBZip2InputStream"); //NOSONAR
            drivers[index++] = "tbz|tar.bz2";
            drivers[index++] = new TarBZip2Driver(encoding);
        } catch (Exception e) {
            // ignore
        }

        // The array is trimmed to the filled pairs, so it holds 8 elements when all four drivers
        // register and 2 when only zip does.
        Object[] driverMap = new Object[index];
        System.arraycopy(drivers, 0, driverMap, 0, index);
        // Using ArchiveDetector.NULL as the base means only the suffixes listed here are treated
        // as archives.
        DefaultArchiveDetector ad = new DefaultArchiveDetector(ArchiveDetector.NULL, driverMap);

        de.schlichtherle.io.File src = ad.createFile(zipFile);
        try {
            // The whole archive tree is copied into dstPath, and a false result is turned into an
            // IOException.
            if (!src.archiveCopyAllTo(new File(dstPath))) {
                throw new IOException("Cannot unpack " + zipFile);
            }
        } finally {
            // The unmount runs in finally, so the archive state is released even when the copy
            // fails.
            de.schlichtherle.io.File.umount();
        }
    }

    @Deprecated
    public static void zipWithTrueZip(String zipFile, String srcFile, String encoding) throws Exception {

        // suffix/driver pairs; optional drivers are only registered when they can be created
        Object[] drivers = new Object[20];
        int index = 0;
        drivers[index++] = "zip";
        drivers[index++] = new CheckedZip32Driver(encoding);

        try {
            new TarDriver(encoding);
            drivers[index++] = "tar";
            drivers[index++] = new TarDriver(encoding);
        } catch (Exception e) {
            // ignore
        }

        try {
            new TarGZipDriver(encoding);
            drivers[index++] = "tgz|tar.gz";
            drivers[index++] = new TarGZipDriver(encoding);
        } catch (Exception e) {
            // ignore
        }

        try {
            Class.forName("org.apache.tools.bzip2.CBZip2InputStream"); //NOSONAR
            drivers[index++] = "tbz|tar.bz2";
            drivers[index++] = new TarBZip2Driver(encoding);
        } catch (Exception e) {
            // ignore
        }

        Object[] driverMap = new Object[index];
        System.arraycopy(drivers, 0, driverMap, 0, index);
        // Unlike the unpack path, DEFAULT is the base here, so the default suffix mapping also
        // applies.
        DefaultArchiveDetector tad = new DefaultArchiveDetector(ArchiveDetector.DEFAULT, driverMap);
        de.schlichtherle.io.File tf = tad.createFile(zipFile);
        de.schlichtherle.io.File sf = new de.schlichtherle.io.File(srcFile);

        boolean copied;
        // A directory's contents go to the archive root, and a single file becomes one entry named
        // after it; for example, a.zip and /x/b.txt give the path a.zip/b.txt.
        if (sf.isDirectory()) {
            copied = tf.archiveCopyAllFrom(sf, ArchiveDetector.DEFAULT);
        } else {
            copied = sf.archiveCopyTo(tad.createFile(zipFile + "/" + sf.getName()));
        }
        // The unmount runs before the result check, so the archive is written before any exception
        // is thrown.
        de.schlichtherle.io.File.umount();
        if (!copied) {
            throw new IOException("Cannot pack " + srcFile);
        }
    }

    @Deprecated
    public static String zip(String srcDir, String dstZipfile) throws Exception {
        StringBuffer fullSrcFileName = new StringBuffer();
        StringBuffer zipFileName = new StringBuffer();
        zipFileName.append(dstZipfile);

        // ".zip" is appended unless the name ends in ".zip" or ".ZIP", so "out" becomes "out.zip";
        // the method returns the name of the file written.
        if (!(dstZipfile.endsWith(".zip") || dstZipfile.endsWith(".ZIP"))){
            zipFileName.append(".zip");
        }

        String fileName = zipFileName.toString();

        byte[] buf = new byte[READ_BYTES];
        FileInputStream fis = null;
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(fileName));
            // Only the top level is listed and subdirectories are skipped; list returns null for a
            // missing directory.
            String[] files = new File(srcDir).list();

            for (int i = 0; i < files.length; i++) {
                fullSrcFileName.setLength(0);
                fullSrcFileName.append(srcDir).append(File.separator).append(files[i]);
                // Only regular files are packed, and entry names are bare file names, so the
                // archive has no folders.
                if (new File(fullSrcFileName.toString()).isDirectory()) {
                    continue;
                }
                fis = new FileInputStream(fullSrcFileName.toString());
                zos.putNextEntry(new ZipEntry(files[i]));
                int len = 0;
                while ((len = fis.read(buf, 0, READ_BYTES)) > 0) {
                    zos.write(buf, 0, len);
                }
                // Each input stream is closed at the end of its own pass, so only one file is open
                // at a time.
                fis.close();
            }
            // Closing the stream writes the zip's central directory, and this must happen before
            // the file name is returned.
            zos.close();
        } finally {
            if (null != fis) {
                fis.close();
            }

            if (null != zos) {
                zos.close();
            }
        }

        return fileName;
    }

}
