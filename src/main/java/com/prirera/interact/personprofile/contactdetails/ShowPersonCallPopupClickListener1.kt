/*
 * A click handler that closes a bottom sheet dialog and then asks the contact details presenter to
 * dial the stored number.
 */
package com.prirera.interact.personprofile.contactdetails

import android.view.View

import com.prirera.interact.views.BottomSheetDialogFullHeight

private class ShowPersonCallPopupClickListener1(private val viewImpl: ContactDetailsViewImpl, private val dialog: BottomSheetDialogFullHeight, private val phoneNumber: String?) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        // phoneNumber must not be null when this runs.
        viewImpl.presenter.dialNumber(phoneNumber!!)
    }

}
