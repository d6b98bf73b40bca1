/*
 * Shows one web page under a header. onCreate inflates the layout field and finds the WebView by
 * the web field. It then titles the header with the name extra in the bundled font and loads the
 * srcurl extra. Back finishes the screen.
 */
package com.calronex.CalroNex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

//PAGE OF ONE YOGAPOINT PROGRAM
public class WebDetails extends Activity {

	WebView webView;
	TextView header;
	Button back;
	/**
	 * The About and Courses pages set their own layout and WebView here before calling onCreate.
	 */
	int layout = R.layout.webdetails, web = R.id.webView1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);

		header = (TextView) findViewById(R.id.header_title);
		back = (Button) findViewById(R.id.back);
		webView = (WebView) findViewById(web);

		//get program name and page from previous activity
		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		String srcurl = intent.getStringExtra("srcurl");

		Typeface tf = Typeface.createFromAsset(getAssets(), "Philosopher-Regular.ttf");
		header.setText(name);
		header.setTypeface(tf);

		// With a WebViewClient set, links followed from the page open inside this WebView instead
		// of being handed to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(srcurl);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
