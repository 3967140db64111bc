/*
 * Stand-in for the analytics service's agent: it logs each call under the tag "MobclickAgent"
 * and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Unlike the real agent, onResume and onPause track no session here, and onEventBegin/onEventEnd
 * time nothing.
 */
public class MobclickAgent
{
	private static final String TAG = "MobclickAgent";

	public static void setAutoLocation(boolean enable)
	{
		Log.i(TAG, "setAutoLocation(" + enable + ")");
	}

	public static void onResume(Context context)
	{
		Log.i(TAG, "onResume");
	}

	public static void onPause(Context context)
	{
		Log.i(TAG, "onPause");
	}

	public static void onEvent(Context context, String event)
	{
		Log.i(TAG, "onEvent(" + event + ")");
	}

	public static void onEvent(Context context, String event, String value)
	{
		Log.i(TAG, "onEvent(" + event + "," + value + ")");
	}

	public static void onEventBegin(Context context, String event, String label)
	{
		Log.i(TAG, "onEventBegin(" + event + "," + label + ")");
	}

	public static void onEventEnd(Context context, String event, String label)
	{
		Log.i(TAG, "onEventEnd(" + event + "," + label + ")");
	}
}
