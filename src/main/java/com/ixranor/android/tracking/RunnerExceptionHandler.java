package com.ixranor.android.tracking;

import android.util.Log;

class RunnerExceptionHandler implements Thread.UncaughtExceptionHandler {

    final PacketRunner outer;

    RunnerExceptionHandler(PacketRunner runner) {
        outer = runner;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex){
        Log.e("Packetrunnerthread", "Sort it out", ex);
    }

}
