package com.welvodex.android.activity.remotecontroll.screenshot;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Has the media scanner pick up a saved screenshot, so galleries show it.
 */
public class MediaScanning implements MediaScannerConnection.MediaScannerConnectionClient {
	private final MediaScannerConnection mConnection;
	private final File mFile;

	public MediaScanning(Context context, File file) {
		mFile = file;
		mConnection = new MediaScannerConnection(context, this);
		mConnection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		mConnection.scanFile(mFile.getAbsolutePath(), null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		mConnection.disconnect();
	}
}
