/*
 * Caches directory listings and file contents in memory, keyed by canonical path, so repeated
 * reads skip the disk. getDir and getFile each hold their own map's lock. Each looks up the cached
 * value, drops it when isModified reports a new timestamp, reloads on a miss, and then moves the
 * key to the tail of an access list. Eviction takes keys from the head of that list, so the least
 * recently requested entries go first: directories by count, files by total bytes. isModified
 * keeps the timestamp marks that both caches share.
 */
package com.lordanix.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <b>文件内存缓存</b><br>
 * 
 * <br>
 * 通过这个类，用户可以方便的读取文件内容和遍历目录，实现用
 * 存换取时间的功能。<br>
 * 当文件或目录发生改变时，该类会重新加载文件或目录。<br>
 * 例如：<br>
 * <code>File[] arr = FileMemoryBuffer.getInstance().getDir("d:\\temp");</code>
 */
public class FileMemoryBuffer {

	/**
	 * Created lazily by the synchronized getInstance, so every caller shares one set of caches.
	 */
	private static FileMemoryBuffer instance = null;

	/**
	 * Sum of the lengths of the byte arrays currently in fileMap, kept in step on each insert,
	 * invalidation and eviction.
	 */
	private int bufferSize = 0;
	
	private List dirList = new ArrayList();
	private HashMap dirMap = new HashMap();

	private List fileList = new ArrayList();
	private HashMap fileMap = new HashMap();
	
	private HashMap fileMark = new HashMap();
	
	/**
	 * 5 * 1024 * 1024 = 5242880 bytes of file data in total before eviction starts.
	 */
	private int maxBufferSize = 5 * (1024 * 1024);
	private int maxDirCount = 1024 * 1024; // 缓存的最多目录个数
	private int maxFileSize = 1024 * 1024;
	
	public static synchronized FileMemoryBuffer getInstance(){
		
		if (instance == null){
			instance = new FileMemoryBuffer();
		}
		return instance;
	}
	
	public static byte[] loadFile(File file) throws Exception{
		
		FileInputStream in = new FileInputStream(file);
		byte[] buf;
		try{
			// available() gives the buffer size, and readFully fills all of it.
			buf = new byte[in.available()];
			new DataInputStream(in).readFully(buf);
		}catch(Exception ex){
			throw ex;
		}finally{
			in.close();
		}
		return buf;
	}
	
	public static byte[] loadFile(String filename) throws Exception{
		
		FileInputStream in = new FileInputStream(filename);
		byte[] buf;
		try{
			buf = new byte[in.available()];
			new DataInputStream(in).readFully(buf);
		}catch(Exception ex){
			throw ex;
		}finally{
			in.close();
		}
		return buf;		
	}
	

	public File[] getDir(File dir) throws Exception{
		
		synchronized(dirMap){
			
			// The canonical form makes different spellings of the same path share one cache entry
			// and one timestamp mark.
			File canonicalFile = dir.getCanonicalFile();
			File[] data = null;
			
			if (dirMap.containsKey(canonicalFile)){
				
				if (isModified(canonicalFile.getCanonicalPath())){
					
					dirMap.remove(canonicalFile);
					dirList.remove(canonicalFile);
				}else{
					
					data = (File[])dirMap.get(canonicalFile);
				}
			}
			if (data==null){
				// listFiles() returns null for a path that is not a readable directory; that null is
				// returned uncached.
				data = canonicalFile.listFiles();
				if (data == null || data.length > maxFileSize){
					return data;
				}
				dirMap.put(canonicalFile, data);
			}
			dirList.remove(canonicalFile);
			dirList.add(canonicalFile);

			while(dirList.size() > maxDirCount){
				File tmpDir = (File)dirList.get(0);
				dirList.remove(0);
				dirMap.remove(tmpDir);
			}
			return data;
		}
	}
	
	public File[] getDir(String dir) throws Exception{
		
		File file = new File(dir);
		return getDir(file);
	}
	
	public byte[] getFile(File file) throws Exception{
		
		synchronized(fileMap){
			
			File canonicalFile = file.getCanonicalFile();
			byte[] data = null;
			
			if (fileMap.containsKey(canonicalFile)){
				
				// The mark is written only by isModified and not on load. So the first repeat
				// request for a file finds no mark, reloads once and stores the mark, and later
				// requests compare against that stored timestamp.
				if (isModified(canonicalFile.getCanonicalPath())){
					
					data = (byte[])fileMap.get(canonicalFile);
					// The old array's length is subtracted before the entry is removed, so
					// bufferSize keeps matching the cached data.
					bufferSize -= data.length;
					fileMap.remove(canonicalFile);
					fileList.remove(canonicalFile);
					data = null;
				}else{
					
					data = (byte[])fileMap.get(canonicalFile);
				}
			}
			if (data==null){
				data = loadFile(canonicalFile);
				// A file longer than maxFileSize is returned without being cached, so it never
				// counts toward bufferSize.
				if (data.length > maxFileSize){
					return data;
				}
				fileMap.put(canonicalFile, data);
				bufferSize += data.length;
			}
			// Removing and then appending moves the key to the tail, which marks it as most
			// recently used.
			fileList.remove(canonicalFile);
			fileList.add(canonicalFile);

			// Example: with the 5242880-byte limit, if a 1048576-byte file raises the total to
			// 5767168, head entries are dropped until the total is at or below the limit. The
			// array read above is still returned even if its own entry was evicted.
			while(bufferSize > maxBufferSize){
				File tmpFile = (File)fileList.get(0);
				byte[] tmpData = (byte[])fileMap.get(tmpFile);
				bufferSize -= tmpData.length;
				fileList.remove(0);
				fileMap.remove(tmpFile);
			}
			return data;
		}
	}
	
	public byte[] getFile(String filename) throws Exception{
		
		File file = new File(filename);
		return getFile(file);
	}
	
	public int getMaxBufferSize(){
		
		return maxBufferSize;
	}
	
	public int getMaxFileSize(){
		
		return maxFileSize;
	}
	
	/**
	 * Holds the fileMap lock so the list, sizes and total are read consistently; directory entries
	 * are not reported.
	 */
	public String getReport(){
		
		synchronized(fileMap){
			StringBuffer buf = new StringBuffer(500);
			buf.append("count=").append(fileList.size());
			buf.append(" size=").append(bufferSize);
			buf.append("\r\n");
			for(int i = 0; i < fileList.size(); i++){
				File file = (File)fileList.get(i);
				byte[] data = (byte[])fileMap.get(file);
				
				buf.append(file.getAbsolutePath()).append(" ");
				buf.append(data.length).append("\r\n");
			}
			return buf.toString();
		}
	}
	
	/**
	 * This returns true when the file's timestamp differs from the stored one and then stores the
	 * new value; it returns false for a missing file. Directories and files share fileMark, so it
	 * is synchronized: getDir and getFile call it under different locks.
	 */
	private synchronized boolean isModified(String filename){
		
		boolean modified = false;
		File file = new File(filename);
		
		if (file.exists()){
			Long lastModified_Current = new Long(file.lastModified());
			Long lastModified_Mark = (Long)fileMark.get(filename);
			
			if (!lastModified_Current.equals(lastModified_Mark)){
				fileMark.put(filename, lastModified_Current);
				modified = true;
			}
		}
		return modified;
	}
	
	public void setMaxBufferSize(int bufferSize){
		
		maxBufferSize = bufferSize;
	}
	
	public void setMaxFileSize(int maxFileSize){
		
		this.maxFileSize = maxFileSize;
	}
	
}
