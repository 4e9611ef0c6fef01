/*
 * A Robolectric base class that launches MainActivity and drives it as a user and the system
 * would. start sets controller and activity, which every other instance helper needs. Each action
 * helper ends with idle so queued work on the paused main looper has run before a test asserts.
 * Other helpers build image files in a per-test TemporaryFolder, return them as a picked image,
 * open editor screens from the tab pager and synthesize touch events.
 */
package com.zentario.nudia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zentario.nudia.framework.BitmapHolder;
import com.zentario.nudia.view.WhiteBandDrawView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Starts the app and plays the user's and the host's parts. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    protected MainActivity start() {
        // setup takes the activity through create, start, post-create, resume and visible. Calling
        // start again builds a new activity, while app-wide state such as shared preferences
        // stays.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        // Runs the main-looper tasks due within the next 100 ms, so posted fragment transactions
        // and dialog work finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected Toolbar toolbar() {
        return activity.findViewById(R.id.toolbar);
    }

    protected void menu(int id) {
        // Runs the menu item as a tap would, through the toolbar's menu.
        toolbar().getMenu().performIdentifierAction(id, 0);
        idle();
    }

    protected void back() {
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    /** Closes the editor with the toolbar's back icon. */
    protected void closeEditor() {
        Toolbar toolbar = toolbar();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The navigation icon is an ImageButton child of the Toolbar; any other ImageButton
            // child would be clicked too.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle();
    }

    /** A width x height checkerboard of black and white 10-pixel squares, as a PNG file. */
    protected File checkerboard(int width, int height) throws Exception {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // Pixel i sits at x = i % width and y = i / width, and the parity of x / 10 + y / 10
            // picks the colour. (25, 15) gives 2 + 1 = 3, which is odd, so white; (0, 0) is black.
            pixels[i] = ((i % width) / 10 + (i / width) / 10) % 2 == 0 ? Color.BLACK : Color.WHITE;
        }
        return png(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
    }

    protected File png(Bitmap bitmap) throws Exception {
        // The fixed name lets newFile succeed once per test; a second call in the same test throws
        // because the file exists.
        File file = tmp.newFile("picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps the load-image entry and returns the file as the picked image. */
    protected void pick(File file) {
        activity.findViewById(R.id.load_image).performClick();
        // The load_image click must have started an activity for result, and that request is
        // answered with the file's uri.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        returnResult(request.intent, Uri.fromFile(file));
    }

    /** Gives the started activity's result, as the host does before it resumes the app. */
    protected void returnResult(Intent request, Uri uri) {
        // Pausing before delivering and resuming afterwards matches a real return, where the
        // result arrives before onResume.
        controller.pause();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        controller.resume();
        idle();
    }

    /** Taps the tab screen's page that shows the given layer: 0 white band, 1 paint, 2 polka dot. */
    protected void openEditor(int page) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(page, false);
        idle();
        BitmapHolder holder = BitmapHolder.getInstance();
        // Pages are matched by the bitmap their ImageView shows, because the pager's child order
        // need not follow page positions.
        Bitmap shown = new Bitmap[]{holder.whitebandBitmap, holder.paintBitmap, holder.polkadotBitmap}[page];
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child instanceof ImageView
                    && ((BitmapDrawable) ((ImageView) child).getDrawable()).getBitmap() == shown) {
                child.performClick();
            }
        }
        idle();
    }

    /** Opens the editor and creates its surface, as the host does. */
    protected WhiteBandDrawView openWhiteBand() {
        openEditor(0);
        return whiteBandView();
    }

    /** The shown white band editor's view, once its surface is created. */
    protected WhiteBandDrawView whiteBandView() {
        WhiteBandDrawView view = activity.findViewById(R.id.whiteband_draw_view);
        SurfaceHolder holder = view.getHolder();
        // Robolectric creates no real surface, so surfaceCreated is called by hand on every
        // callback registered with the fake holder.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return view;
    }

    /** The views of the type under root, in layout order. */
    protected static <T extends View> List<T> views(View root, Class<T> type) {
        // Walks depth-first in child order, with root itself first when it matches.
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0; the event is recycled once
        // dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    protected static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        // There is only one idle, after the up, so both events are dispatched before posted work
        // runs.
        idle();
    }
}
