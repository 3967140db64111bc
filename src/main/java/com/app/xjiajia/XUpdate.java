/*
 * Checks whether the game data under the launcher's storage path is complete, and looks for a
 * newer launcher APK. CheckGamesData answers at once; when data is missing, it also starts a
 * ThreadStoragePathCheck carrying a reason string for the launcher. The APK check and the download
 * each run on a thread of their own and report back only through messages posted to the launcher's
 * main handler, with the text in obj and a number in arg1. CheckNewAPK fills mNewVersion,
 * mNewPackage and mApkURL, and DownloadNewAPK, InstallNewAPK and RunNewAPK read them, so they rely
 * on that check having run first.
 */
package com.app.xjiajia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * The launcher's game data check and its APK update: the update description at UpdateURL is a
 * properties file with versionCode, package and apk (the APK's address).
 */
public class XUpdate
{
	private static final String TAG = "x++updata";

	public static String UpdateURL = "http://gamecenter.example/gameservice/update/xlaunch.properties";

	private final XLaunch mLaunch;
	private int mNewVersion = 0;
	private String mNewPackage = null;
	private String mApkURL = null;

	public XUpdate(XLaunch launch)
	{
		mLaunch = launch;
	}

	/**
	 * 1 when the game data is whole. Otherwise the launcher is told what to ask, and the answer is
	 * -1 when the previous release's data is still there, else 0.
	 */
	public int CheckGamesData()
	{
		String path = mLaunch.sdCardPath;
		// CreateDownloadGamesDataLog writes this log, so finding it is taken to mean the data is
		// whole, and no check thread is started.
		if (path != null && getDownloadLog(path).exists()) {
			return 1;
		}
		// The reasons are tried in order: no storage, then a finished download waiting in the
		// engine cache, then too little room (a negative GetSpaceSize), and otherwise a plain
		// storage check.
		XLaunch.ThreadStoragePathCheck check = mLaunch.new ThreadStoragePathCheck();
		if (path == null) {
			check.strobj = "ExtrenalStorageError";
		} else if (new File(path + File.separator + XUtility.GamePathCache + File.separator
				+ mLaunch.nativeGetVersionInfo(XLaunch.Tag_Version_Base) + File.separator
				+ mLaunch.nativeGetVersionInfo(XLaunch.Tag_Version_ResourceFile)).exists()) {
			check.strobj = "Ready to Extract";
		} else if (mLaunch.GetSpaceSize(path) < 0) {
			check.strobj = "space";
		} else {
			check.strobj = "StoragePathCheck";
		}
		// The thread starts before the old-data test below, so the launcher hears the reason in
		// every missing case, including the one that returns -1.
		check.start();
		if (path != null && new File(path + File.separator + XUtility.OldGamePathRoot).exists()) {
			return -1;
		}
		return 0;
	}

	private File getDownloadLog(String path)
	{
		return new File(path + File.separator + XUtility.GamePathRoot,
				mLaunch.nativeGetVersionInfo(XLaunch.Tag_Version_DownloadLog));
	}

	public void CreateDownloadGamesDataLog()
	{
		XUtility.writeFile(getDownloadLog(mLaunch.sdCardPath),
				String.valueOf(mLaunch.nativeGetVersionInfo(XLaunch.Tag_Version_Num)));
	}

	/**
	 * Works depth first, removing a folder's children before the folder, because File.delete fails
	 * on a non-empty folder. A plain file has null children and is deleted directly, and delete
	 * failures are ignored.
	 */
	public void RemoveFile(File file)
	{
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				RemoveFile(child);
			}
		}
		file.delete();
	}

	public int GetNowTime()
	{
		return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
	}

	private SharedPreferences getPreferences()
	{
		return mLaunch.getSharedPreferences("XUpdate", Context.MODE_PRIVATE);
	}

	public void SaveTipTime()
	{
		getPreferences().edit().putInt("TipTime", GetNowTime()).commit();
	}

	public int ReadTipTime()
	{
		return getPreferences().getInt("TipTime", 0);
	}

	private void sendToMain(String what, int arg)
	{
		Message msg = mLaunch.mMainHandler.obtainMessage();
		msg.obj = what;
		msg.arg1 = arg;
		mLaunch.mMainHandler.sendMessage(msg);
	}

	private File getNewApkFile()
	{
		return new File(mLaunch.sdCardPath, "XLaunch_" + mNewVersion + ".apk");
	}

	public void CheckNewAPK()
	{
		new Thread() {
			@Override
			public void run() {
				// This failure text is also what gets sent when the offered versionCode is not
				// greater than the installed one, or when versionCode is absent or not a number.
				String message = "Check New APK Fail";
				try {
					Properties description = new Properties();
					InputStream in = new URL(UpdateURL).openStream();
					try {
						description.load(in);
					} finally {
						in.close();
					}
					PackageManager pm = mLaunch.getPackageManager();
					String ownPackage = mLaunch.getPackageName();
					mNewVersion = Integer.parseInt(description.getProperty("versionCode").trim());
					mNewPackage = description.getProperty("package", ownPackage);
					mApkURL = description.getProperty("apk");
					if (mNewVersion > pm.getPackageInfo(ownPackage, 0).versionCode) {
						// When a different package is already installed, it is run rather than
						// downloaded. Otherwise, an APK left by an earlier download is installed
						// before any new fetch.
						if (!mNewPackage.equals(ownPackage) && isInstalled(pm, mNewPackage)) {
							message = "Run New Apk";
						} else if (getNewApkFile().exists()) {
							message = "Install New Apk";
						} else {
							message = "Download New Apk";
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "check new apk failed: " + e);
				}
				sendToMain(message, 0);
			}
		}.start();
	}

	private static boolean isInstalled(PackageManager pm, String packageName)
	{
		try {
			pm.getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void DownloadNewAPK()
	{
		new Thread() {
			@Override
			public void run() {
				sendToMain("Downloading", 0);
				File apk = getNewApkFile();
				// Bytes go to a .tmp file and are renamed only after the stream ends. This way
				// getNewApkFile never names a half-written APK that CheckNewAPK would then offer
				// to install.
				File partial = new File(apk.getPath() + ".tmp");
				try {
					URLConnection connection = new URL(mApkURL).openConnection();
					sendToMain("SetProgressMaxValue", connection.getContentLength());
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(partial);
					try {
						byte[] buffer = new byte[64 * 1024];
						int total = 0;
						// The loop stops when read returns -1 at end of stream. Progress is posted
						// after every chunk of up to 64 KiB; for a 150 KiB file that is 65536,
						// 131072, then 153600.
						for (int n; (n = in.read(buffer)) > 0; ) {
							out.write(buffer, 0, n);
							total += n;
							sendToMain("SetProgressNowValue", total);
						}
					} finally {
						out.close();
						in.close();
					}
					// renameTo reports failure by returning false, so the failure is turned into
					// an exception to reach the Download Error message.
					if (!partial.renameTo(apk)) {
						throw new IOException("can not rename " + partial);
					}
					sendToMain("Install New Apk", 0);
				} catch (Exception e) {
					Log.e(TAG, "download new apk failed: " + e);
					sendToMain("Download Error", 0);
				}
			}
		}.start();
	}

	public void InstallNewAPK()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(getNewApkFile()), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mLaunch.startActivity(intent);
	}

	public void RunNewAPK()
	{
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(mNewPackage);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mLaunch.startActivity(intent);
	}
}
