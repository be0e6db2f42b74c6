/*
 * Checks that UpgradeReceiver writes the SDK version into the SDK_VERSION preferences when a
 * package is added, overwriting an older value, and writes nothing for other package actions.
 */
package com.ixranor.android.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A package broadcast records the SDK version once. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeReceiverTest {

	@Test
	public void packageAddedRecordsSdkVersion() {
		Context ctx = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = ctx.getSharedPreferences("SDK_VERSION", Context.MODE_PRIVATE);
		// An older value is stored first so the assertion shows it being overwritten.
		prefs.edit().putString("SDKV", "0.9").commit();

		// (the host does not deliver a broadcast with package data to the scheme-filtered receiver)
		ctx.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1.0.1", prefs.getString("SDKV", null));
	}

	@Test
	public void otherActionsRecordNothing() {
		Context ctx = RuntimeEnvironment.getApplication();
		// onReceive is called directly with a package-changed action, which must leave the key
		// absent.
		new UpgradeReceiver().onReceive(ctx, new Intent(Intent.ACTION_PACKAGE_CHANGED));
		assertNull(ctx.getSharedPreferences("SDK_VERSION", Context.MODE_PRIVATE).getString("SDKV", null));
	}
}
