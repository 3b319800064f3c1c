// Stand-in for the LibVLC player (a native renderer that cannot load on the JVM): it takes the
// media location and keeps the play/stop state; nothing is decoded or drawn.
package org.videolan.libvlc;

public class LibVLC {
	private String mMrl;
	private boolean mPlaying;

	public void playMRL(String mrl) {
		mMrl = mrl;
		mPlaying = true;
	}

	public void stop() {
		mPlaying = false;
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	public String getMrl() {
		return mMrl;
	}
}
