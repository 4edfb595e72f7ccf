package com.garletor.radyo7.itemdecoration;

import android.content.Context;

/**
 * A thin divider between the rows of a vertical list: the theme's android:listDivider.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context) {
        super(context, VERTICAL);
    }
}
