/*
 * Routes connection requests and returns to named pools held by the DatabasePools singleton, and
 * uses the default pool for any name not in that singleton's list. Each request and return is
 * first reported to DBAccessMonitor under the name as given. Only then is the name checked, and an
 * unknown name is logged. The default is the first pool name at construction and can only be
 * changed to a listed name. getConnection keeps retrying until a pool hands out a connection.
 */
package com.lordanix.util;

import java.sql.Connection;

/**
 * 数据库访问抽象层。<br>
 * 通过DBAccess, 用户不需要关心关于具体数据源方面的信息。<br>
 * 用户只需要关心存储在数据库中的数据表格的名及其关系即可。<br>
 * <br>
 * 连接池名称不存在时，使用默认连接池。
 */
public class DBAccess {

	private DatabasePools dbPools = DatabasePools.getInstance();
	private String[] poolsName = dbPools.getPoolName();
	
	/**
	 * If the pool name list is empty, this index fails and construction throws.
	 */
	private String defPoolsName = poolsName[0];
	
	DBAccessMonitor monitor = DBAccessMonitor.getInstance();
	
	
	/**
	 * A linear scan using equals; a null name matches nothing, so callers fall back to the default
	 * pool.
	 */
	private boolean checkPoolName(String poolName){
		
		boolean flag = false;
		int size = poolsName.length;
		
		for (int i = 0; i < size; i++){
			if(poolsName[i].equals(poolName)){
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	public void freeConnection(Connection con)
	{
		freeConnection(con, defPoolsName);
	}
	
	public void freeConnection(Connection con, String poolName)
	{
		monitor.recordFreeConnection(poolName);
		
		if (!checkPoolName(poolName)){
			
			DatabasePools.log(Thread.currentThread().getName() + "\t[" +
					poolName + "] is error in freeConnection()!");
			poolName = defPoolsName;
		}
		dbPools.freeConnection(poolName, con);
	}

	public int getAccessNum(){
		
		return dbPools.getAccessNum();
	}
	
	public Connection getConnection()
	{
		return getConnection(defPoolsName);
	}
	
	public Connection getConnection(String poolName)
	{
		monitor.recordGetConnection(poolName);
		
		if (!checkPoolName(poolName)){
			
			DatabasePools.log(Thread.currentThread().getName() + "\t[" +
					poolName + "] is error in getConnetion()!");
			poolName = defPoolsName;
		}
		Connection con = null;
		
		// 等待直到获得连接；出现异常时返回 null
		try{
			// Each round asks the pool and then sleeps one second before asking again, so the call
			// returns only with a connection, or with null once an exception ends the loop.
			while(true){
				con = dbPools.getConnection(poolName, 1000);
				if (con != null){
					return con;
				}
				Thread.sleep(1000);
			}
		}catch(Exception e){
			if (e instanceof InterruptedException){
				// The interrupt status is kept for the caller.
				Thread.currentThread().interrupt();
			}
			con = null;
		}
		return con;
	}
	
	public String getDefPoolName(){
		
		return defPoolsName;
	}
	
	public int getFreeConNum(){
		
		return dbPools.getFreeConNum(defPoolsName);
	}
	
	public int getFreeConNum(String poolName)
	{
		return dbPools.getFreeConNum(poolName);
	}

	public int getUsedConNum(){
		
		return dbPools.getUsedConNum(defPoolsName);
	}
	
	public int getUsedConNum(String poolName){
		
		return dbPools.getUsedConNum(poolName);
	}
	
	
	public void release()
	{
		dbPools.release();
	}
	
	/**
	 * An unknown name leaves the current default unchanged and returns false.
	 */
	public boolean setDefPoolName(String poolName){
		
		if (checkPoolName(poolName)){
			defPoolsName = poolName;
			return true;
		}
		return false;
	}
}
