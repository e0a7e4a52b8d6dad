package com.prirera.interact.composerPostText.adapter

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.composerPostText.interfaces.IComposerPostTextPresenter

/**
 * Lets the media attachment rows be reordered by long-press and drag. The move is made in the
 * presenter's media list, which then tells the view.
 */
class UploadMediaItemDragMoveCallback(private val presenter: IComposerPostTextPresenter) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        presenter.moveMedia(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // swiping is not enabled
    }
}
