/*
 * Opens a stream URL in an outside video app. It builds a view intent with the URL and the
 * video/mpeg type. By the number in HostFactory.host.defaultplayer, it then pins the intent to one
 * fixed app package, or for 10 leaves it open to any matching app. If starting fails, the error is
 * printed and a notify dialog is shown over the activity given to the constructor.
 */
package com.welvodex.android.activity.livestream;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.welvodex.android.R;
import com.welvodex.android.host.HostFactory;
import com.welvodex.android.util.DialogUtil;

public class ExternalPlayer {

	private Activity mActivity;

	/**
	 * Constructor
	 * 
	 * @param _activity
	 */
	public ExternalPlayer(Activity _activity) {
		mActivity = _activity;
	}

	/**
	 * Open the stream URL with the external player selected in the host
	 * settings. Shows a notify dialog if the player can't be started.
	 */
	public void StartExternalPlayer(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri videoUri = Uri.parse(url);
			intent.setDataAndType(videoUri, "video/mpeg");

			// Values 1 to 9 each bind to one package. Any other value, 0 included, matches no case
			// and starts nothing.
			switch (HostFactory.host.defaultplayer) {
			case 1:
				intent.setPackage("com.mxtech.videoplayer.ad");
				mActivity.startActivity(intent);

				break;
			case 2:
				intent.setPackage("com.mxtech.videoplayer.pro");
				mActivity.startActivity(intent);
				break;
			case 3:
				intent.setPackage("org.videolan.vlc");
				mActivity.startActivity(intent);
				break;
			case 4:
				intent.setPackage("org.videolan.vlc.betav7neon");
				mActivity.startActivity(intent);
				break;
			case 5:
				intent.setPackage("com.bsplayer.bspandroid.free");
				mActivity.startActivity(intent);
				break;
			case 6:
				intent.setPackage("com.bsplayer.bspandroid.full");
				mActivity.startActivity(intent);
				break;
			case 7:
				intent.setPackage("com.wondershare.player");
				mActivity.startActivity(intent);
				break;
			case 8:
				intent.setPackage("com.rockplayer");
				mActivity.startActivity(intent);
				break;
			case 9:
				intent.setPackage("com.inisoft.mediaplayer.a");
				mActivity.startActivity(intent);
				break;
			// No package is set here, so the system chooses, or asks the user for, any app that
			// handles this URL and type.
			case 10:
				mActivity.startActivity(intent);
				break;
			}
		} catch (Exception e) {
			// startActivity throws ActivityNotFoundException when the pinned package isn't
			// installed, and that lands here along with any other failure while building or
			// starting the intent.
			e.printStackTrace();

			Dialog mExternalPlayerNotifyDialog = DialogUtil
					.createNotifyDialog(
							mActivity,
							mActivity
									.getString(R.string.dialog_title_notify),
							mActivity.getString(R.string.dialog_msg_external_player));

			mExternalPlayerNotifyDialog.show();
		}
	}
}
