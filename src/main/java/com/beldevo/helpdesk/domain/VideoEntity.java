package com.beldevo.helpdesk.domain;

/**
 * 视频信息
 * 
 */
public class VideoEntity {
	/**
	 * Plain public fields; unset numbers read 0, unset strings null.
	 */
	public int ID;// 视频ID
	public int duration;// 视频时长
	public String title;// 标题
	public String filePath;// 视频保存路径
	public int size;//视频大小
	
}
