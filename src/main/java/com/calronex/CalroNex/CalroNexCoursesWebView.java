package com.calronex.CalroNex;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

//COURSES PAGE OF THE WEBSITE
public class CalroNexCoursesWebView extends Activity {

	WebView webView;
	TextView header;
	Button back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yoga_point_courses_web_view);

		header = (TextView) findViewById(R.id.header_title);
		back = (Button) findViewById(R.id.back);
		webView = (WebView) findViewById(R.id.yoga_point_courses_web_view);

		Typeface tf = Typeface.createFromAsset(getAssets(), "Philosopher-Regular.ttf");
		header.setText("Courses");
		header.setTypeface(tf);

		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl("http://www.studio-host.example/courses");

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
