package com.prirera.interact.home.interfaces

/**
 * Marks a model that can be shown as an item of a home widget.
 */
interface IWidgetItem
