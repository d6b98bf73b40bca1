package com.calronex.CalroNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterLoginTest {

	@Test
	public void registerLogInAndSync() throws Exception {
		TestSupport.backend();
		// the last user opens My Medical History on a saved answer (back pain: Mild), then logs out
		int last = TestSupport.newUser();
		TestSupport.get(MedicalAndPersonalTest.API + "savemedicalDetails?userID=" + last + "&problemid=2&problemstatus=1");
		MyMedicalHistory history = Robolectric.buildActivity(MyMedicalHistory.class).setup().get();
		TestSupport.waitUntil(() -> !MyMedicalHistory.save_map.isEmpty());
		new SessionManagement(history).logoutUser();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.creat_btn).performClick();
		Account account = Robolectric.buildActivity(Account.class, shadowOf(login).getNextStartedActivity()).setup().get();
		String email = "Reg" + System.nanoTime() + "@Mail.Studio-2.example";
		fill(account, R.id.fname, "Asha", R.id.lname, "Rao", R.id.em, email, R.id.pwd, "pass+word");
		account.findViewById(R.id.cal_btn).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(1990, 4, 12);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(() -> text(account, R.id.bdate).equals("1990/5/12"));
		Intent toLogin = submit(account, R.id.share_btn);
		assertEquals(Login.class.getName(), toLogin.getComponent().getClassName());
		assertEquals(1, Account.flag1);

		Intent toSync = logIn(Robolectric.buildActivity(Login.class, toLogin).setup().get(), email, "pass+word", false);
		assertEquals(UpdateYogaPoses.class.getName(), toSync.getComponent().getClassName());
		int id = new SessionManagement(login).getUserDetails().get("session_id");
		assertEquals(TestSupport.get("http://www.studio-host.example/ypandroid/api/doLogin?userID=" + email + "&password=pass%2Bword")
				.getJSONArray("login").getJSONObject(0).getInt("sessionid"), id);
		UpdateYogaPoses sync = Robolectric.buildActivity(UpdateYogaPoses.class, toSync).setup().get();
		TestSupport.waitUntil(() -> sync.findViewById(R.id.tick4).getVisibility() == View.VISIBLE);
		assertTrue(lines(sync, R.id.l1).contains("Sirsasana"));
		Database db = new Database(sync, "Yoga", null, 1);
		assertEquals(8, db.fetch_programs(id).size()); // the last user's answer was not sent
		assertEquals(2, db.fetch_def_prog(id).size());
		db.close();
		sync.findViewById(R.id.train_btn).performClick();
		assertEquals(MyPrograms.class.getName(), shadowOf(sync).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registrationRules() {
		TestSupport.backend();
		Account account = Robolectric.buildActivity(Account.class).setup().get();
		account.findViewById(R.id.share_btn).performClick();
		assertEquals("Please Enter Username", ShadowToast.getTextOfLatestToast());
		fill(account, R.id.fname, "A", R.id.lname, "B", R.id.em, "not-an-email", R.id.pwd, "x", R.id.bdate, "1990/1/1");
		account.findViewById(R.id.share_btn).performClick();
		assertEquals("Invalid Email Address", ShadowToast.getTextOfLatestToast());
		String email = "dup" + System.nanoTime() + "@test.com";
		fill(account, R.id.em, email);
		submit(account, R.id.share_btn);
		Account again = Robolectric.buildActivity(Account.class).setup().get();
		fill(again, R.id.fname, "A", R.id.lname, "B", R.id.em, email, R.id.pwd, "y", R.id.bdate, "1990/1/1");
		again.findViewById(R.id.share_btn).performClick();
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("This email id is already registered", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		shadowOf((ConnectivityManager) again.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		again.findViewById(R.id.share_btn).performClick();
		assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginErrorsForgotPasswordAndBack() {
		TestSupport.backend();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("Please Enter Username & Password", ShadowToast.getTextOfLatestToast());
		fill(login, R.id.editText1, "nobody@test.com", R.id.editText2, "wrong");
		login.findViewById(R.id.login_btn).performClick();
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("Incorrect username/password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		stubs.StubServer.OUTAGE.add("dologin"); // a second try fails
		login.findViewById(R.id.login_btn).performClick();
		TestSupport.waitUntil(() -> !login.mProgressDialog.isShowing());
		assertEquals("Server is not responding", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(0, (int) new SessionManagement(login).getUserDetails().get("session_id"));
		login.findViewById(R.id.forgotpwd).performClick();
		Intent browser = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://studio-host.example/info/ForgotPassword.aspx", browser.getDataString());
		login.findViewById(R.id.back).performClick();
		assertEquals(Home.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void keepMeLoggedInSurvivesANewProcess() {
		TestSupport.backend();
		String email = "keep" + System.nanoTime() + "@test.com";
		Account account = Robolectric.buildActivity(Account.class).setup().get();
		fill(account, R.id.fname, "K", R.id.lname, "L", R.id.em, email, R.id.pwd, "pw", R.id.bdate, "1990/1/1");
		submit(account, R.id.share_btn);
		SessionManagement session = new SessionManagement(RuntimeEnvironment.getApplication());

		logIn(Robolectric.buildActivity(Login.class).setup().get(), email, "pw", false);
		int id = session.getUserDetails().get("session_id");
		assertTrue(id > 0);
		SessionManagement.login_session_id = 0; // the process ends
		assertEquals(0, (int) session.getUserDetails().get("session_id"));

		Database db = new Database(RuntimeEnvironment.getApplication(), "Yoga", null, 1);
		db.insert_disclaimer(id, 1); // a disclaimer answer kept from before
		db.close();
		Login again = Robolectric.buildActivity(Login.class).setup().get();
		logIn(again, email, "pw", true);
		TestSupport.waitUntil(() -> !again.mProgressDialog.isShowing());
		assertNull(shadowOf(again).getNextStartedActivity()); // the sync screen opens once
		SessionManagement.login_session_id = 0;
		assertEquals(id, (int) session.getUserDetails().get("session_id"));
	}

	@Test
	public void pendingMedicalAnswersAreSavedAndPosesLeaveOwnPrograms() throws Exception {
		TestSupport.backend();
		MyMedicalHistory.save_map.clear();
		int id = TestSupport.newUser();
		sync();
		Database db = new Database(RuntimeEnvironment.getApplication(), "Yoga", null, 1);
		db.create_prog_table("Flow" + id);
		db.insert_prog_name("Flow", id);
		db.insert_prog_details("Flow" + id, "1", "Tadasana", "2", "B");
		db.insert_prog_details("Flow" + id, "7", "Sirsasana", "1", "A");
		MyMedicalHistory.save_map.put(1, 2); // high blood pressure rules out 7 and 8
		UpdateYogaPoses sync = sync();
		assertEquals("Flow\n", lines(sync, R.id.l2));
		assertEquals("Sirsasana\n", lines(sync, R.id.l3));
		assertEquals(1, db.fetch_poses("Flow" + id).size());
		assertEquals(6, db.fetch_programs(id).size());
		assertEquals(2, TestSupport.get("http://api.studio.example/YPAndroid/api/getmedicaldetails?userid=" + id)
				.getJSONArray("getmedicaldetails").getJSONObject(0).getInt("problemstatus"));
		db.close();
	}

	@Test
	public void failedRequestsDuringSync() throws Exception {
		TestSupport.backend();
		int id = TestSupport.newUser();
		sync();
		// the answers are saved, then the to-do list fails: the stored list stays
		MyMedicalHistory.save_map.put(3, 2);
		stubs.StubServer.OUTAGE.add("getasanastodo");
		UpdateYogaPoses failed = Robolectric.buildActivity(UpdateYogaPoses.class).setup().get();
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				|| failed.findViewById(R.id.tick4).getVisibility() == View.VISIBLE);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Server is not responding", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Database db = new Database(RuntimeEnvironment.getApplication(), "Yoga", null, 1);
		assertEquals(8, db.fetch_programs(id).size());
		// one default program fails: the error shows and the summary still comes
		stubs.StubServer.OUTAGE.clear();
		stubs.StubServer.OUTAGE.add("getprograms?programid=2");
		ShadowAlertDialog.reset();
		sync();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Server is not responding", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(6, db.fetch_programs(id).size());
		db.close();
	}

	private static UpdateYogaPoses sync() {
		UpdateYogaPoses sync = Robolectric.buildActivity(UpdateYogaPoses.class).setup().get();
		TestSupport.waitUntil(() -> sync.findViewById(R.id.tick4).getVisibility() == View.VISIBLE);
		return sync;
	}

	private static Intent logIn(Login login, String email, String password, boolean keep) {
		fill(login, R.id.editText1, email, R.id.editText2, password);
		((CheckBox) login.findViewById(R.id.checkBox1)).setChecked(keep);
		return submit(login, R.id.login_btn);
	}

	private static Intent submit(Activity a, int button) {
		a.findViewById(button).performClick();
		TestSupport.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static void fill(Activity a, Object... idsAndTexts) {
		for (int i = 0; i < idsAndTexts.length; i += 2)
			((EditText) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String lines(Activity a, int id) {
		LinearLayout l = (LinearLayout) a.findViewById(id);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < l.getChildCount(); i++)
			b.append(((TextView) l.getChildAt(i)).getText()).append('\n');
		return b.toString();
	}
}
