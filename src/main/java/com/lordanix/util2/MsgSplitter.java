/*
 * Splits text too long for one SMS into parts. splitDX counts bytes per character and prefixes
 * each part with "[n/m]", while splitYD cuts every LIMIT characters with no header.
 */
package com.lordanix.util2;

import java.util.Vector;

/**
 * 超过一条sms界限的message进行处理的工具类
 */
@Deprecated
public class MsgSplitter {
	/**
	 * Part width in characters used by splitYD.
	 */
	private static int LIMIT = 70;

	//----------------------------------------------
	// dx分条法 
	//----------------------------------------------
	private static String getFirst(int n, int sp) {
		return "["+(n+1)+"/"+sp+"]";
	}
	/**
	 * 拆分dx
	 */
	public static Vector splitDX(String msg, int limit) {
    	Vector v=null;
    	if (msg == null || msg.length() == 0)
    	     return v;
    	// limit is in characters and is doubled into a byte budget, e.g. 70 gives 140.
    	int msgSize=limit*2; // 字节上限
        v=new Vector();		
		byte[] b=null;
		try {
			b = msg.getBytes("GB2312");
		}catch (Exception ee) { }
        // Only the GB2312 byte length decides whether to split; the loop below keeps its own count
        // of 1 or 2 per character.
        if (b.length>msgSize) {
			int curtmp=0;// 记录字节数
	        int point=0; // 记录截取点
	        int curSepNum=0; // 记录截取个数
	        int tmp=0;
	        int size=msg.length();
	        for (int i=0;i<size;i++){
			    // The hashCode of a one-character string equals that char's value, so 0..127 is
			    // counted as 1 byte and anything else as 2.
			    tmp=msg.substring(i,i+1).hashCode();
			    if (tmp>=0 && tmp<=127){
			    	curtmp=curtmp+1; // 英文
			    }else{
				    curtmp=curtmp+2; // 中文
			    }
			    // Cuts before character i once the count reaches the budget minus 6; with 140 and
			    // only Chinese text the count hits 134 at i = 66, so each part holds 66 characters
			    // and i starts the next part.
			    if (curtmp>=(msgSize-6)){ // 达到上限（预留6字节给头部），应该切割
				    v.addElement(msg.substring(point,i));
					curtmp=(tmp>=0 && tmp<=127)?1:2;
					curSepNum++;
				    point=i;
			    }
	        }
	        if (curtmp!=0) {
          	  v.addElement(msg.substring(point,size));
	        }  
			Vector vv=new Vector();
			int count=v.size();
			  
			// 如果只拆成一条，则不头上出现[1/1]
			if (count==1) {
				vv.addElement(msg);
				v=vv;
				return v;
			}
	        for (int i=0;i<count;i++ ) {
		   	  String head=getFirst(i, count);
			  vv.addElement(head+v.get(i));
	        }    
	        v=vv;        
        } else {
            v.addElement(msg);
        }
    	    
    	return v;
    }
	
	//----------------------------------------------
	// yd分条法 
	//----------------------------------------------
	public static String[] splitYD(String val) {
    	String[] ss=null;
    	if (val == null || val.length() == 0)
    	     return ss;
    	int msgLeg=val.length(); 
    	if (msgLeg>LIMIT){// 长度大于LIMIT，按LIMIT切分
    		// E.g. 150 characters: num 2, remainder 10, so three parts [0,70), [70,140),
    		// [140,150); 140 characters give exactly two.
    		int num=msgLeg/LIMIT;
    		int cos=msgLeg%LIMIT;
            // 如果有余数加1
    		int flag=num;
    		int count=0;
    		if (cos==0)
    			count=num;
    		else
    			count=(num+1);
    		ss=new String[count];
    		int start=0;
    		int end=0;
    		for (int i=0;i<ss.length;i++){ // 游标移动比较
    			// The first num parts take LIMIT characters each; the remainder part, if any, runs
    			// to the end.
    			if ((i+1)<=flag){	
    			    end=end+LIMIT;						    			    
    			}else{
    				end=msgLeg;
    			}
    			ss[i]=val.substring(start,end);
    			start=end;
    		}		    		
    	}else{ // 长度没有大于LIMIT，拆成一个	    	
    		ss=new String[1];
    		ss[0]=val;
    	}
    	    
    	return ss;
    }
   
}
