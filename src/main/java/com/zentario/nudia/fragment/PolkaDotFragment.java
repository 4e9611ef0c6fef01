/*
 * Editor that lets the user place circles over the paint bitmap, with the area outside the circles
 * blurred or filled with a solid colour. Each circle is a ScalableCircle view added to a
 * FrameLayout and tracked in mScalableCircles, which PolkaDotImageView reads through
 * getScalableCircles to draw its overlay. A tap on the background adds a focused circle, and at
 * most one circle is focused at a time. The toolbar shows "remove" only while a circle is focused
 * and toggles between colour and blur actions. Circles and colour round-trip through
 * ParcelableCircle and ParcelableColor. The static updatePolkadotBitmap renders the final masked
 * image into the shared polkadotBitmap.
 */
package com.zentario.nudia.fragment;

import afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zentario.nudia.R;
import com.zentario.nudia.framework.BitmapHolder;
import com.zentario.nudia.framework.ParcelableCircle;
import com.zentario.nudia.framework.ParcelableColor;
import com.zentario.nudia.view.PolkaDotImageView;
import com.zentario.nudia.view.ScalableCircle;

import java.util.ArrayList;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class PolkaDotFragment extends IndexedFragment implements
        PolkaDotImageView.OnDrawListener,
        ScalableCircle.OnChangeLayoutListener,
        ColorPickerDialogFragment.ColorPickerDialogListener,
        Toolbar.OnMenuItemClickListener {
    private static final String TAG = PolkaDotFragment.class.getSimpleName();
    private static final String CIRCLE_COORDS = "circle_coords";
    private static final String COLOR = "color";

    private static final String URI = "uri";

    /**
     * Circle views currently on screen, in the order they were added.
     */
    private ArrayList<ScalableCircle> mScalableCircles;
    /**
     * Saved snapshot of the circles. It is restored in onActivityCreated and rebuilt from
     * mScalableCircles by updateCircles.
     */
    private ArrayList<ParcelableCircle> mParcelableCircles;
    /**
     * A null value means blur mode; a non-null value means solid-colour mode.
     */
    private ParcelableColor mFgColor;

    private GestureDetector mGestureDetector;
    private PolkaDotImageView mImageView;
    private ScalableCircle mFocusedCircle;
    private Toolbar mToolbar;

    public static PolkaDotFragment newInstance(int index, ArrayList<ParcelableCircle> parcelableCircles, ParcelableColor color) {
        PolkaDotFragment fragment = new PolkaDotFragment();
        Bundle bundle = new Bundle();
        // A null list becomes an empty one, so the restore loop in onActivityCreated always has a
        // list to iterate.
        if(parcelableCircles == null)
            bundle.putParcelableArrayList(CIRCLE_COORDS, new ArrayList<ParcelableCircle>());
        else
            bundle.putParcelableArrayList(CIRCLE_COORDS, parcelableCircles);
        bundle.putParcelable(COLOR, color);
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    public PolkaDotFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScalableCircles = new ArrayList<>();

        if (getArguments() != null) {
            mParcelableCircles = getArguments().getParcelableArrayList(CIRCLE_COORDS);
            mFgColor = getArguments().getParcelable(COLOR);
            mIndex = getArguments().getInt("index");
        }else{
            mParcelableCircles = new ArrayList<>();
            mFgColor = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_polka_dot, container, false);

        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {

                // A tap adds a circle only when none is focused. While one is focused, taps are
                // ignored until back clears the focus.
                if (mFocusedCircle == null) {
                    addView((int) e.getX(), (int) e.getY());
                }
                return super.onSingleTapUp(e);
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mGestureDetector.onTouchEvent(motionEvent);

                // Consuming every event keeps the down/up stream flowing to the GestureDetector,
                // which needs both to report a single tap.
                return true;
            }
        });

        //get focus
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        return view;
    }

    @Override
    public void onBackPressed() {
        // Back first clears the circle focus. Only when nothing is focused does it show the
        // caution toast.
        if (mFocusedCircle != null) {
            mFocusedCircle.unForcus();
            mFocusedCircle = null;
            updateToolbar();
        } else {
            Toast.makeText(getActivity(), getString(R.string.back_key_caution), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item){
        int id = item.getItemId();
        if(id == R.id.action_change_color){
            // Opens the picker as dialog id 1, starting on blue. The result arrives in
            // onColorSelected and the overlay is redrawn in onDialogDismissed.
            ColorPickerDialogFragment colorPickerDialog = ColorPickerDialogFragment.newInstance(1, "Color Picker", null, Color.BLUE, false, this);
            colorPickerDialog.setStyle(DialogFragment.STYLE_NORMAL, 0);
            colorPickerDialog.show(getActivity().getSupportFragmentManager(), "pre_dialog");
        }else if(id == R.id.action_change_blur){
            // Clearing the colour switches to blur mode, and setOverlay recomputes the blurred
            // bitmap.
            mFgColor = null;
            setOverlay();
            updateToolbar();
        }else if(id == R.id.action_remove){
            removeCircle();
            updateToolbar();
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mToolbar = getActivity().findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.title_polkadot));
        mToolbar.setNavigationIcon(R.drawable.ic_menu_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSelf();
            }
        });

        mToolbar.getMenu().clear();
        // Inflate a menu to be displayed in the toolbar
        mToolbar.inflateMenu(R.menu.polkadot);
        mToolbar.setOnMenuItemClickListener(this);

        mImageView = getActivity().findViewById(R.id.imageView_circleEdit);
        mImageView.setListener(this);

        // Restores saved circles unfocused, using their stored view coordinates.
        for(ParcelableCircle circle : mParcelableCircles){
            addView(circle.getX(), circle.getY(), circle.getR(), false);
        }

        updateToolbar();
    }

    @Override
    public void onResume(){
        super.onResume();
        try {
            // Blurring a full-size bitmap can exhaust memory. If it does, the editor closes
            // instead of showing a broken overlay.
            setOverlay();
        }catch(OutOfMemoryError e){
            System.gc();
            closeSelf();
        }
    }

    /**
     * Removes this fragment and also pops the back stack entry.
     */
    private void closeSelf(){
        FragmentManager manager = getActivity().getSupportFragmentManager();
        manager.beginTransaction()
                .remove(this)
                .commit();
        manager.popBackStack();
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // An existing ParcelableColor object is updated in place rather than replaced.
        if(mFgColor == null) {
            mFgColor = new ParcelableColor(color);
        }else{
            mFgColor.setValue(color);
        }

        updateToolbar();
    }

    @Override
    public void onDialogDismissed(int dialogId) {
        setOverlay();
    }

    @Override
    public ArrayList<ScalableCircle> getScalableCircles(){
        return mScalableCircles;
    }

    /**
     * Each circle's view coordinates are mapped into bitmap coordinates through the inverse image
     * matrix and stored alongside them in the snapshot.
     */
    public void updateCircles(){
        mParcelableCircles.clear();
        for(ScalableCircle circle : mScalableCircles){
            Matrix invert = new Matrix();
            mImageView.getImageMatrix().invert(invert);

            ParcelableCircle parcelableCircle = new ParcelableCircle(circle.getCoordX(), circle.getCoordY(), circle.getRadius());
            parcelableCircle.invert(invert);
            mParcelableCircles.add(parcelableCircle);
        }
    }

    private void setOverlay(){
        Bitmap src = BitmapHolder.getInstance().paintBitmap;

        Bitmap target;
        // In blur mode the blurred copy goes into polkadotBitmap. In colour mode the source itself
        // is passed, and the image view uses mFgColor instead.
        if(mFgColor == null) {
            target = BitmapHolder.getInstance().polkadotBitmap;

            Mat srcMat = new Mat();
            Mat dstMat = new Mat();
            Utils.bitmapToMat(src, srcMat);
            // An 80x80 box filter averages each pixel with its neighbourhood, giving a strong
            // blur.
            Imgproc.blur(srcMat, dstMat, new Size(80,80));
            Utils.matToBitmap(dstMat, target);
            srcMat.release();
            dstMat.release();
        }else{
            target = src;
        }

        mImageView.setImageBitmap(src, target, mFgColor);
    }

    /*======================================================================================================
    * For Circle methods
    *======================================================================================================*/
    public void addView(int x, int y){
        // The circle has r = 120, so its 240-pixel box starts 120 up and left of the tap, which is
        // its centre. A tap at (300, 400) gives a box from (180, 280) to (420, 520).
        addView(x-120, y-120, 120, true);
        // Redraws the image view so its overlay includes the new circle.
        mImageView.invalidate();
    }

    /**
     * (x, y) is the top-left of the circle's 2r-square layout box, not its centre. When forcus is
     * true the new circle becomes mFocusedCircle unconditionally, so callers pass true only when
     * nothing is focused.
     */
    private void addView(int x, int y, int r, boolean forcus){
        FrameLayout frameLayout = getActivity().findViewById(R.id.polka_frame_layout);

        ScalableCircle circle = new ScalableCircle(getActivity(), this);
        if(forcus) {
            circle.forcus();
            mFocusedCircle = circle;
            updateToolbar();
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(2*r, 2*r);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;

        frameLayout.addView(circle, layoutParams);
        mScalableCircles.add(circle);
    }

    private void moveCircle(int x1, int y1, int x2, int y2){
        // Moves the focused circle by the displacement from (x1, y1) to (x2, y2). mFocusedCircle
        // must be non-null.
        mFocusedCircle.move(x2-x1, y2-y1);
    }

    @Override
    public void onChangeLayout() {
        mImageView.invalidate();
    }

    @Override
    public boolean onSetForcusCircle(ScalableCircle circle) {
        // The first circle to ask gets focus. Returning false refuses focus while another circle
        // holds it, which keeps at most one circle focused.
        if (mFocusedCircle == null) {
            mFocusedCircle = circle;
            updateToolbar();
            return true;
        }
        return false;
    }

    private void removeCircle(){
        ((FrameLayout)getActivity().findViewById(R.id.polka_frame_layout)).removeView(mFocusedCircle);
        mScalableCircles.remove(mFocusedCircle);
        mImageView.invalidate();
        mFocusedCircle = null;
    }

    /**
     * Remove is shown only with a focused circle. Exactly one of the blur and colour actions is
     * shown: colour in blur mode, blur in colour mode.
     */
    private void updateToolbar(){
        Menu menu = mToolbar.getMenu();
        if(mFocusedCircle != null) {
            menu.findItem(R.id.action_remove).setVisible(true);
        }else{
            menu.findItem(R.id.action_remove).setVisible(false);
        }
        if(mFgColor == null){
            menu.findItem(R.id.action_change_blur).setVisible(false);
            menu.findItem(R.id.action_change_color).setVisible(true);
        }else{
            menu.findItem(R.id.action_change_blur).setVisible(true);
            menu.findItem(R.id.action_change_color).setVisible(false);
        }

        mToolbar.invalidate();
    }

    /**
     * Works only from the shared bitmaps and its arguments, so it needs no live fragment. dstMat
     * holds the effect layer, either a colour fill or an 80x80 blur. A white mask with black
     * filled circles then copies that effect over the source everywhere except inside the circles.
     */
    public static void updatePolkadotBitmap(ParcelableColor parcelableColor, ArrayList<ParcelableCircle> parcelableCircles) {
        Bitmap src = BitmapHolder.getInstance().paintBitmap;

        Mat srcMat = new Mat();
        Mat dstMat = new Mat();
        Utils.bitmapToMat(src, srcMat);
        srcMat.copyTo(dstMat);

        Scalar scalar;
        if(parcelableColor != null){
            int c = parcelableColor.getValue();
            // bitmapToMat gives RGBA channel order, so red goes first in the Scalar, and the
            // colour is opaque.
            scalar = new Scalar(Color.red(c), Color.green(c), Color.blue(c), 255);

            dstMat.setTo(scalar);
        }else{
            Size ksize = new Size(80,80);

            Imgproc.blur(srcMat, dstMat, ksize);
        }

        Mat maskMat = new Mat(srcMat.size(), srcMat.type());
        maskMat.setTo(new Scalar(255,255,255));

        if(parcelableCircles != null) {
            for (ParcelableCircle circle : parcelableCircles) {
                int r = circle.getInvertedR();
                // The inverted x and y are the box's top-left, so adding r gives the centre. A
                // circle at (100, 50) with r = 30 is centred at (130, 80).
                int x = circle.getInvertedX() + r;
                int y = circle.getInvertedY() + r;
                // FILLED fills the circle, and LINE_8 selects 8-connected lines.
                Imgproc.circle(maskMat, new Point(x, y), r, new Scalar(0, 0, 0), Imgproc.FILLED, Imgproc.LINE_8, 0);
            }
        }
        // Effect pixels are copied only where the mask is non-zero, so the areas under the circles
        // keep the original image.
        dstMat.copyTo(srcMat, maskMat);

        // The masked result is written into the shared polkadotBitmap.
        Utils.matToBitmap(srcMat, BitmapHolder.getInstance().polkadotBitmap);
        srcMat.release();
        dstMat.release();
        maskMat.release();
    }

    /**
     * Clears the tracking lists and focus only. The ScalableCircle views already added to the
     * FrameLayout stay in it.
     */
    public void clearCircles(){
        mScalableCircles.clear();
        mParcelableCircles.clear();
        mFocusedCircle = null;
    }

    public ArrayList<ParcelableCircle> getParcelableCircles(){
        // Refreshes the snapshot from the on-screen circles first. mImageView is needed, so this
        // works only after onActivityCreated.
        updateCircles();
        return mParcelableCircles;
    }

    public ParcelableColor getForeGroundColor(){
        return mFgColor;
    }

}
