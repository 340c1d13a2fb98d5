/*
 * Queues outgoing messages in a table and hands them out in batches. add stores a message with the
 * current time, list returns the oldest by id, and delGEMsgId drops everything up to the last id
 * of a batch once that batch is sent.
 */
package com.solviro.reader.model.service;

import android.database.Cursor;

import com.solviro.reader.common.db.Database;
import com.solviro.reader.dic.EnumMQTTType;
import com.solviro.reader.model.domain.LocalMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * 等待发往服务器的本地消息（表 LocalMsg），id 自增
 */
public class LocalMsgService {

	public static void add(EnumMQTTType type, int objectId, String str) {
		// The enum type is stored as its numeric value.
		Database.execSql("INSERT INTO LocalMsg (type, objectId, time, str) VALUES (?, ?, ?, ?)",
				new Object[] { type.getValue(), objectId, System.currentTimeMillis(), str });
	}

	/** 最早的 limit 条，id 从小到大 */
	public static List<LocalMsg> list(int limit) {
		List<LocalMsg> list = new ArrayList<LocalMsg>();
		Cursor c = Database.findAllBySql("SELECT id, type, objectId, time, str FROM LocalMsg ORDER BY id LIMIT ?",
				new String[] { String.valueOf(limit) });
		try {
			while (c.moveToNext()) {
				list.add(new LocalMsg(c.getInt(0), c.getInt(1), c.getInt(2), c.getLong(3), c.getString(4)));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 删除 id 不大于 maxId 的消息（已发送的一批） */
	public static void delGEMsgId(int maxId) {
		// Because ids grow with each insert, messages queued after the batch was listed have
		// larger ids and are kept.
		Database.execSql("DELETE FROM LocalMsg WHERE id <= ?", new Object[] { maxId });
	}
}
