/*
 * Callback that hands over a list of fragments with their title strings.
 */
package com.jalvera.module.pressure.callback;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

public interface FragmentSyncListener {
    void onFragmentSyncReady(ArrayList<Fragment> fragmentList, String[] titles);
}
