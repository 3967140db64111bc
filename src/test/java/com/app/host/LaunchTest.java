/*
 * Checks what XLaunch and XGame pass to the engine at start: the launch params, the data path, the
 * screen size, and the system info taken from the settings. It covers the default entry, a
 * hardware-specific build identity, and a user settings file that overrides it.
 */
package com.app.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.app.xjiajia.DeamonService;
import com.app.xjiajia.XGame;
import com.app.xjiajia.XLaunch;
import com.app.xjiajia.XSystemInfo;
import com.app.xjiajia.XUpdate;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

public class LaunchTest extends LauncherTestBase
{
	@Test
	public void launcherHandsTheEngineTheLobbyAndStartsTheDaemon()
	{
		XLaunch launch = start(XLaunch.class, new Intent());
		List<Object> params = engine(launch).lastCall("nativeSetLaunchParams");
		assertEquals("Lobby 0 Lobby.map", params.get(0));
		// The data path is the private files folder plus the data folder name, not the external
		// storage path.
		assertEquals(launch.getFilesDir() + File.separator + "jiajia_sports_tv_v2", params.get(1));
		// The default size is 1280 by 720; only the first two nativeResize arguments are compared.
		assertEquals(Arrays.asList(1280, 720), engine(launch).lastCall("nativeResize").subList(0, 2));
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DeamonService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void gameHandsTheEngineItsParams()
	{
		XGame game = start(XGame.class, new Intent().putExtra("Params", "Tennis 0 Tennis.map"));
		assertEquals("Tennis 0 Tennis.map", engine(game).lastCall("nativeSetLaunchParams").get(0));
		assertEquals(Arrays.asList(1280, 720), engine(game).lastCall("nativeResize").subList(0, 2));
		// The Params extra is passed through without splitting, and a missing extra becomes an
		// empty string.
		XGame bare = start(XGame.class, new Intent().putExtra("Params", "Tennis"));
		assertEquals("Tennis", engine(bare).lastCall("nativeSetLaunchParams").get(0));
		XGame none = start(XGame.class, new Intent());
		assertEquals("", engine(none).lastCall("nativeSetLaunchParams").get(0));
	}

	@Test
	public void settingsComeFromTheDefaultEntry()
	{
		XLaunch launch = start(XLaunch.class, new Intent());
		XSystemInfo info = (XSystemInfo) engine(launch).lastCall("nativeSetSystemInfo").get(0);
		assertEquals("Default", info.getHardwareName());
		assertFalse(info.getMASSState());
		assertFalse(info.IsLenovoHardware());
		assertFalse(info.IsSupportYaoJia2());
		assertEquals(storage().getPath(), info.getExternalStoragePath());
	}

	@Test
	public void lenovoBoxReadsItsHardwareEntry() throws Exception
	{
		ShadowBuild.setManufacturer("Lenovo");
		ShadowBuild.setModel("K91");
		File sdcard = new File("/mnt/sdcard");
		// The hardware entry points storage at /mnt/sdcard. The test notes whether that folder
		// existed, so that cleanup removes it entirely only when the run created it, and otherwise
		// only the data folder inside.
		boolean made = !sdcard.exists();
		try {
			XLaunch launch = start(XLaunch.class, new Intent());
			XSystemInfo info = (XSystemInfo) engine(launch).lastCall("nativeSetSystemInfo").get(0);
			assertTrue(info.IsLenovoHardware());
			assertTrue(info.IsSupportYaoJia2());
			assertTrue(info.getMASSState());
			assertEquals("/mnt/sdcard", info.getExternalStoragePath());
			assertEquals(Arrays.asList(1920, 1080), engine(launch).lastCall("nativeResize").subList(0, 2));
		} finally {
			// RemoveFile never reads the launch field, so a null launcher is enough here.
			new XUpdate(null).RemoveFile(made ? sdcard : new File(sdcard, "jiajia_sports_tv_v2"));
		}
	}

	@Test
	public void userSettingsOverrideMassAndResolution() throws Exception
	{
		// The file is created empty so that its folders exist, then filled with a Lobby user
		// setting.
		File settings = file(storage(), "jiajia_sports_tv_v2/UserData/Lobby/UserSetFile.xml", 0);
		Files.writeString(settings.toPath(), "<UserSet>\n  <Lobby Mass=\"true\" Resolution=\"540\" />\n</UserSet>\n");
		XLaunch launch = start(XLaunch.class, new Intent());
		assertTrue(XLaunch.mSystemInfo.getMASSState());
		// A Resolution of 540 gives 960 by 540, which keeps the 16:9 shape of 1280 by 720.
		assertEquals(Arrays.asList(960, 540), engine(launch).lastCall("nativeResize").subList(0, 2));
	}
}
