/*
 * Robolectric host part: the native engine's stand-in for XGame. It records each native call.
 */
package com.app.host;

import com.app.xjiajia.XGame;
import com.app.xjiajia.XSystemInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(XGame.class)
public class ShadowXGame extends ShadowNativeActivity
{
	@Implementation
	public int nativeSetLaunchParams(String params, String sdCardPath, String deviceid, String filesPath)
	{
		record("nativeSetLaunchParams", params, sdCardPath, deviceid, filesPath);
		return 0;
	}

	@Implementation
	protected void nativeResize(int width, int height, int widthphysical, int heightphysical)
	{
		record("nativeResize", width, height, widthphysical, heightphysical);
	}

	@Implementation
	public void nativeGetControllerServiceInfo(String phoneip, int method)
	{
		record("nativeGetControllerServiceInfo", phoneip, method);
	}

	@Implementation
	public void nativeSetSystemInfo(XSystemInfo systeminfo)
	{
		record("nativeSetSystemInfo", systeminfo);
	}
}
