// Stand-in for UMeng's MobclickAgent (analytics service, not rebuilt): records nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * All methods are empty here; UMeng's SDK records these calls.
 */
public class MobclickAgent {

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onEvent(Context context, String eventId, int value) {
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
	}
}
