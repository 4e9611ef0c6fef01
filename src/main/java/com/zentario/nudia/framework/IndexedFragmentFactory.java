/*
 * Contract for building fragments from integer ids, giving their titles and names, and keeping the
 * editing state they produce across saves and restores.
 */
package com.zentario.nudia.framework;

import android.app.Fragment;
import android.os.Bundle;

import com.zentario.nudia.fragment.IndexedFragment;

public interface IndexedFragmentFactory {
    Fragment getFragment(Integer id);
    Integer getTitleId(Integer id);
    String getFragmentName(Integer id);
    void resetState();
    void saveInstanceState(Bundle state);
    void restoreInstanceState(Bundle state);
    void updateState(IndexedFragment fragment);
}
