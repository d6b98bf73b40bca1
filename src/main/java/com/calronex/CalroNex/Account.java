package com.calronex.CalroNex;

import android.app.Activity;

// PLACEHOLDER: being written
public class Account extends Activity {
	static int flag1 = 0;
}
