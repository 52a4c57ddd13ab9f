/*
 * Drives the HolyRosary activity under Robolectric and checks what a user sees and hears: the
 * mystery set shown for the weekday, the elapsed clock, the seek bar, the highlighted line, the
 * background picture, the ongoing notification and the saved position in shared preferences.
 * Before each test a media-info provider gives each set's recording its length from LENGTHS, and a
 * create listener gathers every ShadowMediaPlayer the activity makes. Tests then launch the
 * activity, press buttons, answer dialogs or call listeners, and move the main looper's clock
 * forward with idle so posted refreshes run. The helpers read the views back as plain values.
 */
package org.prinoren.android.rosary.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prinoren.rosary.standard.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class HolyRosaryTest {

	/**
	 * SETS, TITLES, FIRST_LINES, RECORDINGS, LENGTHS and TOTALS are parallel arrays indexed by set
	 * number 0 to 3, so one index picks the same set's name, title, first line, recording, length
	 * and total time.
	 */
	private static final String[] SETS = { "joyful", "sorrowful", "glorious", "luminous" };
	private static final String[] TITLES = { "The Joyful Mysteries", "The Sorrowful Mysteries",
			"The Glorious Mysteries", "The Luminous Mysteries" };
	private static final String[] FIRST_LINES = { "The Annunciation", "The Agony in the Garden",
			"The Resurrection of Jesus", "The Baptism of The Lord" };
	private static final int[] RECORDINGS = { R.raw.j64, R.raw.s64, R.raw.g64, R.raw.l64 };
	/** the lengths the host gives the recordings: 16:40, 16:00, 15:00, 17:00 */
	private static final int[] LENGTHS = { 1000000, 960000, 900000, 1020000 };
	private static final String[] TOTALS = { "16:40", "16:00", "15:00", "17:00" };
	private static final int GLORIOUS = 2;
	private static final int[] LINES = { R.id.textViewM1, R.id.textViewM2, R.id.textViewM3,
			R.id.textViewM4, R.id.textViewM5 };

	private ActivityController<HolyRosary> controller;
	private HolyRosary activity;
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void actAsDevice() {
		// Returns each recording's length by matching the data source against the resource URI
		// built from its raw id; a source that matches none gets null.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			for (int i = 0; i < RECORDINGS.length; i++) {
				if (source.equals(DataSource.toDataSource(
						"android.resource://org.prinoren.rosary.standard/" + RECORDINGS[i]))) {
					return new ShadowMediaPlayer.MediaInfo(LENGTHS[i], 0);
				}
			}
			return null;
		});
		// Players are added in creation order, so players.get(players.size() - 1) is always the
		// newest one.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	private void launch() {
		controller = Robolectric.buildActivity(HolyRosary.class).setup();
		activity = controller.get();
		// Idling zero milliseconds runs tasks already posted to the main looper without moving its
		// clock.
		idle(0);
	}

	private static void idle(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static int todaysSet() {
		// Calendar's DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1
		// indexes the array: Sunday and Wednesday give 2 (glorious), Monday and Saturday 0,
		// Tuesday and Friday 1, Thursday 3.
		return new int[] { 2, 0, 1, 2, 3, 1, 0 }[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
	}

	private void choose(int set) {
		((Spinner) activity.findViewById(R.id.spinnerMysteries)).setSelection(set);
		idle(0);
	}

	private void answer(int button) {
		dialog().getButton(button).performClick();
		idle(0);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle(0);
	}

	/** holds the button down for 2 s, then lets go for 1 s */
	private void hold(int id) {
		View button = activity.findViewById(id);
		button.setPressed(true);
		button.performLongClick();
		idle(2000);
		button.setPressed(false);
		idle(1000);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString().trim();
	}

	private String elapsed() {
		return text(R.id.textViewRemainingTime);
	}

	private int seconds() {
		String[] mmss = elapsed().split(":");
		// Turns "mm:ss" into seconds; "01:44" gives 1 * 60 + 44 = 104.
		return Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1]);
	}

	private int playIcon() {
		ImageView button = activity.findViewById(R.id.imageButtonPlayPause);
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	private int picture() {
		return shadowOf(activity.findViewById(R.id.linearLayoutMain).getBackground()).getCreatedFromResId();
	}

	private int picture(int set, int n) {
		// Builds a drawable name such as myst_glorious1; getIdentifier returns 0 when no such
		// drawable exists.
		return activity.getResources().getIdentifier("myst_" + SETS[set] + n, "drawable",
				"org.prinoren.rosary.standard");
	}

	/** the number (1 to 5) of the line shown bold and grey, 0 for none */
	private int highlighted() {
		int found = 0;
		for (int i = 0; i < LINES.length; i++) {
			TextView line = activity.findViewById(LINES[i]);
			// The loop does not stop on a match, so if several lines matched, the last one's
			// number would be returned.
			if (line.getTypeface() == Typeface.DEFAULT_BOLD && line.getCurrentTextColor() == Color.GRAY) {
				found = i + 1;
			}
		}
		return found;
	}

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(HolyRosary.PREFS_NAME, 0);
	}

	private AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private NotificationManager notifications() {
		return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private AudioManager.OnAudioFocusChangeListener focusListener() {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		return shadowOf(audio).getLastAudioFocusRequest().listener;
	}

	@Test
	public void startShowsTodaysSetAndNotification() {
		launch();
		int set = todaysSet();
		Spinner spinner = activity.findViewById(R.id.spinnerMysteries);
		for (int i = 0; i < TITLES.length; i++) {
			assertEquals(TITLES[i], spinner.getItemAtPosition(i).toString());
		}
		assertEquals(TITLES[set], spinner.getSelectedItem().toString());
		assertEquals(TITLES[set], text(R.id.textViewMysterySelected));
		assertEquals(FIRST_LINES[set], text(R.id.textViewM1));
		assertFalse(text(R.id.textViewM5).isEmpty());
		assertEquals(picture(set, 1), picture());
		assertEquals("00:00", elapsed());
		assertEquals(TOTALS[set], text(R.id.textViewTotalTime));
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		Notification note = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Select to open the Holy Rosary Player.",
				note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((note.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(HolyRosary.class.getName(),
				shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void playFollowsMysteriesAndPauseHoldsPosition() {
		launch();
		choose(GLORIOUS);
		click(R.id.imageButtonPlayPause);
		assertEquals(R.drawable.ic_media_pause, playIcon());

		// 104500 ms is 104 whole seconds, hence "01:44"; 104500 of the 900000 ms glorious
		// recording is about 11.6 percent, and the seek bar is expected at 11.
		idle(104500); // past the first mystery's start (102500)
		assertEquals("01:44", elapsed());
		assertEquals(11, ((SeekBar) activity.findViewById(R.id.seekBar1)).getProgress());
		assertEquals(1, highlighted());
		assertEquals(picture(GLORIOUS, 1), picture());
		// The saved position only has to be within 1000 ms of 104000, since it is written at
		// refresh times rather than at the exact moment.
		assertEquals(104000, prefs().getInt("getCurrentPosition", 0), 1000);
		assertEquals("glorious", prefs().getString("_mystery", ""));

		// 104500 + 176000 = 280500 ms, beyond 275600.
		idle(176000); // past the second one's (275600)
		assertEquals(2, highlighted());
		assertEquals(picture(GLORIOUS, 2), picture());

		click(R.id.imageButtonPlayPause);
		assertEquals(R.drawable.ic_media_play, playIcon());
		idle(25000);
		// 280500 ms is 280 s, shown "04:40"; it has not moved after 25 s of pause.
		assertEquals("04:40", elapsed());
	}

	@Test
	public void choosingASetLoadsItsRecording() {
		launch();
		click(R.id.imageButtonPlayPause);
		ShadowMediaPlayer played = players.get(players.size() - 1);
		int other = (todaysSet() + 1) % 4;
		choose(other);
		// Choosing a set ends the player that was playing and creates a new one for the new
		// recording.
		assertEquals(ShadowMediaPlayer.State.END, played.getState());
		ShadowMediaPlayer loaded = players.get(players.size() - 1);
		assertEquals(TITLES[other], text(R.id.textViewMysterySelected));
		assertEquals(FIRST_LINES[other], text(R.id.textViewM1));
		assertEquals(picture(other, 1), picture());
		assertEquals(TOTALS[other], text(R.id.textViewTotalTime));
		assertEquals(R.drawable.ic_media_play, playIcon());
		// Three seconds later the new clock still reads zero, and the player made for the new set
		// has also ended.
		idle(3000); // the stopped recording is loaded again
		assertEquals("00:00", elapsed());
		assertEquals(ShadowMediaPlayer.State.END, loaded.getState());
	}

	@Test
	public void nextAndPreviousJumpToMysteryStarts() {
		launch();
		choose(GLORIOUS);
		click(R.id.imageButtonPlayPause);
		click(R.id.imageButtonPrev); // at the first stays there
		idle(1000);
		// One second of play from the first mystery's start gives "00:01".
		assertEquals("00:01", elapsed());
		click(R.id.imageButtonNext);
		idle(1000);
		// 102500 + 1000 ms idle = 103500 ms, which shows as 103 s, "01:43".
		assertEquals("01:43", elapsed()); // 102500
		assertEquals(11, ((SeekBar) activity.findViewById(R.id.seekBar1)).getProgress());
		assertEquals(1, highlighted());
		for (int i = 0; i < 5; i++) { // the last is passed once
			click(R.id.imageButtonNext);
		}
		idle(1000);
		// 790500 + 1000 = 791500 ms, 791 s = 13 * 60 + 11.
		assertEquals("13:11", elapsed()); // 790500
		assertEquals(5, highlighted());
		assertEquals(picture(GLORIOUS, 5), picture());
		click(R.id.imageButtonPrev);
		idle(1000);
		// 621000 + 1000 = 622000 ms, 622 s = 10 * 60 + 22.
		assertEquals("10:22", elapsed()); // 621000
		assertEquals(4, highlighted());
	}

	@Test
	public void holdingNextOrPreviousSkipsWhilePlaying() {
		launch();
		choose(GLORIOUS);
		hold(R.id.imageButtonNext); // not playing: nothing
		assertEquals("00:00", elapsed());

		click(R.id.imageButtonPlayPause);
		hold(R.id.imageButtonNext);
		// Three seconds of normal play would give about three seconds, so at least 11 shows that
		// holding Next skipped forward.
		assertTrue(elapsed(), seconds() >= 11);

		click(R.id.imageButtonNext); // 01:42
		hold(R.id.imageButtonPrev);
		// Next moves to 102500 (01:42); a hold of three seconds without skipping would reach about
		// 105 s, so at most 96 shows that holding Previous skipped back.
		assertTrue(elapsed(), seconds() <= 96);
	}

	@Test
	public void seekBarDragMovesPlayback() {
		launch();
		choose(GLORIOUS);
		click(R.id.imageButtonPlayPause);
		SeekBar seekBar = activity.findViewById(R.id.seekBar1);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(seekBar);
		// Starting to drag pauses playback, so the button shows the play icon until the drag ends.
		assertEquals(R.drawable.ic_media_play, playIcon());
		// 50 percent of the 900000 ms glorious recording is 450000 ms, which shows as "07:30" and
		// falls between the second mystery's start (275600) and the fourth's (621000).
		listener.onProgressChanged(seekBar, 50, true);
		idle(1500); // held still past the next refresh
		listener.onStopTrackingTouch(seekBar);
		assertEquals("07:30", elapsed());
		assertEquals(3, highlighted());
		assertEquals(R.drawable.ic_media_pause, playIcon());
		idle(2500); // two refreshes
		// 450000 + 2500 ms = 452500 ms, whose whole seconds show as "07:32".
		assertEquals("07:32", elapsed());
	}

	@Test
	public void aboutShowsLinkedText() {
		launch();
		// Menu item 0 opens the About dialog, whose text view must carry exactly three URL spans
		// in this order.
		shadowOf(activity).clickMenuItem(0);
		TextView about = dialog().findViewById(R.id.textViewAbout);
		URLSpan[] links = ((Spanned) about.getText()).getSpans(0, about.length(), URLSpan.class);
		assertEquals(3, links.length);
		assertEquals("mailto:support@rosary.example", links[0].getURL());
		assertEquals("http://bit.ly/ratefhrs", links[1].getURL());
		assertEquals("http://rosary.example", links[2].getURL());
	}

	@Test
	public void backWhenIdleLeavesAtOnce() {
		launch();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backWhilePlayingAsksAndLeavingClearsState() {
		launch();
		click(R.id.imageButtonPlayPause);
		idle(5000);
		activity.onBackPressed();
		// The negative answer keeps playing: 5 s before the dialog plus 1 s after it gives
		// "00:06".
		answer(AlertDialog.BUTTON_NEGATIVE);
		idle(1000);
		assertFalse(activity.isFinishing());
		assertEquals("00:06", elapsed());
		assertTrue(prefs().getInt("getCurrentPosition", 0) > 0);

		activity.onBackPressed();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		for (ShadowMediaPlayer player : players) { // as on a device, a released player throws
			player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		}
		// Running the rest of the lifecycle after leaving must reset the saved position to 0 and
		// remove the ongoing notification.
		controller.pause().stop().destroy();
		idle(3000);
		assertEquals(0, prefs().getInt("getCurrentPosition", -1));
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}

	@Test
	public void recordingEndLeaves() {
		launch();
		choose(GLORIOUS);
		click(R.id.imageButtonPlayPause);
		// Idles one second past the glorious recording's length so its end is reached.
		idle(LENGTHS[GLORIOUS] + 1000);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void resumeAfterInterruption() {
		// 320000 ms is 5:20 into the luminous set; a nonzero saved position makes launch ask
		// whether to resume.
		prefs().edit().putInt("getCurrentPosition", 320000).putString("_mystery", "luminous").commit();
		launch();
		answer(AlertDialog.BUTTON_POSITIVE);
		idle(1000);
		assertEquals(TITLES[3], text(R.id.textViewMysterySelected));
		assertEquals(FIRST_LINES[3], text(R.id.textViewM1));
		// Resuming from 320000 and playing for one second gives 321 s, "05:21".
		assertEquals("05:21", elapsed());

		choose(0);
		assertEquals(TITLES[0], text(R.id.textViewMysterySelected));
		assertEquals(TOTALS[0], text(R.id.textViewTotalTime));
		idle(2000);
		// A newly chosen set starts at zero and does not advance, so the resumed position is not
		// carried over.
		assertEquals("00:00", elapsed());
	}

	@Test
	public void declinedResumeShowsTodaysSet() {
		prefs().edit().putInt("getCurrentPosition", 320000).putString("_mystery", "luminous").commit();
		launch();
		answer(AlertDialog.BUTTON_NEGATIVE);
		idle(1000);
		int set = todaysSet();
		assertEquals(TITLES[set], text(R.id.textViewMysterySelected));
		assertEquals(TOTALS[set], text(R.id.textViewTotalTime));
		assertEquals("00:00", elapsed());
		assertEquals(R.drawable.ic_media_play, playIcon());
	}

	@Test
	public void audioFocusLossPausesAndGainResumesEarlier() {
		launch();
		// A focus gain before anything has played must not start playback.
		focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN); // not playing yet
		assertEquals(R.drawable.ic_media_play, playIcon());

		click(R.id.imageButtonPlayPause);
		idle(10000);
		focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertEquals(R.drawable.ic_media_play, playIcon());
		idle(5000);
		assertEquals("00:10", elapsed());
		focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(R.drawable.ic_media_pause, playIcon());
		idle(1000);
		// Paused at 10000 ms, a plain resume would read 11000 after one second, so 10900 means
		// playback resumed 100 ms earlier than where it paused.
		assertEquals(10900, prefs().getInt("getCurrentPosition", 0));

		focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN); // while playing
		idle(1000);
		// 10900 + 1000 = 11900, so a gain while already playing does not rewind again.
		assertEquals(11900, prefs().getInt("getCurrentPosition", 0));
	}

	@Test
	public void audioFocusIgnoredWhenUserPaused() {
		launch();
		click(R.id.imageButtonPlayPause);
		idle(3000);
		click(R.id.imageButtonPlayPause);
		// After a pause by the user, neither losing nor regaining focus may restart playback; the
		// clock stays at "00:03".
		focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		idle(3000);
		assertEquals(R.drawable.ic_media_play, playIcon());
		assertEquals("00:03", elapsed());
	}
}
