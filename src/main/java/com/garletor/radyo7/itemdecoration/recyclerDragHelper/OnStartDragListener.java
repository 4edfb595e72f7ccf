/*
 * Lets code ask for dragging of a given row to begin.
 */
package com.garletor.radyo7.itemdecoration.recyclerDragHelper;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);

}
