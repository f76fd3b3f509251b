/*
 * Checks the two message splitters: splitDX gives null for an empty message, the text unchanged
 * when it fits, and otherwise parts headed "[i/n]" that fit the byte budget and rejoin into the
 * input; splitYD cuts plain 70-character pieces.
 */
package com.lordanix.util2;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;
import org.junit.Test;

public class MsgSplitterTest {
	@Test
	public void splitDXKeepsTheByteBudgetAndNumbersTheParts() throws Exception {
		assertNull(MsgSplitter.splitDX("", 70));
		assertEquals(Arrays.asList("short"), MsgSplitter.splitDX("short", 70));
		// GB2312 takes one byte per ASCII letter, so 1400 letters need at least 11 parts of 140
		// bytes each, and the headers reach two digits.
		for (String msg : new String[] { "a".repeat(268), "中".repeat(100), "a".repeat(1400) }) {
			Vector parts = MsgSplitter.splitDX(msg, 70);
			assertTrue(parts.size() > 1);
			StringBuilder joined = new StringBuilder();
			for (int i = 0; i < parts.size(); i++) {
				String part = (String) parts.get(i), head = "[" + (i + 1) + "/" + parts.size() + "]";
				assertTrue(part.startsWith(head));
				assertTrue(part.getBytes("GB2312").length <= 140);
				joined.append(part.substring(head.length()));
			}
			assertEquals(msg, joined.toString());
		}
	}

	@Test
	public void splitYDCutsSeventyCharParts() {
		String[] parts = MsgSplitter.splitYD("x".repeat(150));
		assertEquals(3, parts.length);
		assertEquals("x".repeat(70), parts[1]);
		assertEquals("x".repeat(10), parts[2]);
		assertEquals(2, MsgSplitter.splitYD("x".repeat(140)).length);
		assertArrayEquals(new String[] { "hi" }, MsgSplitter.splitYD("hi"));
	}
}
