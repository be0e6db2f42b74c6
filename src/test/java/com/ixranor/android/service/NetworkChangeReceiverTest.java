/*
 * Checks that a connectivity broadcast reaches the registered listeners and restarts the packet
 * queue runner. The test clears the listener list and queue singletons by reflection, registers
 * one listener and sets the shadow connectivity manager to a connected Wi-Fi network. It then
 * sends the broadcast and idles the main looper. Finally it looks for the runner's start message
 * in the log and waits for the running flag to drop, which happens because the queue is empty.
 */
package com.ixranor.android.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ixranor.android.tracking.PacketDatabase;
import com.ixranor.android.tracking.PacketRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** A connectivity broadcast runs the listeners, and the queue runner starts again. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {

	static Field field(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	@Test
	public void networkBackRunsListenersAndRestartsRunner() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		((List<?>) field(NetworkChangeReceiver.class, "listeners").get(null)).clear();
		field(PacketDatabase.class, "instance").set(null, null);
		field(PacketRunner.class, "instance").set(null, null);
		Field running = field(PacketRunner.class, "running");
		// Running is forced false so the start that the broadcast triggers is not skipped as
		// already running.
		running.set(null, false);
		// Creates a fresh runner singleton, since its instance field was nulled just above.
		PacketRunner.getInstance(ctx);
		final List<NetworkInfo.State> seen = new ArrayList<NetworkInfo.State>();
		NetworkChangeReceiver.addListener(new NetworkChangeListener() {
			public void stateChanged(NetworkInfo i) {
				seen.add(i.getState());
			}
		});
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Clearing the log ensures that the Thread starting message found below came from this
		// broadcast.
		ShadowLog.clear();

		ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The receiver runs on the main looper, so idling it delivers the broadcast before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, seen.size());
		assertEquals(NetworkInfo.State.CONNECTED, seen.get(0));
		boolean started = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PacketRunner"))
			started |= item.msg.equals("Thread starting");
		assertTrue(started);
		// the queue is empty, so the runner stops at once
		for (int i = 0; i < 100 && (Boolean) running.get(null); i++)
			Thread.sleep(50);
		// The loop above waits up to 100 polls, 50 ms apart (about 5 seconds), for the runner to
		// stop.
		assertFalse((Boolean) running.get(null));
	}
}
