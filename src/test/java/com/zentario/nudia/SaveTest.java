/*
 * These tests cover saving an edited layer as a JPEG through a create-document request. They also
 * cover the save prompt on back and the restoring of edits when the app is recreated after its
 * process ends. editWhiteBand leaves an 800x600 checkerboard with one band at the centre, so the
 * white band layer differs from the paint layer. saveAs checks the request's type and title,
 * answers it with a file in the temporary folder, then polls until that file decodes. The result
 * may arrive before the JPEG is fully written. The picked file is picked.png, which the tests
 * re-pick later.
 */
package com.zentario.nudia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import com.zentario.nudia.fragment.SlidingTabsImageFragment;
import com.zentario.nudia.fragment.StartFragment;
import com.zentario.nudia.framework.BitmapHolder;
import com.zentario.nudia.view.WhiteBandDrawView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SaveTest extends AppTestBase {

    /** Loads an 800x600 image and adds a white band at its centre. */
    private void editWhiteBand() throws Exception {
        start();
        pick(checkerboard(800, 600));
        WhiteBandDrawView view = openWhiteBand();
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
        closeEditor();
    }

    /** Answers the document request with a new file and waits for the JPEG written to it. */
    private Bitmap saveAs(String title) throws Exception {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.getAction());
        assertEquals("image/jpeg", request.getType());
        assertEquals(title, request.getStringExtra(Intent.EXTRA_TITLE));
        File file = new File(tmp.getRoot(), title);
        returnResult(request, Uri.fromFile(file));
        // Tries up to 100 times, 50 ms apart, which is about 5 seconds. If the file never decodes,
        // null is returned and the test fails at its next check.
        for (int i = 0; i < 100 && BitmapFactory.decodeFile(file.getPath()) == null; i++) {
            Thread.sleep(50);
        }
        return BitmapFactory.decodeFile(file.getPath());
    }

    private static void answer(String message, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        // idle runs whatever the click posts, such as the next dialog or the fragment change.
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void savesTheWhiteBandAsJpeg() throws Exception {
        editWhiteBand();
        menu(R.id.action_save_whiteband);
        Bitmap saved = saveAs("picked_NUDIA_WB.jpeg");
        assertEquals(800, saved.getWidth());
        assertEquals(600, saved.getHeight());
        // The centre lies inside the band. JPEG changes exact values, so the checks use
        // thresholds.
        assertTrue(Color.red(saved.getPixel(400, 300)) > 240);
        // outside the band, a black square of the checkerboard stays dark
        assertTrue(Color.red(saved.getPixel(225, 305)) < 40);
    }

    @Test
    public void nothingEditedSavesNothing() throws Exception {
        start();
        pick(checkerboard(800, 600));
        // With no edit made, saving only shows a toast and starts no document request.
        menu(R.id.action_save_polkadot);
        assertEquals("The image has not been edited.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void backWithoutSavingReturnsToStart() throws Exception {
        editWhiteBand();
        back();
        // The negative answer closes without saving, so the start screen returns and no request is
        // recorded.
        answer("Save the edited image before closing?", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(current() instanceof StartFragment);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void backSavesThePolkaDotThenReturnsToStart() throws Exception {
        editWhiteBand();
        back();
        answer("Save the edited image before closing?", DialogInterface.BUTTON_POSITIVE);
        // In the second dialog, the negative button chooses the polka dot layer, which the PD
        // title confirms.
        answer("Which image do you save?", DialogInterface.BUTTON_NEGATIVE);
        Bitmap saved = saveAs("picked_NUDIA_PD.jpeg");
        assertEquals(800, saved.getWidth());
        // the polka dot layer is all blurred
        int grey = saved.getPixel(400, 300);
        // No circles were added, so the whole polka dot layer is blurred grey.
        assertTrue(Color.red(grey) > 64 && Color.red(grey) < 192);
        assertTrue(current() instanceof StartFragment);
    }

    @Test
    public void backWithNothingUnsavedReturnsToStart() throws Exception {
        editWhiteBand();
        menu(R.id.action_save_whiteband);
        saveAs("picked_NUDIA_WB.jpeg");
        // After a save, back needs no prompt.
        back();
        assertTrue(current() instanceof StartFragment);
        // the start screen loads an image again; back on its unedited tab screen closes it too
        pick(new File(tmp.getRoot(), "picked.png"));
        assertTrue(current() instanceof SlidingTabsImageFragment);
        back();
        assertTrue(current() instanceof StartFragment);
    }

    /** Stops the app as before its process ends, then starts it again: the image comes from its cached copy. */
    private void restartAfterTheProcessEnds() {
        Bundle state = new Bundle();
        // Runs the lifecycle down to destroy, saving the instance state on the way.
        controller.pause().stop().saveInstanceState(state).destroy();
        // BitmapHolder is a singleton and would outlive the activity. Clearing its image imitates
        // the memory lost with the process, so the new activity has to reload from the cache.
        BitmapHolder.getInstance().paintBitmap = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup(state);
        activity = controller.get();
        idle();
    }

    @Test
    public void recreationKeepsTheEdits() throws Exception {
        editWhiteBand();
        restartAfterTheProcessEnds();
        assertTrue(current() instanceof SlidingTabsImageFragment);
        // The reloaded layer still has the band at the centre, and the editor gets its one
        // quadrangle back.
        assertEquals(Color.WHITE, BitmapHolder.getInstance().whitebandBitmap.getPixel(400, 300));
        WhiteBandDrawView view = openWhiteBand();
        assertEquals(1, view.getQuadrangles().size());

        // ended in the editor: the reloaded image reaches its view, so a tap adds a band
        restartAfterTheProcessEnds();
        view = whiteBandView();
        tap(view, 10, view.getHeight() / 2f);
        assertEquals(2, view.getQuadrangles().size());
    }

    @Test
    public void lostImageThatFailsToReloadReturnsToStart() throws Exception {
        editWhiteBand();
        BitmapHolder.getInstance().paintBitmap = null;
        // The image is cleared and the cache file, named image_chache in the app's data folder, is
        // overwritten with text, so the reload on resume fails.
        Files.write(new File(activity.getApplicationInfo().dataDir, "image_chache").toPath(), "broken".getBytes());
        controller.pause().resume();
        idle();
        assertTrue(current() instanceof StartFragment);
    }
}
