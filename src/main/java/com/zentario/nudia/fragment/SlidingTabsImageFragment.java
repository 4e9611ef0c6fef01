/*
 * A tab screen built on a ViewPager with one page per entry of TITLES. Each page is an ImageView
 * created on demand with the matching BitmapHolder bitmap, and a click on it calls the host's
 * replaceFragment with the page position. The host is captured in onAttach. It must also be the
 * toolbar's OnMenuItemClickListener, because onActivityCreated installs it as one after swapping
 * in the tabs menu.
 */
package com.zentario.nudia.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zentario.nudia.R;
import com.zentario.nudia.framework.BitmapHolder;

/**
 * Tab screen with one page per editor, in the factory's order: white band, paint, polka dot. Each
 * page shows that editor's result, and a tap on it opens the editor.
 */
public class SlidingTabsImageFragment extends Fragment {
    private static final String TAG = SlidingTabsImageFragment.class.getSimpleName();

    /**
     * Index i must agree with the bitmap array in instantiateItem and with the index the host's
     * replaceFragment receives.
     */
    private static final int[] TITLES = {R.string.title_whiteband, R.string.title_paint, R.string.title_polkadot};

    private OnTabSelectedListener mListener;

    public SlidingTabsImageFragment() {
    }

    public static SlidingTabsImageFragment newInstance() {
        return new SlidingTabsImageFragment();
    }

    /**
     * The host activity must implement OnTabSelectedListener, otherwise attaching fails with
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (OnTabSelectedListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewPager viewPager = (ViewPager) inflater.inflate(R.layout.fragment_sliding_tabs, container, false);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                BitmapHolder holder = BitmapHolder.getInstance();
                // Read when the page is instantiated, so a page keeps the bitmap object the holder
                // had at that moment until the pager recreates the page.
                Bitmap[] bitmaps = {holder.whitebandBitmap, holder.paintBitmap, holder.polkadotBitmap};
                ImageView imageView = new ImageView(getActivity());
                imageView.setImageBitmap(bitmaps[position]);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is final, so each page's listener keeps its own index, boxed to
                        // Integer for the call.
                        mListener.replaceFragment(position);
                    }
                });
                // The view added here is also the returned key, which isViewFromObject compares by
                // identity and destroyItem removes.
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        return viewPager;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        // Drops the back icon an editor screen sets on the shared toolbar.
        toolbar.setNavigationIcon(null);
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.tabs);
        // Throws ClassCastException unless the host also implements
        // Toolbar.OnMenuItemClickListener.
        toolbar.setOnMenuItemClickListener((Toolbar.OnMenuItemClickListener) mListener);
    }

    public interface OnTabSelectedListener {
        void replaceFragment(Integer index);
    }
}
