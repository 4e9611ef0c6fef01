/*
 * Robolectric tests for the about dialog, the one-time notice and the launch reminder. Each
 * start() builds a fresh MainActivity while the "setting" preferences, read through settings(),
 * carry over, which simulates a relaunch.
 */
package com.zentario.nudia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.zentario.nudia.dialog.CheckBoxDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class DialogsTest extends AppTestBase {

    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    private CheckBoxDialog reminder() {
        // The reminder lives in the support fragment manager, tagged with its class's simple name.
        return (CheckBoxDialog) activity.getSupportFragmentManager().findFragmentByTag("CheckBoxDialog");
    }

    @Test
    public void aboutShowsTheVersion() {
        start();
        menu(R.id.action_about);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Nudia", shadowOf(dialog).getTitle().toString());
        assertEquals("Version 2.6.1", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void noticeShowsUntilItsOk() {
        start();
        // The notice is a framework fragment, so it is found through getFragmentManager, not the
        // support manager.
        DialogFragment notice = (DialogFragment) activity.getFragmentManager().findFragmentByTag("image_dialog");
        ((AlertDialog) notice.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(settings().getBoolean("new_feature_2.0.1", false));
        start();
        assertNull(activity.getFragmentManager().findFragmentByTag("image_dialog"));
    }

    @Test
    public void reminderShowsFromThe31stStartUntilTicked() {
        // From a stored count of 29, the test expects no reminder at the next start and the
        // reminder at the one after.
        settings().edit().putInt("usage_times", 29).commit();
        start();
        assertNull(reminder());
        start();
        AlertDialog dialog = (AlertDialog) reminder().getDialog();
        assertTrue(dialog.isShowing());
        // The check box is a private field, so it is found in the dialog's decor view. OK then
        // dismisses the dialog, and onDismiss stores the flag.
        views(dialog.getWindow().getDecorView(), CheckBox.class).get(0).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(settings().getBoolean("advatise_show_flag", true));
        start();
        assertNull(reminder());
    }
}
