package com.calronex.CalroNex;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher does (not part of the test suite): the stand-in backend, then
 * Home under Robolectric, the Android host here, and prints what the screen shows.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		stubs.StubServer.start();
		Activity home = Robolectric.buildActivity(Home.class).setup().get();
		System.out.println("== " + home.getClass().getSimpleName() + " ==");
		print(home.getWindow().getDecorView(), "");
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
