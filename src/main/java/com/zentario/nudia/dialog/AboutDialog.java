/*
 * Shows a dialog whose title is the app name and whose message holds the version from
 * BuildConfig.VERSION_NAME, with an OK button that only closes it.
 */
package com.zentario.nudia.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.zentario.nudia.BuildConfig;
import com.zentario.nudia.R;

/**
 * Shows the app's name and version.
 */
public class AboutDialog extends DialogFragment {

    public static AboutDialog newInstance() {
        return new AboutDialog();
    }

    public AboutDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The about_version string takes the version name as its format argument. The null
        // listener means OK just dismisses the dialog.
        return new AlertDialog.Builder(getActivity(), R.style.AppDialogTheme)
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.about_version, BuildConfig.VERSION_NAME))
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
