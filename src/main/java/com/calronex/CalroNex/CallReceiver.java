/*
 * Reacts to phone state broadcasts by reaching directly into MyYogaPosesPlayer's static media
 * player and play button. Ringing and answering pause playback and show the stopped image, and
 * answering also disables the button. Going idle enables it again but does not resume playback.
 */
package com.calronex.CalroNex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.Toast;

//PHONE CALL RECEIVER FOR HANDLING CALL WHILE A PROGRAM PLAYS
public class CallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception is caught and ignored, including a missing state extra or player fields
		// that have not been set yet.
		try{
			String state = intent.getStringExtra("state");
			if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
				Toast.makeText(context, "Phone Is Ringing", Toast.LENGTH_LONG).show();
				if (MyYogaPosesPlayer.mediaPlayer.isPlaying())
					MyYogaPosesPlayer.mediaPlayer.pause();
				MyYogaPosesPlayer.btn_play.setBackgroundResource(R.drawable.stopped);
			}
			if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
				Toast.makeText(context, "Call Recieved", Toast.LENGTH_LONG).show();
				if (MyYogaPosesPlayer.mediaPlayer.isPlaying())
					MyYogaPosesPlayer.mediaPlayer.pause();
				MyYogaPosesPlayer.btn_play.setBackgroundResource(R.drawable.stopped);
				// Kept disabled for the whole call, so playback cannot be restarted until the IDLE
				// state arrives.
				MyYogaPosesPlayer.btn_play.setEnabled(false);
			}
			if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
				Toast.makeText(context, "Phone Is Idle", Toast.LENGTH_LONG).show();
				MyYogaPosesPlayer.btn_play.setEnabled(true);
			}
		}catch(Exception e){}
	}
}
