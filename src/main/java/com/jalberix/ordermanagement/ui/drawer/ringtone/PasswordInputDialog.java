/*
 * Builds a password prompt dialog and passes its outcome to a `PasswordListener`. The Done button
 * is rewired once the dialog is shown, so a click only hands the typed text to `onPasswordEntered`
 * and the listener decides whether to dismiss. Cancelling, whether by back, by a touch outside or
 * through the Cancel button, ends in the listener's `onCancel`. The instance is retained so its
 * listener, which is not saved in state, survives activity recreation.
 */
package com.jalberix.ordermanagement.ui.drawer.ringtone;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.util.ViewUtils;

public class PasswordInputDialog extends AppCompatDialogFragment {
    private PasswordListener listener;
    private EditText passwordField;

    /**
     * The only setup path shown; the listener has to be passed here because it is not restored
     * from arguments or saved state.
     */
    public static PasswordInputDialog newInstance(PasswordListener listener) {
        PasswordInputDialog dialog = new PasswordInputDialog();
        dialog.setListener(listener);
        return dialog;
    }

    /**
     * A null argument is ignored, so an existing listener is never cleared through this method.
     */
    public void setListener(PasswordListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onCancel(dialog);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = ViewUtils.inflateView(getContext(), R.layout.dialog_fragment_input_password);
        passwordField = (EditText) rootView.findViewById(R.id.passwordEditText);
        // The Cancel button's handler calls `onCancel` directly, so it reaches the listener the
        // same way a back press does; the dialog then closes.
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(rootView)
                .setPositiveButton(R.string.done, null)
                .setNegativeButton(R.string.cancel, new CancelClickListener())
                .create();
        // The positive button is wired after showing so that it does not dismiss the dialog by itself
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AlertDialog alertDialog = (AlertDialog) dialog;
                // `getButton` only returns the button once the dialog has been shown, which is why
                // this wiring sits in `onShow`.
                Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setOnClickListener(new OkClickListener());
            }
        });
        return dialog;
    }

    private class OkClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Sends the current text, which may be empty. The dialog stays open unless the
                // listener dismisses it.
                listener.onPasswordEntered(getDialog(), passwordField.getText().toString());
            }
        }
    }

    private class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            onCancel(dialog);
        }
    }

    /**
     * The receiver of the two outcomes. `onPasswordEntered` gets the dialog so it can dismiss it
     * after accepting a value; `onCancel` must undo any state that was changed before the prompt.
     */
    public interface PasswordListener {
        void onPasswordEntered(DialogInterface dialog, String password);
        void onCancel(DialogInterface dialog);
    }
}
