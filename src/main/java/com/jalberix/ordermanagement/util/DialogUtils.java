/*
 * Shows and dismisses dialogs and popup menus for order screens. showProgressDialog and
 * dismissProgressDialog find the same fragment through one shared tag, so a progress dialog must
 * be shown here to be dismissed here. The order actions popup is adjusted through reflection into
 * PopupMenu's private helper; any failure there is printed and the menu still shows with default
 * looks.
 */
package com.jalberix.ordermanagement.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.ui.common.MessageDialogFragment;
import com.jalberix.ordermanagement.ui.fragments.ProgressDialogFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DialogUtils {

    /**
     * The single tag shared by showProgressDialog and dismissProgressDialog.
     */
    private static final String progressDialogTag = DialogUtils.class.getName ().concat (".TagProgress");

    /**
     * Colours the whole title grey with a span, tints the icon, and disables the item, so it stays
     * listed but cannot be clicked.
     */
    private static void grayOutMenuItem (Context context, PopupMenu popup, int id) {
        MenuItem menuItem = popup.getMenu ().findItem (id);
        SpannableString menuTitle = new SpannableString (menuItem.getTitle ());
        menuTitle.setSpan (new ForegroundColorSpan (context.getResources ().getColor (R.color.gray_light)), 0, menuTitle.length (), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        menuItem.setTitle (menuTitle);
        menuItem.setIcon (ViewUtils.tintDrawable (context, menuItem.getIcon (), R.color.gray_light));
        menuItem.setEnabled (false);
    }

    public static void dismissDialogByTag (FragmentManager manager, String tag) {
        // The cast assumes any fragment under this tag is a DialogFragment; an absent tag is a
        // no-op.
        DialogFragment fragment = (DialogFragment) manager.findFragmentByTag (tag);
        if (fragment != null) {
            fragment.dismiss ();
        }
    }

    public static void dismissProgressDialog (Fragment fragment) {
        DialogFragment progressDialog = (DialogFragment) fragment.getFragmentManager ().findFragmentByTag (progressDialogTag);
        if (progressDialog != null) {
            progressDialog.dismiss ();
        }
    }

    public static void showTextDialog (FragmentManager fragmentManager, String title, String html) {
        MessageDialogFragment.newInstance (title, html).show (fragmentManager, MessageDialogFragment.class.getName ());
    }

    /**
     * Shows the order actions popup menu with icons
     *
     * @param view                anchor view of the menu
     * @param popupMenuClickEvent onClick handler
     */
    public static void showOrderActionsMenu (View view, PopupMenu.OnMenuItemClickListener popupMenuClickEvent, boolean callEnabled, boolean doneRejectDisabled) {
        // Gravity.RIGHT aligns the popup to the right edge of the anchor view.
        PopupMenu popupMenu = new PopupMenu (view.getContext (), view, Gravity.RIGHT);
        popupMenu.getMenuInflater ().inflate (R.menu.order_actions, popupMenu.getMenu ());

        Object menuPopupHelper = null;
        try {
            // mPopup is PopupMenu's private menu helper; forcing icons on it makes the inflated
            // icons visible, which a PopupMenu otherwise hides.
            Field mPopup = PopupMenu.class.getDeclaredField ("mPopup");
            mPopup.setAccessible (true);
            menuPopupHelper = mPopup.get (popupMenu);
            Class<?> classPopupHelper = menuPopupHelper.getClass ();
            Method setForceIcons = classPopupHelper.getDeclaredMethod ("setForceShowIcon", boolean.class);
            setForceIcons.invoke (menuPopupHelper, true);
        } catch (Exception e) {
            e.printStackTrace ();
        }

        // Call is greyed when calling is off; Done and Reject are greyed together when
        // doneRejectDisabled is set.
        if (!callEnabled) {
            grayOutMenuItem (view.getContext (), popupMenu, R.id.itemCall);
        }
        if (doneRejectDisabled) {
            grayOutMenuItem (view.getContext (), popupMenu, R.id.itemDone);
            grayOutMenuItem (view.getContext (), popupMenu, R.id.itemReject);
        }

        popupMenu.setOnMenuItemClickListener (popupMenuClickEvent);
        popupMenu.show ();


        try {
            // Runs after show() and then shows the inner list again so its 50 px leftward offset
            // takes effect. If the first block failed, menuPopupHelper is null and the resulting
            // exception lands in this catch too.
            Field fListPopup = menuPopupHelper.getClass ().getDeclaredField ("mPopup");
            fListPopup.setAccessible (true);
            Object listPopup = fListPopup.get (menuPopupHelper);
            Class<?> listPopupClass = listPopup.getClass ();
            Method getWidth = listPopupClass.getDeclaredMethod ("getWidth");
            int width = (int) getWidth.invoke (listPopup);
            Method setHorizontalOffset =
                    listPopupClass.getDeclaredMethod ("setHorizontalOffset", int.class);
            setHorizontalOffset.invoke (listPopup, -50);
            Method show = listPopupClass.getDeclaredMethod ("show");
            show.invoke (listPopup);
        } catch (Exception e) {
            e.printStackTrace ();
        }
    }

    public static void showPhoneNumbersDialog (Context context, String phone1, String phone2) {
        final View view = ViewUtils.inflateView (context, R.layout.dialog_phone_numbers);
        final AlertDialog dialog = new AlertDialog.Builder (context).setView (view).create ();
        final View.OnClickListener clickListener = new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                // The view here is the tapped TextView, not the dialog layout, so whichever number
                // it displays is dialed before the dialog closes.
                String number = ((TextView) view).getText ().toString ();
                ViewUtils.callPhone (context, number);
                dialog.cancel ();
            }
        };

        TextView textView = view.findViewById (R.id.phone1);
        textView.setText (phone1);
        textView.setOnClickListener (clickListener);

        textView = view.findViewById (R.id.phone2);
        textView.setText (phone2);
        textView.setOnClickListener (clickListener);

        // Show the dialog
        dialog.show ();
    }

    public static void showProgressDialog (Fragment fragment, int messageId) {
        DialogFragment progressDialogFragment = ProgressDialogFragment.newInstance (fragment.getActivity ().getString (messageId));
        // Shown under progressDialogTag so dismissProgressDialog can find it later.
        progressDialogFragment.show (fragment.getFragmentManager (), progressDialogTag);
    }

    public static void showUnsavedChangesDialog (Context context, final Runnable onConfirm) {
        AlertDialog.Builder builder = new AlertDialog.Builder (context)
                .setMessage (R.string.unsaved_comment_data_dialog)
                .setPositiveButton (android.R.string.yes, new DialogInterface.OnClickListener () {
                    @Override
                    public void onClick (DialogInterface di, int which) {
                        // A null onConfirm makes Yes only close the dialog; No has no listener and
                        // just dismisses.
                        if (onConfirm != null) {
                            onConfirm.run ();
                        }
                    }
                })
                .setNegativeButton (android.R.string.no, null);

        builder.create ().show ();
    }
}
