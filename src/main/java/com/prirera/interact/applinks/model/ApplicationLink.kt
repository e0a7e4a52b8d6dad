/*
 * Holds one application link as Gson deserialises it from JSON, where the colours arrive as
 * strings. resolveColours must run after deserialisation to fill the integer colour fields that
 * the adapter reads. Until then those fields stay null, and the cell keeps its layout colours.
 */
package com.prirera.interact.applinks.model

import android.graphics.Color
import com.google.gson.annotations.SerializedName
import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.IContextService

class ApplicationLink {

    @SerializedName("Id")
    private val id: Int = -1

    @SerializedName("AssetId")
    private var assetId: Int? = null

    @SerializedName("Title")
    var title: String? = null

    @SerializedName("IconUrl")
    var iconUrl: String? = null

    @SerializedName("BackgroundColour")
    private var backgroundColourStr: String? = null

    @SerializedName("TextColour")
    private var textColourStr: String? = null

    @SerializedName("Url")
    var url: String? = null

    @SerializedName("Active")
    private var active: Boolean = false

    @SerializedName("Target")
    private var target: String? = null

    //Parsed values
    var backgroundColour: Int? = null
    var textColour: Int? = null

    fun resolveColours() {
        backgroundColour = parseColour(backgroundColourStr, Color.WHITE)
        textColour = parseColour(textColourStr, Color.BLACK)
    }

    /**
     * Any exception from parsing returns the default instead, which is white for the background
     * and black for the text.
     */
    private fun parseColour(value: String?, default: Int): Int? {
        try {
            // Parsing goes through the IContextService found via ServiceLocator, so a null string
            // is handled however that service's parseColor handles it.
            return ServiceLocator.Instance.require(IContextService::class.java).parseColor(value)
        } catch (ex: Exception) {
            return default
        }
    }
}
