package com.jalberix.ordermanagement.util;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Shows toasts through a single shared Toast instance, cancelling the previous one
 */
public class ToastUtils {

    /**
     * Created from the first caller's context and reused for all later calls.
     */
    private static Toast toast;


    public static void showToast(Context context, int messageId) {
        // Cancelling hides the current toast before the shared instance is reused, so the new text
        // replaces it at once instead of queuing behind it.
        if (toast != null) {
            toast.cancel();
        }
        if (toast == null) {
            toast = Toast.makeText(context, messageId, Toast.LENGTH_LONG);
        }
        toast.setText(messageId);
        toast.show();
    }

    public static void showToast(Context context, String message) {
        if (toast != null) {
            toast.cancel();
        }
        if (toast == null) {
            toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        }
        toast.setText(message);
        toast.show();
    }

    public static void showFragmentToast(Fragment fragment, String text) {
        Context context = fragment.getActivity();
        showToast(context, text);
    }
}
