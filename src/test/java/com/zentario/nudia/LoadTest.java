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

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoadTest extends AppTestBase {

    @Test
    public void pickedImageShowsOnTheTabScreen() throws Exception {
        start();
        activity.findViewById(R.id.load_image).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());
        returnResult(request, android.net.Uri.fromFile(checkerboard(300, 200)));

        assertTrue(current() instanceof SlidingTabsImageFragment);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("White band", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("Paint", pager.getAdapter().getPageTitle(1).toString());
        assertEquals("Polka dot", pager.getAdapter().getPageTitle(2).toString());
        assertTrue(toolbar().getMenu().findItem(R.id.action_save_whiteband) != null);
        BitmapHolder holder = BitmapHolder.getInstance();
        for (Bitmap bitmap : new Bitmap[]{holder.paintBitmap, holder.whitebandBitmap, holder.polkadotBitmap}) {
            assertEquals(300, bitmap.getWidth());
            assertEquals(200, bitmap.getHeight());
        }
    }

    @Test
    public void largeImageIsHalved() throws Exception {
        start();
        pick(checkerboard(2562, 100));
        assertEquals(1281, BitmapHolder.getInstance().paintBitmap.getWidth());
        assertEquals(50, BitmapHolder.getInstance().whitebandBitmap.getHeight());
    }

    @Test
    public void fileThatIsNoImageShowsTheCaution() throws Exception {
        start();
        File file = tmp.newFile("notes.png");
        Files.write(file.toPath(), "no image".getBytes());
        pick(file);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The image could not be loaded.", shadowOf(dialog).getMessage().toString());
        assertTrue(current() instanceof StartFragment);
    }

    @Test
    public void tapOnAPageOpensItsEditor() throws Exception {
        start();
        pick(checkerboard(300, 200));
        Class<?>[] editors = {WhiteBandFragment.class, ImagePaintFragment.class, PolkaDotFragment.class};
        for (int page = 0; page < 3; page++) {
            openEditor(page);
            assertEquals(editors[page], current().getClass());
            closeEditor();
            assertTrue(current() instanceof SlidingTabsImageFragment);
        }
    }
}
