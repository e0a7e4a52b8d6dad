package com.prirera.interact.awards

interface IGiveAwardsPresenter {
    /**
     * Fetches the reward stats and fills the view once they arrive.
     */
    fun loadRewardsStats()
}
