// Stand-in for Baidu Mobile Statistics (mtj-sdk): the served SDK reports to Baidu's servers, so this one only exists and records nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId, String label, int acc) {
	}
}
