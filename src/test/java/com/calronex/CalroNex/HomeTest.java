/*
 * Robolectric test that the Home screen's three buttons carry the expected labels and that each
 * click starts its own screen, matched by index across three parallel arrays.
 */
package com.calronex.CalroNex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void threeButtonsOpenTheirScreens() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		int[] ids = {R.id.button1, R.id.button2, R.id.button3};
		String[] labels = {"My Programs", "Relaxation", "YogaPoint Programs"};
		Class<?>[] targets = {MyPrograms.class, Relaxation.class, YPPrograms.class};
		for (int i = 0; i < 3; i++) {
			Button b = (Button) home.findViewById(ids[i]);
			assertEquals(labels[i], b.getText().toString());
			b.performClick();
			// getNextStartedActivity removes the intent it returns, so each loop turn sees only
			// the activity its own click started.
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(targets[i].getName(), next.getComponent().getClassName());
		}
	}
}
