/*
 * Catches the back key before the input method does, so that a back press closes a visible soft
 * keyboard and notifies an optional listener. It also reports touch releases or cancels that
 * happen while the keyboard is hidden.
 */
package com.prirera.interact.views

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import com.prirera.interact.helpers.KeyboardHelper

/**
 * Custom EditText to handle back key presses and taps on the field while the keyboard is hidden.
 */
open class CustomEditText : AppCompatEditText {

    private var listener: IEditViewListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Uses the dispatcher state's tracking: ACTION_DOWN starts tracking and is consumed. The
     * matching ACTION_UP, if not cancelled, hides a visible keyboard and is consumed; every other
     * case goes to super.
     */
    override fun dispatchKeyEventPreIme(event: KeyEvent): Boolean {
        context?.let {
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                val state = keyDispatcherState

                if (state != null) {
                    // Only the first down is tracked; auto-repeat downs go to super.
                    if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                        state.startTracking(event, this)
                        return true
                    } else if (event.action == KeyEvent.ACTION_UP
                        && !event.isCanceled
                        && state.isTracking(event)
                    ) {
                        // If the keyboard is already hidden, the tracked up goes to super, so back
                        // keeps its normal meaning.
                        if (KeyboardHelper.isKeyboardVisible(rootView)) {
                            KeyboardHelper.hideKeyboard(rootView)
                            listener?.onBackPressed()
                            return true
                        }
                    }
                }
            }
        }
        return super.dispatchKeyEventPreIme(event)
    }

    /**
     * The callback fires before normal dispatch, and super still handles the event afterwards.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_UP
            || event?.action == MotionEvent.ACTION_CANCEL
        ) {
            if (!KeyboardHelper.isKeyboardVisible(rootView)) {
                listener?.onTapWhileKeyboardHidden()
            }
        }
        return super.dispatchTouchEvent(event)
    }

    fun setListener(listener: IEditViewListener) {
        this.listener = listener
    }

    interface IEditViewListener {
        fun onTapWhileKeyboardHidden()

        fun onBackPressed()
    }
}
