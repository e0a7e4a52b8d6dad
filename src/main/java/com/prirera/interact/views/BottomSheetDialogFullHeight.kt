/*
 * A bottom sheet dialog that, once shown, sets the sheet's peek height to the content view's
 * current height. This lets the content open at its full height instead of a partial peek.
 */
package com.prirera.interact.views

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewParent
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class BottomSheetDialogFullHeight(context: Context, contentViewOfBottomSheetDialog: View) : BottomSheetDialog(context),
    DialogInterface.OnShowListener {
    private val contentView = contentViewOfBottomSheetDialog

    init {
        setContentView(contentViewOfBottomSheetDialog)
        // The dialog registers itself as its own show listener. Setting another OnShowListener
        // later would replace it and skip the peek-height step.
        setOnShowListener(this)
    }


    private fun expandToFullHeight() {
        // The content view's parent is the sheet container that BottomSheetBehavior.from needs. A
        // null parent throws here before the cast is attempted.
        val parent: ViewParent = contentView.parent
            ?: throw NullPointerException("null cannot be cast to non-null type android.view.View")
        val bottomSheetBehavior: BottomSheetBehavior<View> = BottomSheetBehavior.from(parent as View)
        bottomSheetBehavior.setPeekHeight(contentView.height)
    }

    override fun onShow(dialogInterface: DialogInterface?) {
        expandToFullHeight()
    }
}
