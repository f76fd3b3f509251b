/*
 * Keeps an in-memory set of numeric terminal IDs for each level tag, loaded from the SMS black
 * list table. init creates the only instance, loads it, starts a daemon thread that reloads after
 * every interval, and then publishes the instance. Each reload fills new LongDataBuffer maps and
 * replaces the reference with one volatile write. A failure after a connection is obtained is
 * logged and keeps the previous map, so init can succeed with empty lists.
 */
package com.lordanix.black_list;

import com.lordanix.util.DBAccess;
import com.lordanix.util2.buffer.LongDataBuffer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class SmsBlackUserList
{
  public static final int LEVEL_PLATFORM = 0;
  public static final int LEVEL_BATCH = 1;
  public static final int LEVEL_ADVERTIZEMENT = 2;
  public static DBAccess _dba = new DBAccess();
  private static SmsBlackUserList instance = null;

  private volatile Map<Integer, LongDataBuffer> blackListLevelMap = new HashMap();
  private long interval = 3600000L;
  Logger logger = Logger.getLogger(getClass().getSimpleName());

  private String sqlSelectSms = "select t.terminal_id, t.lev_tag from t_sys_black_user t";

  public static SmsBlackUserList getInstance() {
    return instance;
  }

  public static synchronized void init() throws Exception {
    if (instance == null) {
      SmsBlackUserList tmp = new SmsBlackUserList();
      tmp.reload();

      SmsBlackUserList.Loader loader = tmp.new Loader();
      loader.start();

      instance = tmp;
    }
  }

  private SmsBlackUserList() {
    this.logger.info("短信黑名单缓存创建");
  }

  public long getInterval()
  {
    return this.interval;
  }

  public boolean inBlackList(String terminalId, int level)
  {
    try {
      LongDataBuffer blackList = this.blackListLevelMap.get(Integer.valueOf(level));
      if (blackList != null) {
        // The ID is trimmed and parsed as a long, so " 138001 " matches 138001. A null or
        // non-numeric ID falls into the catch and gives false, as does a level that has no entry.
        return blackList.exists(Long.parseLong(terminalId.trim()));
      }
    }
    catch (Exception e) {
    }
    return false;
  }

  public void reload() throws Exception {
    this.logger.info("开始加载短信黑名单");
    Map levelMap = new HashMap();

    Connection conn = _dba.getConnection();
    try {
      PreparedStatement st = conn.prepareStatement(this.sqlSelectSms);
      try {
        // Asks the driver to fetch 200 rows per round trip when reading the table.
        st.setFetchSize(200);
        ResultSet rs = st.executeQuery();
        int count = 0;
        while (rs.next()) {
          try {
            // A row with a null or non-numeric ID throws here and is skipped by the empty catch,
            // so count covers only stored rows.
            long terminalId = Long.parseLong(rs.getString("terminal_id").trim());
            // Under JDBC a null lev_tag reads as 0, so such rows are filed under LEVEL_PLATFORM.
            int level = rs.getInt("lev_tag");

            LongDataBuffer blackList = (LongDataBuffer)levelMap.get(Integer.valueOf(level));
            if (blackList == null) {
              blackList = new LongDataBuffer();
              levelMap.put(Integer.valueOf(level), blackList);
            }
            blackList.put(terminalId);
            count++;
          }
          catch (Exception e) {
          }
        }
        this.blackListLevelMap = levelMap;
        this.logger.info("加载短信黑名单成功, 共" + count + "条");
        // Requests a garbage collection once the previous map is no longer referenced by this
        // object.
        System.gc();
      } catch (Exception ex) {
        throw ex;
      } finally {
        st.close();
      }
    } catch (Exception ex) {
      // Query and read errors are logged, not rethrown, so the old map stays in place. An error
      // from getConnection happens before this try and still propagates to the caller.
      this.logger.error("加载短信黑名单失败", ex);
    } finally {
      _dba.freeConnection(conn);
    }
  }

  public void setInterval(long interval)
  {
    this.interval = interval;
  }
  private class Loader extends Thread {
    public Loader() {
      setName("SmsBlackUserList.Loader");
      setDaemon(true);
    }

    public void run()
    {
      do
        try {
          sleep(SmsBlackUserList.this.interval);
          SmsBlackUserList.instance.reload();
        } catch (Exception ex) {
          // reload logs its own query failures, so this catch mostly sees an interrupted sleep or
          // a failed connection. In either case the loop keeps running.
          SmsBlackUserList.this.logger.error("加载短信黑名单失败", ex);
        }
      while (true);
    }
  }
}
