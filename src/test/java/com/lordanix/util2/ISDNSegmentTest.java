/*
 * Checks util2.ISDNSegment on two nested segment rows: a number takes its longest matching prefix,
 * and area info is looked up by code. The overloads with a default return that default for an
 * unknown segment, while the one-argument getSegmentInfo builds a default entry.
 */
package com.lordanix.util2;

import static org.junit.Assert.*;

import com.lordanix.Db;
import org.junit.Test;

public class ISDNSegmentTest {
	@Test
	public void longestPrefixWinsAndDefaultsApply() throws Exception {
		Db.exec("delete from t_sys_segment where segment_code like ?", "1980%");
		Db.exec("insert into t_sys_segment values (?, ?, ?, ?)", "1980", "0980", "M0", "ZGLT");
		Db.exec("insert into t_sys_segment values (?, ?, ?, ?)", "1980123", "0981", "M1", "ZGLT");
		try {
			ISDNSegment seg = ISDNSegment.getInstance();
			seg.init(3600000);
			// Both 1980 and 1980123 prefix this number, and the longer one wins.
			assertEquals("0981", seg.getAreaCode("19801234567"));
			// Only 1980 prefixes this number, so its MMSC id M0 applies.
			assertEquals("M0", seg.getMmscId("19809999999"));
			assertEquals("1980", seg.getSegmentInfo("1980").getSegmentCode());
			// The one-argument form returns an entry named by the code itself, while the form with
			// a default returns that default, here null.
			assertEquals("0980", seg.getAreaInfo("0980").getAreaName());
			assertNull(seg.getAreaInfo("0980", null));

			// No row starts 2970000, so each overload returns the default it was given.
			assertEquals("def", seg.getAreaCode("2970000", "def"));
			assertEquals("dm", seg.getMmscId("2970000", "dm"));
			assertNull(seg.getSegmentInfo("2970000", null));
			// The one-argument form instead builds a segment from the first seven digits, with
			// area 025.
			ISDNSegment.SegmentInfo d = seg.getSegmentInfo("29700001234");
			assertEquals("2970000", d.getSegmentCode());
			assertEquals("025", d.getAreaInfo().getAreaCode());
		} finally {
			Db.exec("delete from t_sys_segment where segment_code like ?", "1980%");
		}
	}
}
