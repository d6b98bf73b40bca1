package com.calronex.CalroNex;

import android.app.Activity;

// PLACEHOLDER: being written
public class YPPrograms extends Activity {
}
