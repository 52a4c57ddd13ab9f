package org.prinoren.android.rosary.standard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Date;
import java.util.regex.Pattern;

import org.prinoren.rosary.standard.R;

/**
 * Activity that plays one of four rosary audio tracks. It highlights the current mystery from a
 * table of start times and saves the playback position to SharedPreferences, so the next start can
 * offer to resume after a premature exit.
 */
public class HolyRosary extends Activity {

	/**
	 * The same ID is used to post the ongoing notification in notifyMe and to cancel it in
	 * onDestroy, so both places must keep using this constant.
	 */
	private static final int NOTIFY_ME_ID = 3429123;
	/**
	 * Preference file holding "getCurrentPosition" and "_mystery". A non-zero saved position at
	 * startup is treated as an abnormal end.
	 */
	public static final String PREFS_NAME = "FHRPREFS";

	private String _appName;

	private AudioManager _audioManager;
	private ImageButton _buttonPlay;
	private ImageView _imageViewPreviousMystery;
	private ImageView _imageViewNextMystery;
	private TextView _m1;
	private TextView _m2;
	private TextView _m3;
	private TextView _m4;
	private TextView _m5;
	private String _mystery;
	/**
	 * The spinner listener compares this against the selected track so the player is not rebuilt
	 * for the track it already holds.
	 */
	private int _resID; // tracks the current bit stream being played
	private SeekBar _seekBar;

	private Spinner _spinnerMysteries;
	private SysAudioInterruptListener _sysAudioInterrupt;
	private TextView _textViewMysterySelected;
	private TextView _textViewRemainingTime;
	private TextView _textViewTotalTime;
	private View _viewMain;
	NotificationManager mgr;
	private SharedPreferences settings;

	private int _quitPos = 0;
	/**
	 * Set to false after resuming from saved state. The spinner selection made during the restore
	 * then does not replace the player that was just seeked to _quitPos. Nothing shown sets it
	 * back to true, so afterwards only a change of track rebuilds the player.
	 */
	private boolean _shouldSwitchAudio = true;
	private String[] sorrowfulMysteries = new String[5];
	private String[] joyfulMysteries = new String[5];
	private String[] gloriousMysteries = new String[5];
	private String[] luminousMysteries = new String[5];

	private MediaPlayer _mediaPlayer = null;
	private AlertDialog _alertDialog = null;
	/**
	 * While this or _isMachinePaused is set, the progress updater finding the player stopped
	 * leaves it alone instead of resetting to the start.
	 */
	private boolean _isHumanPaused = false; // true when the user paused
											// playback
	private boolean _isMachinePaused = false;
	/**
	 * Main-thread handler for the progress updater and the keep-alive loop. onDestroy clears every
	 * callback on it.
	 */
	private final Handler _handler = new Handler();
	/**
	 * Set before finishing so onStop does not post the notification again.
	 */
	private boolean _isBeingDestroyed = false;

	/**
	 * Formats milliseconds to MM:SS (hours are dropped)
	 */
	private String formatMStoMMSS(long millisecsIn) {
		String sMins;
		String sSecs;

		long secs;

		// Example: 3725000 ms gives 3725 s, then 125 s after dropping the hour, then "02:05".
		secs = millisecsIn / 1000; // millisecs to secs
		secs = secs % 3600;

		int mins = (int) (secs / 60);

		if (secs >= 60) {
			secs = secs % 60;
		}
		int secsInt = (int) secs;

		sMins = (mins < 10 ? "0" : "") + mins;
		sSecs = (secsInt < 10 ? "0" : "") + secsInt;

		return sMins + ":" + sSecs;
	}

	/**
	 * Side effect: sets _mystery and the five title lines. getIdentifier returns 0 when no
	 * drawable has that name.
	 */
	private int getMysteryIDandUpdateDisplay(String mystery, String lookupString) {
		setMysteryDisplay(mystery);
		// lookup a matching resourcename if dynamic assignment
		return this.getResources().getIdentifier(lookupString, "drawable",
				"org.prinoren.rosary.standard");
	}

	/**
	 * Start positions (ms) of the five mysteries in the current audio track
	 */
	private int[] getTableVals(String mysteryName) {
		// Index 0 is the track start; indexes 1 to 5 are where mysteries 1 to 5 begin. The values
		// must rise strictly, because the range checks below depend on it. The set is chosen by
		// the _mystery field, and if it matches none of the four names, every entry stays 0.
		int[] table = new int[6];
		if (_mystery == "sorrowful") {
			table[0] = 0;
			table[1] = 115500;
			table[2] = 308500;
			table[3] = 494000;
			table[4] = 678000;
			table[5] = 863000;
		}
		if (_mystery == "joyful") {
			table[0] = 0;
			table[1] = 110000;
			table[2] = 311000;
			table[3] = 509000;
			table[4] = 706000;
			table[5] = 906000;
		}
		if (_mystery == "luminous") {
			table[0] = 0;
			table[1] = 116000;
			table[2] = 311500;
			table[3] = 501000;
			table[4] = 694000;
			table[5] = 886000;
		}
		if (_mystery == "glorious") {
			table[0] = 0;
			table[1] = 102500;
			table[2] = 275600;
			table[3] = 446500;
			table[4] = 621000;
			table[5] = 790500;
		}
		return table;
	}

	/**
	 * populate arrays with mystery text to display to the screen
	 */
	private void initArrays() {
		sorrowfulMysteries[0] = "The Agony in the Garden";
		sorrowfulMysteries[1] = "The Scourging at the Pillar";
		sorrowfulMysteries[2] = "The Crowning with Thorns";
		sorrowfulMysteries[3] = "The Carrying of the Cross";
		sorrowfulMysteries[4] = "The Crucifixion and Death of Jesus";

		joyfulMysteries[0] = "The Annunciation";
		joyfulMysteries[1] = "The Visitation";
		joyfulMysteries[2] = "The Birth of Jesus";
		joyfulMysteries[3] = "The Presentation in the Temple";
		joyfulMysteries[4] = "The Finding in the Temple";

		gloriousMysteries[0] = "The Resurrection of Jesus";
		gloriousMysteries[1] = "The Ascension of Jesus";
		gloriousMysteries[2] = "The Descent of the Holy Spirit";
		gloriousMysteries[3] = "The Assumption of Mary";
		gloriousMysteries[4] = "The Coronation of Mary";

		luminousMysteries[0] = "The Baptism of The Lord";
		luminousMysteries[1] = "The Wedding of Cana";
		luminousMysteries[2] = "The Proclamation of the Kingdom";
		luminousMysteries[3] = "The Transfiguration";
		luminousMysteries[4] = "The Institution of the Eucharist";
	}

	private void initDisplayBasedOnDayOfWeek(boolean abEndCondition) {
		// With true, only the dialog is shown; the display is then built by whichever button the
		// user presses.
		if (abEndCondition == true) {
			handleAbEnd();
		} else {
			// Initialize the mystery display etc based on the day of week
			_mediaPlayer.release();
			int d = new Date().getDay();
			String mysteryTitle = null;
			int spinnerIndex = 0;

			// FHRJ
			if ((d == 6) | (d == 1)) {
				mysteryTitle = (String) getText(R.string.titleJoyful);
				_mediaPlayer = MediaPlayer.create(this, R.raw.j64);

				_viewMain.setBackgroundResource(getMysteryIDandUpdateDisplay(
						"joyful", "myst_joyful1"));
				setRemainingTimeDisplay();
				spinnerIndex = 0;
			}

			// FHRL
			if (d == 4) {
				mysteryTitle = (String) getText(R.string.titleLuminous);
				_mediaPlayer = MediaPlayer.create(this, R.raw.l64);
				_viewMain.setBackgroundResource(getMysteryIDandUpdateDisplay(
						"luminous", "myst_luminous1"));
				setRemainingTimeDisplay();

				spinnerIndex = 3;
			}

			// FHRS
			if (d == 2 | d == 5) {
				mysteryTitle = (String) getText(R.string.titleSorrowful);
				_mediaPlayer = MediaPlayer.create(this, R.raw.s64);
				_viewMain.setBackgroundResource(getMysteryIDandUpdateDisplay(
						"sorrowful", "myst_sorrowful1"));
				setRemainingTimeDisplay();
				spinnerIndex = 1;
			}

			// FHRG
			if ((d == 0) | (d == 3)) {
				mysteryTitle = (String) getText(R.string.titleGlorious);
				_mediaPlayer = MediaPlayer.create(this, R.raw.g64);
				_viewMain.setBackgroundResource(getMysteryIDandUpdateDisplay(
						"glorious", "myst_glorious1"));
				setRemainingTimeDisplay();
				spinnerIndex = 2;
			}

			// set the text for the TextView
			_textViewMysterySelected.setText(mysteryTitle);
			// if we show combo select indicate in combo
			_spinnerMysteries.setSelection(spinnerIndex);

		}
	}

	/**
	 * Put up a Yes/No dialog about resuming from abend
	 * 
	 */
	public void handleAbEnd() {
		// The dialog cannot be cancelled, so one path always runs. Yes restores the saved track
		// and position; No picks the track by weekday instead.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.abEndYesNo)).setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						initDisplayBasedOnAbEnd();
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						initDisplayBasedOnDayOfWeek(false);
						dialog.cancel();
					}
				});
		_alertDialog = builder.create();
		_alertDialog.show();
	}

	private void initDisplayBasedOnAbEnd() {
		// Initialize the mystery display etc based on the saved mystery
		int spinnerIndex = 0;
		String mysteryTitle = null;

		// An empty saved name matches no branch, which leaves the title null, the spinner at index
		// 0 and the player unchanged.
		_mystery = settings.getString("_mystery", "");

		// FHRJ
		if (_mystery.compareToIgnoreCase("joyful") == 0) {
			mysteryTitle = (String) getText(R.string.titleJoyful);
			switchAudio(R.raw.j64);

			_viewMain.setBackgroundResource(getMysteryIDandUpdateDisplay(
					"joyful", "myst_joyful1"));
			spinnerIndex = 0;
		}

		// FHRL
		if (_mystery.compareToIgnoreCase("luminous") == 0) {
			mysteryTitle = (String) getText(R.string.titleLuminous);
			switchAudio(R.raw.l64);
			_viewMain.setBackgroundResource(getMysteryIDandUpdateDisplay(
					"luminous", "myst_luminous1"));
			spinnerIndex = 3;
		}

		// FHRS
		if (_mystery.compareToIgnoreCase("sorrowful") == 0) {
			mysteryTitle = (String) getText(R.string.titleSorrowful);
			switchAudio(R.raw.s64);
			_viewMain.setBackgroundResource(getMysteryIDandUpdateDisplay(
					"sorrowful", "myst_sorrowful1"));
			spinnerIndex = 1;
		}

		// FHRG
		if (_mystery.compareToIgnoreCase("glorious") == 0) {
			mysteryTitle = (String) getText(R.string.titleGlorious);
			switchAudio(R.raw.g64);
			_viewMain.setBackgroundResource(getMysteryIDandUpdateDisplay(
					"glorious", "myst_glorious1"));
			spinnerIndex = 2;
		}

		// move the progress bar to where it left off
		_mediaPlayer.seekTo(_quitPos);
		_shouldSwitchAudio = false;
		// set the text for the TextView
		_textViewMysterySelected.setText(mysteryTitle);
		// if we show combo select indicate in combo
		_spinnerMysteries.setSelection(spinnerIndex);

		// pause, then resume playback from the restored position
		pauseMedia();

		// pauseMedia does nothing unless the player is playing. resumeMedia then requests focus,
		// starts playback and begins the once-a-second updater.
		resumeMedia();
	}

	/**
	 * Setup all our event listeners
	 * 
	 */
	private void initializeEventListeners() {
		// register & implement method to process event listener
		_imageViewNextMystery.setOnLongClickListener(new View.OnLongClickListener() {
			// While the button stays pressed and audio is playing, this steps forward 2000 ms
			// every 500 ms. It stops when the button is released or when fewer than 2 s remain.
			public boolean onLongClick(View v) {
				if (isPlaying()) {
					Runnable r = new Runnable() {
						public void run() {
							if (_imageViewNextMystery.isPressed()) {
								int max = _mediaPlayer.getDuration();
								int currentPos = _mediaPlayer.getCurrentPosition();

								if (currentPos + 2000 < max) {
									currentPos = currentPos + 2000; // add 2
																	// seconds
									_mediaPlayer.pause();
									_mediaPlayer.seekTo(currentPos);
									_mediaPlayer.start();
									// The step is posted again only after a successful seek, so
									// the loop ends by itself near the end of the track.
									_imageViewNextMystery.postDelayed(this, 500);
								}
							} else {
								_imageViewNextMystery.postInvalidate();
								_imageViewNextMystery.invalidate();
							}
						}
					};

					_imageViewNextMystery.post(r);
				}
				return true;
			}
		});

		// register & implement method to process event listener
		_imageViewPreviousMystery
				.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						if (isPlaying()) {
							Runnable r = new Runnable() {
								public void run() {
									if (_imageViewPreviousMystery.isPressed()) {

										int currentPos = _mediaPlayer
												.getCurrentPosition();
										// Stepping back stops once the position is within 2 s of
										// the start.
										if (currentPos - 2000 > 0) {
											currentPos = currentPos - 2000;
											_mediaPlayer.pause();
											_mediaPlayer.seekTo(currentPos);
											_mediaPlayer.start();
											_imageViewNextMystery.postDelayed(
													this, 500);
										}
									} else {
										_imageViewPreviousMystery
												.postInvalidate();
										_imageViewPreviousMystery.invalidate();
									}
								}
							};

							_imageViewPreviousMystery.post(r);
						}
						return true;
					}
				});

		_imageViewPreviousMystery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				moveNextPrevMystery(-1); // move previous mystery
			}
		});

		_imageViewNextMystery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				moveNextPrevMystery(1); // move next mystery
			}
		});

		_seekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (fromUser) {
							// The progress bar was dragged by the user.
							// Update the media player to that position
							int position = _mediaPlayer.getDuration() * progress
									/ 100;
							_mediaPlayer.seekTo(position);
							setRemainingTimeDisplay();
							setCurrentMysteryColorAndImage();
						}
					}

					// Marks the pause as human so the updater does not treat the stopped player as
					// finished while the user drags.
					public void onStartTrackingTouch(SeekBar seekBar) {
						pauseMedia();
						_isHumanPaused = true;
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						_isHumanPaused = false;
						resumeMedia();
					}
				});

		// These listeners belong to the current player instance. That is why switchAudio calls
		// this method again after every replacement.
		_mediaPlayer
				.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
					public void onSeekComplete(MediaPlayer mp) {
					}
				});

		_mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return true;
			}
		});
		_mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						// At this point the player is no longer playing, so the activity exits
						// without a prompt unless the user-pause flag is still set.
						onBackPressed();// stop the app from running as there is
										// nothing more to do
					}
				});
		// Returning true marks the error as handled, so the completion listener is not called
		// afterwards.
		_mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return true;
			}
		});

		// spinner
		_spinnerMysteries
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {

						// Matches on the displayed item text in lower case. An item whose text
						// matches none of the four strings changes nothing.
						String selectedMystery = parent.getItemAtPosition(pos)
								.toString();
						if (selectedMystery.toLowerCase().equals(
								"the joyful mysteries")) {
							if (_shouldSwitchAudio || _resID != R.raw.j64)
								switchAudio(R.raw.j64);
							_textViewMysterySelected.setText(R.string.titleJoyful);
							_viewMain.setBackgroundResource(getMysteryIDandUpdateDisplay(
									"joyful", "myst_joyful1"));
							// The new player created by switchAudio is not started, so the button
							// shows play.
							_buttonPlay
									.setImageResource(R.drawable.ic_media_play);
							setCurrentMysteryColorAndImage();
						}

						if (selectedMystery.toLowerCase().equals(
								"the sorrowful mysteries")) {
							if (_shouldSwitchAudio || _resID != R.raw.s64)
								switchAudio(R.raw.s64);
							_textViewMysterySelected.setText(R.string.titleSorrowful);
							_viewMain.setBackgroundResource(getMysteryIDandUpdateDisplay(
									"sorrowful", "myst_sorrowful1"));
							_buttonPlay
									.setImageResource(R.drawable.ic_media_play);
							setCurrentMysteryColorAndImage();
						}

						if (selectedMystery.toLowerCase().equals(
								"the glorious mysteries")) {
							if (_shouldSwitchAudio || _resID != R.raw.g64)
								switchAudio(R.raw.g64);
							_textViewMysterySelected.setText(R.string.titleGlorious);
							_viewMain.setBackgroundResource(getMysteryIDandUpdateDisplay(
									"glorious", "myst_glorious1"));
							_buttonPlay
									.setImageResource(R.drawable.ic_media_play);
							setCurrentMysteryColorAndImage();
						}
						if (selectedMystery.toLowerCase().equals(
								"the luminous mysteries")) {
							if (_shouldSwitchAudio || _resID != R.raw.l64)
								switchAudio(R.raw.l64);
							_textViewMysterySelected.setText(R.string.titleLuminous);
							_viewMain.setBackgroundResource(getMysteryIDandUpdateDisplay(
									"luminous", "myst_luminous1"));
							_buttonPlay
									.setImageResource(R.drawable.ic_media_play);
							setCurrentMysteryColorAndImage();
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
						// Do nothing.
					}
				});

		_buttonPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				togglePlayPause();
			}
		});
	}

	public boolean isHumanPaused() {
		return _isHumanPaused;
	}

	public boolean isMachinePaused() {
		return _isMachinePaused;
	}

	public void setMachinePaused(boolean isMachinePaused) {
		_isMachinePaused = isMachinePaused;
	}

	public boolean isPlaying() {
		return _mediaPlayer.isPlaying();
	}

	/**
	 * While paused, periodically re-seek to the current position so the
	 * player is kept alive
	 */
	protected void keepAliveWhilePaused() {
		// Each call posts at most one runnable. That runnable calls back here, so the chain runs
		// every 10 s until the player is found playing or onDestroy clears the handler.
		try {
			if (!isPlaying()) {

				Runnable keepAlive = new Runnable() {
					public void run() {
						try {
							// re-assert the current position while paused
							int currentPos = _mediaPlayer.getCurrentPosition();
							if (!isPlaying()) {
								_mediaPlayer.seekTo(currentPos);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// recursively call our self so if we pause and come
						// back after a time period to re-assert we are still
						// paused
						keepAliveWhilePaused();
					}
				};
				// run recursively maintaining position acting as a keep alive
				// every 10 seconds
				_handler.postDelayed(keepAlive, 10000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Move to the next/previous mystery in the current audio track, using the
	 * start positions from the lookup table
	 */
	private void moveNextPrevMystery(int direction) {
		// A position exactly on a boundary matches no range and is left at 0.
		int currentMystery = 0;
		// get the time stamp value from the lookup table
		int[] table = getTableVals(_mystery);

		int currPos = _mediaPlayer.getCurrentPosition();

		if (currPos < table[1])
			currentMystery = 0;
		if (currPos > table[1] && currPos < table[2])
			currentMystery = 1;
		if (currPos > table[2] && currPos < table[3])
			currentMystery = 2;
		if (currPos > table[3] && currPos < table[4])
			currentMystery = 3;
		if (currPos > table[4] && currPos < table[5])
			currentMystery = 4;
		if (currPos > table[5])
			currentMystery = 5;

		// The index is clamped to 0 to 5. Example with the sorrowful table: at 320000 ms the index
		// is 2, and "next" seeks to 494101.
		if (direction == -1) {
			currentMystery = currentMystery - 1;
			if (currentMystery == -1) {
				currentMystery = 0;
			}

		}
		if (direction == 1) {
			currentMystery = currentMystery + 1;
			if (currentMystery == 6) {
				currentMystery = 5;
			}

		}

		int mysteryStart = table[currentMystery];
		// The 101 ms offset puts the position strictly past the boundary, so the next lookup
		// places it inside the mystery just selected.
		_mediaPlayer.seekTo(mysteryStart + 101);
		setRemainingTimeDisplay();
		setCurrentMysteryColorAndImage();

		// the audio buffer on the main page that shows the progress or status
		// of the current playback
		int duration = _mediaPlayer.getDuration();
		// Dividing as a float before scaling avoids truncating to 0; 494101 / 863000 gives 57. A
		// duration of 0 gives NaN, which the int cast turns into 0.
		int progress = (int) (((float) _mediaPlayer.getCurrentPosition() / duration) * 100L);
		_seekBar.setProgress(progress);
	}

	
	/**
	 *  notification to show playing app
	 *  
	 */
	private void notifyMe() {
		mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_stat_notify_running;
		CharSequence tickerText = _appName;
		long when = 0;
		Notification note = new Notification(icon, tickerText, when);
		note.flags |= Notification.FLAG_ONGOING_EVENT; // can only be cleared by
														// apps cancel
														// notification

		// signal user of new / modified notification from sys background
		Intent i = new Intent(this, HolyRosary.class);
		// Selecting the notification reopens this activity.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, 0);
		CharSequence contentTitle = _appName;
		CharSequence contentText = "Select to open the " + _appName + " Player.";
		note.setLatestEventInfo(this, contentTitle, contentText, contentIntent);
		mgr.notify(NOTIFY_ME_ID, note);
	}

	// exit the app when back pressed
	// prompt first if playing or paused by human
	@Override
	public void onBackPressed() {
		// if not playing and not paused by human, just exit
		if (!_mediaPlayer.isPlaying() && (!_isHumanPaused)) {
			_isBeingDestroyed = true;
			super.onBackPressed();
			return;
		}

		// put up a Yes/No dialog if playing or paused by human
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.exitAppMessage))
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						_isBeingDestroyed = true;
						finish();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		_alertDialog = builder.create();
		_alertDialog.show();
	}

	public void onCreate(Bundle savedInstanceState) {

		// Initial player. initDisplayBasedOnDayOfWeek and switchAudio release it, so an instance
		// must exist before onPostCreate runs.
		_mediaPlayer = new MediaPlayer();
		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		super.onCreate(savedInstanceState);
		initArrays();
		setContentView(R.layout.main);

		// keep the screen on so we can see the play happen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// references to view components
		_buttonPlay = (ImageButton) findViewById(R.id.imageButtonPlayPause);
		_seekBar = (SeekBar) findViewById(R.id.seekBar1);
		_textViewMysterySelected = (TextView) findViewById(R.id.textViewMysterySelected);
		_textViewRemainingTime = (TextView) findViewById(R.id.textViewRemainingTime);
		_textViewTotalTime = (TextView) findViewById(R.id.textViewTotalTime);
		_spinnerMysteries = (Spinner) this.findViewById(R.id.spinnerMysteries);
		_viewMain = this.findViewById(R.id.linearLayoutMain);
		_appName = getString(R.string.app_name);

		// audio manager to handle handshake for focus and pause/play from other
		// events/notifications
		_audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		_sysAudioInterrupt = new SysAudioInterruptListener(this);

		// get hooks on all the controls
		_imageViewPreviousMystery = (ImageView) this
				.findViewById(R.id.imageButtonPrev);
		_imageViewNextMystery = (ImageView) this
				.findViewById(R.id.imageButtonNext);

		_m1 = (TextView) this.findViewById(R.id.textViewM1);
		_m2 = (TextView) this.findViewById(R.id.textViewM2);
		_m3 = (TextView) this.findViewById(R.id.textViewM3);
		_m4 = (TextView) this.findViewById(R.id.textViewM4);
		_m5 = (TextView) this.findViewById(R.id.textViewM5);

		// audio focus
		requestAudioFocus();

		this.initializeEventListeners(); // init touch etc event handlers

		notifyMe(); // notify the background

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("About").setIcon(R.drawable.ic_menu_info_details);
		return true;
	}

	/**
	 * Show the background notification unless the app is exiting
	 * 
	 */
	protected void onStop() {
		if (!_isBeingDestroyed) {
			notifyMe(); // notify the background
		}
		super.onStop();
	}

	/**
	 * Clean up memory and gui events
	 * 
	 */
	protected void onDestroy() {

		if (_alertDialog != null) {
			_alertDialog.dismiss();
		}

		// Callbacks are cleared before the release, because both handler loops call into
		// _mediaPlayer.
		_handler.removeCallbacksAndMessages(null);
		_mediaPlayer.release();
		_audioManager.abandonAudioFocus(_sysAudioInterrupt);
		NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (mgr != null)
			mgr.cancel(NOTIFY_ME_ID);

		_sysAudioInterrupt.setIsListening(false);
		// clear the saved position so a normal exit is not treated as an
		// abnormal end on the next start

		SharedPreferences.Editor editor = settings.edit();
		// A zero position is what didAppAbEnd reads as a normal exit.
		editor.putInt("getCurrentPosition", 0);
		editor.putString("_mystery", "");
		editor.commit();
		super.onDestroy();
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		LayoutInflater factory = LayoutInflater.from(this);
		final View infoView = factory.inflate(R.layout.info, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		{
			builder.setTitle("About");
			builder.setView(infoView);
			builder.setIcon(R.drawable.ic_menu_info_details);
			builder.setPositiveButton("Ok", null);
		}
		// To change our links to appear as links
		Pattern p1 = Pattern.compile("support@rosary.example");
		String Scheme1 = "mailto:";
		Linkify.addLinks((TextView) infoView.findViewById(R.id.textViewAbout),
				p1, Scheme1);

		Pattern p3 = Pattern.compile("http://bit.ly/ratefhrs");
		String Scheme3 = "http://bit.ly/ratefhrs";
		Linkify.addLinks((TextView) infoView.findViewById(R.id.textViewAbout),
				p3, Scheme3);

		Pattern p4 = Pattern.compile("http://rosary.example");
		String Scheme4 = "http://rosary.example";
		Linkify.addLinks((TextView) infoView.findViewById(R.id.textViewAbout),
				p4, Scheme4);
		AlertDialog inputDialog = builder.create();
		inputDialog.show();

		return true;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		if (didAppAbEnd() == true) {
			// handle ab end
			initDisplayBasedOnDayOfWeek(true);
		} else {
			// else, show default display
			initDisplayBasedOnDayOfWeek(false);
		}

		// Attaches listeners to whichever player exists now. Later replacements attach their own
		// through switchAudio.
		initializeEventListeners();

	}

	/**
	 * A non-zero saved position means onDestroy did not run last time. A save made exactly at
	 * position 0 cannot be told apart from a clean exit.
	 */
	private boolean didAppAbEnd() {
		boolean appAbendTemp = false;
		// position saved when a premature exit occurred
		_quitPos = settings.getInt("getCurrentPosition", 0);
		if (_quitPos != 0) {
			// remember what mystery we left off with
			_mystery = settings.getString("_mystery", "");
			appAbendTemp = true;
		}
		return appAbendTemp;
	}

	/**
	 * This lets the app know to pause/stop playback of the current audio
	 * 
	 */
	protected void pauseMedia() {
		if (_mediaPlayer.isPlaying()) {
			_mediaPlayer.pause();
			_buttonPlay.setImageResource(R.drawable.ic_media_play);
			keepAliveWhilePaused();
		}
	}

	/**
	 * Runs every second while playing: it saves the position and refreshes the seek bar, times and
	 * highlight. If it finds the player stopped with neither pause flag set, it resets to the
	 * start of the track.
	 */
	private void primarySeekBarProgressUpdater() {
		try {
			// persist position after pause colors etc
			savePrefs();

			// progress as percent
			int duration = _mediaPlayer.getDuration();
			int progress = (int) (((float) _mediaPlayer.getCurrentPosition() / duration) * 100L);
			_seekBar.setProgress(progress);

			// if there is a bullit on the page color the text
			setRemainingTimeDisplay();
			setCurrentMysteryColorAndImage();

			if (_mediaPlayer.isPlaying()) {
				Runnable nextUpdate = new Runnable() {
					public void run() {
						primarySeekBarProgressUpdater();
					}
				};
				_handler.postDelayed(nextUpdate, 1000);
			} else {
				if (!isHumanPaused() && !isMachinePaused()) // do not change
															// state if we or
															// the sys paused
															// programtically
				{
					setCurrentMysteryColorAndImage();
					_buttonPlay.setImageResource(R.drawable.ic_media_play);
					_seekBar.setProgress(0);
					// switchAudio replaces the player without starting it, so the one-second chain
					// ends here.
					switchAudio(_resID); // re select the bit stream
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void requestAudioFocus() {
		// let the sys know we are going to play
		_audioManager.requestAudioFocus(_sysAudioInterrupt,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	/**
	 * resumeMedia
	 * 
	 */
	protected void resumeMedia() {
		// keep from re enter
		if (!_mediaPlayer.isPlaying()) {
			requestAudioFocus();
			_mediaPlayer.start();
			_buttonPlay.setImageResource(R.drawable.ic_media_pause);
			_sysAudioInterrupt.setIsListening(true);
			primarySeekBarProgressUpdater();
		}
	}

	/**
	 * Written every second during playback; didAppAbEnd reads this pair back on the next start.
	 */
	private void savePrefs() {
		try {
			// We need an Editor object to make preference changes.
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("getCurrentPosition",
					_mediaPlayer.getCurrentPosition());
			editor.putString("_mystery", _mystery);
			// Commit the edits!
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * No seek happens unless the position is past the offset; for example, at 50 ms a 100 ms
	 * backup is skipped.
	 */
	protected void setAudioBack(int milliseconds) {
		int pos = _mediaPlayer.getCurrentPosition();

		if (pos > milliseconds) {
			_mediaPlayer.seekTo(pos - milliseconds); // backup set
		}
	}

	/**
	 * Reset all mystery lines to the normal typeface
	 */
	private void setMysteryTextAllNormalTypeface() {
		_m1.setTypeface(Typeface.DEFAULT);
		_m2.setTypeface(Typeface.DEFAULT);
		_m3.setTypeface(Typeface.DEFAULT);
		_m4.setTypeface(Typeface.DEFAULT);
		_m5.setTypeface(Typeface.DEFAULT);
	}

	/**
	 * Highlight the current mystery and show its image
	 */
	void setCurrentMysteryColorAndImage() {
		// The ranges share their end points, and later blocks override earlier ones, so a position
		// exactly on table[2] ends up highlighting mystery 2. Image names are built as, for
		// example, "myst_joyful3".
		int[] table = getTableVals(_mystery);
		int currentPosition = _mediaPlayer.getCurrentPosition();

		// The stretch before table[1] is the opening, so no title is highlighted there.
		if (currentPosition <= table[1]) {
			setMysteryTextAllNormalTypeface();

			setTextColorBLACK();
			_viewMain.setBackgroundResource(getMysteryIDandUpdateDisplay(
					_mystery, "myst_" + _mystery + "1"));
		}

		if (currentPosition >= table[1]
				&& _mediaPlayer.getCurrentPosition() <= table[2]) {

			setMysteryTextAllNormalTypeface();

			_m1.setTextColor(Color.GRAY);
			_m1.setTypeface(Typeface.DEFAULT_BOLD);

			_m2.setTextColor(Color.BLACK);
			_m3.setTextColor(Color.BLACK);
			_m4.setTextColor(Color.BLACK);
			_m5.setTextColor(Color.BLACK);
			_viewMain.setBackgroundResource(getMysteryIDandUpdateDisplay(
					_mystery, "myst_" + _mystery + "1"));
		}

		if (currentPosition >= table[2]
				&& _mediaPlayer.getCurrentPosition() <= table[3]) {
			setMysteryTextAllNormalTypeface();

			_m1.setTextColor(Color.BLACK);
			_m2.setTextColor(Color.GRAY);
			_m2.setTypeface(Typeface.DEFAULT_BOLD);
			_m3.setTextColor(Color.BLACK);
			_m4.setTextColor(Color.BLACK);
			_m5.setTextColor(Color.BLACK);
			_viewMain.setBackgroundResource(getMysteryIDandUpdateDisplay(
					_mystery, "myst_" + _mystery + "2"));
		}
		if (currentPosition >= table[3]
				&& _mediaPlayer.getCurrentPosition() <= table[4]) {
			setMysteryTextAllNormalTypeface();
			_m1.setTextColor(Color.BLACK);
			_m2.setTextColor(Color.BLACK);
			_m3.setTextColor(Color.GRAY);
			_m3.setTypeface(Typeface.DEFAULT_BOLD);
			_m4.setTextColor(Color.BLACK);
			_m5.setTextColor(Color.BLACK);
			_viewMain.setBackgroundResource(getMysteryIDandUpdateDisplay(
					_mystery, "myst_" + _mystery + "3"));
		}

		if (currentPosition >= table[4]
				&& _mediaPlayer.getCurrentPosition() <= table[5]) {
			setMysteryTextAllNormalTypeface();
			_m1.setTextColor(Color.BLACK);
			_m2.setTextColor(Color.BLACK);
			_m3.setTextColor(Color.BLACK);

			_m4.setTextColor(Color.GRAY);
			_m4.setTypeface(Typeface.DEFAULT_BOLD);
			_m5.setTextColor(Color.BLACK);
			_viewMain.setBackgroundResource(getMysteryIDandUpdateDisplay(
					_mystery, "myst_" + _mystery + "4"));
		}

		if (currentPosition >= table[5]) {
			setMysteryTextAllNormalTypeface();
			_m1.setTextColor(Color.BLACK);
			_m2.setTextColor(Color.BLACK);
			_m3.setTextColor(Color.BLACK);
			_m4.setTextColor(Color.BLACK);
			_m5.setTextColor(Color.GRAY);
			_m5.setTypeface(Typeface.DEFAULT_BOLD);
			_viewMain.setBackgroundResource(getMysteryIDandUpdateDisplay(
					_mystery, "myst_" + _mystery + "5"));
		}
	}

	private void setTextColorBLACK() {
		_m1.setTextColor(Color.BLACK);
		_m2.setTextColor(Color.BLACK);
		_m3.setTextColor(Color.BLACK);
		_m4.setTextColor(Color.BLACK);
		_m5.setTextColor(Color.BLACK);
	}

	/**
	 * Show the five mystery titles of the given set
	 */
	private void setMysteryDisplay(String mystery) {
		// Stored before the name checks so getTableVals and the image names follow the latest set.
		this._mystery = mystery;

		if (mystery == "sorrowful") {
			_m1.setText(sorrowfulMysteries[0]);
			_m2.setText(sorrowfulMysteries[1]);
			_m3.setText(sorrowfulMysteries[2]);
			_m4.setText(sorrowfulMysteries[3]);
			_m5.setText(sorrowfulMysteries[4]);
		}

		if (mystery == "joyful") {
			_m1.setText(joyfulMysteries[0]);
			_m2.setText(joyfulMysteries[1]);
			_m3.setText(joyfulMysteries[2]);
			_m4.setText(joyfulMysteries[3]);
			_m5.setText(joyfulMysteries[4]);
		}

		if (mystery == "glorious") {
			_m1.setText(gloriousMysteries[0]);
			_m2.setText(gloriousMysteries[1]);
			_m3.setText(gloriousMysteries[2]);
			_m4.setText(gloriousMysteries[3]);
			_m5.setText(gloriousMysteries[4]);
		}

		if (mystery == "luminous") {
			_m1.setText(luminousMysteries[0]);
			_m2.setText(luminousMysteries[1]);
			_m3.setText(luminousMysteries[2]);
			_m4.setText(luminousMysteries[3]);
			_m5.setText(luminousMysteries[4]);
		}
	}

	private void setRemainingTimeDisplay() {
		try {
			// The first field shows the current position, not the time left.
			String remainingTime = "\n"
					+ formatMStoMMSS(_mediaPlayer.getCurrentPosition());
			String totalTime = "\n"
					+ formatMStoMMSS(_mediaPlayer.getDuration());

			_textViewRemainingTime.setText(remainingTime);
			_textViewTotalTime.setText(totalTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

/**
 * when asked switch to the bit stream requested
 * 
 * @param resID
 */
	private void switchAudio(int resID) {
		// Recorded before the replacement so the spinner listener and the updater compare against
		// the new track.
		_resID = resID; // track the current resource as a mutator
		// when idle just replace the player, otherwise stop and reset it first
		if ((!_mediaPlayer.isPlaying()) && (!_isHumanPaused)) {
			_mediaPlayer.release();
			_mediaPlayer = null;
			_mediaPlayer = MediaPlayer.create(HolyRosary.this, resID);
			setRemainingTimeDisplay();
			_seekBar.setProgress(0);
			// Listening stays off until resumeMedia turns it back on.
			_sysAudioInterrupt.setIsListening(false);// flag in asynch calll to
														// pause/resume
			initializeEventListeners();
		} else {
			// spool out
			_mediaPlayer.stop();
			_mediaPlayer.reset();
			_mediaPlayer.release();
			_mediaPlayer = null;
			// spool in
			_mediaPlayer = MediaPlayer.create(HolyRosary.this, resID);
			setRemainingTimeDisplay();
			_seekBar.setProgress(0);
			_sysAudioInterrupt.setIsListening(false);// flag in asynch calll to
														// pause/resume
			initializeEventListeners();
		}

	}

	private void togglePlayPause() {

		if (_mediaPlayer.isPlaying()) {
			pauseMedia();
			// Keeps the updater from resetting the track, and makes a back press ask before
			// exiting.
			_isHumanPaused = true;
		} else {
			_isHumanPaused = false;

			// Rewinds slightly before resuming.
			setAudioBack(100); // back 100 ms
			resumeMedia();
		}

	}

}
