/*
 * Shows a header, a close icon and a scrolling HTML body in a bottom sheet as tall as the screen.
 * The styling setters and showView build the views on first use, so setters work before the sheet
 * is shown. showView sets the layout as content, opens the sheet at full screen height and leaves
 * the back key as the only key that closes it, since outside touches are disabled.
 */
package com.cydarex.player.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydarex.player.Config;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BottomSheetTextView extends BottomSheetDialog {

    /**
     * Root view; the bottom sheet container becomes its parent once showView sets it as content.
     */
    private FrameLayout frameLayout;
    private TextView contentText;
    private TextView headerText;
    private ImageView closeImage;
    /**
     * Filled by createLayout and read again by showView for the peek height.
     */
    private DisplayMetrics displayMetrics;
    private ScrollView scrollView;

    /**
     * Fed back into createLayout when it builds the views; false hides that view with GONE.
     */
    private Boolean headerVisibility = true;
    private Boolean contentVisibility = true;
    private Boolean closeVisibility = true;

    public BottomSheetTextView(Context context) {
        super(context);
    }

    public BottomSheetTextView(Context context, int themeResId) {
        super(context, themeResId);
    }


    public void showView() {

        if (frameLayout == null)
            createLayout(headerVisibility, contentVisibility, closeVisibility);

        setContentView(frameLayout);
        setCancelable(false);
        // Returning true consumes every key. Back dismisses, and with cancelable off it is the
        // only key that closes the sheet.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                return true;
            }

        });

        // This must follow setContentView, because only then does frameLayout have the sheet
        // container as its parent. The peek height equals the full screen height in pixels.
        BottomSheetBehavior.from((View) frameLayout.getParent()).setPeekHeight(displayMetrics.heightPixels);

        show();

    }


    /**
     * Stores the flags and builds fresh views; a second call would replace every view and drop
     * earlier styling.
     */
    private void createLayout(Boolean headerVisibility, Boolean contentVisibility, Boolean closeVisibility) {

        this.headerVisibility = headerVisibility;
        this.contentVisibility = contentVisibility;
        this.closeVisibility = closeVisibility;

        //create the views

        frameLayout = new FrameLayout(getContext());
        scrollView = new ScrollView(getContext());
        headerText = new TextView(getContext());
        contentText = new TextView(getContext());
        closeImage = new ImageView(getContext());

        closeImage.setOnClickListener(v -> dismiss());

        //set visibilities

        if (!headerVisibility)
            headerText.setVisibility(View.GONE);

        if (!contentVisibility)
            contentText.setVisibility(View.GONE);

        if (!closeVisibility)
            closeImage.setVisibility(View.GONE);

        //set gravity

        headerText.setGravity(Gravity.CENTER);
        // Body text uses a right-to-left layout direction whatever the app language is.
        contentText.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        //add views to layout

        frameLayout.addView(closeImage);
        frameLayout.addView(headerText);
        scrollView.addView(contentText);
        frameLayout.addView(scrollView);

        //set view layout params

        displayMetrics = getContext().getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // Band height is 120/800 of the width in portrait, otherwise of the height; 1080 wide
        // gives 162. An itemHeight of 90 makes a 60-pixel icon, so alignment is 162 - 30 = 132.
        int alignment = ((Config.viewOrientation == Configuration.ORIENTATION_PORTRAIT ? screenWidth : screenHeight) * 120) / 800;
        alignment -= ((Config.itemHeight - (Config.itemHeight / 3)) / 2);

        // Padding on a 1080-wide screen is 27 left, 0 top, 27 right and 27 bottom, always scaled
        // from the width.
        contentText.setPadding((screenWidth * 20) / 800, (screenWidth * 0) / 800, (screenWidth * 20) / 800, (screenWidth * 20) / 800);

        FrameLayout.LayoutParams closeImageParams = new FrameLayout.LayoutParams((Config.itemHeight - (Config.itemHeight / 3)), (Config.itemHeight - (Config.itemHeight / 3)));
        closeImageParams.gravity = Gravity.RIGHT;
        // The icon sits alignment/4, 33 in the example, in from the top-right corner.
        closeImageParams.setMargins(0, alignment / 4, alignment / 4, 0);
        closeImage.setLayoutParams(closeImageParams);

        FrameLayout.LayoutParams headerTextParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ((Config.viewOrientation == Configuration.ORIENTATION_PORTRAIT ? screenWidth : screenHeight) * 120) / 800);
        // The header gets margins equal to its own height on both sides, 162 in the example.
        headerTextParams.setMargins(((Config.viewOrientation == Configuration.ORIENTATION_PORTRAIT ? screenWidth : screenHeight) * 120) / 800, 0, ((Config.viewOrientation == Configuration.ORIENTATION_PORTRAIT ? screenWidth : screenHeight) * 120) / 800, 0);
        headerText.setLayoutParams(headerTextParams);

        FrameLayout.LayoutParams scrollViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The body starts below the header, with margins of 27, 162, 13 and 27 on a 1080-wide
        // portrait screen; fractions are dropped.
        scrollViewParams.setMargins((screenWidth * 20) / 800, ((Config.viewOrientation == Configuration.ORIENTATION_PORTRAIT ? screenWidth : screenHeight) * 120) / 800, (screenWidth * 10) / 800, Config.viewOrientation == Configuration.ORIENTATION_PORTRAIT ? (screenWidth * 20) / 800 : (screenHeight * 20) / 800);
        scrollView.setLayoutParams(scrollViewParams);

        // The root is as tall as the whole screen in pixels.
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, displayMetrics.heightPixels);
        frameLayout.setLayoutParams(frameLayoutParams);

    }

    public void contentTextSize(int textSize) {
        if (contentText == null)
            createLayout(headerVisibility, contentVisibility, closeVisibility);
        // Sizes are in sp; zero or a negative value gives 16.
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

    public void contentGravity(int horizontalGravity, int verticalGravity) {
        if (contentText == null)
            createLayout(headerVisibility, contentVisibility, closeVisibility);
        // A 0 means no gravity was given for that axis, and two zeros leave the current gravity
        // unchanged. For example, Gravity.RIGHT and Gravity.TOP are combined with OR.
        if (horizontalGravity != 0 && verticalGravity != 0)
            contentText.setGravity(horizontalGravity | verticalGravity);
        else if (horizontalGravity != 0)
            contentText.setGravity(horizontalGravity);
        else if (verticalGravity != 0)
            contentText.setGravity(verticalGravity);
    }

    public void setContentText(String contentTextValue) {
        if (contentText == null)
            createLayout(headerVisibility, contentVisibility, closeVisibility);
        // Newlines become <br/> because HTML parsing would fold them into spaces; a null string
        // throws.
        contentText.setText(Html.fromHtml(contentTextValue.replace("\n", "<br/>")));
    }

    public void headerTextSize(int textSize) {
        if (headerText == null)
            createLayout(headerVisibility, contentVisibility, closeVisibility);
        // Zero or a negative value gives 18 sp.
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
        // 0 keeps any image already set.
        if (imageRes != 0)
            closeImage.setImageResource(imageRes);
    }


}
