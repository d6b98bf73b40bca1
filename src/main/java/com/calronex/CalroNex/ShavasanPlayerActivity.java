package com.calronex.CalroNex;

import android.app.Activity;

// PLACEHOLDER: being written
public class ShavasanPlayerActivity extends Activity {
}
