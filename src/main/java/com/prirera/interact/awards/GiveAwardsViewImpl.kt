/*
 * Layout-based view that shows the award recipient and lets the user pick an amount and type a
 * reason before sending an award. setRewards does the main setup: it sets the texts and the
 * default amount and binds the send button, the amount picker and the zero-balance lock. Until it
 * runs, the send button has no click listener. updateButtonState enables the button only when both
 * fields hold text. A send that completes shows a toast and finishes the host activity, and a
 * cancelled or faulted send shows a popup.
 */
package com.prirera.interact.awards

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import bolts.Continuation
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.awards.models.GiveAwardsRequestBody
import com.prirera.interact.awards.models.GiveAwardsResponse
import com.prirera.interact.extensions.onTextChanged
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.PopupHelper
import com.prirera.interact.interfaces.ITenantInformationService
import de.hdodenhof.circleimageview.CircleImageView

class GiveAwardsViewImpl (context: Context, attributeSet: AttributeSet?): LinearLayout(context, attributeSet), GiveAwardsView {

    /**
     * Inflating with this view as root attaches the layout's children to it, so every later
     * findViewById searches them.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_give_awards, this)
        setupListeners()
    }

    private fun setupListeners() {
        // Only edits to the reason re-run updateButtonState, and amount changes made through
        // setText do not.
        findViewById<EditText>(R.id.text_reason_for_award).onTextChanged {
            updateButtonState()
        }
        // Scrolls to the bottom when the field gains focus, and the click listener below does the
        // same for taps on a field that already has focus.
        findViewById<EditText>(R.id.text_reason_for_award).setOnFocusChangeListener { _, hasFocus ->
            if(hasFocus) {
                scrollToBottom()
            }
        }
        findViewById<EditText>(R.id.text_reason_for_award).setOnClickListener {
            scrollToBottom()
        }
        // Keeps the parent from intercepting touches in the reason field, except for scroll events
        findViewById<EditText>(R.id.text_reason_for_award).setOnTouchListener { view, event ->
            view.parent.requestDisallowInterceptTouchEvent(true)
            // Masking strips the pointer-index bits so only the action code is compared.
            when (event.action and MotionEvent.ACTION_MASK){
                MotionEvent.ACTION_SCROLL ->{
                    view.parent.requestDisallowInterceptTouchEvent(false)
                }
                else ->{
                    // performClick is called on this layout, not on the EditText, and returning
                    // false still lets the EditText handle the touch.
                    performClick()
                }
            }
            false
        }
    }

    /**
     * Replaces any earlier click listener, so each setRewards call binds its own personId.
     */
    private fun setOnClickGiveAwardsButton(personId: Int?) {
        findViewById<Button>(R.id.button_give_awards).setOnClickListener {
            // The amount is read when the button is clicked, so it holds either the default from
            // setRewards or the value chosen in the picker.
            val amount = findViewById<EditText>(R.id.text_amount_to_give).text.toString().toInt()
            val reason = findViewById<EditText>(R.id.text_reason_for_award).text.toString()
            val giveRewardsRequestBody = GiveAwardsRequestBody(amount, reason)
            val giveRewardsFetcherStrategy = GiveAwardsResponse(giveRewardsRequestBody)
            giveRewardsFetcherStrategy.get(personId.toString()).continueWith(Continuation<GiveAwardsResponse, Unit> {
                // A cancelled task and a faulted task are both treated as failure. Only a clean
                // completion reports success and finishes the host, which needs the context to be
                // an Activity.
                if(it.isCancelled || it.isFaulted) {
                    val errorMessage = resources.getString(R.string.award_unsuccessful)
                    PopupHelper.showMessage(context, errorMessage)
                } else {
                    Toast.makeText(context, resources.getString(R.string.award_successful), Toast.LENGTH_SHORT).show()
                    (context as Activity).finish()
                }
            })
        }
    }

    override fun setProfileImage(assetId: Int?) {
        // The image view is made visible first and then filled by ImageHelper, and assetId must be
        // non-null at this point.
        findViewById<CircleImageView>(R.id.person_profile_image).setVisibility(View.VISIBLE)
        ImageHelper
            .loadAssetImage(
                findViewById<CircleImageView>(R.id.person_profile_image),
                assetId!!,
                5,
                R.drawable.person_silhouette
            )
    }

    private fun scrollToBottom() {
        // The 100 ms delay lets the scroll run after pending layout work. The target y is the
        // scroll view's own height.
        findViewById<NestedScrollView>(R.id.scrollview).postDelayed({
            findViewById<NestedScrollView>(R.id.scrollview).smoothScrollTo(
                    0,
                    findViewById<NestedScrollView>(R.id.scrollview).height
            )
        },100)
    }

    private fun updateButtonState() {
        // The reason is trimmed, so text made only of spaces counts as empty. The amount only has
        // to be non-empty, so for example "0" passes.
        if (findViewById<EditText>(R.id.text_reason_for_award).text.trim().isNotEmpty() && findViewById<EditText>(R.id.text_amount_to_give).text.isNotEmpty()) {
            findViewById<Button>(R.id.button_give_awards).isEnabled = true
            // When the button is enabled, it takes the tenant accent tint only if an accent color
            // is set. Otherwise it keeps its current tint.
            val tenantInfo = ServiceLocator.Instance.require(ITenantInformationService::class.java).getTenantInfo()
            if(tenantInfo?.tenantColors?.accentColor != null) {
                findViewById<Button>(R.id.button_give_awards)?.background?.setTint(tenantInfo.tenantColors?.accentColor!!)
            }
        } else {
            // A disabled button is always tinted textGrey, the same look setRewards gives it at
            // the start.
            findViewById<Button>(R.id.button_give_awards).isEnabled = false
            findViewById<Button>(R.id.button_give_awards)?.background?.setTint(ContextCompat.getColor(context, R.color.textGrey))
        }
    }

    override fun setPersonInfo(name: String?, jobTitle: String?) {
        findViewById<TextView>(R.id.person_name).text = name
        findViewById<TextView>(R.id.person_job_title).text = jobTitle
    }

    override fun setRewards(toGive: Int?, awardTitle: String?, personName: String?, personId: Int?) {
        // The button starts disabled and grey, and updateButtonState enables it once a reason is
        // typed.
        findViewById<Button>(R.id.button_give_awards).isEnabled = false
        findViewById<Button>(R.id.button_give_awards)?.background?.setTint(ContextCompat.getColor(context, R.color.textGrey))

        // With a title, the optional_s string is appended to it in all three texts. Without one,
        // the generic strings are used, and the reason header takes the singular award.
        if(!awardTitle.isNullOrEmpty()) {
            findViewById<TextView>(R.id.header_number_awards_to_give).text = context.getString(
                R.string.header_awards_to_give,
                toGive,
                awardTitle + context.getString(R.string.optional_s)
            )
            findViewById<TextView>(R.id.reason_for_award_header).text = context.getString(
                R.string.header_reason_for_award,
                awardTitle + context.getString(R.string.optional_s)
            )
            findViewById<Button>(R.id.button_give_awards).text = context.getString(
                R.string.give_awards_title,
                awardTitle + context.getString(R.string.optional_s)
            )
        } else {
            findViewById<TextView>(R.id.header_number_awards_to_give).text = context.getString(
                R.string.header_awards_to_give,
                toGive,
                context.getString(R.string.awards)
            )
            findViewById<TextView>(R.id.reason_for_award_header).text = context.getString(
                R.string.header_reason_for_award,
                context.getString(R.string.award)
            )
            findViewById<Button>(R.id.button_give_awards).text = context.getString(
                R.string.give_awards_title,
                context.getString(R.string.awards)
            )
        }
        // personName is the first name the presenter passes in.
        findViewById<TextView>(R.id.header_amount_to_give).text = context.getString(R.string.header_amount_to_give_name, personName)

        // The default amount is 3. When toGive is below 3, the default is lowered to it, e.g. toGive
        // 2 shows 2.
        findViewById<EditText>(R.id.text_amount_to_give).setText((toGive?.coerceAtMost(3) ?: 3).toString())
        // These three calls bind this call's toGive, awardTitle and personId, replacing the
        // listeners from any earlier call.
        setOnClickGiveAwardsButton(personId)
        setAmountTouchListener(toGive, awardTitle)
        // This runs after the default amount is set, so with nothing left to give the field is
        // forced to "0" and both inputs are locked.
        disableAmountInput(toGive)
    }

    /**
     * Only exactly 0 locks the inputs, and null or any positive count leaves them editable. A
     * disabled view does not pass touches to its OnTouchListener, so the lock also keeps the
     * number picker from opening.
     */
    private fun disableAmountInput(amount: Int?) {
        if(amount == 0) {
            findViewById<EditText>(R.id.text_amount_to_give).isEnabled = false
            findViewById<EditText>(R.id.text_reason_for_award).isEnabled = false
            findViewById<EditText>(R.id.text_amount_to_give).setText("0")
        }
    }

    private fun setAmountTouchListener(toGive: Int?, awardTitle: String?) {
        // Every touch calls performClick on this layout. The picker opens only on ACTION_UP and
        // never when toGive is null. Returning false keeps the field's normal touch handling.
        findViewById<EditText>(R.id.text_amount_to_give).setOnTouchListener { _, event ->
            performClick()
            if (event.action == MotionEvent.ACTION_UP) {
                toGive?.let { showNumberPicker(it, awardTitle) }
            }
            false
        }
    }

    /**
     * The picker ranges from 1 to maxValue without wrapping and starts at the field's current
     * value. For example, toGive 5 with "3" in the field opens on 3 within 1..5. Only OK copies
     * the choice back to the field.
     */
    private fun showNumberPicker(maxValue: Int, awardTitle: String?) {
        val builder = AlertDialog.Builder(context)
        val view = LayoutInflater.from(context).inflate(R.layout.number_picker_dialog, null)
        if(awardTitle.isNullOrEmpty()) {
            builder.setTitle(context.getString(R.string.awards))
        } else {
            builder.setTitle(awardTitle + context.getString(R.string.optional_s))
        }
        builder.setView(view)
        val picker = view.findViewById<NumberPicker>(R.id.dialog_number_picker)
        picker.maxValue =  maxValue
        picker.minValue = 1
        picker.wrapSelectorWheel = false
        picker.value = findViewById<EditText>(R.id.text_amount_to_give).text.toString().toInt()
        builder.setPositiveButton(context.getString(R.string.btnOk)) {
            _, _ ->
            findViewById<EditText>(R.id.text_amount_to_give).setText(picker.value.toString())
        }
        val alertDialog = builder.create()
        alertDialog.show()
        val tenantInfo = ServiceLocator.Instance.require(ITenantInformationService::class.java).getTenantInfo()
        // The OK button is restyled only when tenant colors exist, getting a login_text background
        // tint and accent-colored text. This is done after show(), when the dialog's buttons
        // exist.
        tenantInfo?.tenantColors?.let {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).background.setTint(ContextCompat.getColor(context, R.color.login_text))
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(it.accentColor)
        }
    }
}
