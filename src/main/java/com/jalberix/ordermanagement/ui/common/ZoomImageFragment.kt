/*
 * Builds a single ImageView in code and attaches a ScaleGestureDetector to it. Pinch gestures
 * change the view's own scaleX and scaleY around its centre; the bitmap is not resampled. The
 * arguments decide whether ImageLoaderHelper loads the image as a URL or as a local file.
 */
package com.jalberix.ordermanagement.ui.common

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.jalberix.ordermanagement.util.ImageLoaderHelper

/**
 * One page of the image viewer: the image fitted to the screen, zoomed with a pinch (1x to 4x).
 * A remote image is loaded from its URL, a local one from its file path.
 */
class ZoomImageFragment : Fragment() {

    /**
     * The current zoom level, kept within 1 to 4. It is a plain field, so a recreated page starts
     * again at 1.
     */
    private var scale = 1f

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val imageView = ImageView(inflater.context)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        val url = requireArguments().getString(ARG_URL, "")
        if (requireArguments().getBoolean(ARG_IS_REMOTE)) {
            ImageLoaderHelper.displayImage(url, imageView)
        } else {
            ImageLoaderHelper.displayLocalImage("file://$url", imageView)
        }
        val detector = ScaleGestureDetector(inflater.context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                // The factor multiplies onto the running scale, then gets clamped. For example,
                // 3.5 × 1.5 = 5.25 becomes 4, and 1.2 × 0.5 = 0.6 becomes 1, so the image never
                // shrinks below its fitted size.
                scale = (scale * detector.scaleFactor).coerceIn(1f, 4f)
                imageView.scaleX = scale
                imageView.scaleY = scale
                return true
            }
        })
        // Returning the detector's result marks the touch as consumed, so the view gets no click
        // handling.
        imageView.setOnTouchListener { _, event -> detector.onTouchEvent(event) }
        return imageView
    }

    companion object {
        private const val ARG_URL = "url"
        private const val ARG_IS_REMOTE = "is_remote"

        /**
         * Exposed as a static method so Java callers can write ZoomImageFragment.newInstance.
         */
        @JvmStatic
        fun newInstance(url: String, isRemote: Boolean): ZoomImageFragment {
            val fragment = ZoomImageFragment()
            fragment.arguments = Bundle().apply {
                putString(ARG_URL, url)
                putBoolean(ARG_IS_REMOTE, isRemote)
            }
            return fragment
        }
    }
}
