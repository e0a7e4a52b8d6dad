package com.prirera.interact.activities

/**
 * What the blog post presenter asks of its screen.
 */
interface IBlogPostExpandedActivity {
    /**
     * Opens the drawer on the given side, e.g. GravityCompat.END for the more menu.
     */
    fun openDrawer(drawerGravity: Int)
}
