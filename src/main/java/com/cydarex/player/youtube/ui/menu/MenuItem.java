package com.cydarex.player.youtube.ui.menu;

/**
 * An entry of a YouTubePlayerMenu; nothing is read from it yet.
 */
public class MenuItem {
}
