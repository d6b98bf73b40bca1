/*
 * Shows the site's Courses page by reusing WebDetails, setting the layout, the web view id and the
 * name and srcurl extras before calling WebDetails.onCreate.
 */
package com.calronex.CalroNex;

import android.os.Bundle;

//COURSES PAGE OF THE WEBSITE, SHOWN AS WEBDETAILS SHOWS A PAGE
public class CalroNexCoursesWebView extends WebDetails {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layout = R.layout.activity_yoga_point_courses_web_view;
		web = R.id.yoga_point_courses_web_view;
		getIntent().putExtra("name", "Courses").putExtra("srcurl", "http://www.studio-host.example/courses");
		super.onCreate(savedInstanceState);
	}
}
