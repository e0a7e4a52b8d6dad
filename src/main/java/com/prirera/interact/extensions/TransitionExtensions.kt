/*
 * Registers a Transition listener that calls the given lambda whenever the transition starts and
 * ignores the other events; each call adds another listener.
 */
package com.prirera.interact.extensions

import android.transition.Transition

fun Transition.onTransitionStart(onStart: () -> Unit){
    this.addListener(object: Transition.TransitionListener {
        override fun onTransitionEnd(transition: Transition) {}
        override fun onTransitionResume(transition: Transition) {}
        override fun onTransitionPause(transition: Transition) {}
        override fun onTransitionCancel(transition: Transition) {}
        override fun onTransitionStart(transition: Transition) {
            onStart()
        }
    })
}
