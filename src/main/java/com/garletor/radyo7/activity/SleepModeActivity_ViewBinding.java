/*
 * Fills SleepModeActivity's picker and button fields from the view tree and copies four colors and
 * the two button labels from resources. No listeners are set here; the activity adds its own.
 * unbind clears only the two view fields and throws if called again.
 */
package com.garletor.radyo7.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garletor.radyo7.R;

public class SleepModeActivity_ViewBinding implements Unbinder {
  private SleepModeActivity target;

  /**
   * Uses the window's decor view as the root, so the content view must already be set.
   */
  public SleepModeActivity_ViewBinding(SleepModeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SleepModeActivity_ViewBinding(SleepModeActivity target, View source) {
    this.target = target;

    target.number_picker = Utils.findRequiredViewAsType(source, R.id.number_picker, "field 'number_picker'", NumberPicker.class);
    target.btn_start_sleep_mode = Utils.findRequiredViewAsType(source, R.id.btn_start_sleep_mode, "field 'btn_start_sleep_mode'", Button.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    // ContextCompat.getColor resolves each color on every API level, using the context's theme
    // where the platform supports it.
    target.activeColor = ContextCompat.getColor(context, R.color.colorAccent);
    target.passiveColor = ContextCompat.getColor(context, R.color.c_eaeaea);
    target.color_primary = ContextCompat.getColor(context, R.color.colorPrimary);
    target.white = ContextCompat.getColor(context, R.color.white);
    target.str_start_sleep_mode = res.getString(R.string.start_sleep_mode);
    target.str_close_sleep_mode = res.getString(R.string.close_sleep_mode);
  }

  @Override
  public void unbind() {
    SleepModeActivity target = this.target;
    // A second unbind throws because target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.number_picker = null;
    target.btn_start_sleep_mode = null;
  }
}
