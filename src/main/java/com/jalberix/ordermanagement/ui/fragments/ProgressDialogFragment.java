/*
 * Shows an indeterminate progress dialog that cannot be cancelled. Its message is passed through
 * the fragment arguments, so the dialog keeps its text when the system re-creates the fragment.
 */
package com.jalberix.ordermanagement.ui.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

    public static final String ARG_MESSAGE = ProgressDialogFragment.class.getName() + "ArgMessage";

    /**
     * onCreateDialog reads ARG_MESSAGE from the arguments, so instances should be built through
     * this factory.
     */
    public static DialogFragment newInstance(String message) {
        final ProgressDialogFragment instance = new ProgressDialogFragment();
        final Bundle arguments = new Bundle();

        arguments.putString(ARG_MESSAGE, message);
        instance.setArguments(arguments);

        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String message = getArguments().getString(ARG_MESSAGE);
        final ProgressDialog dialog = new ProgressDialog(getActivity());

        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);

        return dialog;
    }

}
