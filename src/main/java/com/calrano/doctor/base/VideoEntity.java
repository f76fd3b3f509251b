package com.calrano.doctor.base;

/**
 * video 实体类
 *
 */
public class VideoEntity {

	/**
	 * id
	 */
	public int ID;
	/**
	 * 标题
	 */
	public String title;
	/**
	 * 视频时长, 毫秒
	 */
	public int duration;
	/**
	 * 视频大小 ,字节
	 */
	public int size;
	
	/**
	 * 视频文件路径
	 */
	public String filePath;
}
