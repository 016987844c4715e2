package com.jalberix.ordermanagement.ui.support.views

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jalberix.ordermanagement.util.CommonUtils
import com.jalberix.ordermanagement.util.ImageLoaderHelper
import com.jalberix.ordermanagement.util.ViewUtils
import java.io.File

/**
 * The files of one chat message: images as previews no wider than the set maximum, other files by
 * name. Entries are local paths or server URLs that carry the file name in their "name" parameter.
 */
class ChatAttachView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var maxWidth = Int.MAX_VALUE

    var files: List<String> = emptyList()
        set(value) {
            field = value
            removeAllViews()
            for (file in value) {
                if (CommonUtils.isImageFile(file)) addImage(file) else addFile(file)
            }
        }

    init {
        orientation = VERTICAL
    }

    /**
     * The cap applies only to images added after it is set, so call this before assigning files.
     */
    fun setMaxWidth(width: Int) {
        maxWidth = width
    }

    private fun isRemote(file: String) = file.startsWith("http://") || file.startsWith("https://")

    private fun addImage(file: String) {
        val imageView = ImageView(context)
        imageView.adjustViewBounds = true
        // Height shares the width's cap, so with adjustViewBounds a tall image stays inside a
        // square of maxWidth on each side.
        imageView.maxWidth = maxWidth
        imageView.maxHeight = maxWidth
        addView(imageView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        if (isRemote(file)) {
            ImageLoaderHelper.displayImage(file, imageView)
        } else {
            ImageLoaderHelper.displayLocalImage("file://$file", imageView)
        }
    }

    private fun addFile(file: String) {
        val textView = TextView(context)
        // A URL with no name parameter gives a null, and so an empty label.
        textView.text = if (isRemote(file)) Uri.parse(file).getQueryParameter("name") else File(file).name
        val padding = ViewUtils.dpToPx(context, 8)
        textView.setPadding(padding, padding, padding, padding)
        addView(textView)
    }
}
