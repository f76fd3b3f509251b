/*
 * Runs util.Zipper and util2.Zipper through the same cases: packing a folder and unpacking it,
 * creating nested folders from entries, and refusing entries that resolve outside the target. It
 * also covers the TrueZip methods for zip, tar, tar.gz and tar.bz2, unpacking over an existing
 * folder, and failing on missing paths. Each test starts from a new temporary folder holding two
 * text files and an empty subfolder.
 */
package com.lordanix.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipperTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File src;
	private String root;

	@Before
	public void folder() throws Exception {
		root = tmp.getRoot().getPath();
		src = tmp.newFolder("src");
		Files.writeString(new File(src, "a.txt").toPath(), "alpha");
		Files.writeString(new File(src, "b.txt").toPath(), "beta");
		new File(src, "sub").mkdir();
	}

	private static void assertUnpacked(String dir) throws Exception {
		assertEquals("alpha", Files.readString(new File(dir, "a.txt").toPath()));
		assertEquals("beta", Files.readString(new File(dir, "b.txt").toPath()));
	}

	@Test
	public void zipAndUnzipAFoldersFiles() throws Exception {
		// zip appends ".zip" to the target name and returns the archive's full path.
		assertEquals(root + "/z1.zip", Zipper.zip(src.getPath(), root + "/z1"));
		Zipper.unzip(root + "/z1.zip", root + "/u1");
		assertUnpacked(root + "/u1");
		assertEquals(root + "/z2.zip", com.lordanix.util2.Zipper.zip(src.getPath(), root + "/z2"));
		com.lordanix.util2.Zipper.unzip(root + "/z2.zip", root + "/u2");
		assertUnpacked(root + "/u2");

		String nested = root + "/nested.zip";
		// Built by hand with no entries for the parent folders, so unzip must create d/e itself;
		// "f/g/" ends in a slash, which marks a directory entry.
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(nested))) {
			zos.putNextEntry(new ZipEntry("d/e/c.txt"));
			zos.write('c');
			zos.putNextEntry(new ZipEntry("f/g/"));
		}
		Zipper.unzip(nested, root + "/n1");
		com.lordanix.util2.Zipper.unzip(nested, root + "/n2");
		for (String dir : new String[] { root + "/n1", root + "/n2" }) {
			assertEquals("c", Files.readString(new File(dir, "d/e/c.txt").toPath()));
			assertTrue(new File(dir, "f/g").isDirectory());
		}
	}

	@Test
	public void entriesOutsideTheTargetAreRefused() throws Exception {
		String evil = root + "/evil.zip";
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(evil))) {
			// This name climbs one level above the target; each unzip must throw IOException and
			// leave no file beside the target.
			zos.putNextEntry(new ZipEntry("../escaped.txt"));
			zos.write(1);
		}
		try {
			Zipper.unzip(evil, root + "/t1");
			fail();
		} catch (IOException expected) {
		}
		try {
			com.lordanix.util2.Zipper.unzip(evil, root + "/t2");
			fail();
		} catch (IOException expected) {
		}
		assertFalse(new File(root, "escaped.txt").exists());
	}

	@Test
	public void trueZipPacksAndUnpacksEachFormat() throws Exception {
		// The format comes from the archive's extension; each round trip unpacks into its own
		// folder.
		for (String ext : new String[] { "zip", "tar", "tar.gz", "tar.bz2" }) {
			Zipper.zipWithTrueZip(root + "/t1." + ext, src.getPath(), "UTF-8");
			Zipper.unzipWithTrueZip(root + "/t1." + ext, root + "/x1" + ext, "UTF-8");
			assertUnpacked(root + "/x1" + ext);
			com.lordanix.util2.Zipper.zipWithTrueZip(root + "/t2." + ext, src.getPath(), "UTF-8");
			com.lordanix.util2.Zipper.unzipWithTrueZip(root + "/t2." + ext, root + "/x2" + ext, "UTF-8");
			assertUnpacked(root + "/x2" + ext);
		}
		Zipper.zipWithTrueZip(root + "/t3.zip", src.getPath(), "UTF-8");
		// Opening it with ZipFile shows TrueZip's .zip output is a standard zip archive.
		new ZipFile(root + "/t3.zip").close();
		Zipper.unzipWithTrueZip(root + "/t3.zip", root + "/x3", "UTF-8");
		Files.writeString(new File(src, "a.txt").toPath(), "gamma");
		// Repacks the changed folder into the same archive with plain zip; unpacking over x3 must
		// then replace a.txt's old content.
		Zipper.zip(src.getPath(), root + "/t3.zip");
		Zipper.unzipWithTrueZip(root + "/t3.zip", root + "/x3", "UTF-8");
		assertEquals("gamma", Files.readString(new File(root, "x3/a.txt").toPath()));
		String none = root + "/none";
		// A missing archive to unpack, or a missing folder to pack, raises IOException in both
		// versions.
		assertThrows(IOException.class, () -> Zipper.unzipWithTrueZip(none + "1.zip", none, "UTF-8"));
		assertThrows(IOException.class, () -> Zipper.zipWithTrueZip(none + "2.zip", none, "UTF-8"));
		assertThrows(IOException.class,
				() -> com.lordanix.util2.Zipper.unzipWithTrueZip(none + "3.zip", none, "UTF-8"));
		assertThrows(IOException.class,
				() -> com.lordanix.util2.Zipper.zipWithTrueZip(none + "4.zip", none, "UTF-8"));
	}
}
