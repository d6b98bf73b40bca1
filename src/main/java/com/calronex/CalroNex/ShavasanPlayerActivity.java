/*
 * Reuses YogaPlayer for the Shavasan screen by setting its layout and the Aname extra before
 * super.onCreate reads both.
 */
package com.calronex.CalroNex;

import android.os.Bundle;

//SHAVASAN REST SCREEN BETWEEN POSES: THE SHAVASAN TEXT AND THE SHAVASAN RELAXATION AUDIO, PLAYED AS YOGAPLAYER PLAYS IT
public class ShavasanPlayerActivity extends YogaPlayer {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layout = R.layout.activity_shavasan_player;
		getIntent().putExtra("Aname", "Shavasan");
		super.onCreate(savedInstanceState);
	}
}
