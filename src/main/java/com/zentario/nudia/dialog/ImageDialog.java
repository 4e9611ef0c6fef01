/*
 * Shows a single dialog with a fixed image, text and title announcing a new feature. Pressing OK
 * stores a boolean under a feature key in the "setting" preferences, recording that the notice was
 * acknowledged.
 */
package com.zentario.nudia.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentario.nudia.R;

public class ImageDialog extends DialogFragment {
    private static final String TAG = ImageDialog.class.getSimpleName();
    private static final String MESSAGE = "message";

    public static ImageDialog newInstance() {
        return new ImageDialog();
    }

    public ImageDialog() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.dialog_image, null);
        ((ImageView) view.findViewById(R.id.image_view_img)).setImageResource(R.drawable.newfeature);
        ((TextView) view.findViewById(R.id.text_view_img)).setText(R.string.new_feature);

        return new AlertDialog.Builder(getActivity(), R.style.AppDialogTheme)
                .setTitle(R.string.new_feature_title)
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // commit writes synchronously. The flag is set only through the OK button,
                        // so closing the dialog any other way leaves it unset.
                        getActivity().getSharedPreferences("setting", Activity.MODE_PRIVATE)
                                .edit()
                                .putBoolean("new_feature_2.0.1", true)
                                .commit();
                    }
                })
                .create();
    }
}
