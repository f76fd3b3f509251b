/*
 * Keeps one process-wide instance holding per-pool counts of connections got and freed, in two
 * maps keyed by pool name. Only same-package code can record.
 */
package com.lordanix.util;

import java.util.HashMap;

/**
 * 数据库访问监视类：按连接池名称统计获取与释放连接的次数。
 */
public class DBAccessMonitor {

	private static DBAccessMonitor instance = new DBAccessMonitor();

	private HashMap getCount = new HashMap();
	private HashMap freeCount = new HashMap();

	public static DBAccessMonitor getInstance(){
		return instance;
	}

	private DBAccessMonitor(){
	}

	private synchronized void count(HashMap map, String poolName){

		Integer num = (Integer)map.get(poolName);
		// The first record for a name stores 1 and later ones store the next Integer; count is
		// synchronized, so read, increment and write happen as one step.
		map.put(poolName, Integer.valueOf(num == null ? 1 : num.intValue() + 1));
	}

	void recordFreeConnection(String poolName){
		count(freeCount, poolName);
	}

	void recordGetConnection(String poolName){
		count(getCount, poolName);
	}
}
