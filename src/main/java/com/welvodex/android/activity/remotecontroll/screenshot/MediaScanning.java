package com.welvodex.android.activity.remotecontroll.screenshot;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Has the media scanner pick up a saved screenshot, so galleries show it.
 */
public class MediaScanning {

	public MediaScanning(Context context, File file) {
		// Scanned as image/jpeg whatever the file's extension is. There is no callback, so the
		// scan may finish after this returns.
		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, new String[] { "image/jpeg" }, null);
	}
}
