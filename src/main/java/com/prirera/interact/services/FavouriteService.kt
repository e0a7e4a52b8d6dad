/*
 * Keeps an in-memory list of the user's favourites and applies adds and removals optimistically.
 * Ids go into pending sets and a FavouriteChangedEvent is posted on the bus before the server call
 * ends, then undone if the call fails. fetchFavourites replaces the list from the server and
 * shares one in-flight task, and a LogoutEvent clears all state and cancels that task.
 */
package com.prirera.interact.services

import bolts.Task
import bolts.TaskCompletionSource
import com.prirera.interact.ServiceLocator
import com.prirera.interact.events.FavouriteChangedEvent
import com.prirera.interact.events.LogoutEvent
import com.prirera.interact.extensions.registerOnUi
import com.prirera.interact.interfaces.IFavouriteService
import com.prirera.interact.models.favourites.AddFavourite
import com.prirera.interact.models.favourites.DeleteFavourite
import com.prirera.interact.models.favourites.Favourite
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

class FavouriteService : IFavouriteService {
    private val bus: Bus = ServiceLocator.Instance.require(Bus::class.java)
    private var favouriteTcs: TaskCompletionSource<List<Favourite>>? = null

    val pendingAddIds = mutableSetOf<String>()
    val pendingRemoveIds = mutableSetOf<String>()
    val favourites = mutableListOf<Favourite>()


    init {
        bus.registerOnUi(this)
    }

    override fun getCachedFavourites(): Task<List<Favourite>> {
        if (favourites.isNotEmpty()) {
            // An empty cache always triggers a fetch, so a user with no favourites hits the server
            // on every call. Filtering by pendingRemoveIds hides ids that a fetch finishing during
            // a delete has put back.
            val filteredFavs = favourites.filter { !pendingRemoveIds.contains(it.id) }
            return Task.forResult(filteredFavs.toList())
        }

        return fetchFavourites()
    }

    @Subscribe
    fun onLogOut(logoutEvent: LogoutEvent) {
        pendingAddIds.clear()
        pendingRemoveIds.clear()
        favourites.clear()

        // Cancelling makes the fetch's onSuccess see a completed source, so it leaves the
        // just-cleared cache empty.
        if (favouriteTcs?.task?.isCompleted == false) {
            favouriteTcs!!.setCancelled()
        }
    }

    override fun fetchFavourites(): Task<List<Favourite>> {
        // Overlapping calls share the fetch already in flight.
        if (favouriteTcs?.task?.isCompleted == false)
            return favouriteTcs!!.task

        val tcs = TaskCompletionSource<List<Favourite>>()
        favouriteTcs = tcs

        Favourite().get().onSuccess { favouritesTask ->
            if (tcs.task.isCompleted) return@onSuccess

            favourites.clear()
            favourites.addAll(favouritesTask.result)
            // Pending adds are cleared because the server list now decides which ids are
            // favourites. Until this point, a successful addFavourite lives only in pendingAddIds.
            pendingAddIds.clear()

        }.continueWith {
            // A copy of the cache is returned to callers. The trySet calls do nothing if logout
            // has already cancelled the source.
            when {
                it.isFaulted -> tcs.trySetError(it.error)
                it.isCancelled -> tcs.trySetCancelled()
                else -> tcs.trySetResult(favourites.toMutableList())
            }
        }

        return favouriteTcs!!.task
    }

    override fun isFavourite(contentItemId: String): Boolean {
        val isCached = favourites.any { it.id == contentItemId }
        return pendingAddIds.contains(contentItemId) || isCached
    }

    override fun removeFavourite(id: String): Task<Boolean> {
        // assume that this removal will be successful so we remove from pendingAdds and add to pendingRemove
        pendingAddIds.remove(id)
        pendingRemoveIds.add(id)
        // Matching entries are kept so that a failed delete can put them back.
        val removed = favourites.filter { it.id == id }
        favourites.removeAll { it.id == id }

        val deleteTask = DeleteFavourite().get(id).continueWith {
            if (it.isCancelled || it.isFaulted) {
                // task failed: the removal is undone and the cached entry restored
                pendingRemoveIds.remove(id)
                favourites.addAll(removed)
                // Posting true reverts the earlier optimistic unfavourite event.
                bus.post(FavouriteChangedEvent(id, true))
                return@continueWith false
            }

            pendingRemoveIds.remove(id)
            return@continueWith true
        }

        // optimistic UI update
        bus.post(FavouriteChangedEvent(id, false))
        return deleteTask
    }

    override fun addFavourite(id: String): Task<Boolean> {
        pendingAddIds.add(id)
        // Re-adding lifts a pending removal, so getCachedFavourites no longer filters this id out.
        pendingRemoveIds.remove(id)

        val addTask = AddFavourite().get(id).continueWith {
            if (it.isCancelled || it.isFaulted) {
                // task failed: the id is no longer pending
                pendingAddIds.remove(id)
                // Posting false reverts the earlier optimistic favourite event.
                bus.post(FavouriteChangedEvent(id, false))
                return@continueWith false
            }

            return@continueWith true
        }

        // optimistic UI update
        bus.post(FavouriteChangedEvent(id, true))
        return addTask
    }
}
