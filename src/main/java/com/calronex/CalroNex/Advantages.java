/*
 * Lists three fixed advantage strings from resources, one row each, under a header that uses the
 * asset font; back closes the screen.
 */
package com.calronex.CalroNex;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

//ADVANTAGES OF THE APP, ONE ROW EACH
public class Advantages extends Activity {

	ListView adv_list;
	TextView header;
	Button back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.advantages);

		header = (TextView) findViewById(R.id.header_title);
		back = (Button) findViewById(R.id.back);
		adv_list = (ListView) findViewById(R.id.adv_list);

		Typeface tf = Typeface.createFromAsset(getAssets(), "Philosopher-Regular.ttf");
		header.setText("Advantages");
		header.setTypeface(tf);

		String[] advantages = { getString(R.string.advantage1),
				getString(R.string.advantage2), getString(R.string.advantage3) };
		// Each string is bound to rowTextView inside the advantagerow layout.
		adv_list.setAdapter(new ArrayAdapter<String>(this, R.layout.advantagerow, R.id.rowTextView, advantages));

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
