/*
 * Shows the site's About page by reusing WebDetails, setting its layout, its web view id and the
 * name and srcurl extras before calling WebDetails.onCreate.
 */
package com.calronex.CalroNex;

import android.os.Bundle;

//ABOUT PAGE OF THE WEBSITE, SHOWN AS WEBDETAILS SHOWS A PAGE
public class AboutCalroNex extends WebDetails {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layout = R.layout.about_yoga;
		web = R.id.about_webview;
		getIntent().putExtra("name", "About").putExtra("srcurl", "http://www.studio-host.example/about");
		super.onCreate(savedInstanceState);
	}
}
