/*
 * Splash screen that shows the app version and then starts MainActivity. When Data.appDetail has
 * not been loaded yet, it first runs FetchAppDetailsTask through getRunner.
 */
package com.garletor.radyo7.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

import com.garletor.radyo7.BuildConfig;
import com.garletor.radyo7.R;
import com.garletor.radyo7.task.AsyncResponse;
import com.garletor.radyo7.task.FetchAppDetailsTask;
import com.garletor.radyo7.util.Data;

public class SplashActivity extends BaseActivity {

    @BindView(R.id.version)
    TextView version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The version line uses the same s_version format as the settings screen.
        version.setText(getString(R.string.s_version, BuildConfig.VERSION_NAME));

        // MainActivity is started from the fetch callback, whose output is not read, or at once
        // when the app details are already loaded.
        if (Data.appDetail == null) {
            getRunner().executeAsync(new FetchAppDetailsTask(this, new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            }));
        } else {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
        }
    }

    @Override
    protected int setActivityIdentifier() {
        return R.layout.activity_splash;
    }

    /**
     * Left empty, so unlike the settings and sleep screens this one is not recreated on a
     * configuration change.
     */
    @Override
    protected void changeConfig() {

    }

    /**
     * Empty override: the back key is ignored, so the user cannot leave the splash screen with it.
     */
    @Override
    public void onBackPressed() {
    }
}
