package com.calronex.CalroNex;

import android.app.Activity;

// PLACEHOLDER: being written
public class AboutCalroNex extends Activity {
}
