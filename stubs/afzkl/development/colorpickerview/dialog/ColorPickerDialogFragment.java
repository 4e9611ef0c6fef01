// Small working replacement for the colour-picker library's dialog, which no registry serves: one
// seek bar per channel sets the colour shown in a panel; OK reports it, and every close reports
// the dismissal.
package afzkl.development.colorpickerview.dialog;

import afzkl.development.colorpickerview.view.ColorPanelView;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;

public class ColorPickerDialogFragment extends DialogFragment {

    public interface ColorPickerDialogListener {
        void onColorSelected(int dialogId, int color);

        void onDialogDismissed(int dialogId);
    }

    private int mDialogId;
    private String mTitle;
    private String mOkButtonText;
    private boolean mShowAlphaSlider;
    private ColorPickerDialogListener mListener;
    private ColorPanelView mColorPanel;
    private final SeekBar[] mSeekBars = new SeekBar[4];

    public static ColorPickerDialogFragment newInstance(int dialogId, String title, String okButtonText,
                                                        int initialColor, boolean showAlphaSlider,
                                                        ColorPickerDialogListener listener) {
        ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();
        fragment.mDialogId = dialogId;
        fragment.mTitle = title;
        fragment.mOkButtonText = okButtonText;
        fragment.mShowAlphaSlider = showAlphaSlider;
        fragment.mListener = listener;
        Bundle args = new Bundle();
        args.putInt("color", initialColor);
        fragment.setArguments(args);
        return fragment;
    }

    /** The picked colour: alpha, red, green and blue from the seek bars in that order. */
    private int getColor() {
        return Color.argb(mSeekBars[0].getProgress(), mSeekBars[1].getProgress(),
                mSeekBars[2].getProgress(), mSeekBars[3].getProgress());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int color = getArguments().getInt("color");
        int[] channels = {Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)};
        if (!mShowAlphaSlider) {
            channels[0] = 255;
        }
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        mColorPanel = new ColorPanelView(getActivity());
        layout.addView(mColorPanel, LinearLayout.LayoutParams.MATCH_PARENT, 120);
        for (int i = 0; i < mSeekBars.length; i++) {
            mSeekBars[i] = new SeekBar(getActivity());
            mSeekBars[i].setMax(255);
            mSeekBars[i].setProgress(channels[i]);
            mSeekBars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mColorPanel.setColor(getColor());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            if (i > 0 || mShowAlphaSlider) {
                layout.addView(mSeekBars[i]);
            }
        }
        mColorPanel.setColor(getColor());

        return new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setView(layout)
                .setPositiveButton(mOkButtonText != null ? mOkButtonText : getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                mListener.onColorSelected(mDialogId, getColor());
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        mListener.onDialogDismissed(mDialogId);
    }
}
