/*
 * Base for a RecyclerView adapter whose rows mix section headers and recent records, both
 * IListItem; subclasses fill it through setItems and empty it through clear.
 */
package com.prirera.interact.main

import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.IContextService
import com.prirera.interact.models.IBaseRecentRecord
import java.util.ArrayList

abstract class BaseRecentsSearchAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    abstract fun setItems(items: ArrayList<IListItem>)
    abstract fun clear()

    interface IListItem

    class Header(stringId: Int) : IListItem {
        /**
         * Resolved once at construction, so IContextService must already be registered in the
         * ServiceLocator.
         */
        val text : String = ServiceLocator.Instance.require(IContextService::class.java).getString(stringId)
    }

    class Item(val record: IBaseRecentRecord) : IListItem


}
