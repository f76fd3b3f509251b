/*
 * Caches terminal IDs grouped by a level tag read from a database table, and answers membership
 * checks from memory. init builds one instance, loads it, then starts a daemon thread that sleeps
 * and reloads forever. Each reload builds a fresh map and swaps it in with a single volatile
 * write, so readers see either the old map or the new one. A failed first load propagates from
 * init and leaves no instance.
 */
package com.lordanix.black_list;

import com.lordanix.util.DBAccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

@Deprecated
public class BlackUserList {
  public static final int LEVEL_PLATFORM = 0;
  public static final int LEVEL_BATCH = 1;
  public static final int LEVEL_ADVERTIZEMENT = 2;
  private static BlackUserList instance = null;
  private DBAccess _dba = new DBAccess();
  /**
   * Replaced as a whole by reload and not changed after assignment; volatile makes the new
   * reference visible to lookup threads.
   */
  private volatile HashMap<Integer, HashMap<String, Object>> blackListLevelMap = new HashMap();
  private long interval = 600000L;
  private String sqlSelect = "select t.terminal_id, t.lev_tag from T_SYS_BLACK_USER t";
  private Loader loader = null;

  /**
   * Returns null until init has completed without an exception.
   */
  public static BlackUserList getInstance() {
    return instance;
  }

  public static synchronized void init() throws Exception {
    if (instance == null) {
      BlackUserList tmp = new BlackUserList();
      tmp.reload();

      tmp.loader = tmp.new Loader();
      tmp.loader.start();

      // Assigned only after the first load succeeded and the loader started.
      instance = tmp;
    }
  }

  public long getInterval() {
    return this.interval;
  }

  public boolean inBlackList(String terminalId, int level) {
    HashMap blackList = this.blackListLevelMap.get(Integer.valueOf(level));
    if (blackList == null) {
      return false;
    }
    // Lookup is an exact string match, so IDs that differ only in whitespace do not match.
    return blackList.containsKey(terminalId);
  }

  public void reload()
    throws Exception
  {
    HashMap levelMap = new HashMap();

    Connection conn = this._dba.getConnection();
    try
    {
      PreparedStatement st = conn.prepareStatement(this.sqlSelect);
      try {
        ResultSet rs = st.executeQuery();
        while (rs.next()) {
          String terminalId = rs.getString("terminal_id");
          int level = rs.getInt("lev_tag");

          HashMap blackList = (HashMap)levelMap.get(Integer.valueOf(level));
          if (blackList == null) {
            blackList = new HashMap();
            levelMap.put(Integer.valueOf(level), blackList);
          }
          // Only the keys matter. The null value just marks presence, and a repeated terminal ID
          // overwrites the same key.
          blackList.put(terminalId, null);
        }

        this.blackListLevelMap = levelMap;
      } catch (Exception ex) {
        throw ex;
      } finally {
        st.close();
      }
    } catch (Exception ex) {
      throw ex;
    } finally {
      this._dba.freeConnection(conn);
    }
  }

  public void setInterval(long interval)
  {
    this.interval = interval;
  }
  private class Loader extends Thread {
    public Loader() {
      setName("BlackUserList.Loader");
      setDaemon(true);
    }

    public void run()
    {
      do
        try {
          // interval is read again on each pass, so setInterval takes effect from the next sleep.
          // The first background reload happens one interval after init.
          sleep(BlackUserList.this.interval);
          BlackUserList.instance.reload();
        } catch (Exception ex) {
          // A failed reload is printed and the loop continues with the last successfully loaded
          // map.
          ex.printStackTrace();
        }
      while (true);
    }
  }
}
