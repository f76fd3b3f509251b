package com.lordanix;

import com.lordanix.util.DBAccess;
import java.sql.Connection;
import java.sql.PreparedStatement;

/** Runs one statement with parameters on the default pool (test helper). */
public class Db {
	public static void exec(String sql, Object... params) throws Exception {
		DBAccess dba = new DBAccess();
		Connection con = dba.getConnection();
		try (PreparedStatement st = con.prepareStatement(sql)) {
			// JDBC parameter indexes start at 1.
			for (int i = 0; i < params.length; i++) st.setObject(i + 1, params[i]);
			st.execute();
		} finally {
			// The connection goes back to the pool even when the statement throws.
			dba.freeConnection(con);
		}
	}
}
