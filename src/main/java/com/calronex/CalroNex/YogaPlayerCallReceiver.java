/*
 * Pauses the shared player and locks its play button while a phone call is in progress. Each
 * broadcast's "state" extra is handled as follows: ringing pauses playback, off-hook pauses,
 * disables the button and sets fl to 1, and idle re-enables the button and resets fl to 0. Any
 * exception, including a missing extra or a player not yet created, is swallowed.
 */
package com.calronex.CalroNex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.Toast;

//PHONE CALL RECEIVER FOR HANDLING CALL WHILE LISTENING MUSIC
public class YogaPlayerCallReceiver extends BroadcastReceiver {
	Context mContext;
	/**
	 * Shared across all receiver instances: 1 while a call is off hook, 0 after the line goes
	 * idle.
	 */
	static int fl=0;

	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			String state = intent.getStringExtra("state");
			if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
				Toast.makeText(context, "Phone Is Ringing", Toast.LENGTH_LONG).show();
				YogaPlayer.mediaPlayer.pause();
				YogaPlayer.btn_play.setBackgroundResource(R.drawable.stopped);
			}
			if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
				Toast.makeText(context, "Call Recieved", Toast.LENGTH_LONG).show();
				fl=1;
				YogaPlayer.mediaPlayer.pause();
				YogaPlayer.btn_play.setBackgroundResource(R.drawable.stopped);
				YogaPlayer.btn_play.setEnabled(false);
			}
			if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
				Toast.makeText(context, "Phone Is Idle", Toast.LENGTH_LONG).show();
				fl=0;
				YogaPlayer.btn_play.setEnabled(true);
			}
		}catch(Exception e){}
	}
}
