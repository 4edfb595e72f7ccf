/*
 * Hooks a list row implements to react when dragging starts and ends.
 */
package com.garletor.radyo7.itemdecoration.recyclerDragHelper;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();

}
