package com.app.xjiajia;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Paths shared by the launcher, the game and the settings reader, and small device helpers.
 */
public class XUtility
{
	private static final String TAG = "X++Utility";

	// the app's private files folder, set by both activities
	public static String UsetDataDir = "";
	// the game data folder under the storage path
	public static String GamePathRoot = "jiajia_sports_tv_v2";
	public static String PathLevel_UserData = GamePathRoot;
	// the previous release's data folder, removed by the launcher
	public static String OldGamePathRoot = "jiajia_sports_tv";
	// the engine's download cache under the storage path
	public static String GamePathCache = "www.jiajia.tv" + File.separator + "cache";

	public static final String DeviceConfigFile = "device_config.xml";
	public static final String LanguageFile = "language.txt";

	public static String getSDPath()
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	public static String getAndroidId(Context context)
	{
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getMacAddr(Context context)
	{
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		String mac = info == null ? null : info.getMacAddress();
		return mac == null ? "" : mac;
	}

	public static String getEthMacAddress()
	{
		String mac = readAll(new File("/sys/class/net/eth0/address"));
		return mac == null ? "" : mac.trim();
	}

	public static DisplayMetrics getDisplayMetrics(Activity activity)
	{
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * Keeps device_config.xml under the game data folder describing this device, for the engine.
	 */
	public static void checkDeviceConfigXML(String path)
	{
		if (path == null) return;
		String config = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Device manufacturer=\""
				+ xmlText(Build.MANUFACTURER) + "\" model=\"" + xmlText(Build.MODEL) + "\" />\n";
		writeIfChanged(new File(path + File.separator + GamePathRoot, DeviceConfigFile), config);
	}

	/**
	 * Writes the system language for the engine under the game data folder.
	 */
	public static void UpdateLanguageFile(String path)
	{
		if (path == null) return;
		Locale locale = Locale.getDefault();
		writeIfChanged(new File(path + File.separator + GamePathRoot, LanguageFile),
				locale.getLanguage() + "_" + locale.getCountry());
	}

	private static String xmlText(String s)
	{
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}

	private static void writeIfChanged(File file, String content)
	{
		if (file.exists() && content.equals(readAll(file))) return;
		writeFile(file, content);
	}

	static void writeFile(File file, String content)
	{
		file.getParentFile().mkdirs();
		try {
			FileWriter writer = new FileWriter(file);
			writer.write(content);
			writer.close();
		} catch (IOException e) {
			Log.e(TAG, "can not write " + file + ": " + e.getMessage());
		}
	}

	private static String readAll(File file)
	{
		try {
			return new String(Files.readAllBytes(file.toPath()));
		} catch (IOException e) {
			return null;
		}
	}
}
