/*
 * Logs any throwable that escapes the runner thread at error level; it never touches the runner or
 * resets its running flag.
 */
package com.ixranor.android.tracking;

import android.util.Log;

class RunnerExceptionHandler implements Thread.UncaughtExceptionHandler {

    final PacketRunner runner;

    RunnerExceptionHandler(PacketRunner runner) {
        this.runner = runner;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex){
        Log.e("Packetrunnerthread", "Sort it out", ex);
    }

}
