/*
 * Adds clickable links to a TextView's text for phone numbers and, optionally, web URLs.
 */
package com.jalberix.ordermanagement.util;

import android.text.util.Linkify;
import android.widget.TextView;

import androidx.core.text.util.LinkifyCompat;

import java.util.regex.Pattern;

public final class PhoneLinkifyKt {
    public static final void linkifyPhones(TextView textView) {
        // Linkify with custom pattern: "+", then 7+ digits
        Pattern phonePattern = Pattern.compile("\\+\\d{7,}");
        // Matches open as tel: URIs; "+123 4567" does not match because of the space.
        String scheme = "tel:";
        LinkifyCompat.addLinks(textView, phonePattern, scheme);
    }

    public static final void linkifyPhonesAndUrls(TextView textView) {
        // Combine WEB_URLS with phone linkification
        LinkifyCompat.addLinks(textView, Linkify.WEB_URLS);
        // Phones are linked after the URL mask pass, which clears existing URL spans.
        linkifyPhones(textView);
    }
}
