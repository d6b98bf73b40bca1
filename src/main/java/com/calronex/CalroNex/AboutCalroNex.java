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

//ABOUT PAGE OF THE WEBSITE
public class AboutCalroNex extends Activity {

	WebView webView;
	TextView header;
	Button back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_yoga);

		header = (TextView) findViewById(R.id.header_title);
		back = (Button) findViewById(R.id.back);
		webView = (WebView) findViewById(R.id.about_webview);

		Typeface tf = Typeface.createFromAsset(getAssets(), "Philosopher-Regular.ttf");
		header.setText("About");
		header.setTypeface(tf);

		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl("http://www.studio-host.example/about");

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
