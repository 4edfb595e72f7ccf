/*
 * Builds a dialog with a close icon, a centered header and a scrolling HTML body, all sized from
 * screen pixels and Config values. Every setter and showView first builds the views if they are
 * missing, so styling may come before or after the first show. showView places the one shared
 * layout in a fresh dialog each time and keeps that dialog so the close icon can dismiss it.
 */
package com.cydarex.player.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydarex.player.Config;

public class AlertTextView extends AlertDialog.Builder {

    /**
     * Root of the dialog body, built once and reused by every showView call.
     */
    private FrameLayout frameLayout;
    private TextView contentText;
    private TextView headerText;
    private ImageView closeImage;
    /**
     * Filled in createLayout and read again by showView to size the window, so showView depends on
     * createLayout having run first.
     */
    private DisplayMetrics displayMetrics;
    /**
     * Latest dialog made by showView; the close icon's listener dismisses whichever one this
     * holds.
     */
    private AlertDialog alertDialog;
    private ScrollView scrollView;

    private Boolean headerVisibility = true;
    private Boolean contentVisibility = true;
    private Boolean closeVisibility = true;

    public AlertTextView(Context context) {
        super(context);
    }

    public AlertTextView(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void showView() {

        if (frameLayout == null)
            createLayout(headerVisibility, contentVisibility, closeVisibility);

        // A layout shown before is still in the earlier dialog, so it leaves that one first.
        if (frameLayout.getParent() != null)
            ((ViewGroup) frameLayout.getParent()).removeView(frameLayout);
        setView(frameLayout);
        setCancelable(true);
        // create() makes a new dialog on every call, replacing the stored one.
        alertDialog = create();
        alertDialog.show();

        // The window is resized only above KitKat; older versions keep the builder's default size.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // Both sizes shrink by the same amount, taken from the height. On a 1080x1920 screen,
            // 1920*25/1280 = 37, which gives a 1043x1883 window.
            alertDialog.getWindow().setLayout(
                    (displayMetrics.widthPixels - displayMetrics.heightPixels * 25 / 1280),
                    (displayMetrics.heightPixels - displayMetrics.heightPixels * 25 / 1280));
            alertDialog.getWindow().setGravity(Gravity.CENTER);
        }

    }

    /**
     * Stores the flags, then creates fresh child views and params; a second call would replace
     * every view and lose earlier styling.
     */
    private void createLayout(Boolean headerVisibility, Boolean contentVisibility, Boolean closeVisibility) {

        this.headerVisibility = headerVisibility;
        this.contentVisibility = contentVisibility;
        this.closeVisibility = closeVisibility;

        frameLayout = new FrameLayout(getContext());
        scrollView = new ScrollView(getContext());
        headerText = new TextView(getContext());
        contentText = new TextView(getContext());
        closeImage = new ImageView(getContext());

        // alertDialog is null until the first showView, so a tap before then does nothing.
        closeImage.setOnClickListener(v -> {
            if (alertDialog != null) alertDialog.dismiss();
        });

        if (!headerVisibility)
            headerText.setVisibility(View.GONE);

        if (!contentVisibility)
            contentText.setVisibility(View.GONE);

        if (!closeVisibility)
            closeImage.setVisibility(View.GONE);

        headerText.setGravity(Gravity.CENTER);
        contentText.setGravity(Gravity.TOP | Gravity.LEFT);

        // The close image goes in first, so the header and scroll view, added after it, are drawn
        // above it in the FrameLayout.
        frameLayout.addView(closeImage);
        frameLayout.addView(headerText);
        scrollView.addView(contentText);
        frameLayout.addView(scrollView);

        displayMetrics = getContext().getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // Band height is 120/800 of the width in portrait, otherwise of the height; e.g.
        // 1080*120/800 = 162. With an itemHeight of 90 the icon is 90 - 30 = 60 pixels, so
        // alignment becomes 162 - 30 = 132.
        int alignment = ((Config.viewOrientation == Configuration.ORIENTATION_PORTRAIT ? screenWidth : screenHeight) * 120) / 800;
        alignment -= ((Config.itemHeight - (Config.itemHeight / 3)) / 2);

        FrameLayout.LayoutParams closeImageParams = new FrameLayout.LayoutParams((Config.itemHeight - (Config.itemHeight / 3)), (Config.itemHeight - (Config.itemHeight / 3)));
        closeImageParams.gravity = Gravity.RIGHT;
        // Margins of alignment/4, 33 in the example, move the icon in from the top-right corner.
        closeImageParams.setMargins(0, alignment / 4, alignment / 4, 0);
        closeImage.setLayoutParams(closeImageParams);

        FrameLayout.LayoutParams headerTextParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ((Config.viewOrientation == Configuration.ORIENTATION_PORTRAIT ? screenWidth : screenHeight) * 120) / 800);
        // The header spans the width less a margin equal to the band height on each side, 162
        // pixels in the example.
        headerTextParams.setMargins(((Config.viewOrientation == Configuration.ORIENTATION_PORTRAIT ? screenWidth : screenHeight) * 120) / 800, 0, ((Config.viewOrientation == Configuration.ORIENTATION_PORTRAIT ? screenWidth : screenHeight) * 120) / 800, 0);
        headerText.setLayoutParams(headerTextParams);

        FrameLayout.LayoutParams scrollViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The body starts below the header band. On a 1080-wide portrait screen the margins are 27
        // left, 162 top, 13 right and 27 bottom, because integer division drops fractions.
        scrollViewParams.setMargins((screenWidth * 20) / 800, ((Config.viewOrientation == Configuration.ORIENTATION_PORTRAIT ? screenWidth : screenHeight) * 120) / 800, (screenWidth * 10) / 800, Config.viewOrientation == Configuration.ORIENTATION_PORTRAIT ? (screenWidth * 20) / 800 : (screenHeight * 20) / 800);
        scrollView.setLayoutParams(scrollViewParams);

    }

    public void contentTextSize(int textSize) {
        if (contentText == null)
            createLayout(headerVisibility, contentVisibility, closeVisibility);
        // Sizes are in sp; zero or a negative value falls back to 16.
        if (textSize > 0)
            contentText.setTextSize(textSize);
        else
            contentText.setTextSize(16);
    }

    public void contentTextColor(int textColor) {
        if (contentText == null)
            createLayout(headerVisibility, contentVisibility, closeVisibility);
        contentText.setTextColor(textColor);
    }

    public void contentTypeFace(Typeface typeface) {
        if (contentText == null)
            createLayout(headerVisibility, contentVisibility, closeVisibility);
        contentText.setTypeface(typeface);
    }

    public void setContentText(String contentTextValue) {
        if (contentText == null)
            createLayout(headerVisibility, contentVisibility, closeVisibility);
        // Raw newlines would be folded into spaces by HTML parsing, so they become <br/> first; a
        // null value throws.
        contentText.setText(Html.fromHtml(contentTextValue.replace("\n", "<br/>")));
    }

    public void headerTextSize(int textSize) {
        if (headerText == null)
            createLayout(headerVisibility, contentVisibility, closeVisibility);
        // Zero or a negative value falls back to 18 sp.
        if (textSize > 0)
            headerText.setTextSize(textSize);
        else
            headerText.setTextSize(18);
    }

    public void headerTextColor(int textColor) {
        if (headerText == null)
            createLayout(headerVisibility, contentVisibility, closeVisibility);
        headerText.setTextColor(textColor);
    }

    public void headerTypeFace(Typeface typeface) {
        if (headerText == null)
            createLayout(headerVisibility, contentVisibility, closeVisibility);
        headerText.setTypeface(typeface);
    }

    public void setHeaderText(String headerTextValue) {
        if (headerText == null)
            createLayout(headerVisibility, contentVisibility, closeVisibility);
        headerText.setText(headerTextValue);
    }

    public void setCloseImage(int imageRes) {
        if (closeImage == null)
            createLayout(headerVisibility, contentVisibility, closeVisibility);
        // A resource id of 0 leaves any current image unchanged.
        if (imageRes != 0)
            closeImage.setImageResource(imageRes);
    }


}
