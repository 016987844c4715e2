package com.jalberix.ordermanagement.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.jalberix.local_logistics.R
import com.jalberix.ordermanagement.OrderApp

/**
 * View helpers shared by the screens: visibility, keyboard, inflating, drawables and dialing.
 */
object ViewUtils {

    /** Shows the views, or hides them as GONE; null views are skipped. */
    @JvmStatic
    fun setVisible(visible: Boolean, vararg views: View?) {
        for (view in views) {
            view?.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    @JvmStatic
    fun setViewEnabled(enabled: Boolean, view: View?) {
        view?.isEnabled = enabled
    }

    /** Moves the focus to the view and opens the keyboard for it. */
    fun focusView(activity: Activity, view: View) {
        view.requestFocus()
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT marks the request as not made directly by the user, so the system may
        // decline to show it.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun hideKeyboard(activity: Activity?) {
        if (activity == null) return
        // Falls back to the decor view when nothing has focus; any view's window token can close
        // the keyboard.
        val view = activity.currentFocus ?: activity.window.decorView
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * No parent is given, so the root's layout_ attributes are dropped and callers set their own
     * LayoutParams.
     */
    @JvmStatic
    fun inflateView(context: Context, layoutRes: Int): View =
        LayoutInflater.from(context).inflate(layoutRes, null)

    /** Reuses a list row's recycled view, or inflates a new one. */
    @JvmStatic
    fun recycleOrInflate(context: Context?, convertView: View?, layoutRes: Int): View =
        convertView ?: inflateView(context!!, layoutRes)

    /**
     * Uses the screen density rather than a context's, and truncates: at density 1.5, 5 dp gives 7
     * px.
     */
    @JvmStatic
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density).toInt()

    @JvmStatic
    fun getDrawable(context: Context, drawableRes: Int): Drawable? =
        ContextCompat.getDrawable(context, drawableRes)

    /** Returns a tinted copy, leaving other users of the same drawable untouched. */
    @JvmStatic
    fun tintDrawable(context: Context, drawable: Drawable?, colorRes: Int): Drawable? {
        if (drawable == null) return null
        val wrapped = DrawableCompat.wrap(drawable.mutate())
        DrawableCompat.setTint(wrapped, ContextCompat.getColor(context, colorRes))
        return wrapped
    }

    @JvmStatic
    @JvmOverloads
    fun getTintedDrawable(context: Context, drawableRes: Int, colorRes: Int = R.color.wl_header): Drawable? =
        tintDrawable(context, getDrawable(context, drawableRes), colorRes)

    /** Draws a drawable resource into a bitmap (for notification icons). */
    @JvmStatic
    fun loadBitmap(context: Context, drawableRes: Int): Bitmap? {
        val drawable = getDrawable(context, drawableRes) ?: return null
        // A bitmap drawable already holds a bitmap, which is returned as is.
        if (drawable is BitmapDrawable && drawable.bitmap != null) {
            return drawable.bitmap
        }
        // Vector and shape drawables may report -1 as their intrinsic size; at least 1x1 keeps
        // createBitmap from throwing.
        val bitmap = Bitmap.createBitmap(
            Math.max(1, drawable.intrinsicWidth), Math.max(1, drawable.intrinsicHeight),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /** The stored notification sound as a raw resource URI, or null for "no sound". */
    @JvmStatic
    fun getNotificationSoundUri(context: Context): Uri? {
        val name = OrderApp.getSettingsStore(context).notificationSound
        // A null or empty setting means silent; otherwise the name must match a file in res/raw.
        if (name.isNullOrEmpty()) return null
        return Uri.parse("android.resource://" + context.packageName + "/raw/" + name)
    }

    /** Opens the dialer with the number filled in. */
    @JvmStatic
    fun callPhone(context: Context, phone: String) {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone))
        // Starting an activity from a context that is not an activity requires NEW_TASK.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // Throws if no app handles ACTION_DIAL.
        context.startActivity(intent)
    }
}
