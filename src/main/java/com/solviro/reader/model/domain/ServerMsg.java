/*
 * Carries one server message as an id, a numeric type, a time and raw JSON content, built either
 * from a JSON object by getServerMsg or from a stored row. getEnumMQTTType maps the numeric type
 * to its enum value, and getMap turns the four fields back into a map keyed by the same names that
 * getServerMsg reads.
 */
package com.solviro.reader.model.domain;

import com.solviro.reader.dic.EnumMQTTType;
import com.solviro.reader.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 服务器发来的一条消息，content 是 JSON 文本，如 {"bookId":1,"chapterId":2}
 */
public class ServerMsg {
	private int id;
	private int type;
	private long time;
	private String content;

	public ServerMsg(int id, int type, long time, String content) {
		this.id = id;
		this.type = type;
		this.time = time;
		this.content = content;
	}

	public static ServerMsg getServerMsg(String json) {
		JSONObject obj = JsonUtil.getJSONObject(json);
		return new ServerMsg(JsonUtil.getInt(obj, "id"), JsonUtil.getInt(obj, "type"),
				JsonUtil.getLong(obj, "time"), JsonUtil.getString(obj, "content"));
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public long getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public EnumMQTTType getEnumMQTTType() {
		return EnumMQTTType.getEnum(type);
	}

	public Map<String, Object> getMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		map.put("type", type);
		map.put("time", time);
		map.put("content", content);
		return map;
	}
}
