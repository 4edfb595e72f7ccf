/*
 * Binds MainActivity's tab layout and view pager from a view tree, routes taps on the settings
 * button to click_settings through a debouncing listener, and copies the two menu titles from
 * resources into the activity. The settings button is kept in a field only so unbind can detach
 * its listener; unbind then clears the views and may run once.
 */
package com.garletor.radyo7.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.garletor.radyo7.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View btnSettings;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set or the required lookups below throw.
   */
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.btn_settings, "method 'click_settings'");
    // Held so unbind can remove the listener; the activity itself gets no field for this button.
    btnSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_settings(v);
      }
    });
    Context context = source.getContext();
    Resources res = context.getResources();
    target.str_menu_radio = res.getString(R.string.menu_radio);
    target.str_menu_show = res.getString(R.string.menu_show);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Clearing target first makes a second unbind fail with this exception instead of touching the
    // views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;

    btnSettings.setOnClickListener(null);
    btnSettings = null;
  }
}
