/*
 * Start screen with three buttons, all in the Philosopher font. Each button opens its own screen:
 * MyPrograms, Relaxation or YPPrograms. Home stays on the back stack, so returning from any of
 * them comes back here.
 */
package com.calronex.CalroNex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

//START SCREEN: MY PROGRAMS, RELAXATION AND YOGAPOINT PROGRAMS
public class Home extends Activity {

	Button myprograms, relaxation, ypprograms;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);

		// The generic ids map in order to my programs, relaxation and YogaPoint programs.
		myprograms = (Button) findViewById(R.id.button1);
		relaxation = (Button) findViewById(R.id.button2);
		ypprograms = (Button) findViewById(R.id.button3);
		Typeface tf = Typeface.createFromAsset(getAssets(), "Philosopher-Regular.ttf");
		myprograms.setTypeface(tf);
		relaxation.setTypeface(tf);
		ypprograms.setTypeface(tf);

		myprograms.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Home.this, MyPrograms.class));
			}
		});
		relaxation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Home.this, Relaxation.class));
			}
		});
		ypprograms.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Home.this, YPPrograms.class));
			}
		});
	}
}
