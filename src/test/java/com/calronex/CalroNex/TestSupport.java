package com.calronex.CalroNex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Shared test steps: the stub backend, waiting for the screens' background work, a fresh user. */
final class TestSupport {
	private static int users = 0;

	/** Starts the stand-in backend (once per JVM), ends any simulated outage and clears the app's static login. */
	static void backend() {
		stubs.StubServer.start();
		stubs.StubServer.OUTAGE.clear();
		SessionManagement.login_session_id = 0;
		Account.flag1 = 0;
	}

	/** Runs the main looper, advancing its clock, until the condition holds (fails after 20 s). */
	static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A GET to the stub backend, as the app sends it. */
	static JSONObject get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}

	/** Registers a new user on the backend and logs it in for this process; returns its session id. */
	static int newUser() throws Exception {
		String email = "user" + System.nanoTime() + (users++) + "@test.com";
		get("http://api.studio.example/YPAndroid/api/savePersonalDetails?firstname=Test&lastname=User&emailid="
				+ email + "&password=secret&birthdate=01/01/1990&sex=&address=&country=&state=&city=&contactno="
				+ "&qualification=NA&occupation=NA&pye=&dopinion=&attendcourse=&userID=0");
		int id = get("http://www.studio-host.example/ypandroid/api/doLogin?userID=" + email + "&password=secret")
				.getJSONArray("login").getJSONObject(0).getInt("sessionid");
		new SessionManagement(RuntimeEnvironment.getApplication()).createLoginSession(id);
		return id;
	}

	private TestSupport() {
	}
}
