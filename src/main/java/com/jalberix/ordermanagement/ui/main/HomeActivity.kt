/*
 * Runs the home screen of the order app. It keeps route and order state in a DataFragment that is
 * found or added by tag, and uses a HomeNavigator to switch between the routes list, orders list,
 * map, order info, signature and chat panes, which are laid out differently on phones and portrait
 * screens than in tablet landscape. Order data comes from a bound UpdateService: an ORDERS update
 * asks the task manager for stored orders, and the reply reaches onSuccess and then passes through
 * handleStoredOrders, applyEvent and applyRoutes, which reconciles the current and selected route
 * keys, rebuilds the tabs and pushes the orders to the visible views. Actions asked for before the
 * service connects wait in pendingAction and are replayed on connect. Show tasks that need the map
 * wait in pendingRunnable until onReady. The service is bound in onStart and unbound in onStop,
 * the preference listener lives from onResume to onPause, and each start also runs a Play in-app
 * update check.
 */
package com.jalberix.ordermanagement.ui.main

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.tasks.OnSuccessListener
import com.jalberix.local_logistics.R
import com.jalberix.ordermanagement.OrderApp
import com.jalberix.ordermanagement.UpdateService
import com.jalberix.ordermanagement.analytics.EventTracker
import com.jalberix.ordermanagement.binding.ActivityHomeBinding
import com.jalberix.ordermanagement.db.OrderStorage
import com.jalberix.ordermanagement.fcm.MessageParams
import com.jalberix.ordermanagement.model.order.Order
import com.jalberix.ordermanagement.tracker.WiaTagServiceImpl
import com.jalberix.ordermanagement.transport.request.StoredOrdersRequest
import com.jalberix.ordermanagement.transport.request.StrategyOrdersRequest
import com.jalberix.ordermanagement.transport.response.StoredOrdersResponse
import com.jalberix.ordermanagement.transport.response.StrategyOrdersResponse
import com.jalberix.ordermanagement.transport.task.RequestTask
import com.jalberix.ordermanagement.ui.BaseFragmentActivity
import com.jalberix.ordermanagement.ui.DataFragment
import com.jalberix.ordermanagement.ui.HomeNavigator
import com.jalberix.ordermanagement.ui.HomeTab
import com.jalberix.ordermanagement.ui.TaskActivity
import com.jalberix.ordermanagement.ui.chat.ChatFragment
import com.jalberix.ordermanagement.ui.common.CheckListener
import com.jalberix.ordermanagement.ui.common.NavigatorProvider
import com.jalberix.ordermanagement.ui.common.Freshness
import com.jalberix.ordermanagement.ui.common.MessageDialogFragment
import com.jalberix.ordermanagement.ui.common.NoOpTabSelectedListener
import com.jalberix.ordermanagement.ui.drawer.ringtone.AdminPasswordFragment
import com.jalberix.ordermanagement.ui.drawer.ringtone.ImageQualityFragment
import com.jalberix.ordermanagement.ui.drawer.ringtone.MapLayerFragment
import com.jalberix.ordermanagement.ui.drawer.ringtone.RingtoneFragment
import com.jalberix.ordermanagement.ui.drawer.ringtone.TrackerSettingsFragment
import com.jalberix.ordermanagement.ui.main.callback.RoutesListListener
import com.jalberix.ordermanagement.ui.fragments.SignatureFragment
import com.jalberix.ordermanagement.ui.fragments.TrackingMapFragment
import com.jalberix.ordermanagement.util.AppCompatibilityChecker
import com.jalberix.ordermanagement.util.CommonUtils
import com.jalberix.ordermanagement.util.DialogUtils
import com.jalberix.ordermanagement.util.MapUtils
import com.jalberix.ordermanagement.util.OrderUtils
import com.jalberix.ordermanagement.util.ToastUtils
import com.jalberix.ordermanagement.util.ViewUtils

/**
 * Child fragments call back into this one activity through these interfaces, and most callbacks
 * are passed on to pagerController or change the shared state in data.
 */
class HomeActivity : TaskActivity(),
    OrdersFragment.OrdersListListener, RoutesListListener,
    TrackingMapFragment.TrackingHost,
    OrderDetailFragment.OrderDetailListener,
    SignatureFragment.SignatureListener, NavigatorProvider,
    CheckListener {

    /**
     * Inflated at the start of onCreate; because it is lateinit, any view access before that
     * throws.
     */
    private lateinit var binding: ActivityHomeBinding

    /**
     * Holds ordersByKey, keys, currentKey, selectedKey, tab and position. It is assigned in
     * onCreate from obtainRouteData and read with !! afterwards, so it must not be touched before
     * onCreate.
     */
    private var data: DataFragment? = null
    /**
     * Created in onCreate and exposed as navigator; both throw if used before then.
     */
    private var pagerController: HomeNavigator? = null
    private var updateService: UpdateService? = null
    /**
     * True only between onServiceConnected and the next unbind or disconnect, so it can be false
     * while a bind is still in progress.
     */
    private var serviceBound = false
    /**
     * Set as soon as bindService is called, so unbindUpdateService can pair the unbind with the
     * bind even when the connection never arrived.
     */
    private var serviceBindRequested = false
    /**
     * Holds at most one deferred show task. Each new task replaces the old one, each task sets
     * this back to null when it runs, and onReady runs whatever is waiting.
     */
    private var pendingRunnable: Runnable? = null
    /**
     * Only onReady sets this, and the code here never resets it.
     */
    private var ready = false
    private var disablerShown = false
    /**
     * Holds one HomeEvent that is waiting for the service connection; a later request overwrites
     * an earlier one that has not yet been sent.
     */
    private var pendingAction: HomeEvent? = null
    /**
     * A new instance is made and registered in each onResume, and it is unregistered in onPause.
     */
    private var preferenceListener: SharedPreferences.OnSharedPreferenceChangeListener? = null
    /**
     * Kept so that a second update check does not stack a dialog on one that is already showing.
     */
    private var updateDialog: AlertDialog? = null

    /**
     * Single instances, so that unbindService and unregisterListener get the same objects that
     * were bound and registered.
     */
    private val serviceConnection: ServiceConnection = UpdateConnection()
    private val updateListener: UpdateService.UpdateListener = UpdateListener()

    override val navigator: HomeNavigator
        get() = pagerController!!

    /**
     * Returns the current route's orders, or a new empty list when the map is null or currentKey
     * is not one of its keys. For example, with routes {10, 20} and currentKey -1 it returns an
     * empty list.
     */
    override fun getOrders(): List<Order> {
        return if (data!!.ordersByKey != null
                && data!!.containsKey(data!!.currentKey)
            ) data!!.ordersByKey[data!!.currentKey]!! else ArrayList()
    }

    override fun isCurrentRouteSelected(): Boolean {
        return data!!.isCurrentSelected
    }

    // TrackingHost: the map is ready (or its menu was shown), so a deferred show task can run.
    override fun refreshOrderPanel() {
        onReady()
    }

    // TrackingHost: a map tap in tablet landscape closes the order info and clears the selection.
    override fun showOrderPanel() {
        resetDrawers()
    }

    // TrackingHost: the active order gets the badge pin only in the route being worked on.
    override fun hasBadge(): Boolean {
        return isCurrentRouteSelected()
    }

    /**
     * Swaps the CoordinatorLayout behavior of the content container. requestLayout and invalidate
     * make the new behavior apply right away instead of at the next layout pass.
     */
    private fun setAppBarScrolling(isScrolling: Boolean) {
        val params = binding.fragmentContainer.layoutParams as CoordinatorLayout.LayoutParams
        if (isScrolling) {
            params.setBehavior(AppBarLayout.ScrollingViewBehavior())
        } else {
            params.setBehavior(null)
        }
        binding.fragmentContainer.requestLayout()
        binding.fragmentContainer.invalidate()
    }

    fun closeDrawer() {
        binding.drawerLayout.closeDrawer(Gravity.START)
    }

    /**
     * When one of the settings fragments is added, back removes just that fragment and the drawer
     * stays open; otherwise all drawers close.
     */
    private fun closeDrawerOrBack() {
        val fm = supportFragmentManager
        val f: Fragment? = findDrawerFragment(fm)
        if (f != null && f.isAdded) {
            supportFragmentManager.beginTransaction().remove(f).commit()
        } else {
            binding.drawerLayout.closeDrawers()
        }
    }

    /**
     * Looks up the tags in a fixed order and returns the first fragment found, or null. The tags
     * are the fragments' class names.
     */
    private fun findDrawerFragment(fm: FragmentManager): Fragment? {
        var f: Fragment?
        f = fm.findFragmentByTag(RingtoneFragment::class.java.name)
        if (f == null) {
            f = fm.findFragmentByTag(ImageQualityFragment::class.java.name)
        }
        if (f == null) {
            f = fm.findFragmentByTag(MapLayerFragment::class.java.name)
        }
        if (f == null) {
            f = fm.findFragmentByTag(AdminPasswordFragment::class.java.name)
        }
        if (f == null) {
            f = fm.findFragmentByTag(TrackerSettingsFragment::class.java.name)
        }
        return f
    }

    fun openDrawer() {
        binding.drawerLayout.openDrawer(Gravity.START)
    }

    /**
     * Reuses a DataFragment already registered under the tag, so an instance the FragmentManager
     * restores keeps the route state. Because commit is asynchronous, a newly added fragment is
     * returned before it is attached.
     */
    private fun obtainRouteData(): DataFragment {
        val tag = HomeActivity::class.java.simpleName + ".data_fragment"
        val fm = supportFragmentManager
        var fragment = fm.findFragmentByTag(tag) as DataFragment?
        if (fragment == null) {
            fragment = DataFragment()
            fm.beginTransaction().add(fragment, tag).commit()
        }
        return fragment
    }

    private fun setupContent(savedInstanceState: Bundle?) {
        // On tablets a restored pager info map is hidden. Portrait then hides the side map, and
        // landscape shows it next to the list.
        if (CommonUtils.isTablet(this)) {
            if (data!!.tab == HomeTab.PAGER_INFO_MAP) {
                pagerController!!.hidePagerInfoMap()
            }
            if (CommonUtils.isPortrait(this)) {
                pagerController!!.hideMap()
            } else {
                pagerController!!.hidePagerInfoMap()
                pagerController!!.showMap()
            }
        }
        // With an empty server URL the orders list is the start page and the tab strip stays.
        // Otherwise the routes list is shown and the tab strip is hidden.
        if (AppCompatibilityChecker.isServerUrlEmpty()) {
            switchTab(HomeTab.ORDERS)
            pagerController!!.showOrdersList()
        } else {
            switchTab(HomeTab.ROUTES)
            pagerController!!.showRoutesList()
            binding.tabLayout.visibility = View.GONE
        }
        // After a restore, the kept keys may match the map, which would short-circuit rebuildTabs,
        // so force makes it recreate the tab views.
        if (savedInstanceState != null) {
            rebuildTabs(true)
        }
    }

    private fun selectCurrentTab() {
        // stub listener to do not fire onTabSelected instead of tabLayout.selectTab.
        binding.tabLayout.setOnTabSelectedListener(null)
        // getTabAt returns null when position is outside the current tabs, and the !! then throws,
        // so position must match the tabs that rebuildTabs built.
        binding.tabLayout.getTabAt(data!!.position)!!.select()
        // A fresh listener is attached, so the previousTab it remembers starts out empty after
        // every quiet selection.
        binding.tabLayout.setOnTabSelectedListener(TabSelectionListener())
    }

    /**
     * Remembers the tab that was last unselected, so that a switch blocked by unsaved attachments
     * can be reverted.
     */
    private inner class TabSelectionListener : NoOpTabSelectedListener() {

        private var previousTab: TabLayout.Tab? = null

        override fun onTabUnselected(tab: TabLayout.Tab) {
            previousTab = tab
        }

        override fun onTabSelected(tab: TabLayout.Tab) {
            // Evaluated once, before any change, so the runnable below still knows whether the
            // switch was blocked when it runs later from the dialog.
            val needShowDialog = navigator.isOrderInfoVisible &&
                    navigator.findOrderInfo()!!.hasPendingAttachments()
            // Example: the user is on tab 0, has unsaved attachments and taps tab 2. The selection
            // is put back to tab 0 at once, and only on confirm does this set position 2, quietly
            // select tab 2, set currentKey to keys[2] and show its orders.
            val runnable = Runnable {
                data!!.position = tab.position
                if (needShowDialog) {
                    selectCurrentTab()
                }
                // Relies on the tabs and data.keys sharing the same order, which rebuildTabs
                // keeps.
                data!!.currentKey = data!!.keys[tab.position]
                val orders = data!!.ordersByKey[data!!.currentKey]!!
                applyOrders(orders, false, data!!.isCurrentSelected)
                if (CommonUtils.isTabletLandscape(this@HomeActivity)) {
                    // -1 clears the highlighted row in every visible list.
                    selectOrderInViews(-1)
                }
            }
            if (needShowDialog) {
                DialogUtils.showUnsavedChangesDialog(this@HomeActivity, runnable)
                // Reverts the visible selection while the dialog is open; previousTab must have
                // been recorded by an earlier unselect.
                data!!.position = previousTab!!.position
                selectCurrentTab()
            } else {
                runnable.run()
            }
        }
    }

    private fun isLaunchedFromHistory(): Boolean {
        return intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY ==
                Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
    }

    /**
     * On phones and in portrait, chat opens in its own activity. In wider layouts it opens in a
     * pane, and pressing the button again while the pane is visible acts as back. Unsaved
     * attachments in an open order info must be confirmed in a dialog before the pane changes.
     */
    private fun openChat() {
        if (CommonUtils.isPhoneOrPortrait(this)) {
            OrderApp.getEventTracker(this)!!.trackChat(EventTracker.ChatClick.CHAT_BUTTON)
            BaseFragmentActivity.start(this, ChatFragment::class.java, Bundle())
            return
        } else {
            // clicked second time - hide chat
            if (pagerController!!.isChatVisible) {
                onBackPressed()
                return
            }
        }
        val runnable = Runnable {
            OrderApp.getEventTracker(this)!!.trackChat(EventTracker.ChatClick.CHAT_BUTTON)
            resetDrawers()
            // The chat item shows a back icon while the pane is open; onStart restores it when
            // chat is already added.
            binding.topAppBar?.menu?.findItem(R.id.chat_view)?.setIcon(R.drawable.ic_back)
            // Passing false puts back the plain chat icon without the new-message mark.
            onCheckedChanged(false)
            pagerController!!.showChat()
            setDisabled(false)
        }
        if (pagerController!!.isOrderInfoVisible) {
            val orderInfo = pagerController!!.findOrderInfo()!!
            if (orderInfo.hasPendingAttachments()) {
                DialogUtils.showUnsavedChangesDialog(this, runnable)
                return
            }
        }
        runnable.run()
    }

    fun setDisabled(disabled: Boolean) {
        ViewUtils.setViewEnabled(!disabled, findViewById<View>(R.id.disabler))
        disablerShown = !disabled
    }

    /**
     * Only the success listener is attached, so a failed query shows nothing.
     */
    private fun checkForAppUpdate() {
        val manager = AppUpdateManagerFactory.create(this)
        val appUpdateInfoTask = manager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener(object : OnSuccessListener<AppUpdateInfo> {
            override fun onSuccess(appUpdateInfo: AppUpdateInfo) {
                if (appUpdateInfo.updateAvailability() == 2) {
                    maybeShowUpdate(appUpdateInfo.availableVersionCode())
                }
            }
        })
    }

    private fun maybeShowUpdate(versionCode: Int) {
        if (shouldShowUpdate(versionCode)) {
            showUpdateDialog(versionCode)
        }
    }

    /**
     * The available code must be strictly greater than the skipped one. With 41 skipped, 41 shows
     * no dialog and 42 does. Legacy mode never shows the dialog.
     */
    private fun shouldShowUpdate(versionCode: Int): Boolean {
        val store = OrderApp.getSettingsStore(this)
        return store.versionCodeToSkip < versionCode && !CommonUtils.isLegacyMode()
    }

    private fun showUpdateDialog(versionCode: Int) {
        // A new dialog is built only when none is showing. createUpdateDialog can return null,
        // which is why the show below is guarded.
        if (updateDialog == null || !updateDialog!!.isShowing) {
            updateDialog = createUpdateDialog(
                this, getString(R.string.new_update_message), getString(R.string.new_update_available_title),
                { openStoreListing() },
                { skipVersion(versionCode) },
                { postponeUpdate() }
            )
            if (updateDialog != null) {
                updateDialog!!.show()
            }
        }
    }

    /**
     * Stores the code, so shouldShowUpdate suppresses this version and any lower one until a
     * higher one appears.
     */
    private fun skipVersion(versionCode: Int) {
        val store = OrderApp.getSettingsStore(this)
        store.setVersionCodeToSkip(versionCode)
    }

    private fun postponeUpdate() {
    }

    /**
     * The dialog cannot be cancelled, so it closes only through one of its three buttons: update,
     * next time or skip this version. A null context or message gives null, and a null or empty
     * title becomes an empty string.
     */
    fun createUpdateDialog(
        context: Context?, message: String?,
        title: String?, onUpdateButton: () -> Unit, onSkipThisVersionButton: () -> Unit,
        onNextTimeButton: () -> Unit
    ): AlertDialog? {
        return if (context != null && message != null) {
            AlertDialog.Builder(context)
                .setTitle(if (title == null || title.isEmpty()) "" else title)
                .setMessage(message).setCancelable(false)
                .setPositiveButton(
                    context.getString(R.string.update)
                ) { _, _ -> onUpdateButton() }
                .setNegativeButton(
                    context.getString(R.string.next_time)
                ) { _, _ -> onNextTimeButton() }
                .setNeutralButton(
                    context.getString(R.string.skip_this_version)
                ) { _, _ -> onSkipThisVersionButton() }
                .create()
        } else null
    }

    private fun bindUpdateService() {
        // The flag is set before binding, so onStop unbinds even if the connection has not arrived
        // yet. BIND_AUTO_CREATE creates the service when it is not running.
        serviceBindRequested = true
        bindService(Intent(this, UpdateService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
    }

    fun setupToolbar() {
        binding.topAppBar.setTitle(R.string.routes)
        // Only the chat item is handled; any other item returns false and is left to the default
        // handling.
        binding.topAppBar.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.chat_view) {
                openChat()
                true
            } else {
                false
            }
        }
        // The orders list and pager map get the all-orders title and a back arrow; the routes view
        // keeps its title and opens the drawer.
        if (data!!.tab == HomeTab.PAGER_INFO_MAP || data!!.tab == HomeTab.ORDERS) {
            binding.topAppBar.setTitle(R.string.all_orders)
            binding.appBarLayout.setExpanded(true)
            setAppBarScrolling(true)
            binding.topAppBar.setNavigationOnClickListener({ view -> onBackPressed() })
            setPageMode(true)
        } else {
            setAppBarScrolling(true)
            binding.topAppBar.setNavigationOnClickListener { view -> openDrawer() }
            setPageMode(false)
        }
    }

    override fun setPageMode(isPageMode: Boolean) {
        if (isPageMode) {
            binding.topAppBar.setNavigationIcon(R.drawable.ic_back)
        } else {
            binding.topAppBar.setNavigationIcon(R.drawable.ic_menu)
        }
    }

    /**
     * Runs after onCreate and setupContent, so the unit request is queued once the content is set
     * up.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        loadCredentials()
    }

    override fun onStart() {
        super.onStart()
        // Restores the back icon when the chat pane survived. When it did not, the icon shows
        // whether new chat messages are stored.
        if (pagerController!!.isChatAdded) {
            binding.topAppBar.menu.findItem(R.id.chat_view).setIcon(R.drawable.ic_back)
        }
        val settings = OrderApp.getSettingsStore(this)
        val isNew = settings.hasNewChatMessages
        if (!pagerController!!.isChatAdded) {
            onCheckedChanged(isNew)
        }
        // Binding here and unbinding in onStop limits update callbacks to the time the activity is
        // visible.
        bindUpdateService()
        checkForAppUpdate()
    }

    private fun loadCredentials() {
        val store = OrderApp.getSettingsStore(this)
        val login = store.phoneNumber
        val password = store.password
        // The unit request uses the stored phone number and password as login.
        addPendingTask(taskManager.requestUnit(login, password))
    }

    /**
     * Writes the tracker flag on a new background thread and does nothing when no unitId is
     * stored.
     */
    private fun saveTrackerStarted(started: Boolean) {
        val store = OrderApp.getSettingsStore(this)
        val unitId = store.unitId
        if (!TextUtils.isEmpty(unitId)) {
            val storage = OrderStorage.getInstance(this)
            Thread(
                SaveTrackerStateRunnable(
                    storage, unitId, started
                )
            ).start()
        }
    }

    /**
     * Marks the map side as ready and runs any deferred task. The task clears pendingRunnable
     * itself, so it runs only once.
     */
    override fun onReady() {
        ready = true
        if (pendingRunnable != null) {
            pendingRunnable!!.run()
        }
    }

    /**
     * Intents from chatIntent and messageIntent carry CLEAR_TOP and SINGLE_TOP, so an existing
     * instance receives them here instead of being recreated.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * The chat extra wins over message params. Each extra is removed from the intent object after
     * it is read, so a later read of the same object does not repeat the action.
     */
    private fun handleIntent(intent: Intent) {
        if (intent.hasExtra("extra_mode_chat")) {
            closeDrawer()
            DialogUtils.dismissDialogByTag(supportFragmentManager, MessageDialogFragment::class.java.name)
            openChat()
            intent.removeExtra("extra_mode_chat")
        } else if (intent.hasExtra("extra_message_params")) {
            val params = intent.getSerializableExtra("extra_message_params") as MessageParams
            intent.removeExtra("extra_message_params")
            closeDrawer()
            DialogUtils.dismissDialogByTag(supportFragmentManager, MessageDialogFragment::class.java.name)
            // A message without a notification id just opens chat; with one, the factory's task
            // decides what to show.
            if (params.notificationId == null) {
                openChat()
            } else {
                PushTaskFactory.createTask(this, params).run()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        unbindUpdateService()
    }

    private fun unbindUpdateService() {
        // unbindService throws if not bound, so the bind flag guards it; the listeners are removed
        // first so no callback reaches a stopped activity.
        if (serviceBound) {
            updateService!!.unregisterListener(UpdateService.UpdateKind.ORDERS, updateListener)
            updateService!!.unregisterListener(UpdateService.UpdateKind.UNIT, updateListener)
        }
        if (serviceBindRequested) {
            unbindService(serviceConnection)
        }
        // Both flags are cleared in every case, so a second call does nothing.
        serviceBound = false
        serviceBindRequested = false
    }

    override fun onPause() {
        super.onPause()
        val store = OrderApp.getSettingsStore(this)
        store.unregisterPreferenceListener(preferenceListener)
    }

    /**
     * Each step of the menu lookup tolerates a missing menu or item, so this can run before the
     * toolbar menu exists.
     */
    override fun onCheckedChanged(isNew: Boolean) {
        if (isNew) {
            binding.topAppBar?.menu?.findItem(R.id.chat_view)?.setIcon(R.drawable.ic_chat_new_msg)
        } else {
            binding.topAppBar?.menu?.findItem(R.id.chat_view)?.setIcon(R.drawable.ic_chat)
        }
    }

    /**
     * Changing the tab always re-runs setupToolbar, so the title and navigation icon follow the
     * tab.
     */
    fun switchTab(tab: HomeTab) {
        data!!.tab = tab
        setupToolbar()
    }

    override fun onResume() {
        super.onResume()
        // The toolbar and tab strip take the offline color when no network is connected. The
        // preference listener registered below recolors them while resumed.
        val colorRes = if (CommonUtils.isNetworkConnected(this)) R.color.wl_header else R.color.wl_offline_mode
        setToolbarColor(resources.getColor(colorRes))
        preferenceListener = PreferenceListener()
        val store = OrderApp.getSettingsStore(this)
        store.registerPreferenceListener(preferenceListener)
    }

    private fun setToolbarColor(color: Int) {
        binding.topAppBar.setBackgroundColor(color)
        binding.tabLayout.setBackgroundColor(color)
    }

    override fun onRouteSelected(routeId: Long, notify: Boolean) {
        selectRoute(routeId, notify)
    }

    override fun resetDrawers() {
        clearOrderViewSelection()
        resetFragments()
    }

    /**
     * Order matters: the signature pane is removed and order info is resumed before the image path
     * is handed over, because findOrderInfo must return the resumed fragment here.
     */
    override fun onSignatureSaved(imagePath: String) {
        pagerController!!.removeMapAndSignature()
        pagerController!!.resumeOrderInfo()
        pagerController!!.findOrderInfo()!!.onFileSelected(imagePath)
    }

    /**
     * Order info is detached, not removed, so onSignatureSaved can resume the same instance.
     */
    override fun onConfirmRequested(order: Order?, hasSignature: Boolean) {
        pagerController!!.detachOrderInfo()
        pagerController!!.showSignature(order!!, hasSignature)
    }

    /**
     * On phones and in portrait the detail opens as a separate activity with request code 1, and
     * onActivityResult refreshes orders when it returns OK. Whether the route starts at a
     * warehouse is read from its first order. fragmentHash is passed through unchanged.
     */
    override fun openOrderDetail(orders: List<Order>?, orderIndex: Int, fragmentHash: Int) {
        if (CommonUtils.isPhoneOrPortrait(this)) {
            BaseFragmentActivity.startForResult(
                this,
                OrderDetailFragment::class.java,
                OrderDetailFragment.buildArguments(
                    orders!![orderIndex],
                    OrderUtils.isWarehouseOrder(orders[0]), orderIndex, fragmentHash
                ),
                1
            )
        } else {
            ToastUtils.showToast(this, "not implemented")
        }
    }

    /**
     * Used in wider layouts. It shows order info for the given index and then clears itself from
     * pendingRunnable.
     */
    private inner class ShowOrdersTask(
        private val mOrders: List<Order>,
        private val mIndex: Int
    ) :
        Runnable {

        override fun run() {
            showOrderInfo(mIndex, mOrders, true)
            pendingRunnable = null
        }
    }

    private inner class UpdateConnection : ServiceConnection {
        /**
         * Registers one listener for both ORDERS and UNIT, enables both kinds, asks for strategy
         * orders, and then replays any action queued while unbound.
         */
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as UpdateService.LocalBinder
            updateService = binder.service
            serviceBound = true
            if (updateService != null) {
                updateService!!.registerListener(UpdateService.UpdateKind.ORDERS, updateListener)
            }
            if (updateService != null) {
                updateService!!.registerListener(UpdateService.UpdateKind.UNIT, updateListener)
            }
            if (updateService != null) {
                updateService!!.enableUpdates(UpdateService.UpdateKind.ORDERS)
            }
            if (updateService != null) {
                updateService!!.enableUpdates(UpdateService.UpdateKind.UNIT)
            }
            taskManager.requestStrategyOrders()
            if (pendingAction != null) {
                // Sent only after the listeners are registered, so the update it triggers reaches
                // updateListener.
                requestOrdersUpdate(pendingAction)
                pendingAction = null
            }
        }

        /**
         * Only the bound flag drops; serviceBindRequested stays set, so onStop still unbinds.
         */
        override fun onServiceDisconnected(className: ComponentName) {
            serviceBound = false
        }
    }

    /**
     * Returns false when not connected, so the show… methods can keep the action in pendingAction
     * until onServiceConnected.
     */
    private fun requestOrdersUpdate(action: HomeEvent?): Boolean {
        return if (serviceBound && updateService != null) {
            updateService!!.requestUpdate(UpdateService.UpdateKind.ORDERS, action)
            true
        } else {
            false
        }
    }

    private inner class UpdateListener : UpdateService.UpdateListener {
        /**
         * ORDERS passes the event on to a stored-orders request, whose reply returns through
         * onSuccess. UNIT moves the unit marker on whichever maps exist.
         */
        override fun onUpdated(updateKind: UpdateService.UpdateKind, event: HomeEvent?) {
            when (updateKind) {
                UpdateService.UpdateKind.ORDERS -> taskManager.requestStoredOrders(event)
                UpdateService.UpdateKind.UNIT -> {
                    val unit = updateService!!.unitResponse.unit
                    if (pagerController!!.findMap() != null) {
                        pagerController!!.findMap()!!.loadUnitMarker(unit)
                    }
                    if (pagerController!!.findPagerInfoMap() != null) {
                        pagerController!!.findPagerInfoMap()!!.loadUnitMarker(unit)
                    }
                }
                else -> {}
            }
        }

        /**
         * Errors from the service are ignored here.
         */
        override fun onError(updateKind: UpdateService.UpdateKind, errorCode: Int) {}
    }

    override fun onSuccess(request: RequestTask, taskId: Int, response: Any) {
        // The two checks are independent. A strategy reply is handled by freshness: FRESH only
        // applies the stored orders, MEDIUM applies them and asks for a refresh, and OLD shows
        // loading and asks for a refresh without applying anything. A null freshness does nothing.
        if (request.isRequest(StoredOrdersRequest::class.java)) {
            handleStoredOrders(response as StoredOrdersResponse)
        }
        if (request.isRequest(StrategyOrdersRequest::class.java)) {
            val storedOrdersResponse = response as StrategyOrdersResponse
            if (storedOrdersResponse.getFreshness() != null) {
                when (storedOrdersResponse.getFreshness()) {
                    Freshness.FRESH -> {
                        handleStoredOrders(storedOrdersResponse.ordersResponse)
                    }
                    Freshness.MEDIUM -> {
                        handleStoredOrders(storedOrdersResponse.ordersResponse)
                        refreshOrders()
                    }
                    Freshness.OLD -> {
                        if (pagerController!!.findOrders() != null) {
                            pagerController!!.findOrders()!!.setLoading(true)
                        }
                        refreshOrders()
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * refresh is true, so any event in the reply is acted on after the routes are applied.
     */
    private fun handleStoredOrders(storedOrdersResponse: StoredOrdersResponse) {
        val responses = storedOrdersResponse.ordersByRoute
        applyEvent(
            responses,
            storedOrdersResponse.routeId,
            storedOrdersResponse.event,
            true
        )
    }

    private fun refreshOrders() {
        requestOrdersUpdate(null)
    }

    /**
     * applyRoutes posts its work. showOrderInRoute and showRoute post as well, after it, so on the
     * same looper they run once data holds the new routes.
     */
    private fun applyEvent(
        ordersByKey: Map<Long, List<Order>>,
        selectedKey: Long,
        event: HomeEvent?,
        refresh: Boolean
    ) {
        applyRoutes(ordersByKey, selectedKey)
        val ordersView = pagerController!!.findOrders()
        // Without an orders view, or when refresh is false, only the routes are applied and the
        // loading state and event are left alone.
        if (ordersView == null || !refresh) return
        ordersView.setLoading(false)
        if (event != null) {
            when (event.action) {
                HomeAction.SHOW_ORDER_INFO -> showOrderInRoute(event.routeId, event.orderId)
                HomeAction.SHOW_CANCEL_ROUTE_DIALOG -> DialogUtils.showTextDialog(
                    supportFragmentManager,
                    getString(R.string.dialog_route_cancel), event.message
                )
                HomeAction.SHOW_ROUTE -> showRoute(event.routeId)
                // A chat event needs nothing more once the orders are applied.
                HomeAction.SHOW_CHAT -> {}
            }
        }
    }

    override fun onBackPressed() {
        // An open drawer takes back first. After that the navigator may consume back for its
        // panes, and only when it does not does the activity finish as usual.
        if (binding.drawerLayout.isDrawerOpen(Gravity.START)) {
            closeDrawerOrBack()
            return
        }
        if (!pagerController!!.handleBackPressed()) {
            super.onBackPressed()
        }
    }

    /**
     * Reacts only to the offline-mode and new-chat-message keys and ignores every other preference
     * change.
     */
    private inner class PreferenceListener : SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onSharedPreferenceChanged(
            sharedPreferences: SharedPreferences,
            key: String?
        ) {
            val store = OrderApp.getSettingsStore(this@HomeActivity)
            if (store.isOfflineModeKey(key)) {
                val colorRes =
                    if (CommonUtils.isNetworkConnected(this@HomeActivity)) R.color.wl_header else R.color.wl_offline_mode
                setToolbarColor(resources.getColor(colorRes))
            }
            if (store.isHasNewChatMessagesKey(key)) {
                val isNew = OrderApp.getSettingsStore(this@HomeActivity).hasNewChatMessages
                onCheckedChanged(isNew)
            }
        }
    }

    /**
     * Hides the map and order info and removes the map and signature fragments, leaving only the
     * lists.
     */
    private fun resetFragments() {
        pagerController!!.hideMapAndOrderInfo()
        pagerController!!.removeMapAndSignature()
    }

    /**
     * Applies the same index to every visible list, so that all of them highlight the same row; -1
     * clears the highlight.
     */
    private fun selectOrderInViews(position: Int) {
        for (ordersView in pagerController!!.visibleMainFragments()) {
            ordersView.selectOrder(position)
        }
    }

    private fun clearOrderViews() {
        for (ordersView in pagerController!!.visibleMainFragments()) {
            ordersView.clearOrders()
        }
    }

    private fun clearOrderViewSelection() {
        for (ordersView in pagerController!!.visibleMainFragments()) {
            ordersView.clearSelection()
        }
    }

    /**
     * Posted, so it runs after the routes in data are replaced. An empty or unknown route stops
     * here. Otherwise the tab is chosen from the found order's own route, and the row index is
     * looked up in routeId's list.
     */
    private fun showOrderInRoute(routeId: Long, orderId: Long) {
        val handler = Handler()
        handler.post(Runnable {
            val orders = data!!.ordersByKey[routeId]
            if (CommonUtils.isNullOrEmpty(orders)) {
                return@Runnable
            }
            val order: Order? = OrderUtils.findOrderById(data!!.ordersByKey, orderId)
            if (order != null) {
                val details = order.p!!.r
                val index = indexOfRoute(details.id)
                if (index != -1) {
                    val tab = binding.tabLayout.getTabAt(index)
                    tab!!.select()
                    val position: Int = OrderUtils.indexOfOrder(orders, order)
                    selectOrder(position, true)
                }
            }
        })
    }

    /**
     * Does nothing outside tablet landscape. There the panes are reset first, and order info
     * reopens only for a real index with check set; -1 leaves them cleared.
     */
    private fun showOrderInfo(i: Int, orders: List<Order>, check: Boolean) {
        if (CommonUtils.isTabletLandscape(this)) {
            resetFragments()
            if (i != -1 && check) {
                // Whether the route starts at a warehouse is read from its first order.
                val firstIsWarehouse: Boolean = orders.isNotEmpty() && OrderUtils.isWarehouseOrder(
                    orders[0]
                )
                // orders[i] must exist; callers pass an index into the same list.
                pagerController!!.showOrderInfo(
                    orders[i],
                    firstIsWarehouse, i
                )
            }
        }
    }

    /**
     * Runs through an orders update, so the route is shown once fresh data arrives. While unbound,
     * the action waits for the connection.
     */
    fun showRouteInfo(routeId: Long) {
        val action = HomeEvent.HomeEventBuilder()
            .setAction(HomeAction.SHOW_ROUTE)
            .setRouteId(routeId)
            .build()
        if (!requestOrdersUpdate(action)) {
            pendingAction = action
        }
    }

    fun logout(cleanupOnly: Boolean) {
        // Tracking is stopped before the session is cleared; only a full logout saves the unit's
        // tracker flag, set when tracking was running.
        val isWiaServiceRunning = CommonUtils.isServiceRunning(this, WiaTagServiceImpl::class.java)
        if (isWiaServiceRunning) {
            WiaTagServiceImpl.stopTracking(this)
            val store = OrderApp.getSettingsStore(this)
            store.setWiatagStarted(false)
        }
        if (!cleanupOnly) {
            saveTrackerStarted(isWiaServiceRunning)
        }

        // Pushes are removed and logout is requested while sid and token are still stored, because
        // clearSession comes next.
        val store = OrderApp.getSettingsStore(this)
        taskManager.removeDriverPushes(store)
        val sid = store.sid
        val token = store.token
        taskManager.requestLogout(token, sid)
        val settings = OrderApp.getSettingsStore(this)
        settings.clearSession()
        OrderApp.resetWebClient()
        // Stops and unbinds the service and clears both flags first, so the later onStop does not
        // unbind a second time.
        if (serviceBound && updateService != null) {
            updateService!!.stopSelf()
            serviceBound = false
            serviceBindRequested = false
            unbindService(serviceConnection)
        }
        CommonUtils.openLoginScreen(this)
    }

    /**
     * Marks the row in the visible lists before showing or deferring the detail for that index.
     */
    override fun selectOrder(index: Int, check: Boolean) {
        selectOrderInViews(index)
        selectOrderIndex(index, check)
    }

    override fun onOrderSelected(position: Int, scroll: Boolean) {
        selectOrder(position, scroll)
    }

    override fun onOrderIdSelected(orderId: Long, scroll: Boolean) {
        // Unknown ids are ignored. The index is looked up in the current route's list from
        // getOrders.
        val order = OrderUtils.findOrderById(data!!.ordersByKey, orderId) ?: return
        selectOrder(OrderUtils.indexOfOrder(getOrders(), order), scroll)
    }

    // Done (1) or reject (2) from a row's menu opens the order's detail with that action.
    override fun onOrderAction(orders: List<Order>?, position: Int, action: Int) {
        openOrderDetail(orders, position, action)
    }

    /**
     * While unbound the request is dropped rather than queued, and the panes are reset only when a
     * request was sent.
     */
    override fun onRefreshRequested() {
        if (serviceBound && updateService != null) {
            updateService!!.requestUpdate(UpdateService.UpdateKind.ORDERS, null)
            resetDrawers()
        }
    }

    /**
     * Makes the route current and runs the list task at once to switch the tab state. The orders
     * are pushed again 200 ms later, reading currentKey at that moment, so a newer switch within
     * that window wins. The !! throws if routeId is not a key.
     */
    override fun selectRoute(routeId: Long, refresh: Boolean) {
        data!!.currentKey = routeId
        val orders = ArrayList<Order>(data!!.ordersByKey[data!!.currentKey]!!)
        pendingRunnable = ShowListTask(orders, data!!.currentKey, data!!.selectedKey)
        pagerController!!.hideRoutes()
        pagerController!!.showOrdersList()
        pendingRunnable!!.run()
        binding.root.postDelayed({
            val orders = data!!.ordersByKey[data!!.currentKey]!!
            applyOrders(orders, false, data!!.isCurrentSelected)
        }, 200)
        if (CommonUtils.isTabletLandscape(this)) {
            selectOrderInViews(-1)
        }
    }

    fun selectOrderIndex(index: Int, showDetail: Boolean) {
        // On phones and in portrait the map task is deferred until onReady, after the panes swap
        // to the pager map. The detail activity opens at once when asked.
        if (CommonUtils.isPhoneOrPortrait(this)) {
            val orders = ArrayList<Order>(data!!.ordersByKey[data!!.currentKey]!!)
            pendingRunnable = ShowMapTask(
                orders, index, data!!.currentKey,
                data!!.selectedKey
            )
            pagerController!!.hideOrders()
            pagerController!!.showPagerInfoMap()
            if (showDetail) {
                openOrderDetail(orders, index, 0)
            }
        } else {
            var goals: List<Order>? = null
            // A missing current key makes the !! throw; that is caught, goals stays null and
            // nothing is shown.
            try {
                goals = data!!.ordersByKey[data!!.currentKey]!!
            } catch (ignore: Exception) {
            }
            if (goals != null) {
                pendingRunnable = ShowOrdersTask(goals, index)
                // ready is set in onReady; before that the task waits in pendingRunnable and
                // onReady runs it.
                if (ready) {
                    pendingRunnable!!.run()
                }
            }
        }
    }

    private fun openStoreListing() {
        openStore()
    }

    /**
     * The market-scheme intent is tried first; when no app handles it, the store page opens in a
     * browser.
     */
    private fun openStore() {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)
                )
            )
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }
    }

    /**
     * The flag for the current route being selected is fixed when the task is built, from
     * selectedKey == currentKey at that moment. findPagerInfoMap must return the map by the time
     * the task runs, or the !! throws.
     */
    private inner class ShowMapTask(
        private val mOrders: List<Order>,
        private val mIndex: Int,
        private val mCurrentKey: Long,
        private val mSelectedKey: Long
    ) :
        Runnable {

        override fun run() {
            data!!.tab = HomeTab.PAGER_INFO_MAP
            setupToolbar()
            val map = pagerController!!.findPagerInfoMap()
            map!!.showOrders(mOrders, false, mSelectedKey == mCurrentKey)
            map.selectOrder(mIndex)
            pendingRunnable = null
        }
    }

    /**
     * Switches the tab state to the orders list and updates the toolbar, then clears itself.
     */
    private inner class ShowListTask(
        private val mOrders: List<Order>,
        private val mCurrentKey: Long,
        private val mSelectedKey: Long
    ) : Runnable {

        override fun run() {
            data!!.tab = HomeTab.ORDERS
            setupToolbar()
            pendingRunnable = null
        }
    }

    /**
     * Posted after applyRoutes. Selecting the tab fires TabSelectionListener, which sets
     * currentKey and shows that route's orders; a route not in keys is ignored.
     */
    private fun showRoute(routeId: Long) {
        val handler = Handler()
        handler.post(Runnable {
            val index = indexOfRoute(routeId)
            if (index != -1) {
                val tab = binding.tabLayout.getTabAt(index)
                tab!!.select()
            }
        })
    }

    /**
     * Linear search over data.keys; returns -1 when the key is absent.
     */
    private fun indexOfRoute(key: Long): Int {
        val keys = data!!.keys
        for (i in keys.indices) {
            if (data!!.keys[i] == key) return i
        }
        return -1
    }

    private fun applyRoutes(ordersByKey: Map<Long, List<Order>>, key: Long) {
        val handler = Handler()
        handler.post(Runnable {
            // Computed before ordersByKey is replaced, so it compares the old list for the current
            // route with the new one.
            val same = isSameOrders(ordersByKey[data!!.currentKey])
            // -1 means no route has been chosen yet, so the reply's route becomes current.
            if (data!!.currentKey == -1L) {
                data!!.currentKey = key
            }
            data!!.ordersByKey = ordersByKey
            data!!.selectedKey = key
            // With no orders the state is reset, tabs are removed, routes lists show loading and
            // order lists are cleared. In tablet landscape the order panes are reset as well.
            if (data!!.hasNoOrders()) {
                data!!.reset()
                binding.tabLayout.removeAllTabs()
                for (routes in pagerController!!.visibleRoutes()) {
                    routes.showLoading()
                }
                clearOrderViews()
                if (CommonUtils.isTabletLandscape(this)) {
                    selectOrderIndex(-1, false)
                }
                return@Runnable
            }
            // fall back to the first route when the selected and the current route are both gone
            if (!data!!.containsKey(data!!.selectedKey) && !data!!.containsKey(data!!.currentKey)) {
                data!!.currentKey = data!!.ordersByKey.entries.iterator().next().key
                data!!.selectedKey = data!!.currentKey
            } else if (!data!!.containsKey(data!!.selectedKey)) {
                if (data!!.containsKey(data!!.currentKey)) {
                    data!!.selectedKey = data!!.ordersByKey.entries.iterator().next().key
                }
            }
            // Guarantees that currentKey is a key before the !! lookup below.
            if (!data!!.containsKey(data!!.currentKey)) {
                data!!.currentKey = data!!.selectedKey
            }
            rebuildTabs(false)
            val orders = data!!.ordersByKey[data!!.currentKey]!!
            applyOrders(orders, same, data!!.isCurrentSelected)
        })
    }

    /**
     * When the keys are unchanged and force is false, only the pending position is updated.
     * Otherwise the routes lists are refreshed and the tabs are rebuilt in key order.
     */
    private fun rebuildTabs(force: Boolean) {
        val keys = data!!.ordersByKey.keys.toTypedArray()
        if (data!!.keys.contentEquals(keys) && !force) {
            data!!.setPendingPosition(OrderUtils.indexOfId(keys, data!!.selectedKey))
            return
        }
        for (routes in pagerController!!.visibleRoutes()) {
            routes.showRoutes(data?.ordersByKey!!, data?.selectedKey!!)
        }
        data!!.keys = keys
        binding.tabLayout.removeAllTabs()
        for (i in data!!.keys.indices) {
            val tab: View = ViewUtils.inflateView(this, R.layout.view_tab)
            val ordersSub: List<Order> = data!!.ordersByKey[data!!.keys[i]]!!
            // Every route list must have at least one order, because the first and last orders
            // give the time range and the first gives the date.
            val time = OrderUtils.formatTimeRange(
                ordersSub[0],
                ordersSub[ordersSub.size - 1], this
            )
            val date: String = OrderUtils.formatDate(ordersSub[0], this)
            (tab.findViewById<View>(R.id.dateTextView) as TextView).text = date
            (tab.findViewById<View>(R.id.timeTextView) as TextView).text = time
            // stub listener to do not fire onTabSelected instead of tabLayout.select call
            binding.tabLayout.setOnTabSelectedListener(null)
            binding.tabLayout.addTab(
                binding.tabLayout.newTab().setCustomView(tab)
            )
            binding.tabLayout.setOnTabSelectedListener(TabSelectionListener())
            // position follows currentKey, and the pending position follows selectedKey.
            if (data!!.keys[i] == data!!.currentKey) {
                data!!.position = i
            }
            if (data!!.keys[i] == data!!.selectedKey) {
                data!!.setPendingPosition(i)
            }
        }
        // Runs only when there are tabs, because selectCurrentTab throws for a missing tab.
        if (data!!.keys.size > 0) {
            selectCurrentTab()
        }
    }

    private fun applyOrders(orders: List<Order>, same: Boolean, isSelected: Boolean) {
        for (ordersView in pagerController!!.visibleMainFragments()) {
            ordersView.showOrders(orders, same, isSelected)
        }
        for (routes in pagerController!!.visibleRoutes()) {
            routes.showRoutes(data?.ordersByKey!!, data?.selectedKey!!)
        }
    }

    /**
     * Returns whether the stored list for the current route equals the given one; applyRoutes
     * calls it before replacing the map.
     */
    private fun isSameOrders(it: List<Order>?): Boolean {
        return MapUtils.areOrderListsEqual(data!!.ordersByKey[data!!.currentKey], it)
    }

    /**
     * The update reply's event opens the order in its route through showOrderInRoute; while
     * unbound, it is queued.
     */
    fun showOrderDetail(orderId: Long, routeId: Long) {
        val action = HomeEvent.HomeEventBuilder()
            .setAction(HomeAction.SHOW_ORDER_INFO)
            .setOrderId(orderId)
            .setRouteId(routeId)
            .build()
        if (!requestOrdersUpdate(action)) {
            pendingAction = action
        }
    }

    /**
     * Here data is the result Intent, which shadows the field. Code 1 comes from openOrderDetail,
     * and an OK result refreshes orders after 200 ms.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Handler().postDelayed({ refreshOrders() }, 200)
        }
    }

    /**
     * The dialog shows only after an orders update brings a reply with this event; while unbound,
     * the event waits in pendingAction.
     */
    fun showCancelRouteDialog(routeId: Long, message: String?) {
        val action = HomeEvent.HomeEventBuilder()
            .setAction(HomeAction.SHOW_CANCEL_ROUTE_DIALOG)
            .setRouteId(routeId)
            .setMessage(message)
            .build()
        if (!requestOrdersUpdate(action)) {
            pendingAction = action
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // data and pagerController are set before handleIntent and setupContent, which both depend
        // on them.
        data = obtainRouteData()
        pagerController = HomeNavigator(this)

        val drawer = binding.drawerLayout.findViewById<View>(R.id.menuContainer)
        drawer!!.layoutParams.width = CommonUtils.getDialogWidth(this)
        // An activity relaunched from recents would carry an old chat or message extra, so the
        // intent is handled only on a fresh launch.
        if (!isLaunchedFromHistory()) {
            handleIntent(intent)
        }

        setupContent(savedInstanceState)

        setupToolbar()
        // Only starts the service; onStart binds to it.
        UpdateService.start(this)
        if (CommonUtils.isTabletLandscape(this)) {
            // In tablet landscape the disabler view starts disabled.
            disablerShown = false
            ViewUtils.setViewEnabled(false, findViewById<View>(R.id.disabler))
        }
    }

    fun resetChatIcon() {
        binding.topAppBar?.menu?.findItem(R.id.chat_view)?.setIcon(R.drawable.ic_chat)
    }

    /**
     * Both intents set CLEAR_TOP and SINGLE_TOP, so a running instance gets them in onNewIntent;
     * handleIntent reads the extras.
     */
    companion object {
        @JvmStatic
        fun chatIntent(context: Context?): Intent {
            return Intent(context, HomeActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("extra_mode_chat", 1)
        }

        fun messageIntent(
            context: Context?,
            params: MessageParams?
        ): Intent {
            return Intent(context, HomeActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("extra_message_params", params)
        }
    }
}
