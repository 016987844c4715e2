/*
 * Captures a customer's signature on an ink canvas shown above the client's name and the current
 * date and time, then saves both as one PNG file. The done button appears only once ink has been
 * drawn and hides again when the canvas is cleared. Saving captures the client-info view and the
 * ink bitmap on the UI thread. An AsyncTask then stacks the two bitmaps and writes the file behind
 * a progress dialog. Finally the file path is delivered either as the activity result or to a
 * SignatureListener host.
 */
package com.jalberix.ordermanagement.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.ui.TaskFragment;
import com.simplify.ink.InkView;
import com.jalberix.ordermanagement.util.CommonUtils;
import com.jalberix.ordermanagement.util.DialogUtils;
import com.jalberix.ordermanagement.util.FileUtils;
import com.jalberix.ordermanagement.util.SerializationUtils;
import com.jalberix.ordermanagement.util.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SignatureFragment extends TaskFragment {

    /**
     * Keys are prefixed with the class's string form, so they do not clash with other extras or
     * arguments.
     */
    private static final String EXTRA_SIGNATURE_PATH = String.valueOf(SignatureFragment.class) + ".extra_signature_path";
    private static final String ARG_CLIENT_NAME = String.valueOf(SignatureFragment.class) + ".arg_client_name";
    private static final String ARG_ORIENTATION = String.valueOf(SignatureFragment.class) + ".arg_orientation";
    private ImageView clearButton;
    private ImageView doneButton;
    private ImageView leftButton;
    private InkView inkView;
    private SignatureListener signatureListener;

    /**
     * The orientation is always stored; the client name is stored only when non-empty, and
     * onCreateView shows an empty string when it is absent.
     */
    public static Bundle createArguments(String clientName, boolean allowSkip, int screenOrientation) {
        final Bundle arguments = new Bundle();
        arguments.putInt(ARG_ORIENTATION, screenOrientation);
        if (!TextUtils.isEmpty(clientName)) {
            arguments.putString(ARG_CLIENT_NAME, clientName);
        }
        return arguments;
    }

    public static SignatureFragment newInstance(String clientName, boolean allowSkip, int screenOrientation) {
        final SignatureFragment instance = new SignatureFragment();
        instance.setArguments(createArguments(clientName, allowSkip, screenOrientation));
        return instance;
    }

    /**
     * Reads the path that onPostExecute puts in the result intent; it is null when saving failed.
     */
    public static String getSignaturePath(Intent intent) {
        return intent.getStringExtra(EXTRA_SIGNATURE_PATH);
    }

    /**
     * The result is as wide as the top bitmap and as tall as both together. For example, a 600x300
     * signature over a 600x80 info strip gives 600x380, with the strip starting at y=300. A wider
     * bottom bitmap is cut off at the right edge.
     */
    private Bitmap combineBitmaps(Bitmap topBitmap, Bitmap bottomBitmap) {
        Bitmap bmOverlay = Bitmap.createBitmap(topBitmap.getWidth(), topBitmap.getHeight() + bottomBitmap.getHeight(), topBitmap.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(topBitmap, 0, 0, null);
        canvas.drawBitmap(bottomBitmap, 0, topBitmap.getHeight(), null);

        return bmOverlay;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is optional and is set only when the host context implements it.
        if (context instanceof SignatureListener) {
            this.signatureListener = (SignatureListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signature, container, false);
        inkView = view.findViewById(R.id.inkView);

        clearButton = view.findViewById(R.id.clearButton);
        clearButton.setOnClickListener(new ClearClickListener());

        doneButton = view.findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new SaveClickListener());
        // Starts hidden; the ink listener shows it on the first stroke.
        doneButton.setVisibility(View.INVISIBLE);

        leftButton = view.findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new BackClickListener());

        inkView.addListener(new InkView.InkListener() {
            @Override
            public void onInkClear() {
                doneButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onInkDraw() {
                doneButton.setVisibility(View.VISIBLE);
            }
        });

        ((TextView)view.findViewById(R.id.nameTextView)).setText(getArguments().getString(ARG_CLIENT_NAME, ""));
        // A single timestamp makes the date and the time describe the same instant, each formatted
        // by the device's settings.
        long time = System.currentTimeMillis();
        String dateStr = android.text.format.DateFormat.getDateFormat(getActivity()).format(time);
        String timeStr = android.text.format.DateFormat.getTimeFormat(getActivity()).format(time);
        ((TextView)view.findViewById(R.id.dateTextView)).setText(dateStr + "    " + timeStr);

        applyIconTints(view);

        // Only tablets asked for sensor portrait are locked to it; phones and other orientation
        // values leave the activity's orientation unchanged.
        if (getArguments().containsKey(ARG_ORIENTATION)) {
            int orientation = getArguments().getInt(ARG_ORIENTATION);
            if (CommonUtils.isTablet(getActivity()) && orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }

        return view;
    }

    private void applyIconTints(View view) {
        FragmentActivity activity = getActivity();
        Drawable tempDrawable = ViewUtils.getDrawable(activity, R.drawable.ic_back);
        tempDrawable = ViewUtils.tintDrawable(activity, tempDrawable, R.color.wl_text_icon);
        leftButton.setImageDrawable(tempDrawable);

        tempDrawable = ViewUtils.getDrawable(activity, R.drawable.ic_close);
        tempDrawable = ViewUtils.tintDrawable(activity, tempDrawable, R.color.wl_text_icon);
        clearButton.setImageDrawable(tempDrawable);

        tempDrawable = ViewUtils.getDrawable(activity, R.drawable.ic_done);
        tempDrawable = ViewUtils.tintDrawable(activity, tempDrawable, R.color.wl_text_icon);
        doneButton.setImageDrawable(tempDrawable);

        view.findViewById(R.id.indicator).setBackgroundResource(R.color.wl_header);
    }

    private class ClearClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            inkView.clear();
        }
    }

    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Leaves through the activity's normal back handling, without setting a result here.
            getActivity().onBackPressed();
        }
    }

    private class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The drawing cache turns the name and date block into a bitmap as it appears on
            // screen; view access happens here on the UI thread, before the background task
            // starts.
            final View clientInfoContainer = getView().findViewById(R.id.clientInfoContainer);
            clientInfoContainer.setDrawingCacheEnabled(true);
            clientInfoContainer.buildDrawingCache();
            Bitmap clientInfoBitmap = clientInfoContainer.getDrawingCache();
            // Ink is taken with white passed as the background color, so the strokes do not sit on
            // a transparent area in the PNG.
            Bitmap signatureBitmap = inkView.getBitmap(Color.WHITE);
            new SaveSignatureTask(signatureBitmap, clientInfoBitmap).execute();
        }
    }

    /**
     * Holds the two bitmaps captured on the UI thread, so combining and writing them can run off
     * it.
     */
    private class SaveSignatureTask extends AsyncTask<Void, Void, String> {

        private final Bitmap signature;
        private final Bitmap clientInfo;

        SaveSignatureTask(Bitmap signature, Bitmap clientInfo) {
            this.signature = signature;
            this.clientInfo = clientInfo;
        }

        @Override
        protected String doInBackground(Void... params) {
            FileOutputStream fos = null;
            try {
                // The signature goes on top and the client info below it.
                Bitmap combined = combineBitmaps(signature, clientInfo);
                // The name embeds the current Unix time in whole seconds.
                String fileName = "mwl_om_sign_" + System.currentTimeMillis() / 1000 + ".";
                File temp = FileUtils.createExternalTempFile(getContext(), fileName, ".png");

                fos = new FileOutputStream(temp);
                //noinspection ResultOfMethodCallIgnored
                combined.compress(Bitmap.CompressFormat.PNG, 100, fos);
                // On IOException the path is null, and onPostExecute reports no signature.
                return temp.getPath();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The finally block closes the stream on both the return path and the exception
                // path.
                SerializationUtils.closeQuietly(fos);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the background work begins; onPostExecute dismisses it
            // whatever the outcome.
            DialogUtils.showProgressDialog(SignatureFragment.this, R.string.dialog_loading);
        }

        @Override
        protected void onPostExecute(String signaturePath) {
            DialogUtils.dismissProgressDialog(SignatureFragment.this);

            // On phones or in portrait the path goes back to the calling activity as RESULT_OK (or
            // RESULT_CANCELED when nothing was saved) and the activity finishes. Otherwise a saved
            // path goes to the host listener, if there is one.
            if (CommonUtils.isPhoneOrPortrait(getActivity())) {
                Intent data = new Intent().putExtra(EXTRA_SIGNATURE_PATH, signaturePath);
                getActivity().setResult(signaturePath != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                getActivity().finish();
            } else if (signatureListener != null && signaturePath != null) {
                signatureListener.onSignatureSaved(signaturePath);
            }
        }

    }

    /**
     * Implemented by a host activity to receive the saved path when the device is neither a phone
     * nor in portrait.
     */
    public interface SignatureListener {

        void onSignatureSaved(String signaturePath);

    }

}
