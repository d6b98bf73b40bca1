package com.calronex.CalroNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YogaPointTest {

	@Test
	public void categoriesLeadToProgramsAndTheirPages() {
		TestSupport.backend();
		YPPrograms yp = Robolectric.buildActivity(YPPrograms.class).setup().get();
		ListView cats = loaded(yp, R.id.yp_list, 2);
		String[][] programs = {{"1", "Beginner Courses", "11", "Introduction to Yoga"}, {"2", "Therapy Programs", "22", "Yoga for Stress Relief"}};
		for (int c = 0; c < 2; c++) {
			Intent toSub = tap(yp, cats, c);
			assertEquals(YPSubProgramslist.class.getName(), toSub.getComponent().getClassName());
			assertEquals(programs[c][0], toSub.getStringExtra("id"));
			assertEquals(programs[c][1], toSub.getStringExtra("name"));
			YPSubProgramslist sub = Robolectric.buildActivity(YPSubProgramslist.class, toSub).setup().get();
			assertEquals(programs[c][1], header(sub));
			Intent toWeb = tap(sub, loaded(sub, R.id.yp_sublist, 2), c);
			assertEquals(WebDetails.class.getName(), toWeb.getComponent().getClassName());
			WebDetails web = Robolectric.buildActivity(WebDetails.class, toWeb).setup().get();
			assertEquals(programs[c][3], header(web));
			assertEquals("http://www.studio-host.example/programs/yp-" + programs[c][2] + ".html", url(web, R.id.webView1));
		}

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		YPPrograms offline = Robolectric.buildActivity(YPPrograms.class).setup().get();
		assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
		assertNull(((ListView) offline.findViewById(R.id.yp_list)).getAdapter());
	}

	@Test
	public void coursesAboutAndAdvantagesShowTheirContent() {
		TestSupport.backend();
		assertEquals("http://www.studio-host.example/courses",
				url(Robolectric.buildActivity(CalroNexCoursesWebView.class).setup().get(), R.id.yoga_point_courses_web_view));
		assertEquals("http://www.studio-host.example/about",
				url(Robolectric.buildActivity(AboutCalroNex.class).setup().get(), R.id.about_webview));
		Advantages adv = Robolectric.buildActivity(Advantages.class).setup().get();
		ListView list = (ListView) adv.findViewById(R.id.adv_list);
		int[] texts = {R.string.advantage1, R.string.advantage2, R.string.advantage3};
		assertEquals(3, list.getCount());
		for (int i = 0; i < 3; i++) {
			TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.rowTextView);
			assertEquals(adv.getString(texts[i]), row.getText().toString());
		}
	}

	private static ListView loaded(Activity a, int id, int rows) {
		ListView list = (ListView) a.findViewById(id);
		TestSupport.waitUntil(() -> list.getAdapter() != null && list.getCount() == rows);
		return list;
	}

	private static Intent tap(Activity a, ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(a).getNextStartedActivity();
	}

	private static String header(Activity a) {
		return ((TextView) a.findViewById(R.id.header_title)).getText().toString();
	}

	private static String url(Activity a, int id) {
		return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
	}
}
