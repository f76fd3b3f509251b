/*
 * Caches the area and number-segment tables read from the database in one shared instance, and
 * maps a phone number to its area, MMSC id and operator code. init starts a daemon Loader thread
 * and then loads T_SYS_AREA_INFO followed by t_sys_segment. After that, the Loader repeats both
 * loads whenever loadInterval has passed. Each reload fills a fresh HashMap and only then assigns
 * it to a volatile field, so readers without a lock see either the whole old table or the whole
 * new one. Segment rows look up their AreaInfo in the area map current at load time, which is why
 * areas are always reloaded before segments.
 */
package com.lordanix.util2;

import com.lordanix.util.DBAccess;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

/**
 * 管理号码段信息的帮助类
 */
public class ISDNSegment {

    /**
     * Shared by both reload methods; each takes a connection from it and hands it back in a
     * finally block.
     */
    private static DBAccess _dba = new DBAccess();
    private static ISDNSegment instance = new ISDNSegment();
    private String defaultAreaCode = "025";
    private String defaultMmscId;
    private String defaultOperatorCode = "ZGYD";
    private Loader loader = null;

    /**
     * Keyed by area code and replaced as a whole by reloadAreaInfo, never changed in place, so
     * lookups need no lock.
     */
    private volatile HashMap areaInfoMap = new HashMap();
    /**
     * Keyed by segment code, the number prefix matched by getSegmentInfo(String, SegmentInfo), and
     * replaced as a whole by reloadSegmentInfo.
     */
    private volatile HashMap segmentInfoMap = new HashMap();

    public static ISDNSegment getInstance(){ return instance; }

    private ISDNSegment(){  }
/**
 * 取得号码的区域号
 * 查找顺序：
 *  1. 精确匹配：匹配整个号码
 *  2. 模糊匹配前7位
 *  3. 模糊匹配前6位
 *  ...
 *  4. 模糊匹配前1位
 *  5. 无匹配
 * 
 * @param isdn String
 * @return String
 */
    public String getAreaCode(String isdn){

        // Never null: getSegmentInfo(String) falls back to a default segment and
        // getAreaInfo(String) to a placeholder area, so an unmatched number yields
        // defaultAreaCode.
        return getSegmentInfo(isdn).getAreaInfo().getAreaCode();

    }

    public String getAreaCode(String isdn, String defVal){

        ISDNSegment.SegmentInfo segmentInfo = getSegmentInfo(isdn, null);

        // defVal is returned only when no segment prefix matches; the default area code is not
        // consulted here.
        return (segmentInfo != null) ? segmentInfo.getAreaInfo().getAreaCode() : defVal;

    }

    public AreaInfo getAreaInfo(String areaCode){

        AreaInfo info = (AreaInfo) areaInfoMap.get(areaCode);

        // An unknown code gets a new AreaInfo that is not cached and uses the code as name and
        // province too, e.g. "0999" gives area=0999, name=0999, province=0999.
        return (info != null) ? info : new AreaInfo(areaCode, areaCode, areaCode);

    }

    public AreaInfo getAreaInfo(String areaCode, AreaInfo defVal){

        AreaInfo
            info = (AreaInfo) areaInfoMap.get(areaCode);

        return (info != null) ? info : defVal;

    }

    public String getDefaultAreaCode(){

        return defaultAreaCode;

    }

    public String getDefaultMmscId(){

        return defaultMmscId;

    }

    public String getDefaultOperatorCode(){ return defaultOperatorCode; }

    public String getMmscId(String isdn){

        // For an unmatched number this returns defaultMmscId, which stays null until
        // setDefaultMmscId is called.
        return getSegmentInfo(isdn).getMmscId();

    }

    public String getMmscId(String isdn, String defMmscId){

        SegmentInfo
            segmentInfo = getSegmentInfo(isdn, null);

        return (segmentInfo != null) ? segmentInfo.getMmscId() : defMmscId;

    }

    public SegmentInfo getSegmentInfo(String isdn){

        SegmentInfo
            info = getSegmentInfo(isdn, null);

        // An unmatched number gets a fresh SegmentInfo built from the defaults; it is not put into
        // the map, so each call creates a new one.
        if (info == null){
            String
                code;

            // The fallback segment code is the first 7 characters, e.g. "13912345678" gives
            // "1391234"; numbers of 7 or fewer characters are used whole.
            code = (isdn.length() > 7) ? isdn.substring(0, 7) : isdn;
            info = new SegmentInfo(code, getAreaInfo(defaultAreaCode), defaultMmscId, defaultOperatorCode);
        }

        return info;

    }

    public SegmentInfo getSegmentInfo(String isdn, SegmentInfo defVal){

        String
            segmentCode,
            prefix;
        int
            prefixLen;
        SegmentInfo
            info;

        // The whole number is tried first; on a miss, prefixes are tried from the full length down
        // to one character, so the longest stored prefix wins.
        segmentCode = isdn;
        info = (SegmentInfo) segmentInfoMap.get(segmentCode);
        if (info == null){
            // A null isdn fails here with NullPointerException; an empty one skips the loop and
            // returns defVal.
            prefixLen = isdn.length();
            // For "13902519999" with stored keys "139" and "1390251", lengths 11 to 8 miss and
            // length 7 returns "1390251" before "139" is reached.
            while (prefixLen > 0){
                segmentCode = isdn.substring(0, prefixLen);
                info = (SegmentInfo) segmentInfoMap.get(segmentCode);
                if (info != null){
                    defVal = info;
                    break;
                }
                prefixLen--;
            }
        }
        else
            defVal = info;

        // defVal doubles as the result slot: it holds the match if one was found, else the
        // caller's fallback unchanged.
        return defVal;

    }

    /**
     * Only the first call does anything, and later calls keep the first loadInterval. The loader
     * is stored before the initial loads, so if those throw, calling init again does not retry
     * them and the next load comes from the Loader.
     */
    public synchronized void init(long loadInterval)
        throws Exception{

        if (loader == null){
            loader = new Loader(loadInterval);
            // The reload methods are synchronized on this instance, so the Loader's reloads cannot
            // overlap the two initial loads below.
            loader.start();
            reloadAreaInfo();
            reloadSegmentInfo();
        }

    }

    public synchronized void
        reloadAreaInfo()
            throws Exception{

        Connection
            conn;
        PreparedStatement
            st;
        ResultSet
            rs;
        HashMap
            map;
        AreaInfo
            info;
        String
            areaCode,
            areaName,
            pName;

        /**
         * 优化运行时内存，用map存放临时变量，让没有使用的变量尽早不在引用
         */
        HashMap areaCodeMap = null;
        HashMap areaNameMap = null;
        HashMap provinceNameMap = null;

        conn = _dba.getConnection();
        try{
            st = conn.prepareStatement("select * from T_SYS_AREA_INFO");
            try{
                map = new HashMap();
                areaCodeMap = new HashMap();
                areaNameMap = new HashMap();
                provinceNameMap = new HashMap();
                
                rs = st.executeQuery();
                while (rs.next()){
                    areaCode = rs.getString("area_code");
                    areaName = rs.getString("area_name");
                    pName = rs.getString("province_name");

                    // A value seen before is replaced by the instance stored on first sight, so
                    // rows with equal codes or names share one String object.
                    if(areaCodeMap.containsKey(areaCode)){
                        areaCode = (String)areaCodeMap.get(areaCode);
                    }else{
                        areaCodeMap.put(areaCode,areaCode);
                    }
                    if(areaNameMap.containsKey(areaName)){
                        areaName = (String)areaNameMap.get(areaName);
                    }else{
                        areaNameMap.put(areaName,areaName);
                    }
                    if(provinceNameMap.containsKey(pName)){
                        pName = (String)provinceNameMap.get(pName);
                    }else{
                        provinceNameMap.put(pName,pName);
                    }

                    info = new AreaInfo(areaCode, areaName, pName);
                    // A repeated area_code overwrites the earlier row, so the last row read wins.
                    map.put(areaCode, info);
                }

                // Assigned only after every row is read; an exception leaves the previous map in
                // place.
                areaInfoMap = map;
            }
            catch (Exception ex){
                throw ex;
            }
            finally{
                st.close();
            }
        }
        catch (Exception ex){
            throw ex;
        }
        finally{
            _dba.freeConnection(conn);
        }

    }
    /**
     * 优化运行时内存，用map存放临时变量，让没有使用的变量尽早不在引用
     * @throws Exception
     */
    public synchronized void
        reloadSegmentInfo()
            throws Exception{

        Connection
            conn;
        PreparedStatement
            st;
        ResultSet
            rs;
        HashMap
            map;
        SegmentInfo
            info;

        Map
            mmscIdMap = null;
        Map
            operatorCodeMap = null;

        conn = _dba.getConnection();
        try{
            st = conn.prepareStatement("select * from t_sys_segment");
            
            try{
                // Asks the driver to fetch rows in batches of 100.
                st.setFetchSize(100);
                map = new HashMap();
                rs = st.executeQuery();
                String
                    segmentCode,
                    areaCode,
                    mmscId,
                    operatorCode;
                AreaInfo
                    areaInfo;

                mmscIdMap = new HashMap();
                operatorCodeMap = new HashMap();
                while (rs.next()){
                    segmentCode = rs.getString("segment_code");
                    areaCode = rs.getString("area_code");
                    mmscId = rs.getString("mmsc_id");
                    operatorCode = rs.getString("operator_code");

                    // Looked up in the area map current at this moment; a code missing from it
                    // gets its own placeholder AreaInfo for each row.
                    areaInfo = getAreaInfo(areaCode);
                    // Same sharing as in reloadAreaInfo: equal operator codes and MMSC ids each
                    // end up as one String object.
                    if(operatorCodeMap.containsKey(operatorCode)){
                        operatorCode = (String)operatorCodeMap.get(operatorCode);
                    }else{
                        operatorCodeMap.put(operatorCode,operatorCode);
                    }
                    if(mmscIdMap.containsKey(mmscId)){
                        mmscId = (String)mmscIdMap.get(mmscId);
                    }else{
                        mmscIdMap.put(mmscId,mmscId);
                    }
                    info = new SegmentInfo(segmentCode, areaInfo, mmscId, operatorCode);
                    
                    map.put(segmentCode, info);
                }

                // As with areas, the new table replaces the old one only once the whole result set
                // has been read.
                segmentInfoMap = map;
            }
            catch (Exception ex){
                throw ex;
            }
            finally{
                st.close();
            }
        }
        catch (Exception ex){
            throw ex;
        }
        finally{
            _dba.freeConnection(conn);
        }

    }

    public void setDefaultAreaCode(String defaultAreaCode){

        this.defaultAreaCode = defaultAreaCode;

    }

    public void setDefaultMmscId(String defaultMmscId){

        this.defaultMmscId = defaultMmscId;

    }
    
    public void setDefaultOperatorCode(String defaultOperatorCode){ this.defaultOperatorCode = defaultOperatorCode; }

    /**
     * Immutable holder for one area row.
     */
    public static class AreaInfo{

        private String
            areaCode,
            areaName,
            provinceName;

        public AreaInfo(String areaCode, String areaName, String provinceName){

            this.areaCode = areaCode;
            this.areaName = areaName;
            this.provinceName = provinceName;

        }

        public String getAreaCode(){

            return areaCode;

        }

        public String getAreaName(){

            return areaName;

        }

        public String getProvinceName(){

            return provinceName;

        }

        public String toString(){

            StringBuffer
                buf;

            buf = new StringBuffer(500);
            buf.append("area=").append(areaCode).append(", ");
            buf.append("name=").append(areaName).append(", ");
            buf.append("province=").append(provinceName);

            return buf.toString();

        }

    }

    /**
     * Background thread that drives the periodic reloads of the shared instance; as a daemon it
     * does not keep the JVM running.
     */
    static class Loader extends Thread{

        private long loadInterval = 0;


        public Loader(long loadInterval){

            this.loadInterval = loadInterval;
            setName("ISDNSegment.Loader");
            setDaemon(true);

        }

        public void run(){

            long
                timeMark;

            timeMark = System.currentTimeMillis();
            for (;;){
                try{
                    sleep(10000);
                    // Checked every 10 s, so a reload happens on the first tick after loadInterval
                    // is exceeded: with 60000 ms the 60 s tick fails the strict test and the 70 s
                    // tick reloads. Math.abs makes a clock set backwards count as elapsed time
                    // too.
                    if (Math.abs(timeMark - System.currentTimeMillis()) > loadInterval){
                        instance.reloadAreaInfo();
                        instance.reloadSegmentInfo();
                        // The mark is reset only after both reloads succeed; after an exception it
                        // stays, so the next tick tries again.
                        timeMark = System.currentTimeMillis();
                    }
                }
                catch (Exception ex){
                    // Errors are printed and the loop keeps running; the thread never ends on its
                    // own.
                    ex.printStackTrace();
                }
            }

        }

    }

    /**
     * Immutable holder for one segment row; areaInfo is the AreaInfo that was current when the
     * segment was loaded, so a later area-only reload does not change it.
     */
    public static class SegmentInfo{

        private String
            segmentCode,
            operatorCode;
        private AreaInfo
            areaInfo;
        private String
            mmscId;

        public SegmentInfo(String segmentCode, AreaInfo areaInfo, String mmscId, String operatorCode){

            this.segmentCode = segmentCode;
            this.operatorCode = operatorCode;
            this.areaInfo = areaInfo;
            this.mmscId = mmscId;

        }

        public AreaInfo getAreaInfo(){

            return areaInfo;
            
        }

        public String getMmscId(){

            return mmscId;

        }
        
        public String getOperatorCode(){ return operatorCode; }

        public String getSegmentCode(){

            return segmentCode;

        }

        public String toString(){

            StringBuffer
                buf;

            buf = new StringBuffer(500);
            buf.append("segment=").append(segmentCode).append(", ");
            buf.append("area=").append(areaInfo).append(", ");
            buf.append("mmsc=").append(mmscId).append(", ");
            buf.append("operator=").append(operatorCode);

            return buf.toString();

        }

    }

}
