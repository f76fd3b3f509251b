/*
 * Keeps in-memory lookup tables of area records and number-segment records loaded from two
 * database tables, and answers queries from them. A lookup takes the first seven characters of a
 * terminal id as the segment key. When no row matches, it falls back to records built from the
 * configured defaults. init starts a daemon Loader thread and performs the first load, and the
 * thread then reloads both tables whenever the interval has passed. Each reload builds a fresh map
 * and swaps it into a volatile field, so readers see either the old table or the new one, never a
 * partly filled one.
 */
package com.lordanix.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * ISDN的号段信息类。<br>
 * <br>
 * 地区信息在T_SYS_AREA_INFO表中存储，号段信息在t_sys_segment
 * 表中存储。这个类将这些表中的内容加载到内存中，当使用信息时
 * 从内存HashMap中获取。
 * 
 * 1. 后台线程定时重新加载内存中的信息。<br>
 * 2. 加载时间间隔由init()的参数确定。 
 */
public class ISDNSegment {

	private static DBAccess _dba = new DBAccess();
	private static ISDNSegment instance = new ISDNSegment();

	public static ISDNSegment getInstance(){
		return instance;
	}
	
	/**
	 * Replaced as a whole by reloadAreaInfo and never changed in place after it is published.
	 */
	private volatile HashMap areaInfoMap = new HashMap();
	private String defaultAreaCode = "025"; // 南京地区代码
	private String defaultMmscId;
	private String defaultOperatorCode = "ZGYD"; // 中国移动
	
	private Loader loader = null;
	private volatile HashMap segmentInfoMap = new HashMap();
	
	private ISDNSegment(){
	}
	
	public String getAreaCode(String terminalId){
		SegmentInfo segmentInfo = getSegmentInfo(terminalId);
		return segmentInfo.getAreaInfo().getAreaCode();
	}
	
	public AreaInfo getAreaInfo(String areaCode){
		
		// An unknown code gets a record whose code, name and province are all that code; for
		// example "010" yields AreaInfo("010", "010", "010").
		AreaInfo info = (AreaInfo)areaInfoMap.get(areaCode);
		
		if (info == null){ // 如果不存在，则使用默认数据来填充
			info = new AreaInfo(areaCode, areaCode, areaCode);
		}
		return info;
	}
	
	public String getDefaultAreaCode() {
		return defaultAreaCode;
	}

	public String getDefaultMmscId() {
		return defaultMmscId;
	}
	
	public String getDefaultOperatorCode() {
		return defaultOperatorCode;
	}
	
	public String getMmscId(String terminalId){
		SegmentInfo segmentInfo = getSegmentInfo(terminalId);
		return segmentInfo.getMmscId();
	}
	
	public SegmentInfo getSegmentInfo(String terminalId){

		String segment = null;
		
		// For "13912345678" the key is "1391234"; an id of seven characters or fewer is used
		// whole.
		if (terminalId.length()>7){
			segment = terminalId.substring(0, 7);
		}else{
			segment = terminalId;
		}
		
		SegmentInfo info = (SegmentInfo)segmentInfoMap.get(segment);
		
		// The fallback record is built on each miss and not stored, so a change to the defaults
		// affects later misses at once.
		if (info==null){ // 如果不存在，则使用默认数据来填充
			info = new SegmentInfo(segment, 
					getAreaInfo(defaultAreaCode),
					defaultMmscId, 
					defaultOperatorCode);
		}
		return info;
	}
	
	public synchronized void init(long interval) throws Exception{
		
		// The loader != null guard makes repeated calls do nothing. The thread starts before the
		// first load, so if that load throws, loader stays set and a later init will not retry it.
		if (loader == null){
			loader = new Loader(interval);
			loader.start();

			// Areas must load first because each segment row looks up its AreaInfo in the current
			// area map.
			reloadAreaInfo();
			reloadSegmentInfo();
		}
	}
	
	public synchronized void reloadAreaInfo() throws Exception{
		
		Connection conn = _dba.getConnection();
		
		try{
			
			PreparedStatement st = 
				conn.prepareStatement(
						"select * from T_SYS_AREA_INFO"
						);
			try{

				HashMap map = new HashMap();
				
				ResultSet rs = st.executeQuery();
				while(rs.next()){
					
					String areaCode = rs.getString("area_code");
					String areaName = rs.getString("area_name");
					String pName = rs.getString("province_name");
					
					AreaInfo info = new AreaInfo(areaCode, areaName, pName);
					
					map.put(areaCode, info);
				}
				// Assigned only after every row is read, so a failing query leaves the previous
				// map in use.
				areaInfoMap = map;
				
			}catch(Exception ex){
				
				throw ex;
			}finally{
				
				st.close();
			}
		}catch(Exception ex){
			
			throw ex;
		}finally{
			
			_dba.freeConnection(conn);
		}
	}
	
	public synchronized void reloadSegmentInfo() throws Exception{
		
		Connection conn = _dba.getConnection();
		
		try{
			
			PreparedStatement st = 
				conn.prepareStatement(
						"select * from t_sys_segment"
						);
			try{

				HashMap map = new HashMap();
				
				ResultSet rs = st.executeQuery();
				while(rs.next()){
					
					String segmentCode = rs.getString("segment_code");
					String areaCode = rs.getString("area_code");
					String mmscId = rs.getString("mmsc_id");
					String operatorCode = rs.getString("operator_code");
					
					// An area code missing from the area table gets the placeholder AreaInfo built
					// by getAreaInfo.
					AreaInfo areaInfo = getAreaInfo(areaCode);
					SegmentInfo info = new SegmentInfo(
							segmentCode, areaInfo, mmscId, operatorCode);
					
					map.put(segmentCode, info);
				}
				segmentInfoMap = map;
				
			}catch(Exception ex){
				
				throw ex;
			}finally{
				
				st.close();
			}
		}catch(Exception ex){
			
			throw ex;
		}finally{
			
			_dba.freeConnection(conn);
		}
	}
	
	public void setDefaultAreaCode(String defaultAreaCode) {
		this.defaultAreaCode = defaultAreaCode;
	}

	public void setDefaultMmscId(String defaultMmscId) {
		this.defaultMmscId = defaultMmscId;
	}

	public void setDefaultOperatorCode(String defaultOperatorCode) {
		this.defaultOperatorCode = defaultOperatorCode;
	}

	/**
	 * 地区信息装载类
	 */
	public static class AreaInfo{
		
		private String areaCode; // 地区代码
		private String areaName; // 地区名称
		private String provinceName; // 省名称
		
		public AreaInfo(
				String areaCode,
				String areaName,
				String provinceName){
			
			this.areaCode = areaCode;
			this.areaName = areaName;
			this.provinceName = provinceName;
		}
		
		public String getAreaCode() {
			return areaCode;
		}

		public String getAreaName() {
			return areaName;
		}

		public String getProvinceName() {
			return provinceName;
		}
		
		public String toString(){
			
			StringBuffer buf = new StringBuffer(500);
			buf.append("area=").append(areaCode).append(", ");
			buf.append("name=").append(areaName).append(", ");
			buf.append("province=").append(provinceName);
			return buf.toString();
		}
	}
	
	/**
	 * Reads and reloads through the static instance; because it is a daemon thread, it does not
	 * keep the JVM alive.
	 */
	static class Loader extends Thread{
		
		private long loadInterval = 0L;
		
		public Loader(long loadInterval){
			
			this.loadInterval = loadInterval;
			setName("ISDNSegment.Loader");
			setDaemon(true);
		}
		
		public void run(){
			
			long timeMark = System.currentTimeMillis();
			
			while(true){
				try{
					// Checks every 10 seconds, so with an interval of 60000 ms a reload happens
					// between about 60 and 70 seconds after the previous one.
					sleep(1000 * 10);
					// Math.abs makes a backwards jump of the clock count as elapsed time too.
					if (Math.abs(timeMark - 
							System.currentTimeMillis())>loadInterval){
						instance.reloadAreaInfo();
						instance.reloadSegmentInfo();
						// The mark is reset only after both reloads succeed. On an exception it
						// stays, so the next 10-second check retries, and if the area reload
						// fails, segments are not reloaded that round.
						timeMark = System.currentTimeMillis();
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 号段信息装载类。
	 */
	public static class SegmentInfo{

		private String segmentCode; // 号段代码
		
		private String operatorCode; // 运营商代码
		private AreaInfo areaInfo; // 地区信息
		private String mmscId; // 彩信中心ID
		
		public SegmentInfo(
				String segmentCode, 
				AreaInfo areaInfo,
				String mmscId, 
				String operatorCode){
			
			this.segmentCode = segmentCode;
			this.operatorCode = operatorCode;
			this.areaInfo = areaInfo;
			this.mmscId = mmscId;
	
		}

		public AreaInfo getAreaInfo() {
			return areaInfo;
		}

		public String getMmscId() {
			return mmscId;
		}
		
		public String getOperatorCode(){
			return operatorCode;
		}

		public String getSegmentCode() {
			return segmentCode;
		}
		
		public String toString(){
			
			StringBuffer buf = new StringBuffer(500);
			buf.append("segment=").append(segmentCode).append(", ");
			buf.append("area=").append(areaInfo).append(", ");
			buf.append("mmsc=").append(mmscId).append(", ");
			buf.append("operator=").append(operatorCode);
			return buf.toString();
		}
	}
}
