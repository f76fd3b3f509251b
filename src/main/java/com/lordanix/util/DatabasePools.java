/*
 * A lazily created singleton. It reads dbpool.properties from the classpath root once, loads each
 * listed pool's JDBC driver and builds one Pool per name. getConnection hands out a connection
 * from the named pool, waiting up to a timeout, and counts each success. freeConnection returns a
 * connection, and release closes all of them. Each Pool guards its free list and used set with its
 * own monitor, so callers on different pools do not wait on each other.
 */
package com.lordanix.util;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * 数据库连接池管理类。<br>
 * <br>
 * 连接池在 classpath 的 dbpool.properties 中定义：pools 列出池名，第一个为默认池；
 * 每个池有 driver、url、user、password、maxconn 五项。
 */
public class DatabasePools {

	private static DatabasePools instance = null;

	private String[] poolNames;
	private HashMap pools = new HashMap();
	private int accessNum = 0;

	public static synchronized DatabasePools getInstance(){

		if (instance == null){
			instance = new DatabasePools();
		}
		return instance;
	}

	public static void log(String msg){

		System.err.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
				+ " DatabasePools: " + msg);
	}

	private DatabasePools(){

		Properties props = new Properties();
		try{
			InputStream in = DatabasePools.class.getResourceAsStream("/dbpool.properties");
			try{
				props.load(in);
			}finally{
				in.close();
			}
		}catch(Exception ex){
			// Any read failure, including a missing file, surfaces as IllegalStateException from
			// getInstance.
			throw new IllegalStateException("dbpool.properties cannot be read", ex);
		}
		// Names are split on commas with surrounding spaces dropped; "main , report" gives main
		// and report.
		poolNames = props.getProperty("pools").trim().split("\\s*,\\s*");
		for (int i = 0; i < poolNames.length; i++){
			String name = poolNames[i];
			try{
				// A missing driver is only logged and the pool is still built, so the error shows
				// up when DriverManager first tries to connect.
				Class.forName(props.getProperty(name + ".driver"));
			}catch(ClassNotFoundException ex){
				log("driver of [" + name + "] not found: " + ex.getMessage());
			}
			pools.put(name, new Pool(props.getProperty(name + ".url"),
					props.getProperty(name + ".user"),
					props.getProperty(name + ".password"),
					Integer.parseInt(props.getProperty(name + ".maxconn").trim())));
		}
	}

	public void freeConnection(String poolName, Connection con){

		Pool pool = (Pool)pools.get(poolName);
		// Unknown pool names and null connections are ignored.
		if (pool != null && con != null){
			pool.free(con);
		}
	}

	public synchronized int getAccessNum(){

		return accessNum;
	}

	/**
	 * 等待最多 timeout 毫秒取得连接；超时或池名不存在时返回 null。
	 */
	public Connection getConnection(String poolName, long timeout) throws Exception{

		Pool pool = (Pool)pools.get(poolName);
		if (pool == null){
			return null;
		}
		Connection con = pool.get(timeout);
		if (con != null){
			synchronized(this){
				// Only successful gets are counted, under this object's lock because callers come
				// from many threads.
				accessNum++;
			}
		}
		return con;
	}

	public int getFreeConNum(String poolName){

		Pool pool = (Pool)pools.get(poolName);
		return (pool == null) ? 0 : pool.freeNum();
	}

	public String[] getPoolName(){

		return poolNames;
	}

	public int getUsedConNum(String poolName){

		Pool pool = (Pool)pools.get(poolName);
		return (pool == null) ? 0 : pool.usedNum();
	}

	/**
	 * 关闭所有连接池中的空闲连接和在用连接。
	 */
	public void release(){

		for (int i = 0; i < poolNames.length; i++){
			((Pool)pools.get(poolNames[i])).release();
		}
	}

	static class Pool{

		private String url;
		private String user;
		private String password;
		private int maxConn;

		private List free = new ArrayList();
		private Set used = new HashSet();

		Pool(String url, String user, String password, int maxConn){

			this.url = url;
			this.user = user;
			this.password = password;
			this.maxConn = maxConn;
		}

		synchronized void free(Connection con){

			// A connection not in used, for example one already freed, is closed instead of
			// pooled, so it never enters free twice.
			if (used.remove(con)){
				free.add(con);
				// Wakes getters blocked in get.
				notifyAll();
			}else{
				close(con);
			}
		}

		synchronized int freeNum(){

			return free.size();
		}

		synchronized Connection get(long timeout) throws Exception{

			// The deadline is fixed once, so repeated waits still respect the total timeout.
			long end = System.currentTimeMillis() + timeout;
			while (true){
				while (!free.isEmpty()){
					Connection con = (Connection)free.remove(0);
					// Idle connections found closed are dropped and the next one is tried.
					if (!con.isClosed()){
						used.add(con);
						return con;
					}
				}
				// free is empty here, so this compares the in-use count with maxconn; with maxconn
				// 5 and 5 in use, the caller waits.
				if (free.size() + used.size() < maxConn){
					Connection con = DriverManager.getConnection(url, user, password);
					used.add(con);
					return con;
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0){
					return null;
				}
				// wait releases the pool's monitor so free can run; the loop checks again after
				// each wake-up or timeout.
				wait(left);
			}
		}

		synchronized void release(){

			for (int i = 0; i < free.size(); i++){
				close((Connection)free.get(i));
			}
			Object[] arr = used.toArray();
			for (int i = 0; i < arr.length; i++){
				close((Connection)arr[i]);
			}
			free.clear();
			used.clear();
			// After the clear, waiting getters wake and may open new connections.
			notifyAll();
		}

		synchronized int usedNum(){

			return used.size();
		}

		private void close(Connection con){

			try{
				con.close();
			}catch(Exception ex){
				// A failed close is only logged, so release goes on closing the rest.
				log("close failed: " + ex.getMessage());
			}
		}
	}
}
