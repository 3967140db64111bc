/*
 * Starts XLaunch and XGame under Robolectric through the base class and checks what they hand to
 * the engine, to other activities and to the system. The areas covered are payment, the shop page,
 * controller service lookups, phone broadcasts, logged events, quitting, and the pointer and
 * sensor mode set on resume and pause. engine(activity) records each native call as its name
 * followed by its arguments, and lastCall returns the arguments of the latest call with that name.
 */
package com.app.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.PointerIcon;

import com.alipay.android.AlixPay;
import com.alipay.android.MobileSecurePayHelper;
import com.app.xjiajia.DeamonService;
import com.app.xjiajia.R;
import com.app.xjiajia.XGame;
import com.app.xjiajia.XLaunch;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class EngineCallsTest extends LauncherTestBase
{
	/**
	 * Returns the logged message texts for one tag, in the order they were logged.
	 */
	private static List<String> logged(String tag)
	{
		return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
	}

	/**
	 * Lists every broadcast the application has sent as its action plus its mode extra; a
	 * broadcast without a mode shows as, for example, "JiaJiaQuit null".
	 */
	private static List<String> broadcasts()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.map(intent -> intent.getAction() + " " + intent.getStringExtra("mode")).collect(Collectors.toList());
	}

	@Test
	public void tvPayOrderGoesToTheGatewayAndTheLobbyComesBack()
	{
		XLaunch launch = start(XLaunch.class, new Intent());
		launch.StartTVPay("ORDER7", "600", "30Days", "body");
		Intent pay = shadowOf(launch).getNextStartedActivity();
		assertEquals("com.chinatvpay.android.gateway", pay.getAction());
		String order = pay.getStringExtra("TVPayOrder");
		assertTrue(order.contains("<orderNum>ORDER7</orderNum>"));
		assertTrue(order.contains("<transAmt>600</transAmt>"));
		assertTrue(order.contains("<orderInfo>30Days</orderInfo>"));
		// The terminal user id is the device identity from its 17th character (index 16) on.
		assertTrue(order.contains("<termUserId>" + launch.mDeviceIndentiy.substring(16) + "</termUserId>"));
		// Any 14 digits are accepted here, so the test does not depend on the clock.
		assertTrue(order.matches(".*<transTime>\\d{14}</transTime>.*"));
		// Coming back with a pay result restarts the launcher, and the lobby params then carry 4
		// as their second field.
		XLaunch back = start(XLaunch.class, new Intent().putExtra("TVPayResult", "0000"));
		assertEquals("Lobby 4 Lobby.map", engine(back).lastCall("nativeSetLaunchParams").get(0));
	}

	@Test
	public void aliPayNamesTheSubjectAndInstallsThePlugin()
	{
		XLaunch launch = start(XLaunch.class, new Intent());
		// Each subject code must map to its own localized string; the same order id, cents and
		// body are checked for all three.
		String[][] subjects = {{"1Days", launch.getString(R.string.OneDay)},
				{"30Days", launch.getString(R.string.OneMonth)}, {"365Days", launch.getString(R.string.OneYear)}};
		for (String[] subject : subjects) {
			launch.StartAliPay("ORDER8", "100", subject[0], "body");
			Intent pay = shadowOf(launch).getNextStartedActivity();
			assertEquals(AlixPay.class.getName(), pay.getComponent().getClassName());
			assertEquals(subject[1], pay.getStringExtra("Subject"));
			assertEquals(Arrays.asList("ORDER8", "100", "body"), Arrays.asList(pay.getStringExtra("OrderID"),
					pay.getStringExtra("Cents"), pay.getStringExtra("Body")));
		}
		// With no plugin present, DetectAliPayInstalled answers false and also starts an activity
		// whose Install extra is true.
		assertFalse(launch.DetectAliPayInstalled());
		assertTrue(shadowOf(launch).getNextStartedActivity().getBooleanExtra("Install", false));
		assertFalse(launch.AliPayInstalled());
		// Forcing the helper's static flag makes the plugin look present. It is reset in finally
		// because static state outlives the test.
		ReflectionHelpers.setStaticField(MobileSecurePayHelper.class, "sMobileSpExist", true);
		try {
			assertTrue(launch.DetectAliPayInstalled());
			assertNull(shadowOf(launch).getNextStartedActivity());
		} finally {
			ReflectionHelpers.setStaticField(MobileSecurePayHelper.class, "sMobileSpExist", false);
		}
		// Returning with Install set gives 20 as the second lobby field.
		XLaunch back = start(XLaunch.class, new Intent().putExtra("Install", "true"));
		assertEquals("Lobby 20 Lobby.map", engine(back).lastCall("nativeSetLaunchParams").get(0));
	}

	@Test
	public void webPageOpensTheShop()
	{
		XLaunch launch = start(XLaunch.class, new Intent());
		launch.OpenWebPage();
		Intent view = shadowOf(launch).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://gamecenter.example/gameservice/shopping/2", view.getDataString());
	}

	@Test
	public void controllerServiceIsFoundAndItsPhonesRead() throws Exception
	{
		XLaunch launch = start(XLaunch.class, new Intent());
		launch.JavaCheckControllerService();
		// Before the controller package exists the engine is told CheckService with 0, and after
		// installing a package of that name it is told 1.
		assertEquals(Arrays.asList("CheckService", 0), engine(launch).lastCall("nativeGetControllerServiceInfo"));
		PackageInfo service = new PackageInfo();
		service.packageName = "com.app.controllerservice";
		service.applicationInfo = new ApplicationInfo();
		service.applicationInfo.packageName = service.packageName;
		// createPackageContext needs a real data folder to hold the package's shared preferences,
		// so the package gets a new empty folder.
		service.applicationInfo.dataDir = server.newFolder().getPath();
		service.applicationInfo.targetSdkVersion = 23;
		shadowOf(launch.getPackageManager()).installPackage(service);
		launch.JavaCheckControllerService();
		assertEquals(Arrays.asList("CheckService", 1), engine(launch).lastCall("nativeGetControllerServiceInfo"));
		launch.createPackageContext(service.packageName, 0).getSharedPreferences("myclover",
				Context.MODE_PRIVATE).edit().putString("mobileIp1", "phone-one").commit();
		// Clearing the record isolates the calls made by JavaGetControllerServiceInfo. There
		// should be exactly two: the stored phone-one, then an empty string, each with 1.
		engine(launch).nativeCalls.clear();
		launch.JavaGetControllerServiceInfo();
		assertEquals(Arrays.asList(Arrays.asList("nativeGetControllerServiceInfo", "phone-one", 1),
				Arrays.asList("nativeGetControllerServiceInfo", "", 1)), engine(launch).nativeCalls);
	}

	@Test
	public void phoneConnectionsReachTheEngineInBothActivities()
	{
		for (Activity activity : new Activity[] {start(XLaunch.class, new Intent()),
				start(XGame.class, new Intent().putExtra("Params", "Golf 0 Golf.map"))}) {
			activity.sendBroadcast(new Intent("jiajiaphoneconnect").putExtra("phoneIp", "phone-two"));
			// Receivers run on the main looper, so the looper must be idled before the engine
			// record is read; connect then reports 1 and disconnect 0, in both activities.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(Arrays.asList("phone-two", 1), engine(activity).lastCall("nativeGetControllerServiceInfo"));
			activity.sendBroadcast(new Intent("jiajiaphonedisconnect").putExtra("phoneIp", "phone-two"));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(Arrays.asList("phone-two", 0), engine(activity).lastCall("nativeGetControllerServiceInfo"));
		}
	}

	@Test
	public void analyticsHearTheEventsAndTheLifecycle()
	{
		XLaunch launch = start(XLaunch.class, new Intent());
		// The literal text "null" logs the event with no value, while a real value is logged
		// alongside the event.
		launch.SetUMengEvent("Shop", "null");
		launch.SetUMengEvent("Shop", "Golf");
		assertTrue(logged("MobclickAgent").containsAll(Arrays.asList("setAutoLocation(false)", "onResume",
				"onEvent(Version,engine-version-1)", "onEventBegin(Game,Lobby)", "onEvent(Shop)", "onEvent(Shop,Golf)")));
	}

	@Test
	public void quitStopsTheDaemonOnlyWhenAsked()
	{
		XLaunch launch = start(XLaunch.class, new Intent());
		// Drains the stop queue so that the checks below see only the stops caused by QuitLaunch.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		// Both quits exit with status 0, but only argument 1 also stops DeamonService. It
		// additionally broadcasts JiaJiaQuit, logs the audio stop and finishes the activity.
		assertEquals(0, exitStatus(() -> launch.QuitLaunch(0)));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
		assertEquals(0, exitStatus(() -> launch.QuitLaunch(1)));
		assertEquals(DeamonService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertTrue(broadcasts().contains("JiaJiaQuit null"));
		assertTrue(logged("FMODAudioDevice").contains("stop"));
		assertTrue(launch.isFinishing());
	}

	@Test
	public void resumeHidesTheCursorAndPauseRestoresItAndQuits()
	{
		ActivityController<XLaunch> controller = Robolectric.buildActivity(XLaunch.class, new Intent()).setup();
		PointerIcon hidden = controller.get().getWindow().getDecorView().getPointerIcon();
		// After setup the decor view's pointer is TYPE_NULL, meaning hidden, and the remote has
		// been switched to air-mouse mode.
		assertEquals(PointerIcon.TYPE_NULL, hidden.getType());
		assertTrue(broadcasts().contains("com.app.xjiajia.action.RC_SENSOR_MODE airmouse"));
		// Pausing also exits with status 0, after clearing the pointer icon and setting the sensor
		// mode back to default.
		assertEquals(0, exitStatus(controller::pause));
		assertNull(controller.get().getWindow().getDecorView().getPointerIcon());
		assertTrue(broadcasts().contains("com.app.xjiajia.action.RC_SENSOR_MODE default"));
		assertTrue(logged("MobclickAgent").containsAll(Arrays.asList("onEventEnd(Game,Lobby)", "onPause")));
	}

	@Test
	public void gameWithoutStorageSaysSoAndExits()
	{
		// With this build identity, XGame shows the data-not-found alert, and accepting it
		// finishes the game.
		ShadowBuild.setManufacturer("CVT");
		ShadowBuild.setModel("TV338");
		XGame game = start(XGame.class, new Intent().putExtra("Params", "Golf 0 Golf.map"));
		try {
			click(waitForAlert("Game's Data Not Found!"), DialogInterface.BUTTON_POSITIVE);
			assertTrue(game.isFinishing());
		} finally {
			game.bThreadStoragePathCheck = true;
		}
	}
}
