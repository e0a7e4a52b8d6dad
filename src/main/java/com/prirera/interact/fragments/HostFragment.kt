/*
 * Hosts one BaseFragment in the R.id.hosted_fragment container and layers further fragments over
 * it through the child fragment manager. newInstance stores the hosted fragment and onCreateView
 * places it with a replace. Later calls either hide it and add a fragment on top, replace it, or
 * remove a tagged fragment and show it again. The notify methods forward show, hide and reload to
 * the stored fragment and do nothing while it is null.
 */
package com.prirera.interact.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.prirera.interact.R

class HostFragment : BackStackFragment() {

    var currentFragment: BaseFragment<*>? = null
        private set

    fun notifyReload() {
        currentFragment?.onReload()
    }

    fun notifyShow() {
        currentFragment?.onShow()
    }

    fun notifyHide() {
        currentFragment?.onHide()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val root = inflater.inflate(R.layout.fragment_host, container, false)
        // The stored fragment is placed again on every view creation without a back stack entry,
        // so a back press cannot pop it.
        if (currentFragment != null) {
            replaceWithFragment(currentFragment!!, false)
        }
        return root
    }

    /**
     * currentFragment must be set, since it is hidden with !!. The new fragment is tagged with its
     * class's canonical name, which removeFragmentByTag can later look up.
     */
    fun addFragmentOnTop(fragment: Fragment, addToBackStack: Boolean) {
        // Returns quietly when not attached, because childFragmentManager is not available then.
        if (!isAdded) {
            return
        }

        if (addToBackStack) {
            childFragmentManager.beginTransaction()
                    .hide(currentFragment!!)
                    .add(R.id.hosted_fragment, fragment, fragment.javaClass.canonicalName)
                    .addToBackStack(null)
                    .commit()
        } else {
            childFragmentManager.beginTransaction()
                    .hide(currentFragment!!)
                    .add(R.id.hosted_fragment, fragment, fragment.javaClass.canonicalName)
                    .commit()
        }
    }

    fun replaceWithFragment(fragment: Fragment, addToBackStack: Boolean) {
        if (!isAdded) {
            return
        }

        if (addToBackStack) {
            childFragmentManager.beginTransaction()
                    .replace(R.id.hosted_fragment, fragment, fragment.javaClass.canonicalName)
                    .addToBackStack(null)
                    .commit()
        } else {
            childFragmentManager.beginTransaction()
                    .replace(R.id.hosted_fragment, fragment, fragment.javaClass.canonicalName)
                    .commit()
        }
    }

    fun removeFragmentByTag(tag: String?) {
        if (!isAdded) {
            return
        }

        val fragment = childFragmentManager.findFragmentByTag(tag) ?: return
        val ft = childFragmentManager.beginTransaction()
        ft.remove(fragment)

        // The remove is not yet committed, so a count of 2 is taken as the hosted fragment plus
        // the one being removed, and the base is shown again. With more layers it stays hidden.
        if (childFragmentManager.fragments.size == 2) {
            ft.show(currentFragment!!)
        }
        ft.commit()
    }

    companion object {
        fun newInstance(fragment: BaseFragment<*>?): HostFragment {
            val instance = HostFragment()
            instance.currentFragment = fragment
            return instance
        }
    }

}
