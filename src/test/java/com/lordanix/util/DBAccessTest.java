/*
 * Tests DBAccess and DatabasePools on the "main" pool: used, free and access counts, release
 * closing everything, fallback for an unknown pool name, and a full pool that times out with null
 * and wakes a waiter when a connection is freed. Each test runs inside the lock described below.
 */
package com.lordanix.util;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class DBAccessTest {
	// ISDNSegmentTest leaves ISDNSegment's loader reloading every 10 s; holding the instance's lock
	// keeps it from taking connections while the counts are checked.
	private static final Object LOADER = ISDNSegment.getInstance();
	private final DBAccess dba = new DBAccess();

	@Test
	public void connectionsComeFromTheDefaultPoolAndAreCounted() throws Exception {
		synchronized (LOADER) {
			assertEquals("main", dba.getDefPoolName());
			// Baselines, because earlier tests may have left connections in the pool.
			int used = dba.getUsedConNum(), access = dba.getAccessNum();
			Connection con = dba.getConnection();
			ResultSet rs = con.createStatement().executeQuery("select current_user, current_database()");
			rs.next();
			assertEquals("lordanix", rs.getString(1));
			assertEquals("lordanix", rs.getString(2));
			assertEquals(used + 1, dba.getUsedConNum());
			assertEquals(access + 1, dba.getAccessNum());
			int free = dba.getFreeConNum();
			dba.freeConnection(con);
			assertEquals(used, dba.getUsedConNum());
			// Freeing moves the connection from used to free without closing it.
			assertEquals(free + 1, dba.getFreeConNum());
			Connection again = dba.getConnection();
			// The next request reuses that free connection, so the free count falls back.
			assertEquals(free, dba.getFreeConNum());
			// release closes even a connection still handed out and leaves both counts at zero.
			dba.release();
			assertTrue(again.isClosed());
			assertEquals(0, dba.getUsedConNum() + dba.getFreeConNum());
			// A connection closed by release is not put back on the free list.
			dba.freeConnection(again);
			assertEquals(0, dba.getFreeConNum());
			Connection fresh = dba.getConnection();
			assertFalse(fresh.isClosed());
			dba.freeConnection(fresh);
		}
	}

	@Test
	public void unknownPoolNameFallsBackToTheDefault() {
		synchronized (LOADER) {
			int used = dba.getUsedConNum();
			// "nosuch" is served and freed through the default pool; setDefPoolName below rejects
			// it and keeps main.
			Connection con = dba.getConnection("nosuch");
			assertNotNull(con);
			assertEquals(used + 1, dba.getUsedConNum());
			dba.freeConnection(con, "nosuch");
			assertEquals(used, dba.getUsedConNum());
			assertEquals(0, dba.getUsedConNum("nosuch"));
			assertFalse(dba.setDefPoolName("nosuch"));
			assertEquals("main", dba.getDefPoolName());
		}
	}

	@Test
	public void fullPoolTimesOutWithNullAndWakesOnFree() throws Exception {
		synchronized (LOADER) {
			DatabasePools pools = DatabasePools.getInstance();
			List<Connection> taken = new ArrayList<>();
			try {
				// Takes connections with no wait until one comes back null; ten in all is the
				// pool's cap.
				for (Connection c; (c = pools.getConnection("main", 0)) != null;) taken.add(c);
				assertEquals(10, pools.getUsedConNum("main"));
				long start = System.currentTimeMillis();
				assertNull(pools.getConnection("main", 300));
				// On a full pool, a 300 ms wait returns null only after the whole wait.
				assertTrue(System.currentTimeMillis() - start >= 300);
				Connection back = taken.remove(0);
				// Another thread frees one connection after 200 ms, while this thread waits up to
				// 5 s and must get that same object.
				new Thread(() -> {
					try { Thread.sleep(200); } catch (InterruptedException e) { }
					pools.freeConnection("main", back);
				}).start();
				taken.add(0, pools.getConnection("main", 5000));
				assertSame(back, taken.get(0));
				// DatabasePools itself returns null for an unknown name, unlike DBAccess.
				assertNull(pools.getConnection("nosuch", 0));
			} finally {
				// Gives every connection back so later tests find a usable pool.
				for (Connection c : taken) pools.freeConnection("main", c);
			}
		}
	}
}
