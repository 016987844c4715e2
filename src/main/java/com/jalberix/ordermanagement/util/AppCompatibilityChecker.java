/*
 * Static checks on server configuration and app version. isAllowedUrl rejects URLs aimed at the
 * two listed test hosts, isServerUrlEmpty reads AppConfig.serverUrl, and isCompatibleVersion
 * derives a build number from SettingsStore values and accepts it only in the range 0 to 2103.
 * Parse failures fall back to defaults instead of propagating.
 */
package com.jalberix.ordermanagement.util;

import android.text.TextUtils;

import com.jalberix.ordermanagement.AppConfig;
import com.jalberix.ordermanagement.SettingsStore;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AppCompatibilityChecker {
    /**
     * Singleton created in the static initializer; only isAllowedUrl is an instance method, the
     * other checks are static.
     */
    public static final AppCompatibilityChecker INSTANCE;

    private AppCompatibilityChecker() {
    }

    public final boolean isAllowedUrl(String url) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        Locale locale = Locale.US;
        Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
        // Lowercasing with Locale.US keeps the host checks below independent of the device
        // language.
        String lowerUrl = url.toLowerCase(locale);
        Intrinsics.checkExpressionValueIsNotNull(lowerUrl, "(this as java.lang.String).toLowerCase(locale)");

        try {
            // Parsing only feeds the debug log; a MalformedURLException is logged and the result
            // still comes from the string checks below.
            URL parsedUrl = new URL(lowerUrl);
            Logger.logDebug("\n                    protocol = " + parsedUrl.getProtocol() + "\n                    authority = " + parsedUrl.getAuthority() + "\n                    host = " + parsedUrl.getHost() + "\n                    port = " + parsedUrl.getPort() + "\n                    path = " + parsedUrl.getPath() + "\n                    query = " + parsedUrl.getQuery() + "\n                    filename = " + parsedUrl.getFile() + "\n                    ref = " + parsedUrl.getRef());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }

        return !StringsKt.contains(lowerUrl, "hst-api.tracking.example", false) && !StringsKt.endsWith(lowerUrl, "dev-api.tracking.example", true);
    }

    static {
        INSTANCE = new AppCompatibilityChecker();
    }

    public static final boolean isServerUrlEmpty() {
        return TextUtils.isEmpty(AppConfig.serverUrl);
    }

    public static final boolean isCompatibleVersion(SettingsStore settings) {
        Intrinsics.checkParameterIsNotNull(settings, "settings");
        if (Intrinsics.areEqual("com.jalberix.local_logistics", "com.jalberix.ordermanagement")) {
            return false;
        }

        int buildNumber = 0;
        String localVersion = settings.getLocalVersion();
        Intrinsics.checkExpressionValueIsNotNull(localVersion, "settings.localVersion");
        // A build number is read only when localVersion contains an underscore, and it is taken
        // from the second dash-separated part, e.g. 'x_1-2050' gives 2050; a missing or
        // non-numeric part leaves 0.
        if (StringsKt.contains(localVersion, "_", false)) {
            String version = settings.getLocalVersion();
            Intrinsics.checkExpressionValueIsNotNull(version, "settings.localVersion");
            List parts = StringsKt.split(version, new String[]{"-"}, false, 0);
            if (parts.size() > 1) {
                try {
                    buildNumber = Integer.parseInt((String) parts.get(1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Without a build number the SDK version decides
        if (buildNumber == 0) {
            double wsdkVersion = 0.0;
            CharSequence wsdkVersionText = settings.getWsdkVersion();
            Intrinsics.checkExpressionValueIsNotNull(wsdkVersionText, "settings.wsdkVersion");
            if (wsdkVersionText.length() > 0) {
                try {
                    String versionString = settings.getWsdkVersion();
                    Intrinsics.checkExpressionValueIsNotNull(versionString, "settings.wsdkVersion");
                    wsdkVersion = Double.parseDouble(versionString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Example: wsdkVersion '1.3' parses above 1.286, so buildNumber becomes 2104 and the
            // range check fails; an empty or unparsable value stays 0.0, buildNumber stays 0 and
            // the check passes.
            if (wsdkVersion > 1.286) {
                buildNumber = 2104;
            }
        }

        return buildNumber >= 0 && 2103 >= buildNumber;
    }
}
