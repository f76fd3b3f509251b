/*
 * Checks both ProgressFile versions. util's reads 0 when nothing is saved and still returns the
 * saved value when a ".0" copy holds garbage. util2's keeps values beyond int range, returns the
 * largest of its copies, and delProgress removes them all.
 */
package com.lordanix.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProgressFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void progressSurvivesABadCopy() throws Exception {
		String f = tmp.getRoot() + "/p";
		assertEquals(0, ProgressFile.getProgress(f));
		ProgressFile.saveProgress(f, 42);
		// Corrupts the ".0" copy beside f; the saved value must still come from the remaining
		// copy.
		Files.writeString(Paths.get(f + ".0"), "garbage");
		assertEquals(42, ProgressFile.getProgress(f));
	}

	@Test
	public void util2ReadsTheLargestCopyAndDeletesThemAll() throws Exception {
		String f = tmp.getRoot() + "/q";
		com.lordanix.util2.ProgressFile.saveProgress(f, 5000000000L);
		assertEquals(5000000000L, com.lordanix.util2.ProgressFile.getProgressLong(f));
		// Writing a larger value to the main file makes it win over the saved copies.
		Files.writeString(Paths.get(f), "6000000000");
		assertEquals(6000000000L, com.lordanix.util2.ProgressFile.getProgressLong(f));
		com.lordanix.util2.ProgressFile.delProgress(f);
		assertEquals(0, com.lordanix.util2.ProgressFile.getProgressLong(f));
		// The ".1" copy is deleted as well.
		assertFalse(new File(f + ".1").exists());
	}
}
