/*
 * Fetches a list of images over HTTP on a background thread and stores each one as a PNG in an
 * app-private directory. startDownload must run first. It resolves the directory into imageDir,
 * records its absolute path in the "WIGI" preferences under "imagepath", and only then starts a
 * thread running BitmapDownloadTask, which calls back into downloadBitmaps with the same urls
 * list. downloadBitmaps joins each entry onto baseUrl, decodes the body with BitmapFactory and
 * passes the result to saveBitmap, which writes into imageDir. currentUrl is instance state that
 * is overwritten on every loop pass and read by the error logging.
 */
package com.ixranor.android.download;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import com.ixranor.android.util.Logger;
import com.ixranor.android.util.ResourceLookup;

public class BitmapDownloadManager {

	public static final String TAG = "WiGiDownloadManager";
	private String baseUrl = null;
	private String currentUrl = null;
	/**
	 * Suffixes that are appended to baseUrl. The list passed to the constructor is kept as is, not
	 * copied, and the download thread reads it later.
	 */
	ArrayList<String> urls = null;
	Context context = null;
	/**
	 * Set only by startDownload, and saveBitmap builds its file paths from it, so downloadBitmaps
	 * must not run before startDownload.
	 */
	File imageDir = null;

	public BitmapDownloadManager(Context ctx, ArrayList<String> urlList) {
		context = ctx;
		urls = urlList;
		baseUrl = "http://dashboard.tracker.example/";
		
		Logger.debug(TAG, "DownloadManager");
	}

	public void startDownload() {
		
		// A null list means there is nothing to fetch, so no directory, preference or thread is
		// created.
		if (urls == null) {
			Logger.debug(TAG, "downloadBitmap url == null");
			return;
		}
		else {
			Logger.debug(TAG, "Before BitmapDownloader start");
			ContextWrapper cw = new ContextWrapper(context);
			// getDir creates the directory if it does not yet exist. Its name is whatever
			// ResourceLookup returns for the key.
			imageDir = cw.getDir(ResourceLookup.getString(context, "ixranor_img_dirPath"), Context.MODE_PRIVATE);
			String path = imageDir.getAbsolutePath();
			SharedPreferences settings = context.getSharedPreferences("WIGI", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("imagepath", path);
			// commit writes synchronously, so the path is stored before the download thread
			// starts.
			editor.commit();
			Logger.debug(TAG, "Before BitmapDownloader end");
			BitmapDownloadTask bitmapDownloadTask = new BitmapDownloadTask(this);
			// The download runs on its own thread, so startDownload returns at once. No reference
			// to the thread is kept.
			Thread downloadThread = new Thread(bitmapDownloadTask);
			downloadThread.start();
			Logger.debug(TAG, "startDownload");
		}
	}

	/**
	 * Fetches every entry in order with one client. It returns the image directory's absolute path
	 * if any 200 response carried an entity, and null if none did. Each failure is logged and the
	 * loop goes on to the next entry.
	 */
	final String downloadBitmaps(ArrayList<String> url) {

		DefaultHttpClient httpClient = null;
		HttpResponse httpResponse = null;
		HttpGet httpGet = null;
		HttpEntity httpEntity = null;
		URI uri = null;
		int statusCode = -1;
		InputStream input = null;
		Bitmap bitmap = null;
		String bitmapName = null;
		String path = null;
		
		Logger.debug(TAG, "downloadBitmap Start");
		BasicHttpParams httpParams = new BasicHttpParams();
		// Both the connect timeout and the read timeout are 3000 ms, so a stalled server makes the
		// current entry fail instead of blocking the thread.
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		HttpConnectionParams.setSoTimeout(httpParams, 3000);
		httpClient = new DefaultHttpClient(httpParams);

		for (int i = 0; i < url.size(); i++) {
			
			try {

				Logger.debug(TAG, "startDownload i = " + i);
				// currentUrl is set before any step that can throw, so the catch block logs the
				// entry that failed.
				currentUrl = baseUrl + url.get(i);
				uri = new URI(currentUrl);

				httpGet = new HttpGet(uri);

				httpResponse = httpClient.execute(httpGet);

				statusCode = httpResponse.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_OK) {
					Logger.debug(TAG, "downloadBitmap Status code not OK");
					Logger.error("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + currentUrl);
					// Consuming the body of a non-200 response frees the client's connection for
					// the next request.
					EntityUtils.consume(httpResponse.getEntity());
					continue;
				}

				httpEntity = httpResponse.getEntity();
				if (httpEntity != null) {
					Logger.debug(TAG, "downloadBitmap download success");
					input = httpEntity.getContent();
					bitmap = BitmapFactory.decodeStream(input);
					// The file name is everything after the last slash, so "icons/a.png" gives
					// "a.png". Two entries with the same last segment write to the same file.
					bitmapName = currentUrl.substring(currentUrl.lastIndexOf('/') + 1);
					path = saveBitmap(bitmap, bitmapName);
				}
				Logger.debug(TAG, "downloadBitmap end of For loop");
            } catch (Exception e) {
            	Logger.debug(TAG, "downloadBitmap Exceoption");
                if (e != null) {
                	Logger.error("ImageDownloader: Error while retrieving bitmap from " + currentUrl, e.toString());
                }
            } finally {
            	Logger.debug(TAG, "downloadBitmap Finally");
                // Closing the stream and consuming the entity releases the connection before the
                // next pass.
                if (input != null) {
                	Logger.debug(TAG, "downloadBitmap finally input not NULL");
                	try {
						input.close();
						if (httpEntity != null) {
							httpEntity.consumeContent(); // Consume response content
						}
					} catch (IOException e) {
						e.printStackTrace();
						Logger.debug(TAG, "downloadBitmap Finall expection");
					}
                }
            }

		}
		Logger.debug(TAG, "downloadBitmap before return path");
		// Closes the client's connections once all entries have been tried.
		httpClient.getConnectionManager().shutdown();
		return path;
	}

	/**
	 * Writes the bitmap as PNG into the image directory and returns the
	 * directory's path.
	 */
	private String saveBitmap (Bitmap bitmap, String name) {

		File imagePath;
		String strPath = null;
		Logger.debug(TAG, "saveToInternalSorage Entry File name = " + name);
		// The file sits directly in imageDir. FileOutputStream replaces any existing file with the
		// same name.
		imagePath = new File(imageDir, name);
		
		FileOutputStream fos = null;
		try {
			Logger.debug(TAG, "saveToInternalSorage try");
			fos = new FileOutputStream(imagePath);

			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.debug(TAG, "saveToInternalSorage Error");
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		strPath = imageDir.getAbsolutePath();
		Logger.debug(TAG, "saveToInternalSorage Exit");
		
		return strPath;
	}
}
