/*
 * Robolectric host part: the native engine's stand-in for XLaunch. It records each native call
 * and answers nativeGetVersionInfo with a fixed text of its own per tag.
 */
package com.app.host;

import com.app.xjiajia.XLaunch;
import com.app.xjiajia.XSystemInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(XLaunch.class)
public class ShadowXLaunch extends ShadowNativeActivity
{
	@Implementation
	public int nativeSetLaunchParams(String launchMode, String gamePath, String deviceIndentiy, String fileDir)
	{
		record("nativeSetLaunchParams", launchMode, gamePath, deviceIndentiy, fileDir);
		return 0;
	}

	@Implementation
	public void nativeResize(int width, int height, int screenWidth, int screenHeight)
	{
		record("nativeResize", width, height, screenWidth, screenHeight);
	}

	@Implementation
	public void nativeGetControllerServiceInfo(String handHoldIP, int handHoldID)
	{
		record("nativeGetControllerServiceInfo", handHoldIP, handHoldID);
	}

	@Implementation
	public String nativeGetVersionInfo(int flag)
	{
		record("nativeGetVersionInfo", flag);
		return "engine-version-" + flag;
	}

	@Implementation
	public void nativeSetSystemInfo(XSystemInfo systemInfo)
	{
		record("nativeSetSystemInfo", systemInfo);
	}

	@Implementation
	public void nativeSetCanStartLoadingGame()
	{
		record("nativeSetCanStartLoadingGame");
	}

	@Implementation
	public void nativeSetIsWaitingUpdateProgram()
	{
		record("nativeSetIsWaitingUpdateProgram");
	}

	@Implementation
	public void nativeSetIsWaitingDownloadingGamesData()
	{
		record("nativeSetIsWaitingDownloadingGamesData");
	}

	@Implementation
	public void nativeSetCanStartDownloadingGamesData()
	{
		record("nativeSetCanStartDownloadingGamesData");
	}
}
