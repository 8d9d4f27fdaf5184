// Stand-in for iFlytek's speech synthesis (com.iflytek.cloud), a cloud voice and a speaker that
// can't be had here. It speaks nothing: startSpeaking returns 0 and later, on the main looper,
// calls onSpeakBegin and then onCompleted(null); it counts as speaking until then.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private SynthesizerListener listener;
	private boolean speaking = false;

	private final Runnable begin = new Runnable() {
		@Override
		public void run() {
			listener.onSpeakBegin();
		}
	};

	private final Runnable completed = new Runnable() {
		@Override
		public void run() {
			speaking = false;
			listener.onCompleted(null);
		}
	};

	public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
		return new SpeechSynthesizer();
	}

	public boolean setParameter(String key, String value) {
		return true;
	}

	/**
	 * The text is ignored, and no buffer or speak progress is reported: only onSpeakBegin and
	 * onCompleted are called.
	 */
	public int startSpeaking(String text, SynthesizerListener listener) {
		stopSpeaking();
		this.listener = listener;
		speaking = true;
		handler.post(begin);
		handler.post(completed);
		return 0;
	}

	public boolean isSpeaking() {
		return speaking;
	}

	public void stopSpeaking() {
		speaking = false;
		handler.removeCallbacks(begin);
		handler.removeCallbacks(completed);
	}

	public boolean destroy() {
		stopSpeaking();
		return true;
	}
}
