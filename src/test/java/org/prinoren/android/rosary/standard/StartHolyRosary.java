/*
 * Starts the HolyRosary activity the way a launcher would, prints what its screen shows and saves
 * a picture of it. Every data source gets the same length from the media-info provider, and the
 * activity runs for three seconds of looper time. The spinner's choice, title, five mystery lines,
 * clock and notification texts are then printed. Finally the decor view is drawn into a bitmap and
 * written as a PNG.
 */
package org.prinoren.android.rosary.standard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.prinoren.rosary.standard.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts Holy Rosary in Robolectric as Android's launcher would: the host
 * (the device's part) tells the length of each recording, the activity runs
 * its lifecycle for a few seconds, then the screen is printed and written to
 * target/holy-rosary.png. Run with: mvn -B test -Dtest=StartHolyRosary
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHolyRosary {

	/** length of each of the four recordings, in ms (18:00) */
	static final int RECORDING_LENGTH = 1080000;

	@Test
	public void start() throws Exception {
		// The provider ignores the source, so every set reports the same 1080000 ms length and the
		// total time always reads 18:00.
		ShadowMediaPlayer.setMediaInfoProvider(
				source -> new ShadowMediaPlayer.MediaInfo(RECORDING_LENGTH, 0));
		Activity activity = Robolectric.buildActivity(HolyRosary.class).setup().get();
		// Three seconds of looper time let the activity's posted work run before the screen is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		System.out.println("Set:     " + ((Spinner) activity.findViewById(R.id.spinnerMysteries)).getSelectedItem());
		System.out.println("Title:   " + text(activity, R.id.textViewMysterySelected));
		int[] lines = { R.id.textViewM1, R.id.textViewM2, R.id.textViewM3, R.id.textViewM4, R.id.textViewM5 };
		for (int i = 0; i < lines.length; i++) {
			System.out.println("  " + (i + 1) + ". " + text(activity, lines[i]));
		}
		// Both clock texts are trimmed here, while the lines above are printed exactly as stored.
		System.out.println("Elapsed: " + text(activity, R.id.textViewRemainingTime).trim()
				+ "  Total: " + text(activity, R.id.textViewTotalTime).trim());
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification note : shadowOf(manager).getAllNotifications()) {
			System.out.println("Notification: " + note.extras.getCharSequence(Notification.EXTRA_TEXT));
		}

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; drawing real pixels relies on the
		// NATIVE graphics mode set on the class.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target directory must already
		// exist or the stream fails to open; try-with-resources closes the stream even if
		// compressing throws.
		try (FileOutputStream out = new FileOutputStream("target/holy-rosary.png")) {
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen:  target/holy-rosary.png");
	}

	/**
	 * Unlike the helper in HolyRosaryTest, this one does not trim the text.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
