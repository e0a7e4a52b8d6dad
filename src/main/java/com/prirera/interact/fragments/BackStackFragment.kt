/*
 * Routes a back press down nested child fragment managers, so the deepest visible
 * IBackStackFragment handles it first. A child back stack is popped only when no child consumed
 * the press.
 */
package com.prirera.interact.fragments

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.prirera.interact.interfaces.IBackStackFragment

abstract class BackStackFragment : Fragment(), IBackStackFragment {

    companion object {
        fun dispatchBackPress(fm: FragmentManager): Boolean {
            // Stops at the first visible handler that returns true. An empty fragment list gives
            // false.
            for (f in fm.fragments) {
                // FragmentManager#getFragments can contain null
                if (f != null && f.isVisible && f is IBackStackFragment) {
                    if (f.handleBackPressed()) {
                        return true
                    }
                }
            }
            return false
        }
    }

    override fun handleBackPressed(): Boolean {
        val childFragmentManager = childFragmentManager

        if (BackStackFragment.dispatchBackPress(childFragmentManager))
            return true
        // Popping happens only while resumed. Otherwise false lets the press fall through to the
        // caller.
        if (isResumed && childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
            return true
        }

        return false
    }
}
