/*
 * These tests cover the polka dot editor, which is page 2. Taps in the frame add circles; inside a
 * circle the polka dot layer keeps the paint layer's pixel, and outside it is blurred or covered
 * by a picked colour. A checkerboard fixture blurs to mid grey, which assertBlurred detects
 * through the red channel. centre() turns a circle's view geometry back into bitmap pixels, so the
 * checks read both layers at the same place. A back press between two taps drops the focus, so the
 * second tap adds a new circle instead of acting on the first. The tests also cover moving,
 * pinch-scaling and removing the focused circle.
 */
package com.zentario.nudia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;

import com.zentario.nudia.fragment.PolkaDotFragment;
import com.zentario.nudia.framework.BitmapHolder;
import com.zentario.nudia.view.ScalableCircle;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PolkaDotTest extends AppTestBase {

    private ViewGroup openPolkaDot() throws Exception {
        openEditor(2);
        assertEquals("Polka dot", toolbar().getTitle().toString());
        return activity.findViewById(R.id.polka_frame_layout);
    }

    /** The circle's centre in bitmap pixels. */
    private float[] centre(ScalableCircle circle) {
        // The image matrix maps bitmap to view, so its inverse maps view to bitmap. coordX and
        // coordY are the top-left of the circle's bounding square, so adding the radius gives the
        // centre.
        Matrix invert = new Matrix();
        ((android.widget.ImageView) activity.findViewById(R.id.imageView_circleEdit)).getImageMatrix().invert(invert);
        float[] point = {circle.getCoordX() + circle.getRadius(), circle.getCoordY() + circle.getRadius()};
        invert.mapPoints(point);
        return point;
    }

    private static int polkadot(float[] point) {
        // The casts truncate the mapped float centre to a pixel index.
        return BitmapHolder.getInstance().polkadotBitmap.getPixel((int) point[0], (int) point[1]);
    }

    private static int paint(float[] point) {
        return BitmapHolder.getInstance().paintBitmap.getPixel((int) point[0], (int) point[1]);
    }

    private static void assertBlurred(int pixel) {
        // Black and white squares blur to a red value strictly between 64 and 192. A pixel still
        // at 0 or 255 fails.
        assertTrue(Color.red(pixel) > 64 && Color.red(pixel) < 192);
    }

    private PolkaDotFragment fragment() {
        return (PolkaDotFragment) current();
    }

    @Test
    public void circlesKeepTheImageAndTheRestIsBlurred() throws Exception {
        start();
        pick(checkerboard(400, 300));
        ViewGroup frame = openPolkaDot();
        tap(frame, 70, 70);
        back();
        tap(frame, 270, 270);
        assertEquals(2, fragment().getScalableCircles().size());
        float[] first = centre(fragment().getScalableCircles().get(0));
        float[] second = centre(fragment().getScalableCircles().get(1));
        // The top-right corner pixel, far from both circles.
        float[] outside = {399, 0};
        closeEditor();

        assertEquals(paint(first), polkadot(first));
        assertEquals(paint(second), polkadot(second));
        assertBlurred(polkadot(outside));
        // Blurring keeps the layer fully opaque outside the circles.
        assertEquals(255, Color.alpha(polkadot(outside)));

        // Reopening rebuilds both circles. The first one's centre is back within 2 bitmap pixels.
        openPolkaDot();
        assertEquals(2, fragment().getScalableCircles().size());
        assertEquals(first[0], centre(fragment().getScalableCircles().get(0))[0], 2);
    }

    @Test
    public void pickedColourCoversTheRest() throws Exception {
        start();
        pick(checkerboard(400, 300));
        ViewGroup frame = openPolkaDot();
        tap(frame, 170, 170);
        float[] inside = centre(fragment().getScalableCircles().get(0));
        menu(R.id.action_change_color);
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("pre_dialog");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        List<SeekBar> bars = views(dialog.getWindow().getDecorView(), SeekBar.class);
        // Three bars means the editor asks without an alpha slider, so bars 0, 1 and 2 are red,
        // green and blue. Green keeps its starting value, which the Color.RED checks need to be 0.
        assertEquals(3, bars.size());
        bars.get(0).setProgress(255);
        bars.get(2).setProgress(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // the preview: the colour around the circle, the image inside it
        View imageView = activity.findViewById(R.id.imageView_circleEdit);
        // Draws the editor's image view offscreen to read the preview as shown. View pixel (5, 70)
        // lies outside the circle. (170, 170) is the tap point and so the circle's centre, where
        // grey checkerboard pixels have equal red and green.
        Bitmap shot = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_8888);
        imageView.draw(new Canvas(shot));
        assertEquals(Color.RED, shot.getPixel(5, 70));
        int shown = shot.getPixel(170, 170);
        assertEquals(Color.red(shown), Color.green(shown));
        closeEditor();

        // Both image corners take the picked colour, while the circle's centre still matches the
        // paint layer.
        assertEquals(Color.RED, polkadot(new float[]{399, 299}));
        assertEquals(Color.RED, polkadot(new float[]{0, 0}));
        assertEquals(paint(inside), polkadot(inside));
    }

    @Test
    public void removeDropsTheFocusedCircle() throws Exception {
        start();
        pick(checkerboard(400, 300));
        ViewGroup frame = openPolkaDot();
        tap(frame, 70, 70);
        float[] kept = centre(fragment().getScalableCircles().get(0));
        back();
        tap(frame, 270, 270);
        float[] removed = centre(fragment().getScalableCircles().get(1));
        // Remove drops the focused circle, which is the second one, so the first circle stays and
        // the frame's child count falls with the list.
        menu(R.id.action_remove);
        assertEquals(1, fragment().getScalableCircles().size());
        assertEquals(2, frame.getChildCount());
        closeEditor();

        assertEquals(paint(kept), polkadot(kept));
        // The removed circle's area now belongs to the blurred rest.
        assertBlurred(polkadot(removed));
    }

    @Test
    public void focusedCircleMovesAndScales() throws Exception {
        start();
        pick(checkerboard(400, 300));
        ViewGroup frame = openPolkaDot();
        // The tap becomes the circle's centre. The later asserts imply a radius of 120: the start
        // is (90 - 120, 170 - 120) = (-30, 50). A drag of +30 and -10 then gives (0, 40).
        tap(frame, 90, 170);
        back();
        ScalableCircle circle = fragment().getScalableCircles().get(0);
        // the tap is its centre; a touch on it focuses it and a drag moves it
        touch(frame, MotionEvent.ACTION_DOWN, 100, 150);
        touch(frame, MotionEvent.ACTION_MOVE, 130, 140);
        touch(frame, MotionEvent.ACTION_UP, 130, 140);
        idle();
        assertEquals(0, circle.getCoordX());
        assertEquals(40, circle.getCoordY());
        assertTrue(toolbar().getMenu().findItem(R.id.action_remove).isVisible());

        // two fingers moving apart make it larger around its centre
        pinch(frame, 120, 160, 180, 280);
        idle();
        assertTrue(circle.getRadius() > 140);
        assertEquals(160, circle.getCoordY() + circle.getRadius(), 2);

        // The first back drops the focus and hides remove. With nothing focused, the next back
        // only shows the toast.
        back();
        assertFalse(toolbar().getMenu().findItem(R.id.action_remove).isVisible());
        back();
        assertEquals("Close the editor with the back icon in the toolbar.", ShadowToast.getTextOfLatestToast());
    }

    /** Two fingers at the same height around (x, y), from distance from apart to distance to. */
    private static void pinch(View view, float x, float y, float from, float to) {
        // Builds a two-finger gesture as five events that share one down time, 20 ms apart. They
        // are: first finger down, second pointer down (index 1 encoded in the action bits), two
        // moves, and second pointer up. For from = 180 and to = 280 the distances are 180, 180,
        // 230, 280, 280. Finger 0 sits at x - d/2 and finger 1 at x + d/2, both at height y. The
        // first event has a pointer count of 1, so its second coordinate is ignored. Each event is
        // recycled once it has been dispatched.
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)};
        float[] distances = {from, from, (from + to) / 2, to, to};
        for (int step = 0; step < actions.length; step++) {
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
            for (int i = 0; i < 2; i++) {
                coords[i] = new MotionEvent.PointerCoords();
                coords[i].x = x + (i == 0 ? -1 : 1) * distances[step] / 2;
                coords[i].y = y;
            }
            int count = step == 0 ? 1 : 2;
            MotionEvent event = MotionEvent.obtain(down, down + step * 20, actions[step], count,
                    properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
