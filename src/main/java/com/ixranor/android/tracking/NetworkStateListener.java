/*
 * On a CONNECTED network state, fetches the shared PacketRunner through its stored app context and
 * starts it; start ignores the call while a drain is already running.
 */
package com.ixranor.android.tracking;

import android.net.NetworkInfo;

import com.ixranor.android.service.NetworkChangeListener;

class NetworkStateListener implements NetworkChangeListener {

    final PacketRunner runner;

    NetworkStateListener(PacketRunner runner) {
        this.runner = runner;
    }

    @Override
    public void stateChanged(NetworkInfo networkInfo) {
        if(networkInfo.getState() == NetworkInfo.State.CONNECTED){
            PacketRunner runner = PacketRunner.getInstance(PacketRunner.appContext);
            runner.start();
        }
    }

}
