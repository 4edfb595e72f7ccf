/*
 * Settings screen that opens the sleep-mode and station-sort screens, shows the about, impressum,
 * terms and privacy pages in WebViewActivity, opens social links with ACTION_VIEW and builds a
 * contact email. Every link and address comes from Data.appDetail, so each of those handlers does
 * nothing while it is null. The list and grid buttons flip the grid flag in the stored settings,
 * save it, and ask the live StationsFragment and ShowsFragment to redo their layout. init runs on
 * each resume and after a toggle, and keeps the two buttons' selection and the version line in
 * step with the settings.
 */
package com.garletor.radyo7.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnClick;

import com.garletor.radyo7.BuildConfig;
import com.garletor.radyo7.R;
import com.garletor.radyo7.fragment.ShowsFragment;
import com.garletor.radyo7.fragment.StationsFragment;
import com.garletor.radyo7.util.Config;
import com.garletor.radyo7.util.Data;
import com.garletor.radyo7.util.Event;

public class SettingsActivity extends BaseActivity {

    // string
    @BindString(R.string.about_us)
    String str_about_us;

    @BindString(R.string.impressum)
    String str_impressum;

    @BindString(R.string.terms_of_use)
    String str_terms;

    @BindString(R.string.privacy_policy)
    String str_privacy_policy;

    // view
    @BindView(R.id.btn_list)
    ImageButton btn_list;

    @BindView(R.id.btn_grid)
    ImageButton btn_grid;

    @BindView(R.id.version)
    TextView version;


    @OnClick(R.id.btn_sleep_mode)
    void click_sleep_mode() {
        startActivity(new Intent(this, SleepModeActivity.class));
    }

    @OnClick(R.id.btn_station_sort)
    void click_station_sort() {
        startActivity(new Intent(this, StationSortActivity.class));
    }

    @OnClick(R.id.btn_about)
    void click_about() {
        // With no app details there is no URL to open, so the tap is ignored.
        if (Data.appDetail == null)
            return;
        // The page opens only when Config.hasURL accepts the address; the URL and the bound title
        // travel as the url and name extras. Impressum, terms and privacy repeat this pattern,
        // each with its own URL and title.
        if (Config.hasURL(Data.appDetail.getUrlAbout())) {
            Bundle data = new Bundle();
            data.putString("url", Data.appDetail.getUrlAbout());
            data.putString("name", str_about_us);
            Intent viewIntent = new Intent(this, WebViewActivity.class);
            viewIntent.putExtras(data);
            startActivity(viewIntent);
        }
    }

    @OnClick(R.id.btn_impressum)
    void click_impressum() {
        if (Data.appDetail == null)
            return;
        if (Config.hasURL(Data.appDetail.getUrlImpressum())) {
            Bundle data = new Bundle();
            data.putString("url", Data.appDetail.getUrlImpressum());
            data.putString("name", str_impressum);
            Intent viewIntent = new Intent(this, WebViewActivity.class);
            viewIntent.putExtras(data);
            startActivity(viewIntent);
        }
    }

    @OnClick(R.id.btn_terms)
    void click_terms() {
        if (Data.appDetail == null)
            return;
        if (Config.hasURL(Data.appDetail.getUrlTerms())) {
            Bundle data = new Bundle();
            data.putString("url", Data.appDetail.getUrlTerms());
            data.putString("name", str_terms);
            Intent viewIntent = new Intent(this, WebViewActivity.class);
            viewIntent.putExtras(data);
            startActivity(viewIntent);
        }
    }

    @OnClick(R.id.btn_privacy_policy)
    void click_privacy_policy() {
        if (Data.appDetail == null)
            return;
        if (Config.hasURL(Data.appDetail.getUrlPrivacyPolicy())) {
            Bundle data = new Bundle();
            data.putString("url", Data.appDetail.getUrlPrivacyPolicy());
            data.putString("name", str_privacy_policy);
            Intent viewIntent = new Intent(this, WebViewActivity.class);
            viewIntent.putExtras(data);
            startActivity(viewIntent);
        }
    }

    @OnClick(R.id.btn_contact)
    void click_contact() {
        if (Data.appDetail == null)
            return;
        // The body starts with three blank lines for the user's text, followed by diagnostics on
        // separate lines, e.g. "v. 2.1", "Samsung SM-G991B", "Android SDK: 30 (11)".
        if (Config.isNotNull(Data.appDetail.getEmailContact())) {
            String body = "\n\n\n"
                    + "v. " + BuildConfig.VERSION_NAME + "\n"
                    + getDeviceName() + "\n"
                    + getAndroidVersion();

            // Any exception while building or starting the chooser is swallowed, so the tap simply
            // has no effect.
            try {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setType("text/html");
                // The mailto URI carries no address; the recipient goes in EXTRA_EMAIL and the app
                // name is the subject.
                intent.setData(new Uri.Builder().scheme("mailto").build());
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{Data.appDetail.getEmailContact()});
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.contact_us)));
            } catch (Exception ex) {
            }
        }
    }

    @OnClick(R.id.btn_facebook)
    void click_facebook() {
        if (Data.appDetail == null)
            return;
        // A social link opens only if both the hasURL and isNotNull checks pass; a failure from
        // Uri.parse or startActivity, such as no app handling the link, is ignored. The Twitter,
        // YouTube and Instagram handlers follow the same steps.
        if (!Config.hasURL(Data.appDetail.getUrlFacebook()))
            return;
        try {
            if (Config.isNotNull(Data.appDetail.getUrlFacebook())) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Data.appDetail.getUrlFacebook())));
            }
        } catch (Exception ignored) {
        }
    }

    @OnClick(R.id.btn_twitter)
    void click_twitter() {
        if (Data.appDetail == null)
            return;
        if (!Config.hasURL(Data.appDetail.getUrlTwitter()))
            return;
        try {
            if (Config.isNotNull(Data.appDetail.getUrlTwitter())) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Data.appDetail.getUrlTwitter())));
            }
        } catch (Exception ignored) {
        }
    }

    @OnClick(R.id.btn_youtube)
    void click_youtube() {
        if (Data.appDetail == null)
            return;
        if (!Config.hasURL(Data.appDetail.getUrlYoutube()))
            return;
        try {
            if (Config.isNotNull(Data.appDetail.getUrlYoutube())) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Data.appDetail.getUrlYoutube())));
            }
        } catch (Exception ignored) {
        }
    }

    @OnClick(R.id.btn_instagram)
    void click_instagram() {
        if (Data.appDetail == null)
            return;
        if (!Config.hasURL(Data.appDetail.getUrlInstagram()))
            return;
        try {
            if (Config.isNotNull(Data.appDetail.getUrlInstagram())) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Data.appDetail.getUrlInstagram())));
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void changeConfig() {
        // recreate rebuilds the activity, so views and bound strings are looked up again.
        recreate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // analytics
        Config.sendAnalyticsEvent(this, Event.settings, null, null, true);
    }

    /**
     * Exactly one of the two buttons is selected: list when the grid flag is false, grid when it
     * is true. The version line is the s_version format filled with the build's version name.
     */
    private void init() {
        boolean isGrid = Data.getSettings(this).getIsGrid();
        btn_list.setSelected(!isGrid);
        btn_grid.setSelected(isGrid);

        version.setText(getString(R.string.s_version, BuildConfig.VERSION_NAME));
    }

    /**
     * Acts only when switching from grid to list; a tap while list is already active changes
     * nothing. The new flag is written and saved first, then each fragment that currently exists
     * re-runs layoutManager, and init refreshes the selection.
     */
    public void click_btn_list(View v) {
        boolean isGrid = Data.getSettings(this).getIsGrid();
        if (isGrid) {
            Data.getSettings(this).setIsGrid(false);
            Data.getSettings(this).SaveSettings();

            // getInstance is checked for null because a fragment may not exist while settings is
            // open.
            if (StationsFragment.getInstance() != null) {
                StationsFragment.getInstance().layoutManager();
            }
            if (ShowsFragment.getInstance() != null) {
                ShowsFragment.getInstance().layoutManager();
            }

            init();
        }
    }

    /**
     * Mirror of click_btn_list: acts only when switching from list to grid.
     */
    public void click_btn_grid(View v) {
        boolean isGrid = Data.getSettings(this).getIsGrid();
        if (!isGrid) {
            Data.getSettings(this).setIsGrid(true);
            Data.getSettings(this).SaveSettings();

            if (StationsFragment.getInstance() != null) {
                StationsFragment.getInstance().layoutManager();
            }
            if (ShowsFragment.getInstance() != null) {
                ShowsFragment.getInstance().layoutManager();
            }

            init();
        }
    }

    public void click_close(View v) {
        finish();
    }

    /**
     * When the model already starts with the manufacturer, only the model is used: manufacturer
     * "samsung" with model "SM-G991B" gives "Samsung SM-G991B", while "HTC" with "HTC One" gives
     * "HTC One".
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }
    /**
     * Uppercases only the first character: "samsung" becomes "Samsung", "HTC" is unchanged, and
     * null or "" gives "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
    /**
     * Combines API level and release name, e.g. "Android SDK: 33 (13)".
     */
    private String getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        return "Android SDK: " + sdkVersion + " (" + release + ")";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running init on every resume keeps the buttons and version correct whenever the screen
        // comes back into view.
        init();
    }

    @Override
    protected int setActivityIdentifier() {
        return R.layout.activity_settings;
    }
}
