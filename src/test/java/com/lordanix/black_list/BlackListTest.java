/*
 * Exercises three black lists loaded from database tables through the Db helper: BlackUserList by
 * level, SmsBlackUserList with padded numbers, and MmsBlackUserList, which loads from the SMS
 * table when its own table is missing. Each test inserts rows, calls init and reload, then queries
 * inBlackList.
 */
package com.lordanix.black_list;

import static org.junit.Assert.*;

import com.lordanix.Db;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BlackListTest {
	/**
	 * Inserts a terminal id and a level into the SMS table.
	 */
	private static final String SMS = "insert into t_sys_black_user values (?, ?)";

	@Before
	@After
	public void clean() throws Exception {
		// Runs before and after each test; the like pattern also catches the padded id "
		// 13700000002 ".
		Db.exec("delete from t_sys_black_user where terminal_id like ? or terminal_id = ?", "%1370000000%", "n/a");
		Db.exec("delete from t_sys_black_user_mms where terminal_id like ?", "%1370000000%");
	}

	@Test
	public void blackUserListByLevel() throws Exception {
		Db.exec(SMS, "13700000001", 1);
		BlackUserList.init();
		BlackUserList list = BlackUserList.getInstance();
		list.reload();
		// A row with level 1 is listed for LEVEL_BATCH but not for LEVEL_ADVERTIZEMENT, and an
		// unknown number for neither.
		assertTrue(list.inBlackList("13700000001", BlackUserList.LEVEL_BATCH));
		assertFalse(list.inBlackList("13700000001", BlackUserList.LEVEL_ADVERTIZEMENT));
		assertFalse(list.inBlackList("13700000009", BlackUserList.LEVEL_BATCH));
	}

	@Test
	public void smsListMatchesNumbersAndSkipsNonNumericIds() throws Exception {
		Db.exec(SMS, " 13700000002 ", 1);
		Db.exec(SMS, "n/a", 1);
		SmsBlackUserList.init();
		SmsBlackUserList list = SmsBlackUserList.getInstance();
		list.reload();
		// Spaces around the stored id and a leading space in the query both still match; level 0,
		// a non-numeric id and null do not.
		assertTrue(list.inBlackList("13700000002", 1));
		assertTrue(list.inBlackList(" 13700000002", 1));
		assertFalse(list.inBlackList("13700000002", 0));
		assertFalse(list.inBlackList("n/a", 1));
		assertFalse(list.inBlackList(null, 1));
	}

	@Test
	public void mmsListFallsBackToTheSmsTable() throws Exception {
		Db.exec(SMS, "13700000003", 2);
		Db.exec("insert into t_sys_black_user_mms values (?, ?)", "13700000004", 2);
		// With the MMS table renamed away, init loads from the SMS table; finally renames it back
		// even when an assertion fails.
		Db.exec("alter table t_sys_black_user_mms rename to t_sys_black_user_mms_off");
		MmsBlackUserList list;
		try {
			MmsBlackUserList.init();
			list = MmsBlackUserList.getInstance();
			assertTrue(list.inBlackList("13700000003", 2));
			assertFalse(list.inBlackList("13700000004", 2));
		} finally {
			Db.exec("alter table t_sys_black_user_mms_off rename to t_sys_black_user_mms");
		}
		// Once the table is back, reload reads only the MMS table, so the number that is only in
		// the SMS table drops out.
		list.reload();
		assertFalse(list.inBlackList("13700000003", 2));
		assertTrue(list.inBlackList("13700000004", 2));
	}
}
