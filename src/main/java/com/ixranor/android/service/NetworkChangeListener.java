/*
 * Callback contract for reacting to connectivity changes: implementers receive the NetworkInfo
 * that describes the new network state.
 */
package com.ixranor.android.service;

import android.net.NetworkInfo;

public interface NetworkChangeListener {
    public void stateChanged(NetworkInfo i);
}
