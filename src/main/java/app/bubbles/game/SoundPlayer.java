/*
 * Plays one sound at a time through a single MediaPlayer: each call releases the previous player,
 * creates one for the sound at offset resID from snd0_click, sets looping from flag and starts it.
 */
package app.bubbles.game;

import android.content.Context;
import android.media.MediaPlayer;

import com.norralix.bubbleshooter.R;

public final class SoundPlayer implements MediaPlayer.OnPreparedListener {
	public MediaPlayer mediaPlayer;

	public final synchronized void playSound(Context context, int resID, int flag) {
		try {
			if (this.mediaPlayer != null) {
				this.mediaPlayer.release();
				this.mediaPlayer = null;
			}
		} catch (Exception e) {
		}
		try {
			this.mediaPlayer = MediaPlayer.create(context, R.raw.snd0_click + resID);
			// Flag 0 plays once and 1 loops; any other value leaves the player's default looping.
			if (flag == 0) {
				this.mediaPlayer.setLooping(false);
			} else if (flag == 1) {
				this.mediaPlayer.setLooping(true);
			}
			this.mediaPlayer.setOnPreparedListener(this);
			this.mediaPlayer.start();
		} catch (Exception e2) {
		}
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		mp.start();
	}
}
