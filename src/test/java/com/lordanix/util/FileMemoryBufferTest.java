/*
 * Checks FileMemoryBuffer's shared cache. A file's bytes come back as the same array until its
 * modification time changes. A smaller size cap evicts entries. Directory listings are refreshed
 * when the directory's time changes.
 */
package com.lordanix.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileMemoryBufferTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void filesAreCachedReloadedOnChangeAndEvicted() throws Exception {
		FileMemoryBuffer buf = FileMemoryBuffer.getInstance();
		File a = tmp.newFile("a"), b = tmp.newFile("b");
		Files.writeString(a.toPath(), "aaaa");
		Files.writeString(b.toPath(), "bbbbbb");
		// The first call loads the file; later calls return the cached array itself.
		buf.getFile(a);
		byte[] cached = buf.getFile(a);
		assertSame(cached, buf.getFile(a));
		Files.writeString(a.toPath(), "AAAAA");
		// The time is moved 5 s forward so the change is seen even where timestamps are coarse.
		a.setLastModified(a.lastModified() + 5000);
		assertEquals("AAAAA", new String(buf.getFile(a)));

		int max = buf.getMaxBufferSize();
		try {
			buf.setMaxBufferSize(8);
			buf.getFile(b);
			// With a cap of 8 bytes, b's 6 bytes leave no room for a's 5, so only b stays. The
			// report gives the count and total size, then each path with its size, each line
			// ending in CRLF.
			assertEquals("count=1 size=6\r\n" + b.getCanonicalPath() + " 6\r\n", buf.getReport());
		} finally {
			// The buffer is a singleton, so its cap is restored for other tests.
			buf.setMaxBufferSize(max);
		}

		File dir = tmp.newFolder("d");
		new File(dir, "x").createNewFile();
		buf.getDir(dir);
		assertEquals(1, buf.getDir(dir).length);
		new File(dir, "y").createNewFile();
		dir.setLastModified(dir.lastModified() + 5000);
		// A lookup by path string reaches the same entry as a lookup by File.
		assertEquals(2, buf.getDir(dir.getPath()).length);
	}
}
