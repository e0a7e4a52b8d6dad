/*
 * Progress bar whose indeterminate drawable is tinted with the tenant's accent colour, taken from
 * ITenantInformationService through ServiceLocator. Each of the three constructors repeats the
 * same steps after its matching superclass constructor.
 */
package com.prirera.interact.helpers

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.ITenantInformationService

class CustomProgressBar : ProgressBar {

    constructor(context: Context) : super(context) {
        val tenantInfo = ServiceLocator.Instance.require(ITenantInformationService::class.java).tenantInfo
        // No tint is applied when tenantInfo or tenantColors is null, leaving the drawable as the
        // theme gives it.
        tenantInfo?.tenantColors?.let{
            val color = it.accentColor
            indeterminateDrawable?.setTint(color)
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val tenantInfo = ServiceLocator.Instance.require(ITenantInformationService::class.java).tenantInfo
        tenantInfo?.tenantColors?.let{
            val color = it.accentColor
            indeterminateDrawable?.setTint(color)
        }
    }

    /**
     * The tint is set after the superclass constructor has applied defStyle, so it replaces any
     * tint that style gave the drawable.
     */
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        val tenantInfo = ServiceLocator.Instance.require(ITenantInformationService::class.java).tenantInfo
        tenantInfo?.tenantColors?.let{
            val color = it.accentColor
            indeterminateDrawable?.setTint(color)
        }
    }
}
