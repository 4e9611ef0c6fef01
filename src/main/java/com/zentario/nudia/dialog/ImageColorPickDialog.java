/*
 * Shows the shared paint bitmap in a TouchImageView and lets the user pick a colour by touching
 * it. Each touch point is mapped back through the inverse of the view's image matrix to a bitmap
 * pixel, whose RGB goes to the "new" panel. The "old" panel shows the colour passed to
 * newInstance, and its alpha seeds the seek bar. Moving the seek bar changes only the alpha of the
 * new panel. On OK the new panel's ARGB colour goes to the target fragment, which must implement
 * OkListener.
 */
package com.zentario.nudia.dialog;

import afzkl.development.colorpickerview.view.ColorPanelView;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zentario.nudia.R;
import com.zentario.nudia.framework.BitmapHolder;
import com.zentario.nudia.view.TouchImageView;

public class ImageColorPickDialog extends DialogFragment{
    private static final String SET_COLOR = "set_color";
    private static final String TAG = ImageColorPickDialog.class.getSimpleName();

    private TouchImageView mImageView;
    private ColorPanelView mNewColorPanel;
    private int mSetAlpha;
    private SeekBar mSeekBar;
    private ColorPanelView mOldColorPanel;

    public ImageColorPickDialog(){
    }

    /**
     * The listener is cast to Fragment here and stored as the target fragment, so it must be a
     * Fragment that implements OkListener or a ClassCastException is thrown. The positive button
     * later casts getTargetFragment back to OkListener.
     */
    public static ImageColorPickDialog newInstance(int color, OkListener listener) {
        ImageColorPickDialog dialogFragment = new ImageColorPickDialog();
        Bundle args = new Bundle();
        args.putInt(SET_COLOR, color);
        dialogFragment.setArguments(args);
        dialogFragment.setTargetFragment((Fragment) listener, 0);
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_image_color, null);

        mImageView = view.findViewById(R.id.image_view);
        mImageView.setImageBitmap(BitmapHolder.getInstance().paintBitmap);
        mImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The same array first holds view coordinates for the touch marker, then is
                // overwritten in place by mapPoints with bitmap coordinates.
                float[] value = {motionEvent.getX(), motionEvent.getY()};
                mImageView.setTouchPoint(value[0], value[1]);
                mImageView.invalidate();

                // Inverting the image matrix turns view coordinates into bitmap coordinates. If
                // the matrix scales by 2 and translates by (10, 20), a touch at (110, 220) maps to
                // pixel (50, 100).
                Matrix invert = new Matrix();
                mImageView.getImageMatrix().invert(invert);
                invert.mapPoints(value);

                // touches outside the bitmap have no pixel to pick
                Bitmap paintBitmap = BitmapHolder.getInstance().paintBitmap;
                int x = (int)value[0];
                int y = (int)value[1];
                if (x >= 0 && y >= 0 && x < paintBitmap.getWidth() && y < paintBitmap.getHeight()) {
                    int pixel = paintBitmap.getPixel(x, y);
                    updateColor(mNewColorPanel, pixel, mSetAlpha);
                }

                // Returning false leaves the event unconsumed, so TouchImageView's own
                // onTouchEvent still runs after the pick.
                return false;
            }
        });

        mOldColorPanel = view.findViewById(R.id.color_panel_old);
        mOldColorPanel.setColor(getArguments().getInt(SET_COLOR, Color.WHITE));
        // Alpha comes from the incoming colour, so the seek bar and new panel start at the same
        // opacity as the old colour.
        mSetAlpha = Color.alpha(mOldColorPanel.getColor());

        mNewColorPanel = view.findViewById(R.id.color_panel_new);
        // The new panel keeps its own starting RGB but takes the old colour's alpha.
        updateColor(mNewColorPanel, mNewColorPanel.getColor(), mSetAlpha);

        mSeekBar = view.findViewById(R.id.seekBar);
        // Progress is used directly as the alpha channel. It is set before the listener is
        // attached, so this call does not trigger updateColor.
        mSeekBar.setProgress(mSetAlpha);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                mSetAlpha = seekBar.getProgress();
                updateColor(mNewColorPanel, mNewColorPanel.getColor(), mSetAlpha);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        return new AlertDialog.Builder(getActivity(), R.style.AppDialogTheme)
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ((OkListener) getTargetFragment()).onImageColorPickDialogPositiveClick(mNewColorPanel.getColor());
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
    }

    /**
     * Keeps the RGB of color and replaces its alpha. For example, color 0x80FF0000 with alpha 255
     * gives 0xFFFF0000.
     */
    private void updateColor(ColorPanelView colorPanel, int color, int alpha) {
        colorPanel.setColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
    }

    /**
     * Implemented by the target fragment that receives the picked colour.
     */
    public interface OkListener{
        void onImageColorPickDialogPositiveClick(int color);
    }
}
