/*
 * Checks that Chinese.toDatabase and fromDatabase leave text unchanged while conversion is off.
 * With conversion on, they store the GB18030 bytes read as ISO-8859-1 characters and convert them
 * back. The switch is shared, so finally resets it.
 */
package com.lordanix.util;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class ChineseTest {
	@Test
	public void convertsOnlyWhenSwitchedOn() throws Exception {
		assertEquals("中文", Chinese.toDatabase("中文"));
		Chinese.setChangeEncoding(true);
		try {
			String stored = Chinese.toDatabase("中文");
			assertEquals(new String("中文".getBytes("gb18030"), StandardCharsets.ISO_8859_1), stored);
			assertEquals("中文", Chinese.fromDatabase(stored));
		} finally {
			Chinese.setChangeEncoding(false);
		}
		assertEquals("中文", Chinese.fromDatabase("中文"));
	}
}
