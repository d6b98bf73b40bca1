/*
 * Keeps the session id in a static field shared by every instance and, for keep-me-logged-in, also
 * in private preferences. getUserDetails returns the static id when it is nonzero, else the stored
 * one (0 if none). So isLoggedIn is true for either kind of login, and logoutUser zeroes both.
 */
package com.calronex.CalroNex;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

//KEEPS THE LOGGED IN USER: FOR THE APP'S PROCESS, OR IN PREFERENCES WITH KEEP ME LOGGED IN
public class SessionManagement {
	static final String PREF_NAME = "CalroNexSession";
	static final String KEY_SESSION_ID = "session_id";
	static Integer login_session_id = 0;
	SharedPreferences pref;

	public SessionManagement(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public void createLoginSession(Integer session_id) {
		login_session_id = session_id;
	}

	public void createKeepMeLoginSession(Integer session_id) {
		login_session_id = session_id;
		// commit writes synchronously, so the id is saved before this call returns and a new
		// process can read it back.
		pref.edit().putInt(KEY_SESSION_ID, session_id).commit();
	}

	public HashMap<String, Integer> getUserDetails() {
		HashMap<String, Integer> user = new HashMap<String, Integer>();
		if (login_session_id != 0)
			user.put(KEY_SESSION_ID, login_session_id);
		else
			user.put(KEY_SESSION_ID, pref.getInt(KEY_SESSION_ID, 0));
		return user;
	}

	public boolean isLoggedIn() {
		return getUserDetails().get(KEY_SESSION_ID) != 0;
	}

	public void logoutUser() {
		login_session_id = 0;
		pref.edit().clear().commit();
	}
}
