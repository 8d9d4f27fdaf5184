// Stand-in for iFlytek's dictation (com.iflytek.cloud), a microphone and a cloud service that
// can't be had here. While it listens it hears the words that the system property
// "robot.speech.heard" holds (a run or a test sets it), once: it takes them out of the property,
// reports a volume for them, hands them on through onResult in iFlytek's dictation JSON, one result
// a character as they are heard, the last one flagged, and ends with onEndOfSpeech. With nothing to
// hear it keeps listening, looking again every 200 ms on the main looper, until stopListening.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {
	public static final String HEARD = "robot.speech.heard";
	private final Handler handler = new Handler(Looper.getMainLooper());
	private RecognizerListener listener;
	private boolean listening = false;

	private final Runnable hear = new Runnable() {
		@Override
		public void run() {
			String words = System.getProperty(HEARD, "");
			if (words.length() == 0) {
				handler.postDelayed(this, 200);
				return;
			}
			System.clearProperty(HEARD);
			listening = false;
			listener.onBeginOfSpeech();
			listener.onVolumeChanged(Math.min(30, words.length()), words.getBytes());
			for (int i = 0, sn = 1; i < words.length(); i = words.offsetByCodePoints(i, 1), sn++) {
				String word = words.substring(i, words.offsetByCodePoints(i, 1));
				boolean last = i + word.length() == words.length();
				listener.onResult(new RecognizerResult(dictation(word, sn, last)), last);
			}
			listener.onEndOfSpeech();
		}
	};

	/**
	 * The InitListener is never called here, while iFlytek's SDK reports the engine's start to it
	 * through onInit.
	 */
	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		return new SpeechRecognizer();
	}

	/**
	 * Every parameter is accepted and ignored, so settings such as language or timeouts change
	 * nothing here.
	 */
	public boolean setParameter(String key, String value) {
		return true;
	}

	public int startListening(RecognizerListener listener) {
		stopListening();
		this.listener = listener;
		listening = true;
		handler.post(hear);
		return 0;
	}

	public boolean isListening() {
		return listening;
	}

	public void stopListening() {
		listening = false;
		handler.removeCallbacks(hear);
	}

	public boolean destroy() {
		stopListening();
		return true;
	}

	// Result number sn with one "ws" entry: the character as its one candidate word "w".
	private static String dictation(String word, int sn, boolean last) {
		try {
			JSONObject cw = new JSONObject().put("sc", 0).put("w", word);
			JSONArray ws = new JSONArray().put(new JSONObject().put("bg", 0).put("cw", new JSONArray().put(cw)));
			return new JSONObject().put("sn", sn).put("ls", last).put("ws", ws).toString();
		} catch (JSONException e) {
			return "";
		}
	}
}
