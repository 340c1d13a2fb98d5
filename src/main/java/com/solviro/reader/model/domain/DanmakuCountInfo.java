/*
 * Plain holder with public fields keyed by hostId and pmd5, with no logic.
 */
package com.solviro.reader.model.domain;

/**
 * 某章某段落的弹幕数量，pmd5 是段落文字的 MD5
 */
public class DanmakuCountInfo {
	public int count;
	public int hostId;
	public String pmd5;
}
