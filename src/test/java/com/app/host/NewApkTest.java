/*
 * Checks how XLaunch answers the update description that XUpdate reads from UpdateURL, which the
 * base class points at a file in the temporary server folder. Each test writes that description,
 * starts the launcher with game data in place, then waits for the alert or the recorded engine
 * call that follows. An old or absent description lets the engine load, an installed newer package
 * is offered to run, and an apk linked by "apk=" is downloaded and handed to the package
 * installer. The server folder also holds the apk files that the descriptions link to.
 */
package com.app.host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ProgressBar;

import com.app.xjiajia.R;
import com.app.xjiajia.XLaunch;
import com.app.xjiajia.XUpdate;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NewApkTest extends LauncherTestBase
{
	/**
	 * Version 3 under the launcher's own package name; tests append an apk line to it.
	 */
	private static final String NEWER = "versionCode=3\npackage=com.app.xjiajia\n";

	/** Starts the launcher with whole game data, the update description saying what is given. */
	private XLaunch launchWith(String description) throws Exception
	{
		// URI.create turns UpdateURL's file URI back into the file that the description
		// overwrites.
		Files.writeString(new File(URI.create(XUpdate.UpdateURL)).toPath(), description);
		// A one-byte file named as ShadowXLaunch answers nativeGetVersionInfo(6), inside the data
		// folder.
		file(storage(), "jiajia_sports_tv_v2/engine-version-6", 1);
		return start(XLaunch.class, new Intent());
	}

	private String apkAt(int length) throws Exception
	{
		// A zero-filled file of that length in the server folder, given as a description line,
		// e.g. apkAt(300000) gives "apk=file:/…/new.apk" and a newline.
		return "apk=" + file(server.getRoot(), "new.apk", length).toURI() + "\n";
	}

	@Test
	public void oldOrUnreadableDescriptionLetsTheEngineLoad() throws Exception
	{
		XLaunch launch = launchWith("versionCode=2\n");
		idleUntil(() -> engine(launch).lastCall("nativeSetCanStartLoadingGame") != null);
		// With the description deleted, the second launch has nothing to read and must still reach
		// loading.
		new File(URI.create(XUpdate.UpdateURL)).delete();
		XLaunch unread = start(XLaunch.class, new Intent());
		idleUntil(() -> engine(unread).lastCall("nativeSetCanStartLoadingGame") != null);
	}

	@Test
	public void installedNewerPackageRunsNowOrWaitsADay() throws Exception
	{
		PackageInfo newer = new PackageInfo();
		newer.packageName = "com.app.xjiajia.v3";
		newer.applicationInfo = new ApplicationInfo();
		newer.applicationInfo.packageName = newer.packageName;
		// A newer package under another name is registered as installed, so the launcher offers to
		// run it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(newer);
		XLaunch launch = launchWith("versionCode=3\npackage=com.app.xjiajia.v3\n");
		AlertDialog run = waitForAlert(launch.getString(R.string.newapk_need_run));
		assertNotNull(engine(launch).lastCall("nativeSetIsWaitingUpdateProgram"));
		// The negative button starts the v3 package and exits with status 0, which exitStatus
		// traps.
		assertEquals(0, exitStatus(() -> click(run, DialogInterface.BUTTON_NEGATIVE)));
		assertEquals("com.app.xjiajia.v3", shadowOf(launch).getNextStartedActivity().getPackage());

		XLaunch later = start(XLaunch.class, new Intent());
		// The positive button postpones, and this launch lets the engine load.
		click(waitForAlert(later.getString(R.string.newapk_need_run)), DialogInterface.BUTTON_POSITIVE);
		assertNotNull(engine(later).lastCall("nativeSetCanStartLoadingGame"));
		XLaunch nextLaunch = start(XLaunch.class, new Intent());
		// The sleep gives background work time before the looper is idled.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// The third launch records neither the waiting call nor the loading call.
		assertNull(engine(nextLaunch).lastCall("nativeSetIsWaitingUpdateProgram"));
		assertNull(engine(nextLaunch).lastCall("nativeSetCanStartLoadingGame"));
	}

	@Test
	public void newerApkIsDownloadedThenInstalled() throws Exception
	{
		XLaunch launch = launchWith(NEWER + apkAt(300000));
		AlertDialog install = waitForAlert(launch.getString(R.string.newapk_need_install));
		ProgressBar bar = launch.dialogDownloadData.findViewById(R.id.progressbar1);
		// Max and progress both equal the 300000 bytes served, so the whole file was counted.
		assertEquals(300000, bar.getMax());
		assertEquals(300000, bar.getProgress());
		click(install, DialogInterface.BUTTON_NEGATIVE);
		Intent installer = shadowOf(launch).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The installer's data path holds a copy of the 300000 zero bytes.
		assertArrayEquals(new byte[300000], Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
	}

	@Test
	public void failedDownloadShowsTheErrorAndLetsTheEngineLoad() throws Exception
	{
		// The linked file is never created, so the download fails.
		XLaunch launch = launchWith(NEWER + "apk=" + Uri.fromFile(new File(server.getRoot(), "missing.apk")) + "\n");
		click(waitForAlert(launch.getString(R.string.newapk_run_oldversion)), DialogInterface.BUTTON_POSITIVE);
		assertFalse(launch.dialogDownloadData.isShowing());
		assertNotNull(engine(launch).lastCall("nativeSetCanStartLoadingGame"));
	}

	@Test
	public void onlyAWholeDownloadGoesStraightToInstall() throws Exception
	{
		// A 10-byte .tmp copy of the version 3 apk stands for an unfinished download; with it, the
		// launcher still downloads from "missing", which fails.
		file(storage(), "XLaunch_3.apk.tmp", 10);
		XLaunch partial = launchWith(NEWER + "apk=missing\n");
		waitForAlert(partial.getString(R.string.newapk_run_oldversion));
		// A whole XLaunch_3.apk goes straight to the install alert, with no download dialog.
		file(storage(), "XLaunch_3.apk", 10);
		XLaunch whole = start(XLaunch.class, new Intent());
		waitForAlert(whole.getString(R.string.newapk_need_install));
		assertNull(whole.dialogDownloadData);
	}
}
