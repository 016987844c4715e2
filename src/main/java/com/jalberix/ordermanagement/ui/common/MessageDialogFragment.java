/*
 * Builds a one-button alert dialog from a title and an HTML string. Both values travel in the
 * fragment arguments rather than in fields.
 */
package com.jalberix.ordermanagement.ui.common;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog with a title and an HTML message, closed with OK.
 */
public class MessageDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_HTML = "html";

    /**
     * Uses arguments rather than constructor parameters because Android recreates a DialogFragment
     * through its empty constructor and restores only its arguments.
     */
    public static MessageDialogFragment newInstance(String title, String html) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_HTML, html);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing html argument gives an empty message instead of a null passed to
        // Html.fromHtml.
        String html = requireArguments().getString(ARG_HTML, "");
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString(ARG_TITLE))
                .setMessage(Html.fromHtml(html))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
