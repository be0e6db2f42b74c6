/*
 * Runnable that BitmapDownloadManager.startDownload hands to a new thread. run reads the manager's
 * urls field, passes it to downloadBitmaps and ignores the returned path.
 */
package com.ixranor.android.download;

import com.ixranor.android.util.Logger;

class BitmapDownloadTask implements Runnable {
	
	final BitmapDownloadManager bitmapDownloadManager;
	
	BitmapDownloadTask(BitmapDownloadManager manager) {
		bitmapDownloadManager = manager;
	}
	
	@Override
	public void run() {
		Logger.debug(BitmapDownloadManager.TAG, "Enter BitmapDownloader");
		bitmapDownloadManager.downloadBitmaps(bitmapDownloadManager.urls);
		Logger.debug(BitmapDownloadManager.TAG, "Exit BitmapDownloader");
	}

}
