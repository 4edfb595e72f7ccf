/*
 * Wires SettingsActivity to its layout: three views go into the activity's fields, eleven buttons
 * each get a debouncing listener that calls one click_ handler, and four page titles are read from
 * string resources. Each button is kept in its own field only so unbind can remove its listener.
 * The list and grid buttons are bound as fields but get no listener here. unbind clears the three
 * view fields and all listeners, and may run only once.
 */
package com.garletor.radyo7.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garletor.radyo7.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  private View btnSleepMode;

  private View btnStationSort;

  private View btnAbout;

  private View btnImpressum;

  private View btnTerms;

  private View btnPrivacyPolicy;

  private View btnContact;

  private View btnFacebook;

  private View btnTwitter;

  private View btnYoutube;

  private View btnInstagram;

  /**
   * Searches from the window's decor view, so it must run after the activity's content view is
   * set.
   */
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Views are looked up first, then listeners attached, then strings read; a missing id makes
   * findRequiredView throw an IllegalStateException naming the field or method, which stops the
   * binding partway.
   */
  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    // One local is reused for every button; the matching field keeps each reference.
    View view;
    target.btn_list = Utils.findRequiredViewAsType(source, R.id.btn_list, "field 'btn_list'", ImageButton.class);
    target.btn_grid = Utils.findRequiredViewAsType(source, R.id.btn_grid, "field 'btn_grid'", ImageButton.class);
    target.version = Utils.findRequiredViewAsType(source, R.id.version, "field 'version'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_sleep_mode, "method 'click_sleep_mode'");
    btnSleepMode = view;
    // Butter Knife's DebouncingOnClickListener ignores a further click until the main thread has
    // handled the previous one, so a double tap starts the target screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_sleep_mode();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_station_sort, "method 'click_station_sort'");
    btnStationSort = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_station_sort();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_about, "method 'click_about'");
    btnAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_about();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_impressum, "method 'click_impressum'");
    btnImpressum = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_impressum();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_terms, "method 'click_terms'");
    btnTerms = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_terms();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_privacy_policy, "method 'click_privacy_policy'");
    btnPrivacyPolicy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_privacy_policy();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_contact, "method 'click_contact'");
    btnContact = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_contact();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_facebook, "method 'click_facebook'");
    btnFacebook = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_facebook();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_twitter, "method 'click_twitter'");
    btnTwitter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_twitter();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_youtube, "method 'click_youtube'");
    btnYoutube = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_youtube();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_instagram, "method 'click_instagram'");
    btnInstagram = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click_instagram();
      }
    });
    // The strings come from the source view's context and match the resources named in the
    // activity's @BindString fields.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.str_about_us = res.getString(R.string.about_us);
    target.str_impressum = res.getString(R.string.impressum);
    target.str_terms = res.getString(R.string.terms_of_use);
    target.str_privacy_policy = res.getString(R.string.privacy_policy);
  }

  @Override
  public void unbind() {
    SettingsActivity target = this.target;
    // Clearing target first makes a repeated unbind throw instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the view fields are reset; the string fields keep their values.
    target.btn_list = null;
    target.btn_grid = null;
    target.version = null;

    // Each listener is removed before the reference is dropped, so the button stops calling into
    // the activity.
    btnSleepMode.setOnClickListener(null);
    btnSleepMode = null;
    btnStationSort.setOnClickListener(null);
    btnStationSort = null;
    btnAbout.setOnClickListener(null);
    btnAbout = null;
    btnImpressum.setOnClickListener(null);
    btnImpressum = null;
    btnTerms.setOnClickListener(null);
    btnTerms = null;
    btnPrivacyPolicy.setOnClickListener(null);
    btnPrivacyPolicy = null;
    btnContact.setOnClickListener(null);
    btnContact = null;
    btnFacebook.setOnClickListener(null);
    btnFacebook = null;
    btnTwitter.setOnClickListener(null);
    btnTwitter = null;
    btnYoutube.setOnClickListener(null);
    btnYoutube = null;
    btnInstagram.setOnClickListener(null);
    btnInstagram = null;
  }
}
