/*
 * Walks the launcher through its game data paths under Robolectric: missing data with and without
 * room, a download waiting in the engine cache, download and extraction progress, removal of the
 * previous release's folder, copying from assets, and the space count. Progress arrives through
 * GameDataDownloadState calls standing in for the engine's reports. room(n) sets what GetSpaceSize
 * reports, storage() is the external storage folder, and file(dir, path, size) creates a file of
 * that many bytes.
 */
package com.app.host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.app.xjiajia.DeamonService;
import com.app.xjiajia.R;
import com.app.xjiajia.XLaunch;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

public class GameDataTest extends LauncherTestBase
{
	private static final String ROOT = "jiajia_sports_tv_v2";
	/**
	 * This is the path CheckGamesData tests for a finished download: the cache folder, then the
	 * base version name, then the resource file name, as the test engine reports them.
	 */
	private static final String CACHE = "www.jiajia.tv/cache/engine-version-3/engine-version-5";

	private XLaunch startDownload()
	{
		// With 100 of room, start shows the download prompt naming the storage path, and the
		// prompt is accepted.
		room(100);
		XLaunch launch = start(XLaunch.class, new Intent());
		click(waitForAlert(storage().getPath()), DialogInterface.BUTTON_POSITIVE);
		return launch;
	}

	@Test
	public void missingDataAsksToDownloadWhenThereIsRoom() throws Exception
	{
		room(100);
		XLaunch launch = start(XLaunch.class, new Intent());
		AlertDialog prompt = waitForAlert(storage().getPath());
		// The file is created after the prompt appears and is gone once the prompt is accepted, so
		// accepting clears the data folder before downloading begins.
		File partial = file(storage(), ROOT + "/partial.bin", 10);
		click(prompt, DialogInterface.BUTTON_POSITIVE);
		assertFalse(partial.exists());
		assertTrue(launch.dialogDownloadData.isShowing());
		assertEquals(launch.getString(R.string.downloadStr), text(launch.dialogDownloadData, R.id.text1));
		assertNotNull(((ImageView) launch.dialogDownloadData.findViewById(R.id.imageView1)).getDrawable());
		assertNotNull(engine(launch).lastCall("nativeSetCanStartDownloadingGamesData"));
	}

	@Test
	public void missingDataWithoutRoomTellsTheMissingMegabytes()
	{
		room(100);
		start(XLaunch.class, new Intent());
		AlertDialog prompt = waitForAlert(storage().getPath());
		// Space drops after the prompt is shown, so the shortfall is measured at the click and
		// reported in whole megabytes: -30 becomes "30M".
		room(-30);
		click(prompt, DialogInterface.BUTTON_POSITIVE);
		waitForAlert("30M");
	}

	@Test
	public void noRoomOrNoStorageShowsTheError()
	{
		// With no room call, start reports a lack of space. After the build identity changes, the
		// next start shows the not-writable title with the spaceerror image instead.
		start(XLaunch.class, new Intent());
		waitForAlert("There is not enough space!");
		ShadowBuild.setManufacturer("CVT");
		ShadowBuild.setModel("TV338");
		start(XLaunch.class, new Intent());
		idleUntil(() -> shadowOf(ShadowDialog.getLatestDialog()).getTitle() != null
				&& shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString()
						.equals(RuntimeEnvironment.getApplication().getString(R.string.notwriteabletitle)));
		ImageView image = (ImageView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
		assertEquals(R.drawable.spaceerror, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void downloadProgressMovesTheBarAndFinishes()
	{
		XLaunch launch = startDownload();
		launch.GameDataDownloadState("TOTALDOWNLOADSIZE", 200);
		launch.GameDataDownloadState("PROGRESS", 50);
		shadowOf(Looper.getMainLooper()).idle();
		ProgressBar bar = launch.dialogDownloadData.findViewById(R.id.progressbar1);
		assertEquals(200, bar.getMax());
		assertEquals(50, bar.getProgress());
		// 50 of 200 is 25 percent, and the label keeps a trailing space.
		assertEquals("25% ", text(launch.dialogDownloadData, R.id.text2));
		launch.GameDataDownloadState("Download Finish", 0);
		assertFalse(launch.dialogDownloadData.isShowing());
		// A failure reported after the dialog has closed still raises the extract-failed alert.
		launch.GameDataDownloadState("Download Failed", 0);
		waitForAlert(launch.getString(R.string.extractedFailed));
	}

	@Test
	public void finishedDownloadInTheCacheIsExtracted() throws Exception
	{
		file(storage(), CACHE, 10);
		XLaunch launch = start(XLaunch.class, new Intent());
		click(waitForAlert(launch.getString(R.string.zipfoundmessage)), DialogInterface.BUTTON_POSITIVE);
		assertTrue(launch.dialogExtractZip.isShowing());
		assertEquals(launch.getString(R.string.extractmessage), text(launch.dialogExtractZip, R.id.text1));
		assertNotNull(engine(launch).lastCall("nativeSetCanStartDownloadingGamesData"));
	}

	@Test
	public void extractionFinishesAndTheDaemonRelaunches() throws Exception
	{
		XLaunch launch = startDownload();
		Intent daemonStart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The service is built from the exact intent the launcher started it with, so its relaunch
		// receiver is registered before extraction finishes.
		Robolectric.buildService(DeamonService.class, daemonStart).create().startCommand(0, 1);
		launch.GameDataDownloadState("Start Extract", 0);
		launch.GameDataDownloadState("Extract Max", 80);
		launch.GameDataDownloadState("Extract Process", 20);
		shadowOf(Looper.getMainLooper()).idle();
		// 20 of 80 is again shown as "25% ".
		assertEquals("25% ", text(launch.dialogExtractZip, R.id.text2));
		launch.GameDataDownloadState("Extract Finish", 0);
		AlertDialog finished = waitForAlert(launch.getString(R.string.extractedmessage));
		// Confirming the finished alert exits with status 0. Idling then lets the daemon's
		// receiver handle the relaunch broadcast, which starts XLaunch with the plain lobby
		// params.
		assertEquals(0, exitStatus(() -> click(finished, DialogInterface.BUTTON_POSITIVE)));
		shadowOf(Looper.getMainLooper()).idle();
		Intent relaunch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(XLaunch.class.getName(), relaunch.getComponent().getClassName());
		assertEquals("Lobby 0 Lobby.map", relaunch.getStringExtra("launchParams"));

		XLaunch next = start(XLaunch.class, relaunch);
		// The relaunched launcher does not wait for data. The download log, device_config.xml with
		// the build's manufacturer, and language.txt have all been written.
		assertEquals(null, engine(next).lastCall("nativeSetIsWaitingDownloadingGamesData"));
		assertTrue(Files.readString(new File(storage(), ROOT + "/engine-version-6").toPath()).equals("engine-version-4"));
		String config = Files.readString(new File(storage(), ROOT + "/device_config.xml").toPath());
		assertTrue(config.contains("robolectric"));
		assertTrue(new File(storage(), ROOT + "/language.txt").exists());
	}

	@Test
	public void failedExtractionRemovesTheCache() throws Exception
	{
		File cached = file(storage(), CACHE, 10);
		XLaunch launch = start(XLaunch.class, new Intent());
		// An extract failure deletes the cached archive before the alert appears.
		launch.GameDataDownloadState("Extract Failed", 0);
		assertFalse(cached.exists());
		waitForAlert(launch.getString(R.string.extractedFailed));
	}

	@Test
	public void previousReleaseDataIsRemoved() throws Exception
	{
		File old = file(storage(), "jiajia_sports_tv/Lobby/old.bin", 10);
		start(XLaunch.class, new Intent());
		// The whole previous release folder is removed, not just the files inside it.
		assertFalse(old.getParentFile().getParentFile().exists());
	}

	@Test
	public void gameDataIsCopiedFromTheAssetsAndResumed() throws Exception
	{
		room(100);
		XLaunch launch = start(XLaunch.class, new Intent());
		String dest = new File(storage(), "gamedata.zip").getPath();
		// CopyGameDataFromAssets returns 1 after a copy, 0 for a missing asset, and 2 when there
		// is no room.
		assertEquals(1, launch.CopyGameDataFromAssets(dest, "gamedata.zip", false));
		assertEquals(0, launch.CopyGameDataFromAssets(dest, "missing.zip", false));
		byte[] asset = launch.getAssets().open("gamedata.zip").readAllBytes();
		launch.GameDataDownloadState("Copy Game Data", 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(launch.getString(R.string.CopyGameDataStr), text(launch.dialogCopyData, R.id.text1));
		// The copy is cut to 100 bytes, then copied again with the resume flag. It must end byte
		// for byte equal to the asset, with the progress bar full.
		Files.write(new File(dest).toPath(), Arrays.copyOf(asset, 100));
		assertEquals(1, launch.CopyGameDataFromAssets(dest, "gamedata.zip", true));
		assertArrayEquals(asset, Files.readAllBytes(new File(dest).toPath()));
		shadowOf(Looper.getMainLooper()).idle();
		ProgressBar bar = launch.dialogCopyData.findViewById(R.id.progressbar1);
		assertEquals(asset.length, bar.getMax());
		assertEquals(asset.length, bar.getProgress());
		// Resuming onto a file that is already complete still returns 1.
		assertEquals(1, launch.CopyGameDataFromAssets(dest, "gamedata.zip", true));
		launch.GameDataDownloadState("Start Extract After Copy", 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(launch.dialogExtractZip.isShowing());
		assertNotNull(engine(launch).lastCall("nativeSetCanStartDownloadingGamesData"));
	}

	@Test
	public void copyWithoutRoomSaysSo()
	{
		XLaunch launch = start(XLaunch.class, new Intent());
		waitForAlert("There is not enough space!");
		// Without room the copy is refused with 2, and the alert names 500M followed by the
		// lack-of-space text.
		assertEquals(2, launch.CopyGameDataFromAssets(new File(storage(), "gamedata.zip").getPath(), "gamedata.zip", true));
		waitForAlert("500M" + launch.getString(R.string.lackofspaceadd));
	}

	@Test
	public void spaceCountsWhatThePartialDownloadHolds() throws Exception
	{
		room(1);
		XLaunch launch = start(XLaunch.class, new Intent());
		// Space is counted in megabytes. A 1 MiB partial download in the cache counts as reusable
		// room, raising the result from 1 to 2.
		assertEquals(1, launch.GetSpaceSize(storage().getPath()));
		file(storage(), CACHE + ".tmp", 1024 * 1024);
		assertEquals(2, launch.GetSpaceSize(storage().getPath()));
	}
}
