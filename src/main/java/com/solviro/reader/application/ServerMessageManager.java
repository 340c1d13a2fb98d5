/*
 * Polls the server for pushed messages and works through them on a Handler callback. getMessage
 * starts a StringSyncThread request that carries the stored key counter, and the reply comes back
 * as WHAT_GET_MESSAGE in handleMessage. handleMessage stores the parsed ServerMsg records through
 * ServerMsgService, advances and persists the key, and starts dealMessage. dealMessage drains the
 * stored messages five at a time: it applies bookmark updates, sends a user-info request for
 * logout messages, broadcasts each message and then deletes it. The gettingMsg flag keeps one poll
 * in flight at a time, and dealingMsg stops the drain loop from being started again while it runs.
 */
package com.solviro.reader.application;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumLocalTType;
import com.solviro.reader.model.domain.ServerMsg;
import com.solviro.reader.model.service.BookmarkService;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.model.service.ServerMsgService;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A single process-wide instance that is also its own Handler.Callback, so replies to both request
 * kinds come back into handleMessage through the handler built when the instance was created.
 */
public class ServerMessageManager implements Handler.Callback {
	
	private static final String TAG = "ServerMessageManager";

	private static final int WHAT_GET_MESSAGE = 1;
	private static final int WHAT_LOGOUT_CHECK = 2;
	
	/**
	 * Set while a poll is outstanding. It is cleared on every WHAT_GET_MESSAGE reply, including
	 * replies that do not parse as JSON.
	 */
	private boolean gettingMsg;
	private boolean dealingMsg;
	/**
	 * Sent as the key query parameter. It is loaded from config_key_version and saved back after
	 * each reply whose result flag is true.
	 */
	private int key;
	/**
	 * Counts failed replies in a row and is reset to 0 by a reply whose result flag is true.
	 */
	private int errorCount;
	
	private static ServerMessageManager manager;
	private static Context context;
	
	private StringSyncThread getMessageThread;
	
	private Handler handler = new Handler(this);

	/**
	 * Each call replaces the shared static context with ctx, even when the instance already
	 * exists, so toasts and broadcasts use the context of the most recent caller.
	 */
	public static ServerMessageManager getMessageManager(Context ctx) {
		synchronized (ServerMessageManager.class) {
			context = ctx;
			if(manager == null) {
				manager = new ServerMessageManager();
			}
			return manager;
		}
	}
	
	private ServerMessageManager() {
		key = ConfigService.getIntValue("config_key_version"); //读取版本号
	}
	
	/**
	 * Returns without sending a request when a poll is already outstanding or the network is down.
	 */
	public synchronized void getMessage() {
		if(gettingMsg) { return; }
		
		if(!ReaderApplication.getInstance().isNetworkConnected()) {
			return;
		} 
		
		gettingMsg = true;
		getMessageThread = new StringSyncThread(handler, "/message?key=" + key, WHAT_GET_MESSAGE);
		getMessageThread.execute();
	}
	
 
	@Override
	public boolean handleMessage(Message msg) {
		String result = (String)msg.obj;
		LogUtil.logd(TAG, "result="+result );
		JSONObject json = JsonUtil.getJSONObject(result);
		// A reply that does not parse ends processing here. For a poll, this releases gettingMsg
		// so that the next getMessage call can send a request.
		if(json == null) {
			LogUtil.logd(TAG, "error........"+ result);
			if(msg.what == WHAT_GET_MESSAGE) {
				gettingMsg = false;
			}
			return true;
		} 
		switch (msg.what) {
			case WHAT_GET_MESSAGE:
				LogUtil.logd(TAG, "get message callback result:"+result);
				if(JsonUtil.getBoolean(json, "result")) {
					errorCount = 0;
					if(JsonUtil.getBoolean(json, "status")) {
						String dataStr = JsonUtil.getString(json, "data");
						List<ServerMsg> serverMsgList = getServerMsgList(dataStr);
						if(serverMsgList != null && serverMsgList.size() > 0) 
							ServerMsgService.add(serverMsgList);
						//处理这些消息
						if(!dealingMsg)
							dealMessage();
					}
					
					//以后用1,2,3,4,5,6,7,8,9,10这样往上递增方法
					key++;
					// Wraps the key before it can overflow. For example, 2147482647 is incremented
					// to 2147482648, which is above the limit, so the key is reset to 0.
					if(key > 2147482647) {
						key = 0;
					}
					ConfigService.saveValue("config_key_version", key); 
				} else {
					errorCount++;
					if(errorCount < 4) {
						gettingMsg = false;
					}
				}
				gettingMsg = false;
				break;
			case WHAT_LOGOUT_CHECK:
				// A false result from the user-info check logs the user out, shows the
				// forced-logout toast and broadcasts local_notify so the shelf reloads from the
				// database.
				if(!JsonUtil.getBoolean(json, "result")) {
					ReaderApplication.getInstance().logout();
					//被强制登出了,刷新用户界面
					Toast.makeText(context, context.getString(R.string.logout_froce), Toast.LENGTH_SHORT).show();
					//刷新用户界面
					Intent inet_local = new Intent("local_notify");
					inet_local.putExtra("type", EnumLocalTType.RELOAD_SHELF_FROM_DB.getValue());
					context.sendBroadcast(inet_local);
				}
				break;
		}
		return true;
	}
	
	/**
	 * Turns a JSON array string into ServerMsg objects. The list returned is never null: input
	 * that is not an array, or an empty array, gives an empty list.
	 */
	private List<ServerMsg> getServerMsgList(String strAry) {
		JSONArray jsonAry = JsonUtil.getJSONArray(strAry);
		List<ServerMsg> list = new ArrayList<ServerMsg>();
		if(jsonAry != null && jsonAry.length() > 0) {
			for(int i = 0; i < jsonAry.length(); i++) {
				String jsonStr = JsonUtil.getString(jsonAry, i);
				ServerMsg sevMsg = ServerMsg.getServerMsg(jsonStr);
				list.add(sevMsg);
			}
		}
		return list;
	}
	
	/**
	 * 5个一处理消息
	 */
	private synchronized void dealMessage() {
		
		// Each message is deleted after it is handled, so the next list(5) query returns the
		// following batch. The loop ends only when a query comes back empty. The 100 ms sleep
		// between batches blocks whichever thread called dealMessage.
		while (true) {
			List<ServerMsg> msgList = ServerMsgService.list(5);
			if (msgList.size() == 0) {
				dealingMsg = false;
				return;
			} 
			dealingMsg = true;
			for (ServerMsg serverMsg : msgList) {
				if (serverMsg == null)
					continue;
				JSONObject data = JsonUtil.getJSONObject(serverMsg.getContent());
				LogUtil.logd(TAG, "serverMsg=" + data);
				int bookId = JsonUtil.getInt(data, "bookId");
				switch (serverMsg.getEnumMQTTType()) {
				case BOOKMARK:
					int chapterId = JsonUtil.getInt(data, "chapterId");
					BookmarkService.updateBookmark(bookId, chapterId, 0);
					break;
				case LOGOUT:
					// The reply to this request comes back to handleMessage as WHAT_LOGOUT_CHECK.
					StringSyncThread thread = new StringSyncThread(handler,"/userinfo", WHAT_LOGOUT_CHECK);
					thread.execute();
					break;
				}
				//通知界面
				Intent inet = new Intent("mqtt_notify");
				// Every message, whatever its type, is broadcast as mqtt_notify, with its map
				// serialized to a JSON string under the serverMsg extra.
				inet.putExtra("serverMsg", new JSONObject(serverMsg.getMap()).toString());
				context.sendBroadcast(inet);
				//删除这个消息
				ServerMsgService.del(serverMsg.getId());
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {	
				e.printStackTrace();
			}
			
		}
	}
}
