/*
 * These tests cover the white band editor, which is page 0, on an 800x600 checkerboard. A tap adds
 * a 300x300 band around the tapped point. A drag on a corner moves that corner, and a drag
 * elsewhere moves the whole band. Back steps drop the focus, then remove bands, then show a
 * caution. Closing the editor writes the bands into the white band layer. The view's centre is the
 * image's centre, and view width / 800 converts bitmap pixels into view pixels.
 */
package com.zentario.nudia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.MotionEvent;

import com.zentario.nudia.fragment.WhiteBandFragment;
import com.zentario.nudia.framework.BitmapHolder;
import com.zentario.nudia.view.WhiteBandDrawView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WhiteBandTest extends AppTestBase {

    private static int whiteband(int x, int y) {
        return BitmapHolder.getInstance().whitebandBitmap.getPixel(x, y);
    }

    @Test
    public void tappedBandReachesTheLayerAndComesBack() throws Exception {
        start();
        pick(checkerboard(800, 600));
        WhiteBandDrawView view = openWhiteBand();
        assertEquals("White band", toolbar().getTitle().toString());
        // the view's centre is the image's centre, and the band is 300 pixels wide around it
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
        assertEquals(1, view.getQuadrangles().size());
        closeEditor();

        // The band spans x and y from 150 to 450 on the y axis and 250 to 550 on the x axis, so
        // (400, 300) and (260, 160) are inside it. (0, 0) and (10, 0) are outside and keep the
        // checkerboard. (240, 300) is 10 pixels left of the band and must equal the paint layer
        // there.
        assertEquals(Color.WHITE, whiteband(400, 300));
        assertEquals(Color.WHITE, whiteband(260, 160));
        assertEquals(Color.BLACK, whiteband(0, 0));
        assertEquals(Color.WHITE, whiteband(10, 0));
        assertEquals(BitmapHolder.getInstance().paintBitmap.getPixel(240, 300), whiteband(240, 300));

        view = openWhiteBand();
        assertEquals(1, view.getQuadrangles().size());
        // Reopening restores the band, and it still covers the image centre.
        assertTrue(view.getQuadrangles().get(0).isHit(400, 300));
    }

    @Test
    public void dragOnACornerMovesThatCorner() throws Exception {
        start();
        pick(checkerboard(800, 600));
        WhiteBandDrawView view = openWhiteBand();
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        tap(view, cx, cy);
        // For a view 400 wide the scale is 0.5, so 150 bitmap pixels is 75 view pixels.
        float scale = view.getWidth() / 800f;
        // the band's corner at bitmap (250, 450) is dragged 100 bitmap pixels to the left
        float cornerX = cx - 150 * scale;
        float cornerY = cy + 150 * scale;
        touch(view, MotionEvent.ACTION_DOWN, cornerX, cornerY);
        touch(view, MotionEvent.ACTION_MOVE, cornerX - 100 * scale, cornerY);
        touch(view, MotionEvent.ACTION_UP, cornerX - 100 * scale, cornerY);
        float[] leftTop = view.getQuadrangles().get(0).getLeftTop();
        // getLeftTop reports the corner that began at bitmap (250, 450); the drag moved only its
        // x, by 100.
        assertEquals(150, leftTop[0], 1);
        assertEquals(450, leftTop[1], 1);
        // elsewhere the drag moves the whole band
        touch(view, MotionEvent.ACTION_DOWN, cx, cy);
        touch(view, MotionEvent.ACTION_MOVE, cx, cy + 50 * scale);
        float[] rightBottom = view.getQuadrangles().get(0).getRightBottom();
        assertEquals(550, rightBottom[0], 1);
        assertEquals(200, rightBottom[1], 1);
    }

    @Test
    public void backDropsFocusThenRemovesBandsThenCautions() throws Exception {
        start();
        pick(checkerboard(800, 600));
        WhiteBandDrawView view = openWhiteBand();
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
        // Back drops the focus, so the tap at (10, 10) adds a second band.
        back();
        tap(view, 10, 10);
        assertEquals(2, view.getQuadrangles().size());

        // The first back only drops the focus again. Each later back removes one band, and no
        // toast appears until a back finds no band left.
        back();
        assertEquals(2, view.getQuadrangles().size());
        back();
        assertEquals(1, view.getQuadrangles().size());
        back();
        assertEquals(0, view.getQuadrangles().size());
        assertEquals(null, ShadowToast.getLatestToast());
        back();
        assertEquals("Close the editor with the back icon in the toolbar.", ShadowToast.getTextOfLatestToast());
        // The caution leaves the editor open.
        assertTrue(current() instanceof WhiteBandFragment);
    }

    @Test
    public void removeAllClearsTheBands() throws Exception {
        start();
        pick(checkerboard(800, 600));
        WhiteBandDrawView view = openWhiteBand();
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
        menu(R.id.remove_whitebands);
        closeEditor();
        // After remove-all and close, the centre is no longer white.
        assertNotEquals(Color.WHITE, whiteband(400, 300));
    }
}
