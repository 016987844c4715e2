/*
 * Drives the drawer menu: settings rows, the admin and help entries, logout, the tracker switch,
 * the driver and car header and the last-message time. A successful unit request compares the
 * stored unit id and password with the server's. If they differ, it stops the tracker and hands
 * off to handleUnitChange. That method either unloads pending locations with the old credentials,
 * clears the location database, or applies the new settings at once. The asynchronous paths return
 * through ApplyChangesCallback or UnitChangeHandler to applyUnitSettings on the UI thread. The
 * settings store and view binding are shared by every method and are set in onCreateView. The
 * broadcast receiver lives from onCreateView to onDestroyView, and the database listener from
 * onStart to onStop.
 */
package com.jalberix.ordermanagement.ui.drawer;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.SettingsStore;
import com.jalberix.ordermanagement.analytics.EventTracker;
import com.jalberix.ordermanagement.binding.FragmentMenuBinding;
import com.jalberix.ordermanagement.db.OrderStorage;
import com.jalberix.ordermanagement.model.LoginStateInfo;
import com.jalberix.ordermanagement.model.UnitEntity;
import com.jalberix.ordermanagement.tracker.WiaTagServiceImpl;
import com.jalberix.ordermanagement.transport.request.DriverPushesRequest;
import com.jalberix.ordermanagement.transport.request.UnitRequest;
import com.jalberix.ordermanagement.transport.response.ErrorWithReason;
import com.jalberix.ordermanagement.transport.response.UnitResponse;
import com.jalberix.ordermanagement.transport.task.RequestTask;
import com.jalberix.ordermanagement.ui.drawer.ringtone.AdminPasswordFragment;
import com.jalberix.ordermanagement.ui.drawer.ringtone.ImageQualityFragment;
import com.jalberix.ordermanagement.ui.drawer.ringtone.MapLayerFragment;
import com.jalberix.ordermanagement.ui.drawer.ringtone.PasswordInputDialog;
import com.jalberix.ordermanagement.ui.drawer.ringtone.RingtoneFragment;
import com.jalberix.ordermanagement.ui.drawer.ringtone.TrackerSettingsFragment;
import com.jalberix.ordermanagement.ui.fragments.ColorThemeFragment;
import com.jalberix.ordermanagement.ui.main.HomeActivity;
import com.jalberix.ordermanagement.util.AppCompatibilityChecker;
import com.jalberix.ordermanagement.util.CommonUtils;
import com.jalberix.ordermanagement.util.ToastUtils;
import com.jalberix.ordermanagement.util.ViewUtils;
import com.jalberix.ordermanagement.display.ImageQualityResIds;
import com.jalberix.ordermanagement.display.MapLayerNames;
import com.jalberix.ordermanagement.display.RingtoneResIds;
import com.jalberix.wiatag.core.connection.AuthData;
import com.jalberix.wiatag.core.connection.PacketSender;
import com.jalberix.wiatag.core.connection.PacketSenderHandler;
import com.jalberix.wiatag.core.connection.PositionalData;
import com.jalberix.wiatag.core.database.DatabaseListener;
import com.jalberix.wiatag.core.database.DatabaseManager;
import com.jalberix.wiatag.core.model.LocationEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

public final class MenuFragment extends ColorThemeFragment {

    /**
     * Set in onCreateView; every method that touches views goes through it, so none may run before
     * the view is created.
     */
    private FragmentMenuBinding binding;
    private SettingsStore settings;
    /**
     * Becomes true on the first unit-request error with code -5 or 7, so the reset in onError runs
     * once. The next successful unit response clears it. It is also handed to the host activity on
     * logout.
     */
    private boolean unitRequestRetried;
    /**
     * A new instance is made on each onStart, and onStop removes that same instance.
     */
    private DatabaseListener locationListener;
    /**
     * One fixed instance, so the unregister call in onDestroyView matches the register call in
     * onCreateView.
     */
    private final BroadcastReceiver bgErrorReceiver = new BgErrorReceiver();

    @Override
    public void onSuccess(RequestTask request, int taskId, Object result) {

        // Only unit responses change state here; the cast to UnitResponse relies on this
        // request-type check.
        if (request.isRequest(UnitRequest.class)) {
            // Clearing the flag after a success lets a later -5 or 7 error trigger the reset
            // again.
            unitRequestRetried = false;

            UnitResponse response = (UnitResponse) result;
            UnitEntity unit = response.getUnit();
            showDriverAndCar(unit.getDriverName(), unit.getNm());

            // The old credentials are read before handleUnitChange, because applyUnitSettings
            // overwrites them in the settings store.
            String oldUnitId = settings.getUnitId();
            String oldUnitPassword = settings.getUnitPassword();

            String newUnitId = unit.getUnitId();
            String newPassword = unit.getUnitPassword();
            // The tracker is stopped when the server returns no unit id or either credential
            // differs. For example, a stored unit "12" with password "a" and a returned "12" with
            // "b" differ only in the password, yet the tracker still stops.
            if (TextUtils.isEmpty(newUnitId)
                    || !Objects.equals(oldUnitId, newUnitId)
                    || !Objects.equals(oldUnitPassword, newPassword)) {
                // we stop tracker
                if (CommonUtils.isServiceRunning(getContext(), WiaTagServiceImpl.class)) {
                    WiaTagServiceImpl.stopTracking(getContext());
                }
            }

            // Decides whether pending locations must be unloaded or cleared before the new
            // credentials are stored.
            handleUnitChange(oldUnitId, oldUnitPassword, newUnitId, newPassword);
        }

        if (request.isRequest(DriverPushesRequest.class)) {
            return;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is inflated without attaching, and the container attaches the returned root
        // itself.
        binding = FragmentMenuBinding.inflate(inflater, container, false);
        // Must be set before the two bind calls below, which read it.
        settings = OrderApp.getSettingsStore(getContext());

        bindSettingsRows();
        bindTrackerState();

        // Listens only for the background-error action that BgErrorReceiver also checks.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalberix.wiatag.BG_ERROR");
        // Registered only while attached; onDestroyView unregisters under the same condition.
        if (getActivity() != null) {
            getActivity().registerReceiver(bgErrorReceiver, intentFilter);
        }
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null) {
            getActivity().unregisterReceiver(bgErrorReceiver);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 98 is the request code used by every requestPermissions call in startTracker.
        if (requestCode == 98) {
            // An empty result array, from an interrupted request, leaves the switch as it is. On a
            // grant, startTracker checks again, so on Android Q and later it may go on to ask for
            // background location with the same code.
            if (!(grantResults.length == 0) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startTracker();
            }
            // Unchecking the switch fires TrackerSwitchListener, which stops the service and
            // stores started as false.
            if (!(grantResults.length == 0) && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                binding.trackerSwitch.setChecked(false);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registers for location inserts so the last-message time follows new fixes while the
        // fragment is visible.
        DatabaseManager db = DatabaseManager.getInstance(getContext());
        locationListener = new LocationUpdateListener();
        db.addListener(locationListener);
    }

    @Override
    public void onStop() {
        super.onStop();

        DatabaseManager db = DatabaseManager.getInstance(getContext());
        // Removes the exact listener added in onStart.
        db.removeListener(locationListener);
    }

    @Override
    public void onError(RequestTask request, int taskId, ErrorWithReason errorWithReason) {
        if (request.isRequest(UnitRequest.class)) {
            // Codes -5 and 7 are treated as the unit being unavailable.
            int code = errorWithReason.code;
            // the unit is no longer available: reset tracker state once
            if ((code == -5 || code == 7) && !unitRequestRetried) {
                // Set first so a repeated error before the next success skips the reset.
                unitRequestRetried = true;
                if (!TextUtils.isEmpty(settings.getUnitId())) {
                    // Saves the current started flag for the old unit on a background thread
                    // before clearWiatagState wipes it.
                    saveTrackerStarted(settings.isWiatagStarted());
                    // With at least one unsent location, the unloader sends it with the old
                    // credentials, and its default handler clears the database whatever the
                    // outcome. Otherwise the database is cleared at once.
                    if (DatabaseManager.getInstance(getContext()).getUnsent(1).size() > 0) {
                        sendAuthPacket(settings.getUnitId(), settings.getUnitPassword(), null);
                    } else {
                        DatabaseManager.getInstance(getContext()).clearAll(null);
                    }
                }
                // Resets the header and tracker UI. Unchecking the switch also runs
                // TrackerSwitchListener, which stops the service.
                binding.carNameTextView.setText("");
                settings.clearWiatagState();
                ViewUtils.setVisible(false, getView().findViewById(R.id.trackerControls));
                binding.trackerSwitch.setChecked(false);
            }
        }
    }

    @Override
    protected View getThemedView() {
        // The header is the view that ColorThemeFragment themes.
        return getView().findViewById(R.id.menuHeader);
    }

    @Override
    protected void onPreferenceChanged(String key) {

        // Each key check refreshes only the row tied to that preference, so one change never
        // redraws the others.
        if (settings.isNotificationSoundKey(key)) {
            binding.ringtonesKeyValueTextView
                    .setValue(new RingtoneResIds()
                            .toResId(settings.getNotificationSound()));
        }

        if (settings.isMapLayerKey(key)) {
            binding.mapLayersKeyValueTextView
                    .setValue(new MapLayerNames(getActivity())
                            .toName(settings.getMapLayer()));
        }

        if (settings.isImageQualityKey(key)) {
            binding.imageQualityKeyValueTextView
                    .setValue(new ImageQualityResIds()
                            .toResId(settings.getImageQuality()));
        }

        // Any settings-key change recomputes which rows and the switch are enabled.
        if (settings.isSettingsKey(key)) {
            updateControlsEnabled();
        }
        if (settings.isOfflineModeKey(key)) {
            // Logout is enabled only while the network is connected. requireNonNull fails fast if
            // the fragment is detached.
            binding.logoutTextView.setEnabled(CommonUtils.isNetworkConnected(Objects.requireNonNull(getActivity())));
        }
    }

    private void handleUnitChange(@NonNull String oldUnitId,
                                  @NonNull String oldPassword,
                                  @Nullable String newUnitId,
                                  @Nullable String newPassword) {

        // A null new id is compared as "". So an old id of "" and a new null id count as
        // unchanged, and only the password check below runs.
        if (!Objects.equals(oldUnitId, newUnitId != null ? newUnitId : "")) {
            // Trying to send auth packet from unloader
            boolean hasPendingPackets = hasPendingLocations();
            // An old unit with pending data unloads it first. UnitChangeHandler then clears the
            // database and applies the new settings whether the upload succeeds or fails.
            if (!TextUtils.isEmpty(oldUnitId) && hasPendingPackets) {
                sendAuthPacket(oldUnitId, oldPassword, new UnitChangeHandler(oldUnitId, oldPassword, newUnitId, newPassword));
            } else if (!TextUtils.isEmpty(oldUnitId) || (TextUtils.isEmpty(oldUnitId) && hasPendingPackets)) {
                DatabaseManager.getInstance(getContext()).clearAll(new ApplyChangesCallback(this, oldUnitId, oldPassword, newUnitId, newPassword));
            } else {
                // Only an empty old id with nothing pending applies the change directly.
                applyUnitSettings(oldUnitId, oldPassword, newUnitId, newPassword);
            }
        } else if (!Objects.equals(oldPassword, newPassword != null ? newPassword : "")) {
            applyUnitSettings(oldUnitId, oldPassword, newUnitId, newPassword);
        }
    }

    /**
     * Package-private so ApplyChangesRunnable can call it after a database clear.
     */
    void applyUnitSettings(@NonNull String oldUnitId,
                           @NonNull String oldPassword,
                           @Nullable String newUnitId,
                           @Nullable String newPassword) {

        // state should be changed only if necessary
        if (Objects.equals(oldUnitId, newUnitId) && Objects.equals(oldPassword, newPassword)) {
            // nothing to do
            return;
        }
        // The new credentials are stored before the UI is updated, so later reads of settings see
        // the new unit.
        settings.setUnitId(newUnitId);
        settings.setUnitPassword(newPassword);

        // Without a unit, the tracker controls are hidden and the tracker state is wiped.
        if (TextUtils.isEmpty(newUnitId)) {
            ViewUtils.setVisible(false, getView().findViewById(R.id.trackerControls));
            settings.clearWiatagState();
            binding.trackerSwitch.setChecked(false);
        } else {

            // load LoginStateInfo
            // show/hide, on/off controls
            OrderStorage orderStorage = OrderStorage.getInstance(getContext());
            // The stored login state for the new unit restores its last-message time and started
            // flag. The service starts when that flag is set.
            LoginStateInfo stateInfo = orderStorage.getLoginState(newUnitId);
            if (stateInfo != null) {
                showLastMessageTime(stateInfo.getLastTime());
                settings.setWiatagStarted(stateInfo.isWiatagStarted());
                if (stateInfo.isWiatagStarted()) {
                    WiaTagServiceImpl.startTracking(getContext());
                }
                ViewUtils.setVisible(true, getView().findViewById(R.id.trackerControls));
                binding.trackerSwitch.setChecked(stateInfo.isWiatagStarted());
            } else {
                showLastMessageTime(0);
                binding.trackerSwitch.setChecked(false);
            }
        }
    }

    /**
     * True when at least one unsent location exists; only one row is asked for.
     */
    private boolean hasPendingLocations() {
        return DatabaseManager.getInstance(getContext()).getUnsent(1).size() > 0;
    }

    private void bindSettingsRows() {

        // One listener is shared by every row and dispatches on the clicked view's id.
        MenuClickListener clickListener = new MenuClickListener();

        binding.ringtonesKeyValueTextView.setValueVisibility(View.VISIBLE);
        binding.ringtonesKeyValueTextView.setValue(
                new RingtoneResIds().toResId(settings.getNotificationSound()));
        binding.ringtonesKeyValueTextView.setOnClickListener(clickListener);

        binding.mapLayersKeyValueTextView.setValueVisibility(View.VISIBLE);
        binding.mapLayersKeyValueTextView.setValue(
                new MapLayerNames(getActivity()).toName(settings.getMapLayer())
        );
        binding.mapLayersKeyValueTextView.setOnClickListener(clickListener);

        binding.imageQualityKeyValueTextView.setValueVisibility(View.VISIBLE);
        binding.imageQualityKeyValueTextView.setValue(
                new ImageQualityResIds().toResId(
                        settings.getImageQuality()
                )
        );
        binding.imageQualityKeyValueTextView.setOnClickListener(clickListener);

        binding.trackerSettingsKeyValueTextView.setOnClickListener(clickListener);

        binding.adminPasswordTextView.setOnClickListener(clickListener);

        // The help row shows only when the feature is enabled.
        ViewUtils.setVisible(CommonUtils.isFeatureEnabled(), binding.helpTextView);
        binding.helpTextView.setOnClickListener(clickListener);

        binding.logoutTextView.setOnClickListener(clickListener);
        // Logout visibility uses the network state at bind time; onPreferenceChanged later updates
        // only whether it is enabled.
        ViewUtils.setVisible(CommonUtils.isNetworkConnected(getActivity()), binding.logoutTextView);

        // The tracker settings row shows only when isServerUrlEmpty is true and a unit id is
        // stored.
        boolean trackerEnabled = AppCompatibilityChecker.isServerUrlEmpty() && !TextUtils.isEmpty(settings.getUnitId());
        ViewUtils.setVisible(trackerEnabled, binding.trackerSettingsKeyValueTextView);

        // Runs last so the enabled states apply to rows already bound.
        updateControlsEnabled();
    }

    private void openAdminPanel() {
        // A password prompt appears only when an admin password is set and enabled. Otherwise the
        // admin screen opens directly.
        if (!TextUtils.isEmpty(settings.getAdminPassword()) && settings.isAdminPasswordEnabled()) {
            DialogFragment dialogFragment = PasswordInputDialog.newInstance(new PasswordDialogListener());
            dialogFragment.show(getFragmentManager(), PasswordInputDialog.class.getName());
        } else {
            // Replaces the menu container's content, so the admin screen takes the menu's place.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.menuContainer, new AdminPasswordFragment(), AdminPasswordFragment.class.getName())
                    .commit();
        }
    }

    private void openHelp() {
        ((HomeActivity) getActivity()).openDrawer();
        // The cast above assumes HomeActivity hosts this fragment; any other host throws
        // ClassCastException.
        OrderApp.getEventTracker(getActivity()).trackSidebarClick(EventTracker.SidebarClick.HELP);
        CommonUtils.openHelp(getActivity());
    }

    private void showImageQualityFragment() {
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.menuContainer, new ImageQualityFragment(), ImageQualityFragment.class.getName())
                .commit();
    }

    private void logout() {
        OrderApp.getEventTracker(getActivity()).trackSidebarClick(EventTracker.SidebarClick.LOGOUT);
        ((HomeActivity) getActivity()).logout(unitRequestRetried);
    }

    private void showMapLayersFragment() {
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.menuContainer, new MapLayerFragment(), MapLayerFragment.class.getName())
                .commit();
    }

    private void showRingtonesFragment() {
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.menuContainer, new RingtoneFragment(), RingtoneFragment.class.getName())
                .commit();
    }

    private void startTracker() {
        // Runtime location permissions are checked only on Android M and later; older versions go
        // straight to starting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without fine location and without background location, a dialog explains the
            // request. Both its yes button and cancelling it ask for fine location under code 98.
            // The method returns in every case, and a grant restarts it from
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(
                    getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(
                        getActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.background_permission_dialog)
                            .setPositiveButton(android.R.string.yes, (dialogInterface, i) -> {
                                requestPermissions(new String[]{
                                                Manifest.permission.ACCESS_FINE_LOCATION},
                                        98);
                            })
                            .setOnCancelListener(dialogInterface -> {
                                requestPermissions(new String[]{
                                                Manifest.permission.ACCESS_FINE_LOCATION},
                                        98);
                            })
                            .create().show();
                }
                return;
            }
            // On Android Q and later, background location is asked for separately once fine
            // location is granted. The result returns through code 98 and calls this method again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(
                    getActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{
                                Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                        98);
                return;
            }
        }

        // Reached only with the needed permissions. It logs the switch event, starts the service
        // and stores started as true.
        OrderApp.getEventTracker(getActivity())
                .trackSettingSwitch(EventTracker.SettingSwitch.TRACKER_MODE, true);

        WiaTagServiceImpl.startTracking(getContext());
        settings.setWiatagStarted(true);
    }

    private void showTrackerSettingsFragment() {
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.menuContainer, new TrackerSettingsFragment(),
                        TrackerSettingsFragment.class.getName())
                .commit();
    }

    private void bindTrackerState() {
        // Tracker controls appear only when a unit id is stored.
        if (!TextUtils.isEmpty(settings.getUnitId())) {
            ViewUtils.setVisible(true, binding.trackerControls);

            // Just after login, the per-unit login state is restored once. The flag is cleared
            // first, so later view creations skip this.
            if (settings.isJustLogedIn()) {
                settings.setJustLogedIn(false);
                OrderStorage orderStorage = OrderStorage.getInstance(getContext());
                LoginStateInfo stateInfo = orderStorage.getLoginState(settings.getUnitId());
                if (stateInfo != null) {
                    showLastMessageTime(stateInfo.getLastTime());
                    settings.setWiatagStarted(stateInfo.isWiatagStarted());
                }
            }

            DatabaseManager db = DatabaseManager.getInstance(getContext());
            // Fetches the last stored location asynchronously; LastLocationCallback fills in the
            // time label.
            db.fetchLast(new LastLocationCallback());

            // Makes the running service match the stored flag: it starts the service if the flag
            // is set and the service is not running, and stops it in the opposite case.
            if (settings.isWiatagStarted() && !CommonUtils.isServiceRunning(getContext(), WiaTagServiceImpl.class)) {
                WiaTagServiceImpl.startTracking(getContext());
            } else if (!settings.isWiatagStarted() && CommonUtils.isServiceRunning(getContext(), WiaTagServiceImpl.class)) {
                stopTrackerService();
            }
        } else {
            ViewUtils.setVisible(false, binding.trackerControls);
        }

        // The checked state is set before the listener is attached, so restoring it does not start
        // or stop the tracker.
        binding.trackerSwitch.setChecked(settings.isWiatagStarted());
        binding.trackerSwitch.setOnCheckedChangeListener(new TrackerSwitchListener());
    }

    private void sendAuthPacket(@NonNull final String oldUnitId, @NonNull String oldPassword,
                                @Nullable PacketSenderHandler customHandler) {
        // With an empty id, no unloader starts and the handler is never called.
        if (!TextUtils.isEmpty(oldUnitId)) {
            PositionalData positionalData = new PositionalData(
                    true, true, true, true,
                    null, null, false, false);
            // Uses the current host and port but the old unit's credentials, so pending locations
            // go to the unit that recorded them.
            AuthData authData = new AuthData(settings.getWiatagHost(), settings.getWiatagPort(),
                    oldUnitId, oldPassword, false, false, 0);

            PacketSender.startUnloader(getContext(),
                    authData,
                    positionalData,
                    customHandler != null ? customHandler : new PacketSenderHandler() {
                        private final DatabaseManager databaseManager =
                                DatabaseManager.getInstance(getContext());

                        @Override
                        protected void onSuccess() {
                            databaseManager.clearAll(null);
                        }

                        @Override
                        protected void onFailure(byte errorType) {
                            databaseManager.clearAll(null);
                        }
                    });
        }
    }

    private void showDriverAndCar(String driver, String car) {
        // An empty driver name leaves the previous text. The car name is skipped only when null,
        // so "" clears it.
        if (!TextUtils.isEmpty(driver)) {
            binding.driverNameTextView.setText(driver);
        }
        if (car != null) {
            binding.carNameTextView.setText(car);
        }
    }

    private void showLastMessageTime(long time) {
        // A time of 0 means none is known, and the label is hidden.
        if (time != 0) {
            ViewUtils.setVisible(true, binding.lastMessageTime);
            binding.lastMessageTime.setText(formatTime(time));
        } else {
            ViewUtils.setVisible(false, binding.lastMessageTime);
        }
    }

    private String formatTime(long time) {
        // Formats epoch milliseconds as day.month.year - hour:minute in the device's default time
        // zone.
        return new SimpleDateFormat("dd.MM.yyyy - HH:mm").format(new Date(time));
    }

    private void stopTrackerService() {
        // Stops the service only if it is running, so calling this when stopped does nothing.
        if (CommonUtils.isServiceRunning(getContext(), WiaTagServiceImpl.class)) {
            WiaTagServiceImpl.stopTracking(getContext());
        }
    }

    private void saveLastTime(long time) {
        // The unit id is read fresh from the store, and the time is saved with started true for
        // that unit.
        String unitId = OrderApp.getSettingsStore(getContext()).getUnitId();
        if (!TextUtils.isEmpty(unitId)) {
            OrderStorage.getInstance(getContext())
                    .upsertUnitTracker(unitId, time, true);
        }
    }

    /**
     * Writes the started flag for the current unit on a new thread with a time of 0. The caller
     * does not wait for it.
     */
    private void saveTrackerStarted(boolean started) {
        String unitId = OrderApp.getSettingsStore(getContext()).getUnitId();
        if (!TextUtils.isEmpty(unitId)) {
            final OrderStorage storage = OrderStorage.getInstance(getContext());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    storage.upsertUnitTracker(unitId, 0, started);
                }
            }).start();
        }
    }

    private void enableAvailableControls() {
        // Each row follows its own availability setting. The tracker switch and the tracker
        // settings row share one flag.
        binding.ringtonesKeyValueTextView.setEnabled(settings.isNotificationSettingsAvailable());
        binding.mapLayersKeyValueTextView.setEnabled(settings.isMapLayerSettingsAvailable());
        binding.imageQualityKeyValueTextView.setEnabled(settings.isImageQualitySettingsAvailable());
        binding.trackerSwitch.setEnabled(settings.isTrackerModeChangingAvailable());
        binding.trackerSettingsKeyValueTextView.setEnabled(settings.isTrackerModeChangingAvailable());
    }

    private void updateControlsEnabled() {
        // Restrictions apply only while the admin password is enabled; otherwise every control is
        // enabled.
        if (settings.isAdminPasswordEnabled()) {
            enableAvailableControls();
        } else {
            binding.ringtonesKeyValueTextView.setEnabled(true);
            binding.mapLayersKeyValueTextView.setEnabled(true);
            binding.imageQualityKeyValueTextView.setEnabled(true);
            binding.trackerSwitch.setEnabled(true);
            binding.trackerSettingsKeyValueTextView.setEnabled(true);
        }
    }

    public final class BgErrorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, @Nullable Intent intent) {
            // Shows a toast only for the matching action, a nonzero error extra and a connected
            // network. A missing extra or 0 shows nothing.
            if (intent != null && "com.jalberix.wiatag.BG_ERROR".equals(intent.getAction())
                    && intent.hasExtra("bg_connection_error")
                    && intent.getIntExtra("bg_connection_error", 0) != 0
                    && CommonUtils.isNetworkConnected(context)) {
                ToastUtils.showToast(context, R.string.failed_to_connect);
            }
        }
    }

    private final class MenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Dispatches on the view id; ids not listed are ignored.
            switch (v.getId()) {
                case R.id.adminPasswordTextView:
                    openAdminPanel();
                    break;
                case R.id.helpTextView:
                    openHelp();
                    break;
                case R.id.imageQualityKeyValueTextView:
                    showImageQualityFragment();
                    break;
                case R.id.logoutTextView:
                    logout();
                    break;
                case R.id.mapLayersKeyValueTextView:
                    showMapLayersFragment();
                    break;
                case R.id.ringtonesKeyValueTextView:
                    showRingtonesFragment();
                    break;
                case R.id.trackerSettingsKeyValueTextView:
                    showTrackerSettingsFragment();
                    break;
                default:
                    break;
            }
        }
    }

    private final class TrackerSwitchListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checking may only start a permission request; the tracker starts once permissions
            // are granted. Unchecking stops the service, stores false and logs the event.
            if (isChecked) {
                startTracker();
            } else {
                stopTrackerService();
                settings.setWiatagStarted(false);
                OrderApp.getEventTracker(getActivity())
                        .trackSettingSwitch(EventTracker.SettingSwitch.TRACKER_MODE, false);
            }
        }
    }

    /**
     * Handed to the unloader when the unit changes. Success and failure both clear the database,
     * then apply the new unit settings.
     */
    private final class UnitChangeHandler extends PacketSenderHandler {

        private final String oldUnitId;
        private final String oldPassword;
        private final String newUnitId;
        private final String newPassword;
        private final DatabaseManager databaseManager;
        private final DatabaseManager.EmptyCallback emptyCallback;

        public UnitChangeHandler(@NonNull String oldUnitId, @NonNull String oldPassword,
                                 @Nullable String newUnitId, @Nullable String newPassword) {
            this.oldUnitId = oldUnitId;
            this.oldPassword = oldPassword;
            this.newUnitId = newUnitId;
            this.newPassword = newPassword;
            // emptyCallback re-applies the unit switch on the UI thread once the database reports
            // done, unless the fragment is detached by then.
            databaseManager = DatabaseManager.getInstance(getContext());
            // Built once, so both outcomes share one callback holding the captured credentials.
            emptyCallback = new DatabaseManager.EmptyCallback() {
                @Override
                public void onDone() {
                    Activity activity = getActivity();
                    // A detached fragment skips the switch, because there is no activity to post
                    // to.
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applyUnitSettings(oldUnitId, oldPassword, newUnitId, newPassword);
                        }
                    });
                }
            };
        }

        @Override
        protected void onSuccess() {
            // The database is cleared even after a successful upload, so old-unit data never
            // carries over to the new unit.
            databaseManager.clearAll(emptyCallback);
        }

        @Override
        protected void onFailure(byte errorType) {
            // The same path runs on failure, so the unit switch still happens when the upload
            // fails.
            databaseManager.clearAll(emptyCallback);
        }
    }

    private final class PasswordDialogListener implements PasswordInputDialog.PasswordListener {

        @Override
        public void onPasswordEntered(DialogInterface dialogInterface, String password) {
            // A correct password dismisses the dialog and opens the admin screen. A wrong one
            // leaves the dialog open and shows a toast.
            if (settings.checkAdminPassword(password)) {
                dialogInterface.dismiss();
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.menuContainer, new AdminPasswordFragment(), AdminPasswordFragment.class.getName())
                        .commit();
            } else {
                ToastUtils.showToast(getActivity(), R.string.error_invalid_password);
            }
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {
        }
    }

    private final class LastLocationCallback implements DatabaseManager.FetchLocationCallback {

        @Override
        public void onLocation(@Nullable final LocationEntity entity) {
            Activity activity = getActivity();
            // The callback may arrive after detach; it then does nothing.
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With no stored location, the login state's time is used. If there is no
                    // login state either, the label stays as it is.
                    if (entity == null) {
                        // no stored location: fall back to the saved login state
                        OrderStorage orderStorage = OrderStorage.getInstance(getContext());
                        LoginStateInfo stateInfo =
                                orderStorage.getLoginState(settings.getUnitId());
                        if (stateInfo != null) {
                            showLastMessageTime(stateInfo.getLastTime());
                        }
                    } else {
                        showLastMessageTime(entity.getTimestamp());
                    }
                }
            });
        }
    }

    private final class LocationUpdateListener extends DatabaseListener {

        /**
         * Stores and shows the time of the given location.
         *
         * @param location new location
         */
        @Override
        public void onInserted(final LocationEntity location) {
            // Each inserted location is saved as the current unit's last time and shown, on the UI
            // thread; a null location is ignored.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (location != null) {
                        saveLastTime(location.getTimestamp());
                        showLastMessageTime(location.getTimestamp());
                    }
                }
            });
        }
    }
}
