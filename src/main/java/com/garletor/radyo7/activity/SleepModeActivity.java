/*
 * Sleep-timer screen: a NumberPicker chooses 5 to 120 minutes in steps of 5, and one button starts
 * or cancels the timer. The timer state lives in static Config fields, isSleepMode,
 * sleepModeMinute and sleepModeReceiverTimer, which the station and podcast player fragments
 * share; their sleep button is tinted with the primary color while the timer is active and white
 * otherwise. On open, an active timer is shown by restoring the picker value and disabling the
 * picker.
 */
package com.garletor.radyo7.activity;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import butterknife.BindColor;
import butterknife.BindString;
import butterknife.BindView;

import com.garletor.radyo7.R;
import com.garletor.radyo7.fragment.PodcastPlayerFragment;
import com.garletor.radyo7.fragment.StationPlayerFragment;
import com.garletor.radyo7.util.Config;
import com.garletor.radyo7.util.Event;

public class SleepModeActivity extends BaseActivity {

    // string
    @BindString(R.string.start_sleep_mode)
    String str_start_sleep_mode;

    @BindString(R.string.close_sleep_mode)
    String str_close_sleep_mode;

    // color
    @BindColor(R.color.colorAccent)
    int activeColor;

    @BindColor(R.color.c_eaeaea)
    int passiveColor;

    @BindColor(R.color.colorPrimary)
    int color_primary;

    @BindColor(R.color.white)
    int white;

    // view
    @BindView(R.id.number_picker)
    NumberPicker number_picker;

    @BindView(R.id.btn_start_sleep_mode)
    Button btn_start_sleep_mode;

    @Override
    protected void changeConfig() {
        recreate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // analytics
        Config.sendAnalyticsEvent(this, Event.sleepMode, null, null, true);

        number_picker.setEnabled(true);
        // Labels are multiples of 5, with a leading zero below 10: index 0 is "05", index 1 is
        // "10", index 28 is "145".
        String[] nums = new String[29];
        int cnt = 0;
        for(int i=0; i<nums.length; i++){
            ++cnt;
            String label = Integer.toString(cnt * 5);
            if (label.length() < 2)
                label = "0" + label;
            nums[i] = label;
        }
        // NumberPicker shows the label at value minus minimum, so with the range 5 to 28, value 5
        // shows "05" and value 28 shows "120"; the later labels are never reached.
        number_picker.setDisplayedValues(nums);
        number_picker.setMaxValue(28);
        number_picker.setMinValue(5);
        number_picker.setWrapSelectorWheel(true);

        btn_start_sleep_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling resets the minute count, cancels and drops the shared timer, restores
                // the start label and accent color, and re-enables the picker.
                if (Config.isSleepMode) {
                    Config.isSleepMode = false;
                    Config.sleepModeMinute = 0;
                    if (Config.sleepModeReceiverTimer != null) {
                        Config.sleepModeReceiverTimer.cancel();
                        Config.sleepModeReceiverTimer = null;
                    }

                    btn_start_sleep_mode.setText(str_start_sleep_mode);
                    btn_start_sleep_mode.setBackgroundColor(activeColor);
                    number_picker.setEnabled(true);

                    if (StationPlayerFragment.getInstance() != null && StationPlayerFragment.getInstance().btn_sleep_mode != null)
                        StationPlayerFragment.getInstance().btn_sleep_mode.setImageTintList(ColorStateList.valueOf(white));
                    if (PodcastPlayerFragment.getInstance() != null && PodcastPlayerFragment.getInstance().btn_sleep_mode != null)
                        PodcastPlayerFragment.getInstance().btn_sleep_mode.setImageTintList(ColorStateList.valueOf(white));

                } else {
                    Config.isSleepMode = true;
                    // Inverse of the label mapping: value 10 shows "30" and gives (10 - 4) * 5 =
                    // 30 minutes.
                    Config.sleepModeMinute = (number_picker.getValue()-4) * 5;

                    btn_start_sleep_mode.setText(str_close_sleep_mode);
                    btn_start_sleep_mode.setBackgroundColor(passiveColor);
                    // The picker is locked while the timer runs, so the shown value matches
                    // sleepModeMinute.
                    number_picker.setEnabled(false);
                    // A zero minute count falls back to 5 minutes.
                    Config.sleepModeReceiver(SleepModeActivity.this, (Config.sleepModeMinute != 0) ? Config.sleepModeMinute : 5);

                    // Each fragment and its button are null-checked because either may not exist.
                    if (StationPlayerFragment.getInstance() != null && StationPlayerFragment.getInstance().btn_sleep_mode != null)
                        StationPlayerFragment.getInstance().btn_sleep_mode.setImageTintList(ColorStateList.valueOf(color_primary));
                    if (PodcastPlayerFragment.getInstance() != null && PodcastPlayerFragment.getInstance().btn_sleep_mode != null)
                        PodcastPlayerFragment.getInstance().btn_sleep_mode.setImageTintList(ColorStateList.valueOf(color_primary));
                }
            }
        });

        if (Config.isSleepMode) {
            // Reverse mapping: 30 minutes gives 30 / 5 + 4 = 10, the value that shows "30".
            number_picker.setValue((Config.sleepModeMinute/5) + 4);
            btn_start_sleep_mode.setText(str_close_sleep_mode);
            btn_start_sleep_mode.setBackgroundColor(passiveColor);
            number_picker.setEnabled(false);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected int setActivityIdentifier() {
        return R.layout.activity_sleep_mode;
    }
}
