/*
 * Menu contract: add items, remove one by drawable resource, count them, show anchored to a view,
 * dismiss.
 */
package com.cydarex.player.youtube.ui.menu;

import android.view.View;

public interface YouTubePlayerMenu {

    void show(View view);

    void addItem(MenuItem menuItem);

    void removeItem(int drawableRes);

    void dismiss();

    int getItemCount();

}
