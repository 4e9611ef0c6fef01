/*
 * These tests cover the paint editor, which is page 1. A marker colour is picked from the image in
 * a dialog, a stroke is drawn along one row, and the stroke is checked in the paint, white band
 * and polka dot layers after the editor closes. touchPixel maps bitmap pixels to view coordinates
 * through the ImageView's image matrix, so touches land on known pixels whatever the view's
 * scaling. The fixture is red on the left half and blue on the right. A pick at x = 50 therefore
 * gives red, and the stroke from x = 250 to 350 lies on blue.
 */
package com.zentario.nudia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;

import afzkl.development.colorpickerview.view.ColorPanelView;

import androidx.fragment.app.DialogFragment;

import com.zentario.nudia.fragment.ImagePaintFragment;
import com.zentario.nudia.framework.BitmapHolder;

import org.junit.Test;

public class PaintTest extends AppTestBase {

    /** A 400x300 image, red on the left half and blue on the right. */
    private void pickRedAndBlue() throws Exception {
        // clipRect limits the second drawColor to x 0..199, so blue remains on x 200..399.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, 200, 300);
        canvas.drawColor(Color.RED);
        pick(png(bitmap));
    }

    private ImagePaintFragment openPaint() {
        openEditor(1);
        assertEquals("Paint", toolbar().getTitle().toString());
        return (ImagePaintFragment) current();
    }

    /** Touches the image view at the bitmap pixel (x, y). */
    private static void touchPixel(ImageView view, int action, float x, float y) {
        float[] point = {x, y};
        // The image matrix maps bitmap to view. With a scale of 2 and a translation of 10, bitmap
        // x 50 becomes view x 110.
        Matrix matrix = view.getImageMatrix();
        matrix.mapPoints(point);
        touch(view, action, point[0], point[1]);
    }

    private AlertDialog openColourPick() {
        menu(R.id.action_marker_color);
        // The dialog fragment is looked up by its tag, and getDialog returns the AlertDialog it
        // built.
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ImageColorPickDialog")).getDialog();
    }

    /** A stroke along y = 150 from x = 250 to 350, in bitmap pixels. */
    private void stroke() {
        // Down, move and up all stay on row 150 in the blue half, so any red found there comes
        // from the stroke.
        ImageView view = activity.findViewById(R.id.image_view);
        touchPixel(view, MotionEvent.ACTION_DOWN, 250, 150);
        touchPixel(view, MotionEvent.ACTION_MOVE, 300, 150);
        touchPixel(view, MotionEvent.ACTION_UP, 350, 150);
    }

    @Test
    public void pickedColourPaintsTheLayers() throws Exception {
        start();
        pickRedAndBlue();
        BitmapHolder holder = BitmapHolder.getInstance();
        int blurredBefore = holder.polkadotBitmap.getPixel(300, 150);
        ImagePaintFragment fragment = openPaint();
        AlertDialog dialog = openColourPick();
        // Pixel (50, 150) is in the red half, so the dialog picks pure red. The seek bar then sets
        // the alpha to 200, which gives argb(200, 255, 0, 0).
        touchPixel((ImageView) dialog.findViewById(R.id.image_view), MotionEvent.ACTION_DOWN, 50, 150);
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(200);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the OK click run before the marker colour is read.
        idle();
        assertEquals(Color.argb(200, 255, 0, 0), fragment.getMarkerColor());
        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(2);
        stroke();
        closeEditor();

        // Red at alpha 200 over blue gives red 255 × 200 / 255 = 200 and blue 255 × 55 / 255 = 55,
        // give or take 2 for rounding. At point 2 the stroke does not reach 30 pixels above the
        // row or 30 pixels past its end at x = 350, so those pixels stay pure blue.
        for (Bitmap layer : new Bitmap[]{holder.paintBitmap, holder.whitebandBitmap}) {
            int painted = layer.getPixel(300, 150);
            assertEquals(200, Color.red(painted), 2);
            assertEquals(55, Color.blue(painted), 2);
            assertEquals(Color.BLUE, layer.getPixel(300, 120));
            assertEquals(Color.BLUE, layer.getPixel(380, 150));
        }
        // The blurred layer changes at the stroke, so it is rebuilt from the painted image. Deep
        // in the blue half, blurring mixes only blue, so the pixel stays exact.
        assertNotEquals(blurredBefore, holder.polkadotBitmap.getPixel(300, 150));
        assertEquals(Color.BLUE, holder.polkadotBitmap.getPixel(300, 60));

        // Reopening the editor restores both the colour and the point.
        fragment = openPaint();
        assertEquals(Color.argb(200, 255, 0, 0), fragment.getMarkerColor());
        assertEquals(2, fragment.getMarkerPoint());
    }

    @Test
    public void firstStrokeIsBlack() throws Exception {
        start();
        pickRedAndBlue();
        openPaint();
        stroke();
        closeEditor();
        // With no colour picked, the stroke is opaque black. Ten pixels above the row stays blue,
        // so the default point is narrower than that.
        assertEquals(Color.BLACK, BitmapHolder.getInstance().paintBitmap.getPixel(300, 150));
        assertEquals(Color.BLUE, BitmapHolder.getInstance().paintBitmap.getPixel(300, 140));
    }

    @Test
    public void touchOutsideTheImagePicksNothing() throws Exception {
        start();
        pickRedAndBlue();
        openPaint();
        AlertDialog dialog = openColourPick();
        ColorPanelView newColour = dialog.findViewById(R.id.color_panel_new);
        int before = newColour.getColor();
        // y = -5 maps above the image, so the panel colour must not change. y = 5 is inside the
        // red half, and a single down already updates the panel, before OK is pressed.
        touchPixel((ImageView) dialog.findViewById(R.id.image_view), MotionEvent.ACTION_DOWN, 50, -5);
        assertEquals(before, newColour.getColor());
        touchPixel((ImageView) dialog.findViewById(R.id.image_view), MotionEvent.ACTION_DOWN, 50, 5);
        assertEquals(Color.RED, newColour.getColor());
    }
}
