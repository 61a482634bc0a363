/*
 * Robolectric tests that set the emulated device's alarm volume and Do Not Disturb, launch
 * MainActivity, render its views into bitmaps and check pixel colours. ringAt samples one point on
 * the ring, runs counts coloured bars along the meter, and inkLeft finds where opaque text starts.
 * Together they cover the cutout mode, the ring's share-to-go arc, the red warning states and
 * their status text, the meter's bars and red text, and the night colours. The first test also
 * writes a PNG of the whole screen under target/.
 */
package com.caldedor.clivebryantartist.talkingtimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.view.View;
import android.view.WindowManager;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Expected paint colours, compared by exact equality with sampled pixels, so a colour change
     * in a view must be copied here.
     */
    static final int GREEN = Color.rgb(20, 220, 40);
    static final int RED = Color.rgb(255, 20, 40);
    static final int BAR_GREEN = Color.rgb(0, 200, 0);
    static final int TEXT_RED = Color.rgb(200, 0, 0);

    /** Sets the device's alarm volume and Do Not Disturb, then starts the app as a launcher does. */
    static MainActivity launch(int alarmVolume, boolean dndOn) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_ALARM, alarmVolume, 0);
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        // setInterruptionFilter needs notification-policy access, so it is granted on the shadow
        // before the filter is set.
        shadowOf(notificationManager).setNotificationPolicyAccessGranted(true);
        notificationManager.setInterruptionFilter(dndOn
                ? NotificationManager.INTERRUPTION_FILTER_NONE : NotificationManager.INTERRUPTION_FILTER_ALL);
        // setup() takes the activity through create, start and resume and lays out its views, so
        // they have a size for draw().
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Bitmap draw(View view) {
        // createBitmap fails on a zero width or height, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The colour in the middle of the ring's width, degrees clockwise from the top. */
    static int ringAt(Bitmap ring, double degrees) {
        // The radius is 85% of half the smaller side; for a 1000x800 view it is 340, and 45° lands
        // at about (740, 159), since y grows downward and the cosine is subtracted.
        float radius = Math.min(ring.getWidth(), ring.getHeight()) * .5f * .85f;
        return ring.getPixel((int) (ring.getWidth() / 2f + radius * Math.sin(Math.toRadians(degrees))),
                (int) (ring.getHeight() / 2f - radius * Math.cos(Math.toRadians(degrees))));
    }

    /** Counts the runs of one colour along the meter's middle row. */
    static int runs(Bitmap meter, int colour) {
        int count = 0;
        boolean inRun = false;
        for (int x = 0; x < meter.getWidth(); x++) {
            // Only the middle row is scanned and colours must match exactly, so blended edge
            // pixels split or end a run.
            boolean match = meter.getPixel(x, meter.getHeight() / 2) == colour;
            if (match && !inRun) {
                // A run is counted when a match follows a non-match; a row of G G x G gives 2.
                count++;
            }
            inRun = match;
        }
        return count;
    }

    /**
     * The leftmost column inside the ring with text between two rows, or -1; rows and the half width
     * are given in heights of the time text from the centre. The ring's shadow is fainter than text.
     */
    static int inkLeft(countdownSquareView ring, float fromRow, float toRow) {
        Bitmap bitmap = draw(ring);
        Rect time = new Rect();
        // The height of "0:00:00" is the unit for rows and the half width of the search box.
        ring.timePaint.getTextBounds("0:00:00", 0, 7, time);
        int height = time.height();
        // Columns form the outer loop, so the first hit is the leftmost; with height 40 and centre
        // 500, x runs 420 to 579.
        for (int x = ring.getWidth() / 2 - 2 * height; x < ring.getWidth() / 2 + 2 * height; x++) {
            for (int y = (int) (ring.getHeight() / 2f + fromRow * height); y < ring.getHeight() / 2f + toRow * height; y++) {
                // The bitmap starts transparent, and the alpha threshold of 128 lets the fainter
                // shadow pass while text counts.
                if (Color.alpha(bitmap.getPixel(x, y)) > 128) {
                    return x;
                }
            }
        }
        return -1;
    }

    @Test
    public void startShowsRingAndMeterWithTheAlarmVolume() throws Exception {
        MainActivity activity = launch(3, false);

        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        // At full share to go, the point at 45° lies on the green arc.
        assertEquals(GREEN, ringAt(draw(activity.findViewById(R.id.countdownView)), 45));
        // A volume of 3 draws three separate green bars.
        assertEquals(3, runs(draw(activity.findViewById(R.id.volumeView)), BAR_GREEN));
        // FileOutputStream throws if the target directory does not exist.
        try (FileOutputStream screen = new FileOutputStream("target/main-activity.png")) {
            draw(activity.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, screen);
        }
    }

    @Test
    public void ringShowsTheShareToGoAndTheFinishedLayout() {
        countdownSquareView ring = launch(7, false).findViewById(R.id.countdownView);
        // With a quarter to go, 45° falls inside the arc clockwise from the top, while 135° and
        // 315° fall outside it.
        ring.setPercentToGo(.25f);
        Bitmap quarter = draw(ring);
        assertEquals(GREEN, ringAt(quarter, 45));
        assertEquals(Color.LTGRAY, ringAt(quarter, 135));
        assertEquals(Color.LTGRAY, ringAt(quarter, 315));

        //the time label stands above the time text; the finished layout has only the word
        assertTrue(inkLeft(ring, -1.25f, -1f) >= 0);
        ring.setRemainingTimeText("Finished");
        assertEquals(-1, inkLeft(ring, -1.25f, -1f));
        assertTrue(inkLeft(ring, -.1f, .1f) >= 0);

        //a new layout at half the size, as after a rotation, leaves no trace of the old ring
        Bitmap resized = Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888);
        ring.measure(View.MeasureSpec.makeMeasureSpec(ring.getWidth() / 2, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(ring.getHeight() / 2, View.MeasureSpec.EXACTLY));
        ring.layout(0, 0, ring.getWidth() / 2, ring.getHeight() / 2);
        ring.draw(new Canvas(resized));
        // Zero is fully transparent, meaning no stale ring was drawn there.
        assertEquals(0, ringAt(resized, 135));
    }

    @Test
    public void ringTurnsRedOnZeroVolumeOrDoNotDisturb() {
        // Each launch sets the device state before building its own activity.
        countdownSquareView zeroVolume = launch(0, false).findViewById(R.id.countdownView);
        countdownSquareView dndOn = launch(7, true).findViewById(R.id.countdownView);
        assertEquals(RED, ringAt(draw(zeroVolume), 45));
        assertEquals(RED, ringAt(draw(dndOn), 45));

        //the status text below the time: the wider "Do Not Disturb" wins over "Zero Volume"
        assertEquals(-1, inkLeft(launch(7, false).findViewById(R.id.countdownView), .75f, 1.5f));
        int dndLeft = inkLeft(dndOn, .75f, 1.5f);
        // A smaller left edge for DND than for zero volume shows the DND text is the wider of the
        // two.
        assertTrue(dndLeft >= 0 && dndLeft < inkLeft(zeroVolume, .75f, 1.5f));
        // With both conditions true, the text starts where DND alone starts, so the DND message is
        // the one drawn.
        assertEquals(dndLeft, inkLeft(launch(0, true).findViewById(R.id.countdownView), .75f, 1.5f));
    }

    @Test
    public void meterShowsRedTextInsteadOfBarsWhenSilentOrOnDoNotDisturb() {
        //the alarm's full volume of 7 fills the meter up to its outline
        Bitmap full = draw(launch(7, false).findViewById(R.id.volumeView));
        assertEquals(7, runs(full, BAR_GREEN));
        // A green pixel 20 pixels from the right edge shows the last bar reaches the outline.
        assertEquals(BAR_GREEN, full.getPixel(full.getWidth() - 20, full.getHeight() / 2));
        Bitmap silent = draw(launch(0, false).findViewById(R.id.volumeView));
        Bitmap dndOn = draw(launch(5, true).findViewById(R.id.volumeView));
        assertEquals(0, runs(silent, BAR_GREEN));
        assertEquals(0, runs(dndOn, BAR_GREEN));
        // Red text takes the place of the bars in both warning states.
        assertTrue(runs(silent, TEXT_RED) > 0);
        assertTrue(runs(dndOn, TEXT_RED) > 0);
    }

    @Test
    @Config(qualifiers = "night")
    public void nightModeGivesBothViewsTheirDarkColours() {
        MainActivity activity = launch(7, false);
        assertEquals(Color.rgb(20, 200, 40), ringAt(draw(activity.findViewById(R.id.countdownView)), 45));
        Bitmap meter = draw(activity.findViewById(R.id.volumeView));
        // The pixel two columns in from the left edge, on the middle row, is expected to take the
        // dark meter colour.
        assertEquals(Color.rgb(200, 236, 233), meter.getPixel(2, meter.getHeight() / 2));
    }
}
