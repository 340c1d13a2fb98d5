/*
 * Buffers received server messages in a table so they can be handled in id order. add saves a
 * batch, list returns the oldest messages, and del removes one once it has been handled.
 */
package com.solviro.reader.model.service;

import android.database.Cursor;

import com.solviro.reader.common.db.Database;
import com.solviro.reader.model.domain.ServerMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * 收到还没处理的服务器消息（表 ServerMsg）
 */
public class ServerMsgService {

	public static void add(List<ServerMsg> list) {
		for (ServerMsg msg : list) {
			// INSERT OR REPLACE replaces a row that clashes on a unique key instead of rejecting
			// it.
			Database.execSql("INSERT OR REPLACE INTO ServerMsg (id, type, time, content) VALUES (?, ?, ?, ?)",
					new Object[] { msg.getId(), msg.getType(), msg.getTime(), msg.getContent() });
		}
	}

	/** 最早的 limit 条，没有时为空列表 */
	public static List<ServerMsg> list(int limit) {
		List<ServerMsg> list = new ArrayList<ServerMsg>();
		Cursor c = Database.findAllBySql("SELECT id, type, time, content FROM ServerMsg ORDER BY id LIMIT ?",
				new String[] { String.valueOf(limit) });
		try {
			while (c.moveToNext()) {
				// The getter indexes follow the column order of the SELECT.
				list.add(new ServerMsg(c.getInt(0), c.getInt(1), c.getLong(2), c.getString(3)));
			}
		} finally {
			c.close();
		}
		return list;
	}

	public static void del(int id) {
		Database.execSql("DELETE FROM ServerMsg WHERE id = ?", new Object[] { id });
	}
}
