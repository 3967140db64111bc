package com.app.xjiajia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.PointerIcon;
import android.view.View;

/**
 * Box settings that the games change while they run: the mouse pointer and the remote control's
 * sensor mode.
 */
public class XSpecialSetting
{
	// the box's input service switches the remote's sensor on this broadcast
	public static final String ACTION_RC_SENSOR_MODE = "com.app.xjiajia.action.RC_SENSOR_MODE";
	public static final String EXTRA_MODE = "mode";
	public static final String MODE_AIR_MOUSE = "airmouse";
	public static final String MODE_DEFAULT = "default";

	/**
	 * Hides the mouse pointer over the activity's window, or restores it.
	 */
	public static void displayCursor(Context context, boolean show)
	{
		if (!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return;
		View view = ((Activity) context).getWindow().getDecorView();
		view.setPointerIcon(show ? null : PointerIcon.getSystemIcon(context, PointerIcon.TYPE_NULL));
	}

	public static void setRcSensorAirMouse(Context context)
	{
		setRcSensorMode(context, MODE_AIR_MOUSE);
	}

	public static void setDefaultMode(Context context)
	{
		setRcSensorMode(context, MODE_DEFAULT);
	}

	private static void setRcSensorMode(Context context, String mode)
	{
		Intent intent = new Intent(ACTION_RC_SENSOR_MODE);
		intent.putExtra(EXTRA_MODE, mode);
		context.sendBroadcast(intent);
	}
}
