/*
 * Receives a request to move a list item between two positions.
 */
package com.garletor.radyo7.itemdecoration.recyclerDragHelper;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

}
