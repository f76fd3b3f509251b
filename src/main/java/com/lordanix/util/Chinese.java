/*
 * Converts strings between database text and Java text by re-decoding their bytes: fromDatabase
 * reads ISO-8859-1 bytes as GB18030 and toDatabase does the reverse, and one static flag, off by
 * default, governs both.
 */
package com.lordanix.util;

/**
 * 字符编码转换类。
 * 
 * 1. 从数据库中获取的字符串，按 iso-8859-1 取字节后以
 * gb18030 重新解码；<br>
 * 2. 向数据库中写数据时，按 gb18030 取字节后以
 * iso-8859-1 重新解码。<br>
 * 3. 未开启转换时，字符串原样返回。 
 */
public class Chinese {

	private static boolean isChangeEncoding = false;
	
	public static String fromDatabase(String change){
		
		if (isChangeEncoding){
			try{
				// Any exception is swallowed and the input is returned unchanged; a null input
				// therefore comes back as null.
				change = new String(change.getBytes("iso-8859-1"), "gb18030");
			}catch(Exception e){
			}
		}
		return change;
	}
	
	public static String toDatabase(String change){
		if (isChangeEncoding){
			try{
				change = new String(change.getBytes("gb18030"), "iso-8859-1");
			}catch(Exception e){
			}
		}
		return change;
	}
	
	public static void setChangeEncoding(boolean changeEncoding){
		isChangeEncoding = changeEncoding;
	}
}
