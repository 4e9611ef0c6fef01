/*
 * Shows the reminder dialog with a single check box. The box is built in onCreateDialog and read
 * back in onDismiss, so the preference is written whichever way the dialog closes.
 */
package com.zentario.nudia.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import com.zentario.nudia.R;

/**
 * Launch reminder with a "don't show again" check box. Closing it with the box ticked stores
 * advatise_show_flag = false, which StartFragment reads.
 */
public class CheckBoxDialog extends DialogFragment {
    /**
     * Created in onCreateDialog and read in onDismiss, so it must exist before the dialog can be
     * dismissed.
     */
    private CheckBox mCheckBox;

    public static CheckBoxDialog newInstance() {
        return new CheckBoxDialog();
    }

    public CheckBoxDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built in code rather than from a layout, and handed to the builder as the dialog's whole
        // custom view.
        mCheckBox = new CheckBox(getActivity());
        mCheckBox.setText(R.string.dont_show_again);
        return new AlertDialog.Builder(getActivity(), R.style.AppDialogTheme)
                .setMessage(R.string.reminder)
                .setView(mCheckBox)
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Nothing is written while the box is unticked, so an earlier false stays and otherwise
        // the reader's default applies. commit writes synchronously before onDismiss returns.
        if (mCheckBox.isChecked()) {
            requireActivity().getSharedPreferences("setting", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("advatise_show_flag", false)
                    .commit();
        }
    }
}
