package com.prirera.interact.broadcasts

import bolts.Task
import com.prirera.interact.broadcasts.blockingnotifications.model.Broadcasts

/**
 * Where BroadcastsService gets broadcasts from; RealNetworkAbstraction asks the server.
 */
interface INetworkAbstraction {
    fun fetchBroadcasts(): Task<Broadcasts>
}
