/*
 * Hosts one content fragment, named by class in the intent extras, and while started stays bound
 * to UpdateService to pass its updates on. The static start methods put the fragment class name
 * and an arguments bundle into the intent, and onCreate builds that fragment into frame_container
 * only on a fresh launch. onStart binds and onStop unbinds. Once connected, one listener is
 * registered for order and unit updates, both kinds are enabled, and the current fragment is asked
 * to act. Unit updates move the marker on a shown tracking map, and order updates re-request
 * orders through the task manager.
 */
package com.jalberix.ordermanagement.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.UpdateService;
import com.jalberix.ordermanagement.model.UnitEntity;
import com.jalberix.ordermanagement.ui.common.ActionCallback;
import com.jalberix.ordermanagement.ui.common.Selectable;
import com.jalberix.ordermanagement.ui.fragments.TrackingMapFragment;
import com.jalberix.ordermanagement.ui.main.HomeEvent;
import com.jalberix.ordermanagement.util.ActivityIntentBuilder;
import com.jalberix.ordermanagement.util.CommonUtils;

public class BaseFragmentActivity extends TaskActivity {

    /**
     * Set true in onStart and false in onStop; unit updates reach the map only while it is true.
     */
    private boolean active = false;
    /**
     * True from onServiceConnected until onServiceDisconnected or unbindUpdateService; it decides
     * whether updateService may be used to unregister listeners.
     */
    private boolean bound = false;

    private UpdateService updateService;
    /**
     * A new instance is made in each onResume and unregistered by the following onPause, so the
     * field always holds the one currently registered.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    private final ServiceConnection serviceConnection = new UpdateServiceConnection();
    private final UpdateService.UpdateListener updateListener = new ServiceUpdateListener();

    private void bindUpdateService() {
        // Flags of 0 leave out BIND_AUTO_CREATE, so this call does not create UpdateService; the
        // connection comes up only while the service is running.
        bindService(new Intent(this, UpdateService.class), serviceConnection, 0);
    }

    // Whether the map fragment is currently attached to the container
    private boolean isMapShown() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        return f != null && f instanceof TrackingMapFragment && f.isAdded();
    }

    /**
     * The fragment class travels as a name so that onCreate can rebuild it with
     * Fragment.instantiate.
     */
    public static void start(Context context, Class<? extends Fragment> fragmentClass, Bundle args) {
        new ActivityIntentBuilder(context, BaseFragmentActivity.class)
                .putStringExtra("ExtraContentFragmentClass", fragmentClass.getName())
                .putBundleExtra("ExtraFragmentArguments", args)
                .start();
    }

    public static void startForResult(Context context, Class<? extends Fragment> fragmentClass, Bundle args, int requestCode) {
        new ActivityIntentBuilder(context, BaseFragmentActivity.class)
                .putStringExtra("ExtraContentFragmentClass", fragmentClass.getName())
                .putBundleExtra("ExtraFragmentArguments", args)
                .startForResult(context, requestCode);
    }

    /**
     * The fragment's activity supplies the context, so the fragment must be attached when this is
     * called; the result is delivered to that fragment.
     */
    public static void startForResultFromFragment(Fragment fragment, Class<? extends Fragment> fragmentClass, Bundle args, int requestCode) {
        new ActivityIntentBuilder(fragment.getActivity(), BaseFragmentActivity.class)
                .putStringExtra("ExtraContentFragmentClass", fragmentClass.getName())
                .putBundleExtra("ExtraFragmentArguments", args)
                .startForResultFromFragment(fragment, requestCode);
    }

    private void unbindUpdateService() {
        // The listeners are unregistered only when a connection exists; otherwise updateService
        // may be null or stale. The binding made in onStart is released either way.
        if (bound) {
            updateService.unregisterListener(UpdateService.UpdateKind.ORDERS, updateListener);
            updateService.unregisterListener(UpdateService.UpdateKind.UNIT, updateListener);
        }
        unbindService(serviceConnection);
        bound = false;
    }

    private void reloadOrders() {
        getTaskManager().requestStrategyOrders();
    }

    /**
     * Adds rather than replaces, under the tag ContentFragment; other methods find the content
     * again by the container id.
     */
    protected void showFragment(Fragment fragment) {
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.add(R.id.frame_container, fragment, "ContentFragment");
        ft.commit();
    }

    protected void showFragmentByName(Bundle savedInstanceState, String fragmentClassName, Bundle arguments) {
        // The class must be a Fragment subclass with a public no-argument constructor, as
        // Fragment.instantiate requires.
        final Fragment fragment = Fragment.instantiate(this, fragmentClassName);

        fragment.setArguments(arguments);
        showFragment(fragment);
    }

    @Override
    public void onBackPressed() {
        // A Selectable fragment that reports isSelected true consumes the back press; otherwise
        // the normal back handling runs.
        boolean isSelected = false;
        Fragment currentFragment  = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        if(currentFragment instanceof Selectable) {
            isSelected = ((Selectable)currentFragment).isSelected();
        }

        if (!isSelected) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        Bundle extras = getIntent().getExtras();

        // When recreated on a tablet in landscape, the activity closes itself; finish does not
        // return early, and the next check is false in that case anyway.
        if (savedInstanceState != null && CommonUtils.isTablet(this) && !CommonUtils.isPortrait(this)) {
            finish();
        }

        // Only on a fresh launch: after recreation the fragment manager restores the content
        // fragment itself, and adding it again would put a second fragment into the container.
        if ((savedInstanceState == null) && (extras != null) && extras.containsKey("ExtraContentFragmentClass")) {
            showFragmentByName(savedInstanceState, extras.getString("ExtraContentFragmentClass"),
                    extras.getBundle("ExtraFragmentArguments"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        OrderApp.getSettingsStore(this).unregisterPreferenceListener(preferenceListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        boolean connected = CommonUtils.isNetworkConnected(this);
        getResources().getColor(connected ? R.color.wl_header : R.color.wl_offline_mode);

        OrderApp.getSettingsStore(this).registerPreferenceListener(preferenceListener = new PreferenceChangeListener());
    }

    @Override
    protected void onStart() {
        super.onStart();

        Context context = this;
        boolean isFirstRun = !OrderApp.getSettingsStore(context).isTutorialWasShown();
        active = true;
        // Balanced by unbindUpdateService in onStop.
        bindUpdateService();
        CommonUtils.cancelNotification(this, 1);
    }

    @Override
    protected void onStop() {
        super.onStop();

        active = false;
        unbindUpdateService();
    }

    /**
     * ServiceConnection callbacks run on the main thread, so the fields set here are read by
     * lifecycle methods without locking.
     */
    private class UpdateServiceConnection implements ServiceConnection {

        /**
         * Lets an ActionCallback fragment in the container react once the service is reachable.
         */
        private void refreshCurrentFragment() {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
            if (currentFragment != null && currentFragment instanceof ActionCallback) {
                ((ActionCallback) currentFragment).onAction();
            }
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to UpdateService: obtain the service instance from the binder
            UpdateService.LocalBinder binder = (UpdateService.LocalBinder) service;
            updateService = binder.getService();
            bound = true;
            // The same listener instance handles both kinds, and unbindUpdateService removes both
            // registrations.
            updateService.registerListener(UpdateService.UpdateKind.ORDERS, updateListener);
            updateService.registerListener(UpdateService.UpdateKind.UNIT, updateListener);
            // Both kinds are enabled again each time the connection comes up, for example after a
            // rebind in onStart.
            updateService.enableUpdates(UpdateService.UpdateKind.ORDERS);
            updateService.enableUpdates(UpdateService.UpdateKind.UNIT);
            refreshCurrentFragment();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // The service went away without an unbind; updateService keeps its old reference, but
            // with bound false unbindUpdateService does not unregister through it.
            bound = false;
        }

    }

    private class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only a change to the offline mode setting is handled; other keys are ignored.
            if (OrderApp.getSettingsStore(BaseFragmentActivity.this).isOfflineModeKey(key)) {
                boolean connected = CommonUtils.isNetworkConnected(BaseFragmentActivity.this);
                getResources().getColor(connected ? R.color.wl_header : R.color.wl_offline_mode);
            }
        }

    }

    private class ServiceUpdateListener implements UpdateService.UpdateListener {

        @Override
        public void onUpdated(UpdateService.UpdateKind kind, HomeEvent e) {
            switch (kind) {
                case UNIT:
                    // Read from the service instance of the latest connection before the
                    // visibility check.
                    UnitEntity unitEntity = updateService.getUnitResponse().getUnit();
                    // active is true between onStart and onStop.
                    if (isMapShown() && active) {
                        ((TrackingMapFragment) getSupportFragmentManager().findFragmentById(R.id.frame_container))
                                .loadUnitMarker(unitEntity);
                    }
                    break;
                case ORDERS:
                    // Order updates trigger a fresh request to the task manager; the HomeEvent is
                    // not read for either kind.
                    reloadOrders();
                    break;
            }
        }

        @Override
        public void onError(UpdateService.UpdateKind kind, int errorCode) {
            // update errors are ignored here
        }

    }

}
