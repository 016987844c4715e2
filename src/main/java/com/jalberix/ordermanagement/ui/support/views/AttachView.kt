/*
 * Keeps the attached paths in a list and a matching row of child views. Both are filled through
 * the private add step, and clear empties both, so the two stay in step. Every change rechecks
 * visibility, but only while hideIfEmpty is set, so turning the flag off leaves the view as it was
 * last set.
 */
package com.jalberix.ordermanagement.ui.support.views

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jalberix.ordermanagement.util.ImageLoaderHelper
import com.jalberix.ordermanagement.util.ViewUtils
import java.io.File

/**
 * The strip above the chat input with the files attached to the next message: a thumbnail per
 * image and the name of any other file. With hideIfEmpty it hides itself while empty.
 */
class AttachView(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs) {

    /**
     * Setting the flag rechecks visibility at once, so an empty strip hides as soon as the flag is
     * turned on.
     */
    var hideIfEmpty = false
        set(value) {
            field = value
            updateVisibility()
        }

    private val paths = ArrayList<String>()
    /**
     * Backed by paths itself, so it reflects later adds and clears.
     */
    val attaches: List<String> get() = paths

    private val strip = LinearLayout(context)

    init {
        strip.orientation = LinearLayout.HORIZONTAL
        addView(strip)
    }

    fun addImage(path: String) {
        val size = ViewUtils.dpToPx(context, 64)
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // Each thumbnail is a 64dp square with a right gap of one eighth of its side. For example,
        // at density 2 it is 128 px with a 16 px gap.
        strip.addView(imageView, LinearLayout.LayoutParams(size, size).apply { rightMargin = size / 8 })
        ImageLoaderHelper.displayLocalImage("file://$path", imageView)
        add(path)
    }

    fun addFile(path: String) {
        val textView = TextView(context)
        textView.text = File(path).name
        val padding = ViewUtils.dpToPx(context, 8)
        textView.setPadding(padding, padding, padding, padding)
        strip.addView(textView)
        add(path)
    }

    fun hasAttaches(): Boolean = paths.isNotEmpty()

    fun clear() {
        paths.clear()
        strip.removeAllViews()
        updateVisibility()
    }

    private fun add(path: String) {
        paths.add(path)
        updateVisibility()
    }

    private fun updateVisibility() {
        if (hideIfEmpty) {
            ViewUtils.setVisible(hasAttaches(), this)
        }
    }
}
