/*
 * Robolectric host part: NativeActivity.onCreate casts the class loader to BaseDexClassLoader and
 * loads the native engine, which cannot run here. This shadow runs only Activity.onCreate, and
 * keeps the calls that the activities make to the engine's native methods, in order, for tests.
 */
package com.app.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity
{
	@RealObject
	private NativeActivity realNativeActivity;

	/** Each native call as its name followed by its arguments. */
	public final List<List<Object>> nativeCalls = new ArrayList<>();

	@Implementation
	protected void onCreate(Bundle savedInstanceState)
	{
		reflector(ActivityReflector.class, realNativeActivity).onCreate(savedInstanceState);
	}

	protected void record(String name, Object... args)
	{
		List<Object> call = new ArrayList<>();
		call.add(name);
		call.addAll(Arrays.asList(args));
		nativeCalls.add(call);
	}

	/** The arguments of the last call of that name, or null when there was none. */
	public List<Object> lastCall(String name)
	{
		for (int i = nativeCalls.size() - 1; i >= 0; i--) {
			if (nativeCalls.get(i).get(0).equals(name)) {
				return nativeCalls.get(i).subList(1, nativeCalls.get(i).size());
			}
		}
		return null;
	}

	@ForType(Activity.class)
	interface ActivityReflector
	{
		@Direct
		void onCreate(Bundle savedInstanceState);
	}
}
