package com.prirera.interact.extensions

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline

/**
 * The percent position last set on this guideline (setGuidelinePercent), read back from its
 * layout params; -1 when the guideline is placed by a begin or end offset instead.
 */
fun Guideline.getGuidePercent(): Float = (layoutParams as ConstraintLayout.LayoutParams).guidePercent
