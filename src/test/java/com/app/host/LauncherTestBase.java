package com.app.host;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.app.xjiajia.XUpdate;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/** Starts the activities as the system does, and plays the engine's part. */
@RunWith(RobolectricTestRunner.class)
public abstract class LauncherTestBase
{
	@Rule
	public TemporaryFolder server = new TemporaryFolder();

	@Before
	public void pointTheUpdateAtThisMachine() throws IOException
	{
		XUpdate.UpdateURL = server.newFile("update.properties").toURI().toString();
	}

	/** Lets the storage check, 200 ms after each start, and the slideshows end within the test. */
	@After
	public void settle() throws InterruptedException
	{
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			dialog.cancel();
		}
	}

	/** The storage path that the default setting chooses here: the app's files folder. */
	protected static File storage()
	{
		return RuntimeEnvironment.getApplication().getFilesDir();
	}

	protected static File file(File parent, String path, int length) throws IOException
	{
		File file = new File(parent, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[length]);
		return file;
	}

	/** Lets the storage path hold that many MB beyond the 500 MB download. */
	protected static void room(int mb)
	{
		ShadowStatFs.registerStats(storage(), 200000, 128000 + mb * 256, 128000 + mb * 256);
	}

	protected static AlertDialog waitForAlert(String message)
	{
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(message));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static void click(AlertDialog dialog, int which)
	{
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Dialog dialog, int id)
	{
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
	protected static <T extends Activity> T start(Class<T> type, Intent intent)
	{
		ShadowAlertDialog.reset();
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	protected static ShadowNativeActivity engine(Activity activity)
	{
		return Shadow.extract(activity);
	}

	/** Runs the main looper until the condition holds, while other threads do their part. */
	protected static void idleUntil(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs what ends the process, and answers the status that it asked to exit with. */
	protected static int exitStatus(Runnable action)
	{
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new ExitTrap());
		try {
			action.run();
		} catch (ExitTrap.Exit exit) {
			return exit.status;
		} finally {
			System.setSecurityManager(previous);
		}
		fail("the process did not exit");
		return -1;
	}

	static class ExitTrap extends SecurityManager
	{
		static class Exit extends SecurityException
		{
			final int status;

			Exit(int status)
			{
				this.status = status;
			}
		}

		@Override
		public void checkExit(int status)
		{
			throw new Exit(status);
		}

		@Override
		public void checkPermission(Permission permission)
		{
		}
	}
}
