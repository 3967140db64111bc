/*
 * Stand-in for FMOD's Java audio device, which ships only with FMOD's SDK and plays what the
 * native engine mixes. Here it plays nothing and logs each call under the tag "FMODAudioDevice".
 */
package org.fmod;

import android.util.Log;

public class FMODAudioDevice
{
	private static final String TAG = "FMODAudioDevice";

	public void start()
	{
		Log.i(TAG, "start");
	}

	public void stop()
	{
		Log.i(TAG, "stop");
	}
}
