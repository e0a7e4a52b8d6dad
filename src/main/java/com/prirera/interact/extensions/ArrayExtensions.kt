/*
 * Extension forms of two ArrayHelper list comparisons, callable on a nullable list receiver.
 */
package com.prirera.interact.extensions

import com.prirera.interact.helpers.ArrayHelper

fun List<*>?.hasSameContents(other: List<*>) : Boolean
    = ArrayHelper.sameContents(this, other)

fun List<*>?.hasSameContentsAnyOrder(other: List<*>) : Boolean
    = ArrayHelper.sameContentsAnyOrder(this, other)
