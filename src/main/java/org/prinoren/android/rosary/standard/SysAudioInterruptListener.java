/*
 * Pauses rosary playback when the app loses audio focus and resumes it when focus returns, but
 * only while listening is enabled and the user has not paused it. It sets HolyRosary's
 * machine-paused flag before pausing and clears it before resuming.
 */
package org.prinoren.android.rosary.standard;

import android.media.AudioManager;
import android.util.Log;

public class SysAudioInterruptListener
		implements AudioManager.OnAudioFocusChangeListener{

	/**
	 * Starts false, so focus events are ignored until setIsListening(true) is called.
	 */
	private boolean _isListening = false;
	private HolyRosary _holyRosary;
	
	public void setIsListening(boolean listening) {
		_isListening = listening;
	}
	public SysAudioInterruptListener(HolyRosary holyRosary) {
		_holyRosary = holyRosary;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		if (!_isListening) {
			Log.e("fhrs", "sysaudioint not listening");
			return;
		}
		
		// A user pause takes precedence, so focus changes neither pause nor resume it.
		if (_holyRosary.isHumanPaused()) {
			Log.e("fhrs", "human paused");
			return;
		}
		
		// All three loss kinds, including the duckable one, pause playback fully instead of
		// lowering volume.
		if ((focusChange == AudioManager.AUDIOFOCUS_LOSS
				|| focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
				|| focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) ) {
				if (_holyRosary.isPlaying()) {
					Log.e("fhrs", "fhrs focus change while playing");
					_holyRosary.setMachinePaused(true);
					_holyRosary.pauseMedia();
				}
		}
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN){
			// A gain that arrives while already playing changes nothing.
			if (!_holyRosary.isPlaying()) {
				Log.e("fhrs", "audio focus gain");
				_holyRosary.setAudioBack(100);
				_holyRosary.setMachinePaused(false);
				_holyRosary.resumeMedia(); // resume playing music/media
			}
		}

	}

}
