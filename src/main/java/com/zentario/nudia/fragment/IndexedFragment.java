/*
 * Base fragment that requires its host activity to implement IndexedFragmentListener and asks that
 * host to save fragment state each time the fragment stops. Subclasses set mIndex, which getIndex
 * exposes.
 */
package com.zentario.nudia.fragment;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public class IndexedFragment extends Fragment {
    public interface IndexedFragmentListener {
        void saveFragmentState();
    }

    protected IndexedFragmentListener mListener;
    protected int mIndex;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            mListener = (IndexedFragmentListener) activity;
        } catch(ClassCastException e){
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    public int getIndex(){
        return this.mIndex;
    }

    @Override
    public void onStop(){
        // The host saves state before super.onStop runs.
        mListener.saveFragmentState();
        super.onStop();
    }

    /**
     * Does nothing by default. Subclasses override it to handle the back key.
     */
    public void onBackPressed(){
    }
}
