package com.lordanix.black_list;

import com.lordanix.util.DBAccess;
import com.lordanix.util2.buffer.LongDataBuffer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class MmsBlackUserList {
	public static final int LEVEL_PLATFORM = 0;
	public static final int LEVEL_BATCH = 1;
	public static final int LEVEL_ADVERTIZEMENT = 2;
	private static Boolean tableExists;
	public static DBAccess _dba = new DBAccess();
	private static MmsBlackUserList instance = null;
	private volatile Map<Integer, LongDataBuffer> blackListLevelMap = new HashMap();
	/**
	 * One hour between reloads.
	 */
	private long interval = 3600000L;
	Logger logger = Logger.getLogger(this.getClass().getSimpleName());
	private String sqlSelectMms = "select t.terminal_id, t.lev_tag from t_sys_black_user_mms t";
	private String sqlSelectSms = "select t.terminal_id, t.lev_tag from t_sys_black_user t";

	/**
	 * The result is cached only when the table is found. A missing table returns false uncached, so
	 * the check runs again on every reload until the table appears; any other failure is thrown.
	 */
	public static boolean checkTableExists() throws Exception {
		if (tableExists != null) {
			return tableExists.booleanValue();
		}

		DBAccess _dba = new DBAccess();

		// The 1=2 condition returns no rows; only whether the query runs at all matters.
		String sql = "select 1 from t_sys_black_user_mms where 1=2";
		Connection conn = _dba.getConnection();
		try {
			PreparedStatement st = conn.prepareStatement(sql);
			try {
				ResultSet rs = st.executeQuery();
				rs.next();
				tableExists = true;
			} catch (Exception ex) {
				throw ex;
			} finally {
				st.close();
			}
		} catch (SQLException ex) {
			// Only a query the database refuses (SQLSTATE class 42, such as an undefined table) is
			// reported as a missing table.
			if (ex.getSQLState() == null || !ex.getSQLState().startsWith("42")) {
				throw ex;
			}
			return false;
		} finally {
			_dba.freeConnection(conn);
		}

		return true;
	}

	public static MmsBlackUserList getInstance() {
		return instance;
	}

	public static synchronized void init() throws Exception {
		if (instance == null) {
			MmsBlackUserList tmp = new MmsBlackUserList();
			// reload logs a failed load without throwing, so the instance is published even when
			// the first load failed, with empty lists; only a failed table check is thrown.
			tmp.reload();

			MmsBlackUserList.Loader loader = tmp.new Loader();
			loader.start();

			instance = tmp;
		}
	}

	private MmsBlackUserList() {
		this.logger.info("彩信黑名单缓存创建");
	}

	public long getInterval() {
		return this.interval;
	}

	public boolean inBlackList(String terminalId, int level) {
		try {
			LongDataBuffer blackList = this.blackListLevelMap
					.get(Integer.valueOf(level));
			// A terminal id that is not numeric after trimming, or a null id, makes parseLong or
			// trim throw; that is caught and answered as not blacklisted.
			if (blackList != null)
				return blackList.exists(Long.parseLong(terminalId.trim()));
		} catch (Exception e) {
		}
		return false;
	}

	public void reload() throws Exception {
		this.logger.info("开始加载彩信黑名单");

		// Without the MMS table, the SMS black list table is used instead.
		String sqlSelect = checkTableExists() ? this.sqlSelectMms
				: this.sqlSelectSms;

		Map levelMap = new HashMap();
		Connection conn = _dba.getConnection();
		try {
			PreparedStatement st = conn.prepareStatement(sqlSelect);
			try {
				// Rows are fetched 200 at a time to bound the memory used for each round trip.
				st.setFetchSize(200);
				ResultSet rs = st.executeQuery();
				int count = 0;
				while (rs.next()) {
					// Rows whose terminal_id is null or not a number are silently skipped and not
					// counted.
					try {
						long terminalId = Long.parseLong(
								rs.getString("terminal_id").trim());
						int level = rs.getInt("lev_tag");

						LongDataBuffer blackList = (LongDataBuffer) levelMap
								.get(Integer.valueOf(level));
						if (blackList == null) {
							blackList = new LongDataBuffer();
							levelMap.put(Integer.valueOf(level), blackList);
						}
						blackList.put(terminalId);
						count++;
					} catch (Exception e) {
					}
				}
				// The swap happens only after every row was read. On a query failure the error is
				// logged and not rethrown, so the old lists stay and init still starts the loader.
				this.blackListLevelMap = levelMap;
				this.logger.info("加载彩信黑名单成功, 共" + count + "条");
				System.gc();
			} catch (Exception ex) {
				throw ex;
			} finally {
				st.close();
			}
		} catch (Exception ex) {
			this.logger.error("加载彩信黑名单失败", ex);
		} finally {
			_dba.freeConnection(conn);
		}
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	private class Loader extends Thread {
		public Loader() {
			setName("MmsBlackUserList.Loader");
			setDaemon(true);
		}

		public void run() {
			do
				try {
					sleep(MmsBlackUserList.this.interval);
					MmsBlackUserList.instance.reload();
				} catch (Exception ex) {
					MmsBlackUserList.this.logger.error("加载彩信黑名单失败", ex);
				}
			while (true);
		}
	}
}
