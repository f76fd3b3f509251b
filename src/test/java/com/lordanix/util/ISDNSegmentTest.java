/*
 * Checks util.ISDNSegment against rows added to the area and segment tables. A number resolves to
 * its segment's area code, MMSC id and province, and an unlisted segment gets defaults. After a
 * new segment row is inserted, the background loader picks it up. clean runs first and again in
 * finally.
 */
package com.lordanix.util;

import static org.junit.Assert.*;

import com.lordanix.Db;
import org.junit.Test;

public class ISDNSegmentTest {
	@Test
	public void segmentsComeFromTheTablesAndTheLoaderReloads() throws Exception {
		clean();
		Db.exec("insert into T_SYS_AREA_INFO values (?, ?, ?)", "0991", "乌鲁木齐", "新疆");
		Db.exec("insert into t_sys_segment values (?, ?, ?, ?)", "1990001", "0991", "MMSC91", "ZGLT");
		try {
			ISDNSegment seg = ISDNSegment.getInstance();
			seg.init(0);
			// The segment is the number's first seven digits, 1990001.
			assertEquals("0991", seg.getAreaCode("19900012345"));
			assertEquals("MMSC91", seg.getMmscId("19900012345"));
			assertEquals("新疆", seg.getSegmentInfo("19900012345").getAreaInfo().getProvinceName());
			// No row exists for 1990002, so an entry is built from that prefix with a default area
			// and operator and no MMSC id.
			ISDNSegment.SegmentInfo unknown = seg.getSegmentInfo("19900029999");
			assertEquals("1990002", unknown.getSegmentCode());
			assertEquals("025", unknown.getAreaInfo().getAreaCode());
			assertEquals("ZGYD", unknown.getOperatorCode());
			assertNull(unknown.getMmscId());

			Db.exec("insert into t_sys_segment values (?, ?, ?, ?)", "1990002", "0991", "MMSC92", "ZGLT");
			// Polls every 500 ms for up to 30 s, until a later reload sees the new row.
			for (int i = 0; i < 60 && seg.getMmscId("19900029999") == null; i++) Thread.sleep(500);
			assertEquals("MMSC92", seg.getMmscId("19900029999"));
		} finally {
			clean();
		}
	}

	private static void clean() throws Exception {
		Db.exec("delete from t_sys_segment where segment_code like ?", "1990%");
		Db.exec("delete from T_SYS_AREA_INFO where area_code = ?", "0991");
	}
}
