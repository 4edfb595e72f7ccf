/*
 * Base for the app's screens. onCreate inflates the layout id the subclass returns, optionally
 * installs a crash handler, records the current uiMode and binds ButterKnife views; onDestroy
 * releases that binding. onConfigurationChanged compares the incoming uiMode with the recorded one
 * and calls the changeConfig hook only when it differs, as on a night-mode switch. getRunner
 * creates one TaskRunner per activity on first use.
 */
package com.garletor.radyo7.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.garletor.radyo7.task.TaskRunner;
import com.garletor.radyo7.util.Config;
import com.garletor.radyo7.util.ExceptionHandler;

public abstract class BaseActivity extends AppCompatActivity {
    private int uiMode;
    public Unbinder unbinder;
    private TaskRunner taskRunner;

    protected abstract int setActivityIdentifier();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(setActivityIdentifier());

        if (Config.exceptionHandler)
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(BaseActivity.this));

        this.uiMode = getResources().getConfiguration().uiMode;
        // Binding has to follow setContentView, because views are looked up by id in the inflated
        // layout.
        this.unbinder = ButterKnife.bind(this);
    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (configuration.uiMode != this.uiMode) {
            this.uiMode = configuration.uiMode;
            changeConfig();
        }
    }

    protected void changeConfig() {
    }

    public TaskRunner getRunner() {
        if (this.taskRunner == null) {
            this.taskRunner = new TaskRunner();
        }
        return this.taskRunner;
    }

    public void onResume() {
        super.onResume();
    }

    public void onDestroy() {
        super.onDestroy();
        this.unbinder.unbind();
        this.unbinder = null;
        System.gc();
    }
}
