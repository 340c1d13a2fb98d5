/*
 * Plain holder for one danmaku comment, with public fields and no logic.
 */
package com.solviro.reader.model.domain;

/**
 * 一条弹幕
 */
public class Barrage {
	public int bookId;
	public int status;
	public int userId;
	public int hostId;
	public String content;
	public String id;
	public String iconUrlSmall;
	public String userName;
	public String pmd5;
	public String showTime;
}
