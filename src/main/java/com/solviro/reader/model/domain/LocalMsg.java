/*
 * One queued outgoing message, built from a stored row; getMap turns it into request parameters.
 */
package com.solviro.reader.model.domain;

import java.util.HashMap;
import java.util.Map;

/**
 * 一条待发往服务器（/push）的本地消息，表 LocalMsg 的一行
 */
public class LocalMsg {
	private int id;
	private int type;
	private int objectId;
	private long time;
	private String str;

	public LocalMsg(int id, int type, int objectId, long time, String str) {
		this.id = id;
		this.type = type;
		this.objectId = objectId;
		this.time = time;
		this.str = str;
	}

	public int getId() {
		return id;
	}

	public Map<String, Object> getMap() {
		// Builds a new map on every call with the keys id, type, objectId, time and str; a null
		// str would be sent by formBody as the text "null".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		map.put("type", type);
		map.put("objectId", objectId);
		map.put("time", time);
		map.put("str", str);
		return map;
	}
}
