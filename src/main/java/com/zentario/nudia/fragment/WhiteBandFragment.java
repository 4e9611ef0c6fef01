/*
 * Shows an editor for placing white quadrangles over the shared paint bitmap, and renders them
 * into the shared white-band bitmap. newInstance stores the starting quadrangles and the index in
 * the arguments, and onCreate reads them back. onActivityCreated sets up the toolbar and gives the
 * paint bitmap and quadrangles to the draw view found in the activity. The back, resume, menu and
 * getQuadrangles paths all use that view, so they rely on onActivityCreated having run first.
 * updateWhitebandBitmap is static and uses only the BitmapHolder singleton.
 */
package com.zentario.nudia.fragment;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.zentario.nudia.R;
import com.zentario.nudia.framework.BitmapHolder;
import com.zentario.nudia.framework.Quadrangle;
import com.zentario.nudia.view.WhiteBandDrawView;

import java.util.ArrayList;

public class WhiteBandFragment extends IndexedFragment
        implements Toolbar.OnMenuItemClickListener {

    /** Debug **/
    private static final String TAG = "WhiteBandFragment";

    /** the fragment initialization parameters **/
    private static final String ARG_QUADRANGLES = "quadrangles";
    /**
     * Starting quadrangles from the arguments, never null when built through newInstance; once the
     * view is set up, the draw view holds the edited list.
     */
    private ArrayList<Quadrangle> mQuadrangles;
    private WhiteBandDrawView mDrawView;

    public WhiteBandFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @param index
     * @param quadrangles Array of known quadrangles in this image. null means not-provided.
     * @return A new instance of fragment WhiteBandFragment.
     */
    public static WhiteBandFragment newInstance(int index, ArrayList<Quadrangle> quadrangles) {
        WhiteBandFragment fragment = new WhiteBandFragment();
        Bundle args = new Bundle();
        // A null list is replaced by an empty one, so the fragment always receives a list.
        if(quadrangles == null) { quadrangles = new ArrayList<>(); }
        args.putParcelableArrayList(ARG_QUADRANGLES, quadrangles);
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mQuadrangles = getArguments().getParcelableArrayList(ARG_QUADRANGLES);
            // mIndex comes from IndexedFragment; the factory switches on it to pick this
            // fragment's type.
            mIndex = getArguments().getInt("index");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_whiteband, container, false);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        return view;
    }

    @Override
    public void onBackPressed(){
        // When the draw view returns false, a short caution toast is shown instead.
        if(!mDrawView.removeOrUnforcusQuadrangle()) {
            Toast.makeText(getActivity(), getString(R.string.back_key_caution), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies paintBitmap into whitebandBitmap at the origin, then fills every quadrangle in white
     * on top, so the result is the painted image with bands; both bitmaps must already be loaded.
     * With a null or empty list, only the copy is made.
     */
    public static void updateWhitebandBitmap(ArrayList<Quadrangle> quadrangles) {
        final BitmapHolder holder = BitmapHolder.getInstance();
        Path path = new Path();
        Paint paint =  new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(holder.whitebandBitmap);
        canvas.drawBitmap(holder.paintBitmap, 0, 0, null);
        if(quadrangles != null) {
            // Each quadrangle adds a closed subpath running left top, left bottom, right bottom,
            // right top and back to left top; one drawPath call fills them all.
            for (Quadrangle quadrangle : quadrangles) {
                path.moveTo(quadrangle.getLeftTop()[0], quadrangle.getLeftTop()[1]);
                path.lineTo(quadrangle.getLeftBottom()[0], quadrangle.getLeftBottom()[1]);
                path.lineTo(quadrangle.getRightBottom()[0], quadrangle.getRightBottom()[1]);
                path.lineTo(quadrangle.getRightTop()[0], quadrangle.getRightTop()[1]);
                path.lineTo(quadrangle.getLeftTop()[0], quadrangle.getLeftTop()[1]);
            }
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Toolbar actionBar = getActivity().findViewById(R.id.toolbar);
        actionBar.setTitle(getString(R.string.title_whiteband));
        actionBar.setNavigationIcon(R.drawable.ic_menu_back);
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager manager = getActivity().getSupportFragmentManager();
                manager.beginTransaction()
                    .remove(WhiteBandFragment.this)
                    .commit();
                manager.popBackStack();
            }
        });
        // The toolbar belongs to the activity, so items left by an earlier menu are cleared before
        // this fragment's menu is inflated.
        actionBar.getMenu().clear();
        actionBar.inflateMenu(R.menu.whiteband);
        actionBar.setOnMenuItemClickListener(this);

        // The draw view is looked up in the activity rather than in this fragment's own view.
        mDrawView = getActivity().findViewById(R.id.whiteband_draw_view);
        mDrawView.setBitmap(BitmapHolder.getInstance().paintBitmap);
        mDrawView.setQuadrangles(mQuadrangles);

    }

    @Override
    public void onResume() {
        super.onResume();
        // After the process has ended, onActivityCreated runs before MainActivity.onResume reads
        // the image again, so the draw view takes the reloaded bitmap here.
        mDrawView.setBitmap(BitmapHolder.getInstance().paintBitmap);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Returns true only for the remove item, which clears every quadrangle in the draw view;
        // any other item is reported as unhandled.
        if(menuItem.getItemId() == R.id.remove_whitebands) {
            mDrawView.clearQuadrangles();
            return true;
        }
        return false;
    }

    /**
     * Reads the list from the draw view, so it reflects the user's edits rather than the starting
     * arguments.
     */
    public ArrayList<Quadrangle> getQuadrangles() {
        return mDrawView.getQuadrangles();
    }
}
