/*
 * Lets ItemTouchHelper drag the shelf books of a ShelfBookAdapter and reports each step to
 * moveBook. Positions below getRecommmdBookSize() are recommendations and stay locked.
 */
package com.solviro.reader.activity.home.shelf;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Drag and drop on the shelf: shelf books move in every direction; the recommended books before
 * them neither move nor take a moved book's place. No swipe.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

	private ShelfBookAdapter adapter;

	/** The context is not needed. */
	public SimpleItemTouchHelperCallback(ShelfBookAdapter adapter, Context context) {
		this.adapter = adapter;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		if (viewHolder.getAdapterPosition() < adapter.getRecommmdBookSize()) {
			// Zero flags mean a recommendation can be neither dragged nor swiped.
			return 0;
		}
		return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT
				| ItemTouchHelper.RIGHT, 0);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
			RecyclerView.ViewHolder target) {
		if (target.getAdapterPosition() < adapter.getRecommmdBookSize()) {
			// Refusing keeps the dragged book on the shelf side of the list.
			return false;
		}
		// This is called for each swap step while dragging, so moveBook runs, and saves positions,
		// many times in one drag.
		adapter.moveBook(source.getAdapterPosition(), target.getAdapterPosition());
		return true;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
	}
}
