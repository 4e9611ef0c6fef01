/*
 * Start screen with a single "load image" entry that asks the host activity to load a new image.
 * It also sets up the toolbar with the start menu, whose item clicks go to the host activity. Each
 * time the activity is created it increments a usage counter in the "setting" preferences. Once
 * the count reaches a threshold, it shows a CheckBoxDialog on each start unless a preference flag
 * has turned that off.
 */
package com.zentario.nudia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.zentario.nudia.R;
import com.zentario.nudia.dialog.CheckBoxDialog;

public class StartFragment extends Fragment{
    private static final String TAG = StartFragment.class.getSimpleName();

    /**
     * Number of earlier counted starts needed before the dialog appears.
     */
    private static final int ADVATISE_THRESHOLD = 30;


    private OnTextItemClickListener mListener = null;

    public StartFragment() {
    }

    public static StartFragment newInstance(){
        return new StartFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement this interface. onActivityCreated also casts it to
            // Toolbar.OnMenuItemClickListener, so the host needs both.
            mListener = (OnTextItemClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnTextItemClickListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_start, container, false);

        //division
        TextView divider = rootView.findViewById(R.id.divider1);
        divider.setText(getString(R.string.operation));

        //body
        TextView loadImage = rootView.findViewById(R.id.load_image);
        loadImage.setTextColor(Color.parseColor("#323232"));
        loadImage.setText(getString(R.string.title_load));
        loadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.loadNewImage();
            }
        });

        //hint
        TextView memo = rootView.findViewById(R.id.divider2);
        memo.setText(getString(R.string.explanation_about_editing));

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.start);
        toolbar.setOnMenuItemClickListener((Toolbar.OnMenuItemClickListener) mListener);

        SharedPreferences preferences = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
        // The count read here is the value before this start, and the incremented value is stored.
        // The dialog first appears on the 31st start, when usageTimes is 30.
        int usageTimes = preferences.getInt("usage_times",0);
        preferences.edit().putInt("usage_times", usageTimes + 1).commit();

        // The flag defaults to true. When false, the dialog never shows, but the counter above
        // keeps increasing.
        boolean advatiseShowFlag = preferences.getBoolean("advatise_show_flag",true);
        if(!advatiseShowFlag){
            return;
        }

        if(usageTimes >= ADVATISE_THRESHOLD) {
            CheckBoxDialog.newInstance().show(getActivity().getSupportFragmentManager(), CheckBoxDialog.class.getSimpleName());
        }
    }
    /**
     * Implemented by the host activity to start loading a new image.
     */
    public static interface OnTextItemClickListener {
        void loadNewImage();
    }
}
