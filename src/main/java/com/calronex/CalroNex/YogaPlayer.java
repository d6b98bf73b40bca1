package com.calronex.CalroNex;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.Button;

// PLACEHOLDER: being written
public class YogaPlayer extends Activity {
	public static MediaPlayer mediaPlayer;
	public static Button btn_play;
}
