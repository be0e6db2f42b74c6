/*
 * Checks each way RegisterHome and ProgHome close: the skip button, the Up item, and the static
 * finishActivity methods.
 */
package com.evnenia.comedynightwithkapil;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.synoto.icouch.bean.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class RegisterHomeTest {

	@Test
	public void skipUpAndFinishActivityCloseTheScreen() {
		RegisterHome register = Robolectric.buildActivity(RegisterHome.class).setup().get();
		register.findViewById(R.id.btn_skip).performClick();
		assertTrue(register.isFinishing());

		register = Robolectric.buildActivity(RegisterHome.class).setup().get();
		register.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(register.isFinishing());

		RegisterHome older = Robolectric.buildActivity(RegisterHome.class).setup().get();
		register = Robolectric.buildActivity(RegisterHome.class).setup().get();
		// The static finishActivity closes only the most recently created RegisterHome; the older
		// instance stays open.
		RegisterHome.finishActivity();
		assertTrue(register.isFinishing());
		assertFalse(older.isFinishing());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgHome.class)
				.putExtra("com.evnenia.comedynightwithkapil.ChildData", new Program("p9", "Show", "Fiction", "s9", "sh", false, 0));
		ProgHome home = Robolectric.buildActivity(ProgHome.class, intent).setup().get();
		// ProgHome's static finishActivity closes its most recent instance in the same way.
		ProgHome.finishActivity();
		assertTrue(home.isFinishing());
	}
}
