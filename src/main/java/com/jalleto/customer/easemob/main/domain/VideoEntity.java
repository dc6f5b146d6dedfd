/*
 * Plain data holder for one video: an id, its file path, play duration, file size and title.
 */
package com.jalleto.customer.easemob.main.domain;

public class VideoEntity {
	/**
     * id 
     */
    public int ID;
	public String filePath;
	
	/**
     * 播放时长
     */
    public int duration;
    
    /**
     * 文件大小
     */
    public int size;
    
    public String title;
}
