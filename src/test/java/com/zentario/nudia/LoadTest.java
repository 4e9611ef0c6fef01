/*
 * These tests drive the image-loading flow and check what it leaves behind. Each test starts the
 * app, answers the load button's content request with a file, then checks which fragment is
 * current and what the shared BitmapHolder singleton holds. A readable image leads to the
 * three-page tab screen, with three layers of equal size. A very wide image is halved. A file that
 * fails to decode, or that decodes to another pixel format, shows a caution and stays on the start
 * screen. The last test opens each page's editor by index.
 */
package com.zentario.nudia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.viewpager.widget.ViewPager;

import com.zentario.nudia.fragment.ImagePaintFragment;
import com.zentario.nudia.fragment.PolkaDotFragment;
import com.zentario.nudia.fragment.SlidingTabsImageFragment;
import com.zentario.nudia.fragment.StartFragment;
import com.zentario.nudia.fragment.WhiteBandFragment;
import com.zentario.nudia.framework.BitmapHolder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoadTest extends AppTestBase {

    @Test
    public void pickedImageShowsOnTheTabScreen() throws Exception {
        start();
        activity.findViewById(R.id.load_image).performClick();
        // The recorded request is taken from the shadow. returnResult then delivers the file Uri,
        // as if a picker had answered it.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());
        returnResult(request, android.net.Uri.fromFile(checkerboard(300, 200)));

        assertTrue(current() instanceof SlidingTabsImageFragment);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The page order is 0 white band, 1 paint, 2 polka dot. tapOnAPageOpensItsEditor relies on
        // the same index order.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("White band", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("Paint", pager.getAdapter().getPageTitle(1).toString());
        assertEquals("Polka dot", pager.getAdapter().getPageTitle(2).toString());
        assertTrue(toolbar().getMenu().findItem(R.id.action_save_whiteband) != null);
        BitmapHolder holder = BitmapHolder.getInstance();
        // All three layers keep the picked 300x200 size, so an image this small is not scaled.
        for (Bitmap bitmap : new Bitmap[]{holder.paintBitmap, holder.whitebandBitmap, holder.polkadotBitmap}) {
            assertEquals(300, bitmap.getWidth());
            assertEquals(200, bitmap.getHeight());
        }
    }

    @Test
    public void largeImageIsHalved() throws Exception {
        start();
        // Both sides are halved, so the aspect ratio holds: 2562 / 2 = 1281 wide and 100 / 2 = 50
        // high. One layer is checked for width and another for height, so the halving reaches more
        // than the paint layer.
        pick(checkerboard(2562, 100));
        assertEquals(1281, BitmapHolder.getInstance().paintBitmap.getWidth());
        assertEquals(50, BitmapHolder.getInstance().whitebandBitmap.getHeight());
    }

    @Test
    public void fileThatIsNoImageShowsTheCaution() throws Exception {
        start();
        // The .png name does not make the file decodable. The text content fails to decode, which
        // gives the load caution rather than a crash.
        File file = tmp.newFile("notes.png");
        Files.write(file.toPath(), "no image".getBytes());
        pick(file);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The image could not be loaded.", shadowOf(dialog).getMessage().toString());
        assertTrue(current() instanceof StartFragment);
    }

    @Test
    public void imageThatDecodesToAnotherFormatShowsTheCaution() throws Exception {
        start();
        // a 16-bit RGB PNG, which decodes to RGBA_F16: one row of one black pixel
        File file = tmp.newFile("deep.png");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 0, 1, 0, 0, 0, 1, 16, 2, 0, 0, 0});
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
                deflater.write(new byte[7]);
            }
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
        }
        // This file does decode, but to another config, so it shows the format caution instead of
        // the load caution.
        pick(file);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This image format is not supported.", shadowOf(dialog).getMessage().toString());
        assertTrue(current() instanceof StartFragment);
    }

    /**
     * Writes one PNG chunk: the 4-byte big-endian data length, the 4-character type, the data,
     * then a CRC-32 over type and data but not the length. writeBytes keeps the low byte of each
     * char, which is enough for ASCII types. The int cast keeps the low 32 bits of the CRC value.
     */
    private static void chunk(DataOutputStream out, String type, byte[] data) throws Exception {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    @Test
    public void tapOnAPageOpensItsEditor() throws Exception {
        start();
        pick(checkerboard(300, 200));
        Class<?>[] editors = {WhiteBandFragment.class, ImagePaintFragment.class, PolkaDotFragment.class};
        // After each editor closes, the tab screen must be current again before the next page
        // index is opened.
        for (int page = 0; page < 3; page++) {
            openEditor(page);
            assertEquals(editors[page], current().getClass());
            closeEditor();
            assertTrue(current() instanceof SlidingTabsImageFragment);
        }
    }
}
