package com.velraria.icchat.utils;

import android.content.Context;
import android.media.MediaPlayer;

public class Multimediax {
	Context con;

	public Multimediax(Context con) {
		this.con = con;
	}

	// plays a raw resource once or looping; the player is released when it is done
	public void playSound(int resId, boolean loop) {
		MediaPlayer mp = MediaPlayer.create(con, resId);
		mp.setLooping(loop);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		mp.start();
	}
}
