/*
 * Shows the countdown ring and the alarm volume meter, and on every resume reads the alarm-stream
 * volume, the Do Not Disturb state and night mode, hands all three to both views and asks them to
 * redraw. onCreate finds the two views in the layout, so onResume relies on it having run first.
 * On Android P and later, the window is also allowed to extend into short-edge display cutouts.
 */
package com.caldedor.clivebryantartist.talkingtimer;

import android.app.NotificationManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/*
The launcher activity: shows the ring and the volume meter and hands them the device's state
*/
public class MainActivity extends AppCompatActivity {
    countdownSquareView countdownView;
    volumeGraphic volumeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        countdownView = findViewById(R.id.countdownView);
        volumeView = findViewById(R.id.volumeView);

        //lay the window out around a display cutout (notch)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The attributes are edited on a copy and only take effect when passed back through
            // setAttributes below.
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            CutoutModeHelper.setLayoutInDisplayCutoutMode(layoutParams,
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * Runs before the views' first layout, where they read dark mode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The alarm stream is read, not media, since that is the volume the meter and warnings
        // reflect.
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        // Any filter other than INTERRUPTION_FILTER_ALL counts as on, so priority-only,
        // alarms-only and none all turn the warning on.
        boolean dndOn = notificationManager.getCurrentInterruptionFilter()
                != NotificationManager.INTERRUPTION_FILTER_ALL;
        // Only the night bits of uiMode are compared, so an undefined night mode is treated as
        // light.
        boolean darkMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;

        // Values are read fresh on each resume, so volume or DND changes made while the app was
        // away show on return.
        countdownView.setVolumeLevel(volume);
        countdownView.setDNDStatus(dndOn);
        countdownView.setDarkMode(darkMode);
        volumeView.setMaxVolume(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
        volumeView.setCurrentVolume(volume);
        volumeView.setDNDStatus(dndOn);
        volumeView.setDarkMode(darkMode);
        // Forces a redraw with the new state even when nothing else in the views changed.
        countdownView.invalidate();
        volumeView.invalidate();
    }
}
