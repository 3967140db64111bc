package com.app.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.app.xjiajia.DeamonService;
import com.app.xjiajia.XGame;
import com.app.xjiajia.XLaunch;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends LauncherTestBase
{
	@Test
	public void launcherHandsTheEngineTheLobbyAndStartsTheDaemon()
	{
		XLaunch launch = start(XLaunch.class, new Intent());
		List<Object> params = engine(launch).lastCall("nativeSetLaunchParams");
		assertEquals("Lobby 0 Lobby.map", params.get(0));
		assertEquals(launch.getFilesDir() + File.separator + "jiajia_sports_tv_v2", params.get(1));
		assertEquals(Arrays.asList(1280, 720), engine(launch).lastCall("nativeResize").subList(0, 2));
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DeamonService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void gameHandsTheEngineItsParams()
	{
		XGame game = start(XGame.class, new Intent().putExtra("Params", "Tennis 0 Tennis.map"));
		assertEquals("Tennis 0 Tennis.map", engine(game).lastCall("nativeSetLaunchParams").get(0));
	}
}
