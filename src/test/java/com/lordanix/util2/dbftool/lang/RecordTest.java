/*
 * Checks that a Record built from relations keeps the last value given for each column, that
 * addValue overwrites it, and that an unknown column gives null; it also pins the
 * ColumnTooLargeException message.
 */
package com.lordanix.util2.dbftool.lang;

import static org.junit.Assert.*;

import com.lordanix.util2.dbftool.exception.ColumnTooLargeException;
import org.junit.Test;

public class RecordTest {
	private static Relation rel(String column, String value) {
		Relation r = new Relation();
		r.setColumnName(column);
		r.setValue(value);
		return r;
	}

	@Test
	public void lastValuePerColumnWins() {
		Record record = new Record();
		record.addRelations(new Relation[] { rel("name", "a"), rel("age", "3"), rel("name", "b") });
		assertEquals("b", record.getValue("name"));
		assertEquals("3", record.getValue("age"));
		record.addValue("age", "4");
		assertEquals("4", record.getValue("age"));
		assertNull(record.getValue("none"));
		assertEquals("Too more Columns input!", new ColumnTooLargeException().getMessage());
	}
}
