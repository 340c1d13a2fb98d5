// Stand-in for the JPush Android SDK: no registry serves it (io.github.jpush:jiguang-sdk is the server-side REST client, without cn.jpush); keeps what it is given in memory and sends nothing.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

	private static final Set<String> tags = new LinkedHashSet<String>();
	private static boolean stopped;

	public static void setDebugMode(boolean debug) {
	}

	/**
	 * Does nothing in this stub, whereas the JPush SDK's init starts its push service;
	 * setDebugMode, onResume and onPause are likewise empty.
	 */
	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static synchronized void stopPush(Context context) {
		stopped = true;
	}

	public static synchronized void resumePush(Context context) {
		stopped = false;
	}

	public static synchronized boolean isPushStopped(Context context) {
		return stopped;
	}

	/** Replaces the device's tags (the real SDK reports the outcome to a receiver; nothing here). */
	public static synchronized void setTags(Context context, int sequence, Set<String> newTags) {
		tags.clear();
		if (newTags != null) {
			tags.addAll(newTags);
		}
	}

	public static synchronized void cleanTags(Context context, int sequence) {
		tags.clear();
	}

	/** Stand-in only: the tags last set, so the app's calls can be observed. */
	public static synchronized Set<String> getTags() {
		return Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
	}
}
