package org.prinoren.android.rosary.standard;

import android.media.AudioManager;
import android.util.Log;

public class SysAudioInterruptListener
		implements AudioManager.OnAudioFocusChangeListener{

	private boolean _isListening = false;
	private HolyRosary _fhra;
	
	public void setIslistening(boolean _listening) {
		_isListening = _listening;
	}
	public SysAudioInterruptListener(HolyRosary fhra) {
		_fhra = fhra;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		if (!_isListening) {
			Log.e("fhrs", "sysaudioint not listening");
			return;
		}
		
		if (_fhra.isHumanPaused()) {
			Log.e("fhrs", "human paused");
			return;
		}
		
		if ((focusChange == AudioManager.AUDIOFOCUS_LOSS
				|| focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
				|| focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) ) {
				if (_fhra.isPlaying()) {
					Log.e("fhrs", "fhrs focus change while playing");
					_fhra.isMachinePaused(true);
					_fhra.pauseMedia();
				}
		}
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN){
			if (!_fhra.isPlaying()) {
				Log.e("fhrs", "audio focus gain");
				_fhra.setAudioBack(100);
				_fhra.isMachinePaused(false); // set isMachinePaused = false
				_fhra.resumeMedia(); // resume playing music/media
			}
		}

	}

}
