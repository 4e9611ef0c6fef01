/*
 * A marker-painting screen set up from newInstance's arguments: index, marker colour and a size
 * step. onResume takes a mutable copy of BitmapHolder's paintBitmap and shows it in the
 * TouchImageView. Each touch event maps its point into bitmap pixels and redraws the current
 * stroke into that copy, while the seek bar and the colour dialog change the marker for later
 * strokes. The holder stays untouched until updateBitmap draws the copy back into it, and
 * getMarkerColor and getMarkerPoint expose the current settings.
 */
package com.zentario.nudia.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.zentario.nudia.R;
import com.zentario.nudia.dialog.ImageColorPickDialog;
import com.zentario.nudia.framework.BitmapHolder;
import com.zentario.nudia.view.TouchImageView;

/**
 * Screen for painting on the image with a marker. It paints on a copy of paintBitmap, which
 * updateBitmap puts back into the holder.
 */
public class ImagePaintFragment extends IndexedFragment
        implements ImageColorPickDialog.OkListener,
                   Toolbar.OnMenuItemClickListener {
    private static final String TAG = ImagePaintFragment.class.getSimpleName();
    private static final String MARKER_COLOR = "marker_color";
    private static final String MARKER_POINT = "marker_point";

    private int mMarkerColor;
    private int mMarkerPoint;
    /**
     * The mutable working copy that the view shows and the strokes paint into. It is kept across
     * pause and resume.
     */
    private Bitmap mPaintedBitmap;
    private TouchImageView mImageView;
    /**
     * Snapshot of mPaintedBitmap taken at the start of each stroke.
     */
    private Bitmap mStrokeBase;
    /**
     * The stroke being drawn, in bitmap coordinates. It is reused across strokes and reset on each
     * ACTION_DOWN.
     */
    private final Path mPath = new Path();

    public ImagePaintFragment() {
    }

    public static ImagePaintFragment newInstance(int index, int markerColor, int markerPoint) {
        ImagePaintFragment fragment = new ImagePaintFragment();
        Bundle args = new Bundle();
        args.putInt(MARKER_COLOR, markerColor);
        args.putInt(MARKER_POINT, markerPoint);
        // Same literal key that onCreate reads into the inherited mIndex.
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMarkerColor = getArguments().getInt(MARKER_COLOR);
            mMarkerPoint = getArguments().getInt(MARKER_POINT);
            mIndex = getArguments().getInt("index");
        }
        // No colour is chosen yet (the factory starts at 0, transparent), so the marker is black.
        if (mMarkerColor == 0) {
            mMarkerColor = Color.BLACK;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_paint, container, false);
        mImageView = view.findViewById(R.id.image_view);
        mImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                paint(motionEvent);
                // Consuming every event keeps the gesture's move and up events coming to this
                // listener.
                return true;
            }
        });

        SeekBar seekBar = view.findViewById(R.id.seekBar);
        // Starts at the size from the arguments. Each change only updates mMarkerPoint, which the
        // next paint event reads.
        seekBar.setProgress(mMarkerPoint);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mMarkerPoint = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return view;
    }

    /**
     * Paints the stroke so far over the copy as it was before the stroke, so a see-through marker
     * doesn't darken where the stroke's pieces meet. Points are in bitmap coordinates, found by
     * inverting the image matrix.
     */
    private void paint(MotionEvent motionEvent) {
        // Only the event's current point is used. Batched historical points of a move are not
        // added, so a fast move draws a straight segment between reported points.
        float[] point = {motionEvent.getX(), motionEvent.getY()};
        Matrix invert = new Matrix();
        mImageView.getImageMatrix().invert(invert);
        invert.mapPoints(point);
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // An immutable snapshot of the painting before this stroke; every later event of the
            // stroke redraws from it.
            mStrokeBase = mPaintedBitmap.copy(Bitmap.Config.ARGB_8888, false);
            mPath.reset();
            mPath.moveTo(point[0], point[1]);
        }
        mPath.lineTo(point[0], point[1]);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(mMarkerColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // size setting 0 is the thinnest marker that still shows
        paint.setStrokeWidth((mMarkerPoint + 1) * 8);
        Canvas canvas = new Canvas(mPaintedBitmap);
        // Transparent in SRC mode replaces every pixel instead of blending, so the copy resets
        // exactly to the snapshot drawn next. The whole path is then drawn once, which costs more
        // as the stroke grows.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
        canvas.drawBitmap(mStrokeBase, 0, 0, null);
        canvas.drawPath(mPath, paint);
        // The view shows mPaintedBitmap itself, so invalidating is enough to show the new pixels.
        mImageView.invalidate();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_paint));
        toolbar.setNavigationIcon(R.drawable.ic_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing this fragment and then popping the back stack returns to the previous
                // screen. The painting is not written into the holder here.
                FragmentManager manager = getActivity().getSupportFragmentManager();
                manager.beginTransaction()
                        .remove(ImagePaintFragment.this)
                        .commit();
                manager.popBackStack();
            }
        });
        // The toolbar belongs to the activity and is shared by screens, so the previous screen's
        // items are cleared before the paint menu is inflated.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.paint);
        toolbar.setOnMenuItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Copied here, after the activity's onResume has reloaded a lost image into the holder.
        if (mPaintedBitmap == null) {
            // The true flag makes the copy mutable, which a Canvas needs. The null check keeps the
            // painting across later pauses.
            mPaintedBitmap = BitmapHolder.getInstance().paintBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        mImageView.setImageBitmap(mPaintedBitmap);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_marker_color) {
            // The picker starts from the current colour. This fragment is the OkListener, so the
            // chosen colour comes back through onImageColorPickDialogPositiveClick.
            ImageColorPickDialog.newInstance(mMarkerColor, this)
                    .show(getActivity().getSupportFragmentManager(), ImageColorPickDialog.class.getSimpleName());
            return true;
        }
        return false;
    }

    @Override
    public void onImageColorPickDialogPositiveClick(int color) {
        // Only strokes drawn after this use the new colour; pixels already painted keep theirs.
        mMarkerColor = color;
    }

    public int getMarkerColor() {
        // Black if the arguments held 0, because of onCreate; otherwise the last colour picked.
        return mMarkerColor;
    }

    public int getMarkerPoint() {
        return mMarkerPoint;
    }

    /**
     * Puts the painting into the holder's paintBitmap.
     */
    public void updateBitmap() {
        // Drawn with default blending onto the holder's bitmap, the one the copy was made from.
        // onResume must have run first so that mPaintedBitmap exists.
        new Canvas(BitmapHolder.getInstance().paintBitmap).drawBitmap(mPaintedBitmap, 0, 0, null);
    }
}
