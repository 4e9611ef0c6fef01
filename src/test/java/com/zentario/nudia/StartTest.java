/*
 * These tests cover the start screen: its toolbar title and menu, its labels and the ad view, and
 * the quit confirmation. The confirmation can be reached from the menu or with back.
 */
package com.zentario.nudia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zentario.nudia.fragment.StartFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTestBase {

    @Test
    public void startShowsTheStartScreen() {
        start();
        assertTrue(current() instanceof StartFragment);
        assertEquals("Nudia", toolbar().getTitle().toString());
        assertEquals("About", toolbar().getMenu().findItem(R.id.action_about).getTitle().toString());
        assertEquals("Quit", toolbar().getMenu().findItem(R.id.action_quit).getTitle().toString());
        assertEquals("Operation", ((TextView) activity.findViewById(R.id.divider1)).getText().toString());
        assertEquals("Load an image", ((TextView) activity.findViewById(R.id.load_image)).getText().toString());
        // Only checks that the second divider has some text, not what it says.
        assertTrue(((TextView) activity.findViewById(R.id.divider2)).getText().length() > 0);
        assertTrue(((LinearLayout) activity.findViewById(R.id.layout_ad)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void quitAsksAndYesFinishes() {
        start();
        menu(R.id.action_quit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit the app?", shadowOf(dialog).getMessage().toString());
        // The negative answer keeps the activity running. Back on the start screen then brings up
        // the same question, and the positive answer finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());

        back();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit the app?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
