package com.jalberix.ordermanagement.util;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Shows toasts one at a time, cancelling the previous one
 */
public class ToastUtils {

    /**
     * The last toast shown, made from the application context so it holds no activity.
     */
    private static Toast toast;


    public static void showToast(Context context, int messageId) {
        // Cancelling hides the current toast before a new one is shown, so the new text replaces
        // it at once instead of queuing behind it; a cancelled toast is not shown again.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context.getApplicationContext(), messageId, Toast.LENGTH_LONG);
        toast.setText(messageId);
        toast.show();
    }

    public static void showToast(Context context, String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.setText(message);
        toast.show();
    }

    public static void showFragmentToast(Fragment fragment, String text) {
        Context context = fragment.getActivity();
        showToast(context, text);
    }
}
