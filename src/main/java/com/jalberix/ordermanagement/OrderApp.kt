/*
 * Sets up the application at startup and hands out shared singletons for the whole process.
 * onCreate initializes image loading, gets the composite event tracker, registers a receiver for
 * connectivity changes and a login action, sets the HTTP agent string and then seeds the image
 * quality setting. The companion object lazily builds one ApiClient, OrderApi and SettingsStore
 * from the application context. Each getter holds the companion's lock, so concurrent first calls
 * share one instance.
 */
package com.jalberix.ordermanagement

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.multidex.MultiDex
import com.jalberix.ordermanagement.api.OrderApi
import com.jalberix.ordermanagement.api.ApiClient
import com.jalberix.ordermanagement.analytics.CompositeTracker
import com.jalberix.ordermanagement.analytics.EventTracker
import com.jalberix.ordermanagement.tracker.WiaTagServiceImpl
import com.jalberix.ordermanagement.util.ImageLoaderHelper
import com.jalberix.wiatag.core.AppInterface
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException

class OrderApp : Application(), AppInterface {

    override fun getServiceClass(): Class<*> = WiaTagServiceImpl::class.java

    private val connectivityReceiver = OfflineModeReceiver()
    private var eventTracker: EventTracker? = null

    // Defaults the image quality to 1 unless the user has already changed it
    private fun ensureFirstRunSetting() {
        val settingsStore = getSettingsStore(this)
        val qualityChanged = settingsStore.isImageQualityChanged
        // Applies only while the flag is unset and the stored value is still 0. An untouched 0
        // becomes 1, but a user-chosen 0 with the flag set is kept.
        if (!qualityChanged && settingsStore.imageQuality == 0) {
            settingsStore.imageQuality = 1
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs after super, so the base context exists before the secondary dex files are loaded.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()

        ImageLoaderHelper.init(this)
        eventTracker = CompositeTracker.getInstance(this)

        val intentFilter = IntentFilter().apply {
            addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            addAction("com.jalberix.ordermanagement.ACTION_LOGED_IN")
        }

        // The same receiver gets both connectivity changes and the login broadcast.
        registerReceiver(connectivityReceiver, intentFilter)

        val osDescription = "(" + System.getProperty("os.name") + " / " +
            System.getProperty("os.version") + " / " +
            System.getProperty("os.arch") + ")"
        // With os.name Linux, os.version 4.14 and os.arch aarch64, the agent becomes "Android
        // OSM/0.1.0 (Linux / 4.14 / aarch64)".
        System.setProperty("http.agent", "Android OSM/0.1.0 $osDescription")

        ensureFirstRunSetting()
    }

    companion object {
        private var webClient: ApiClient? = null
        private var sessionManager: OrderApi? = null
        private var settingsStore: SettingsStore? = null

        /**
         * Throws ClassCastException if the application context is not an OrderApp.
         */
        fun getInstance(context: Context): OrderApp = context.applicationContext as OrderApp

        /**
         * Returns null until onCreate has assigned the tracker.
         */
        @JvmStatic
        fun getEventTracker(context: Context): EventTracker? = getInstance(context).eventTracker

        @JvmStatic
        @Synchronized
        fun getSessionManager(appContext: Context): OrderApi {
            if (sessionManager == null)
                // Uses the application context, so the shared instance never keeps an Activity
                // alive.
                sessionManager = OrderApi(appContext.applicationContext)
            return sessionManager!!
        }

        @JvmStatic
        @Synchronized
        fun getSettingsStore(appContext: Context): SettingsStore {
            if (settingsStore == null)
                settingsStore = SettingsStore(appContext.applicationContext)
            return settingsStore!!
        }

        @JvmStatic
        @Synchronized
        @Throws(KeyStoreException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class)
        fun getWebClient(context: Context): ApiClient? {
            if (webClient == null)
                // If the constructor throws, webClient stays null and the exception reaches the
                // caller, so a later call retries.
                webClient = ApiClient(context.applicationContext)
            return webClient
        }

        @JvmStatic
        @Synchronized
        fun resetWebClient() {
            // The next getWebClient call builds a fresh ApiClient, which may throw the
            // declared key store exceptions again.
            webClient = null
        }
    }
}
