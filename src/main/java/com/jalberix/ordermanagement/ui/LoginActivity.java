/*
 * Runs the login screen. On first launch it shows a tutorial, then collects a phone number, a
 * password and, when the server URL is empty, a server address. Saved credentials skip straight to
 * HomeActivity. A login runs as a chain: attemptLogin queues a unit request, onSuccess passes its
 * result to handleUnitResponse, which may first upload the previous unit's unsent data.
 * continueLogin then requests a sid, and handleSidResponse stores the session, broadcasts the
 * logged-in action and opens HomeActivity. The phone and password fields are shared across these
 * steps, and onError re-enables the button after any failed request.
 */
package com.jalberix.ordermanagement.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.OfflineModeReceiver;
import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.SettingsStore;
import com.jalberix.ordermanagement.binding.ActivityLoginBinding;
import com.jalberix.ordermanagement.db.OrderStorage;
import com.jalberix.ordermanagement.transport.request.SidRequest;
import com.jalberix.ordermanagement.transport.request.UnitRequest;
import com.jalberix.ordermanagement.transport.response.ErrorWithReason;
import com.jalberix.ordermanagement.transport.response.SidResponse;
import com.jalberix.ordermanagement.transport.response.UnitResponse;
import com.jalberix.ordermanagement.transport.task.RequestTask;
import com.jalberix.ordermanagement.ui.main.HomeActivity;
import com.jalberix.ordermanagement.util.AppCompatibilityChecker;
import com.jalberix.ordermanagement.util.CommonUtils;
import com.jalberix.ordermanagement.util.ToastUtils;
import com.jalberix.ordermanagement.util.ViewUtils;
import com.jalberix.wiatag.core.connection.AuthData;
import com.jalberix.wiatag.core.connection.PacketSender;
import com.jalberix.wiatag.core.connection.PacketSenderHandler;
import com.jalberix.wiatag.core.connection.PositionalData;
import com.jalberix.wiatag.core.database.DatabaseManager;

import java.util.Objects;

import kotlin.text.StringsKt;

/**
 * Results of queued tasks come back through onSuccess and onError, which tell unit and sid
 * requests apart with isRequest.
 */
public final class LoginActivity extends TaskActivity {

    /**
     * Set from settings in onCreate and from the input fields in attemptLogin, then written back
     * to settings in handleUnitResponse; onSuccess ignores unit responses while phone is null.
     */
    private String phone;
    private String password;
    private SettingsStore settings;
    /**
     * One instance is kept so that onDestroy unregisters the same receiver that onCreate
     * registered.
     */
    private final OfflineModeReceiver connectivityReceiver = new OfflineModeReceiver();

    private ActivityLoginBinding binding;

    /**
     * Starts at 0, so the first click always passes the 500 ms check in DebouncedClickListener.
     */
    private long lastClickTime;

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        settings = OrderApp.getSettingsStore(this);

        // The address field is shown only when no server URL is configured; attemptLogin checks
        // the same condition before reading it.
        ViewUtils.setVisible(AppCompatibilityChecker.isServerUrlEmpty(),
                binding.addressContainer);

        binding.password.setOnEditorActionListener(new EditorActionListener());
        binding.startButton.setOnClickListener(new DebouncedClickListener());

        phone = settings.getPhoneNumber();
        password = settings.getPassword();
        binding.phoneNumber.setText(phone);
        binding.password.setText(password);
        ViewUtils.setVisible(AppCompatibilityChecker.isServerUrlEmpty(),
                binding.addressEditText);
        binding.addressEditText.setText(settings.getHost());

        // finish() does not end onCreate, so the tutorial setup and receiver registration below
        // still run; onDestroy later unregisters the receiver.
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {
            Intent i = new Intent(getApplicationContext(), HomeActivity.class);
            startActivity(i);
            finish();
        }
        setupTutorial();
        // Once the tutorial has been shown, only the login form is visible; before that, only the
        // intro is.
        boolean isTutorialWasShown = settings.isTutorialWasShown();
        ViewUtils.setVisible(isTutorialWasShown, binding.loginContainer);
        ViewUtils.setVisible(!isTutorialWasShown, binding.introContainer);

        // Phones are locked to portrait, while tablets keep the default orientation.
        if (!CommonUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        binding.helpButton.setVisibility(CommonUtils.isFeatureEnabled() ? View.VISIBLE : View.GONE);
        binding.helpButton.setOnClickListener(v -> {
            CommonUtils.openHelp(this);
        });

        // Listens for connectivity changes and for the logged-in action that handleSidResponse
        // broadcasts.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.jalberix.ordermanagement.ACTION_LOGED_IN");
        registerReceiver(connectivityReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        binding.introView.notifyPageChanged();
        // Added after onCreate has filled in the saved phone number, so that initial text doesn't
        // pass through the watcher.
        binding.phoneNumber.addTextChangedListener(new PhonePrefixWatcher());
    }

    private void setupTutorial() {
        final Resources res = getResources();
        // The three string arrays are passed together as the tutorial pages, with
        // TutorialFinishListener as the finish action.
        final String[] slides = res.getStringArray(R.array.slides);
        final String[] titles = res.getStringArray(R.array.tutorial_titles);
        final String[] bodies = res.getStringArray(R.array.tutorial_bodies);
        binding.introView.setupPages(slides,
                titles,
                bodies,
                getString(R.string.skip),
                getString(R.string.done),
                new TutorialFinishListener(),
                R.color.wl_text_icon);
    }

    /**
     * Compares against the phone still stored in settings, so it only works before
     * handleUnitResponse saves the new phone.
     */
    private void clearMessagesOfOtherUnit() {
        if (!isSameUnit(phone)) {
            OrderStorage.getInstance(this).clearMessages();
        }
    }

    private void clearRequestsOfOtherUnit() {
        if (!isSameUnit(phone)) {
            OrderStorage.getInstance(this).clearRequests();
        }
    }

    /**
     * Objects.equals treats two nulls as equal, so a missing stored phone matches a null argument.
     */
    private boolean isSameUnit(String phoneNumber) {
        return Objects.equals(settings.getPhoneNumber(), phoneNumber);
    }

    /**
     * Dims the button to half opacity and blocks clicks both through clickable and enabled.
     */
    private void setLoginButtonEnabled(boolean enabled) {
        binding.startButton.setAlpha(enabled ? 1 : 0.5f);
        binding.startButton.setClickable(enabled);
        binding.startButton.setEnabled(enabled);
    }

    private void setLoading(boolean loading) {
        setLoginButtonEnabled(!loading);
    }

    /**
     * An empty sid re-enables the button and keeps the user on this screen without a message.
     */
    private void handleSidResponse(SidResponse response) {
        String sid = response.getEnterpriseId();
        if (TextUtils.isEmpty(sid)) {
            setLoginButtonEnabled(true);
            return;
        }

        settings.setSid(sid);
        settings.setMetricType(response.getUserMu());
        settings.setUserId(response.getUserId());
        settings.setJustLogedIn(true);
        settings.setWiatagHost(response.getHwGatewayIp());

        // A base URL from the server replaces the host only when no user-entered address is in use
        // and the URL is non-blank; otherwise the host saved in attemptLogin stays.
        if (!AppCompatibilityChecker.isServerUrlEmpty() && response.getBaseUrl() != null && !StringsKt.isBlank(response.getBaseUrl())) {
            settings.setHost(response.getBaseUrl());
        }

        settings.setGisRenderUrl(response.getGisRender());
        settings.setLocalVersion(response.getLocalVersion());
        settings.setWsdkVersion(response.getWsdkVersion());

        // All settings are written before the broadcast and the HomeActivity start, so anything
        // reacting to them reads the new session.
        getTaskManager().sendDriverPushes(settings);
        sendBroadcast(new Intent("com.jalberix.ordermanagement.ACTION_LOGED_IN"));
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    /**
     * Clearing of the old unit's requests and messages must happen before setPhoneNumber, which
     * would otherwise make isSameUnit always true.
     */
    private void handleUnitResponse(UnitResponse response) {
        clearRequestsOfOtherUnit();
        clearMessagesOfOtherUnit();
        settings.setPhoneNumber(phone);
        settings.setPassword(password);

        // Read before saveUnitCredentials overwrites them, because the upload of pending data
        // needs the previous unit's credentials.
        String oldUnitId = settings.getUnitId();
        String oldUnitPassword = settings.getUnitPassword();
        saveUnitCredentials(response);

        // Without a token, login stops here and the button is enabled again for another try.
        if (response.getToken() == null) {
            setLoading(false);
            return;
        }

        // Unsent data of the previous unit is uploaded before its credentials are dropped
        if (DatabaseManager.getInstance(getApplicationContext()).getUnsent(1).size() > 0 && !TextUtils.isEmpty(oldUnitId)) {
            sendAuthPacket(oldUnitId, oldUnitPassword, response);
        } else {
            continueLogin(response);
        }
    }

    /**
     * Wipes the database only after any pending upload has finished or failed, then stores
     * resource id, token and driver id before the sid request, whose result returns through
     * onSuccess.
     */
    private void continueLogin(UnitResponse response) {
        DatabaseManager.getInstance(getApplicationContext()).clearAll(null);
        settings.setResourceId(response.getUnit().getResourceId());
        settings.setToken(response.getToken());
        settings.setDriverId(response.getUnit().getDriverId());
        getTaskManager().requestSid();
    }

    /**
     * Uploads pending data under the previous unit's credentials, then goes on with the login
     * whether the upload succeeded or failed.
     */
    private void sendAuthPacket(String oldUnitId, String oldUnitPassword, UnitResponse response) {
        // The caller already checks this, but the method keeps its own guard; with an empty id
        // nothing is sent and continueLogin is never reached from here.
        if (!TextUtils.isEmpty(oldUnitId)) {
            PositionalData positionalData = new PositionalData(true,
                    true,
                    true,
                    true,
                    null,
                    null,
                    false,
                    false);

            PacketSenderHandler handler = new PacketSenderHandler() {
                private final DatabaseManager databaseManager = DatabaseManager.getInstance(getApplicationContext());

                @Override
                protected void onSuccess() {
                    super.onSuccess();
                    // runOnUiThread moves continueLogin onto the main thread, where the rest of
                    // the login chain runs.
                    runOnUiThread(() -> continueLogin(response));
                }

                @Override
                protected void onFailure(byte errorCode) {
                    super.onFailure(errorCode);
                    runOnUiThread(() -> continueLogin(response));
                }
            };
            // The gateway host and port come from settings, with the host stored by an earlier sid
            // response, paired with the old unit's id and password.
            PacketSender.startUnloader(this,
                    new AuthData(settings.getWiatagHost(),
                            settings.getWiatagPort(),
                            oldUnitId,
                            oldUnitPassword,
                            false,
                            false,
                            0),
                    positionalData,
                    handler
            );
        }
    }

    /**
     * A unit counts as valid when its id is non-empty and its password is non-null, even if empty;
     * otherwise the stored gateway state is cleared.
     */
    private void saveUnitCredentials(UnitResponse response) {
        String unitId = response.getUnit().getUnitId();
        String unitPassword = response.getUnit().getUnitPassword();
        if (!TextUtils.isEmpty(unitId) && unitPassword != null) {
            settings.setUnitId(unitId);
            settings.setUnitPassword(unitPassword);
        } else {
            settings.clearWiatagState();
        }
    }

    @Override
    public void onSuccess(@NonNull RequestTask request, int requestCode, @NonNull Object result) {
        // The two checks are independent, and a unit response arriving while phone is null is
        // dropped without re-enabling the button.
        if (request.isRequest(UnitRequest.class) && null != phone) {
            handleUnitResponse((UnitResponse) result);
        }
        if (request.isRequest(SidRequest.class)) {
            handleSidResponse((SidResponse) result);
        }
    }

    @Override
    public void onError(@NonNull RequestTask request, int requestCode, @NonNull ErrorWithReason errorWithReason) {
        // Any failed request re-enables the button, including a sid request, but only unit request
        // errors produce a toast.
        setLoading(false);
        if (request.isRequest(UnitRequest.class)) {
            int res;
            // Map the server error code to a user-facing message
            switch (errorWithReason.code) {
                // For example, code 8 maps to the invalid-credentials text like code 4, and
                // unknown codes fall back to the generic message.
                case -5:
                    res = R.string.error_no_unit;
                    break;
                case -1:
                    res = R.string.error_no_internet;
                    break;
                case 1003:
                    res = R.string.error_only_one_request_allowed;
                    break;
                case 2:
                    res = R.string.error_invalid_server_name;
                    break;
                case 3:
                    res = R.string.error_invalid_result;
                    break;
                case 4:
                case 8:
                    res = R.string.error_invalid_credentials;
                    break;
                case 5:
                    res = R.string.error_performing_request;
                    break;
                case 7:
                    res = R.string.error_access_denied;
                    break;
                case 9:
                    res = R.string.error_authorization_server_unavailable;
                    break;
                case 10:
                    res = R.string.error_reached_limit_of_concurrent_requests;
                    break;
                default:
                    res = R.string.error_unknown;
            }
            String message = getString(res);
            // For codes other than 4 and 8, a non-empty reason goes on its own line; trimIndent
            // strips the shared indentation and the blank first and last lines, giving
            // "message\nreason".
            if (!errorWithReason.getReason().isEmpty() && errorWithReason.code != 4 && errorWithReason.code != 8) {
                    message = StringsKt.trimIndent("\n                    " + message
                            + "\n                    " + errorWithReason.getReason()
                            + "\n                    ");
            }
            ToastUtils.showToast(this, message);
        }
    }

    private final class EditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(@NonNull TextView textView, int actionId, KeyEvent keyEvent) {
            // The start button's id, used as an IME action id, and IME_NULL, as sent by a hardware
            // Enter key, both trigger login and consume the event.
            if ((actionId == R.id.startButton) || (actionId == EditorInfo.IME_NULL)) {
                attemptLogin();
                return true;
            }
            return false;
        }
    }

    private final class DebouncedClickListener implements View.OnClickListener {

        @Override
        public void onClick(@NonNull View v) {
            long thisClickTime = System.currentTimeMillis();
            // lastClickTime is updated only for accepted clicks: taps at 1000, 1300 and 1600 ms
            // run login at 1000 and 1600 (600 > 500), and 1300 is ignored.
            if (thisClickTime - lastClickTime > 500) {
                attemptLogin();
                lastClickTime = thisClickTime;
            }
        }
    }

    private void attemptLogin() {
        // Only in editable-server mode is the web client reset and the typed address validated and
        // saved as the host before the credentials are read.
        if (AppCompatibilityChecker.isServerUrlEmpty()) {
            OrderApp.resetWebClient();
            String address = binding.addressEditText.getText().toString();
            if (TextUtils.isEmpty(address)) {
                ViewUtils.INSTANCE.focusView(this, binding.addressEditText);
                ToastUtils.showToast(this, R.string.error_empty_phone_number);
                return;
            }
            if (!AppCompatibilityChecker.INSTANCE.isAllowedUrl(address)) {
                ToastUtils.showToast(this, R.string.error_invalid_server_address);
                return;
            }
            String addressTrimmed = address.trim();
            if (!StringsKt.endsWith(addressTrimmed, "/", false)) {
                addressTrimmed += "/";
            }
            settings.setHost(addressTrimmed);
        }

        phone = binding.phoneNumber.getText().toString();
        password = binding.password.getText().toString();

        if (phone != null && phone.length() > 0 && password != null && password.length() > 0) {
            // Pending requests are cleared here when the typed phone differs from the stored one,
            // before the unit request is even sent.
            if (!Objects.equals(OrderApp.getSettingsStore(this).getPhoneNumber(), phone)) {
                OrderStorage.getInstance(getApplication()).clearRequests();
            }
            setLoading(true);
            // The button stays disabled until onError calls setLoading(false), or until
            // the sid handler finishes or re-enables it.
            addPendingTask(OrderApp.getSessionManager(getApplication()).requestUnitNotifying(phone, password));
        } else if (phone == null || phone.length() == 0) {
            ViewUtils.INSTANCE.focusView(this, binding.phoneNumber);
            ToastUtils.showToast(this, R.string.error_empty_phone_number);
        } else if (password == null || password.length() == 0) {
            ViewUtils.INSTANCE.focusView(this, binding.password);
            ToastUtils.showToast(this, R.string.error_empty_password);
        }
    }

    /**
     * Saving the flag makes the next onCreate show the login form straight away.
     */
    private final class TutorialFinishListener implements View.OnClickListener {

        @Override
        public void onClick(@NonNull View v) {
            ViewUtils.setVisible(false, binding.introContainer);
            ViewUtils.setVisible(true, binding.loginContainer);
            OrderApp.getSettingsStore(getApplicationContext()).setTutorialWasShown(true);
        }
    }

    // Prepends '+' when the first digit of the phone number is typed
    private final class PhonePrefixWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(@NonNull CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(@NonNull CharSequence s, int start, int before, int count) {
            // Typing "7" into an empty field turns it into "+7" with the cursor after it; the
            // nested change has length 2, so it doesn't trigger again, and a lone "+" is left as
            // it is.
            if (s.length() == 1 && s.charAt(0) != '+') {
                binding.phoneNumber.setText(new char[]{'+', s.charAt(0)}, 0, 2);
                binding.phoneNumber.setSelection(2);
            }
        }

        @Override
        public void afterTextChanged(@NonNull Editable s) {
        }
    }
}
