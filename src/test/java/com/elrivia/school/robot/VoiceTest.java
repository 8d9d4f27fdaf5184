/*
 * Robolectric tests of voice chat, of the voice settings and of the data cleaner. The first test
 * drives the SpeechRecognizer stub through the system property SpeechRecognizer.HEARD. Words set
 * there are heard once, sent as the user's message, then answered and spoken by the robot. The app
 * keeps listening for the next words until the talk button is tapped again. The second test checks
 * that the voice switch and the chosen voicer are kept in the default SharedPreferences across a
 * restart; the third checks that DataCleanManager empties the cache, files, database and
 * shared_prefs folders.
 */
package com.elrivia.school.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.cloud.SpeechRecognizer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

public class VoiceTest extends RobotTestBase {

	private int imageOf(int id) {
		// getCreatedFromResId gives the resource id a drawable was loaded from, and that is how
		// images are compared in this class.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private int robotIcon(int position) {
		return shadowOf(((ImageView) rowView(position).findViewById(R.id.chat_from_icon)).getDrawable())
				.getCreatedFromResId();
	}

	/** Runs the main looper's tasks one at a time until the condition holds. */
	private static void stepUntil(Callable<Boolean> condition) throws Exception {
		// Running one task at a time, instead of idling the whole looper, lets the test see
		// in-between states, such as the volume image while the answer is still pending.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			// The loop gives up after 10 s; sleeping 20 ms while the looper is idle leaves time
			// for other threads to post their work back.
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (looper.isIdle()) {
				Thread.sleep(20);
			} else {
				looper.runOneTask();
			}
		}
	}

	@Test
	public void talkingToTheRobotAndHearingItsAnswers() throws Exception {
		start();
		waitFor(() -> rows() == 1);
		TextView talk = (TextView) activity.findViewById(R.id.btn_rcd);
		View popup = activity.findViewById(R.id.rcChat_popup);
		// ivPopUp switches from text to voice input: the talk button shows and the text bar is
		// hidden.
		activity.findViewById(R.id.ivPopUp).performClick();
		assertEquals(View.VISIBLE, talk.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btn_bottom).getVisibility());
		assertEquals(R.drawable.chatting_setmode_voice_btn, imageOf(R.id.ivPopUp));

		// The stub takes the words out of the property once it has heard them, so each setting is
		// heard only once.
		System.setProperty(SpeechRecognizer.HEARD, "讲个笑话");
		talk.performClick();
		assertEquals("点击按钮结束对话", talk.getText().toString());
		assertEquals(View.VISIBLE, popup.getVisibility());
		stepUntil(() -> rows() == 2);
		assertEquals("讲个笑话", row(1).getMsg());
		// The stub reports min(30, 4) = 4 as the volume for these four characters, and amp3 is the
		// image the app shows for that volume.
		assertEquals(R.drawable.amp3, imageOf(R.id.volume));
		stepUntil(() -> rows() == 3);
		assertTrue(row(2).getMsg().contains("讲个笑话"));
		// The icon runs speakanimation while the answer is spoken; idle lets the synthesizer
		// stub's onCompleted run, after which the icon is coolanimation.
		assertEquals(R.anim.speakanimation, robotIcon(2));
		idle();
		assertEquals(R.anim.coolanimation, robotIcon(2));

		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		System.setProperty(SpeechRecognizer.HEARD, "现在几点");
		// The app listens again after an answer without another tap; 500 ms of looper time lets
		// the stub's 200 ms rechecks find the new words, and their answer brings the rows to 5.
		looper.idleFor(Duration.ofMillis(500));
		waitFor(() -> rows() == 5);
		assertEquals("现在几点", row(3).getMsg());

		// A second tap stops listening and removes the stub's pending recheck, so words set
		// afterwards are never heard and no task is left queued.
		talk.performClick();
		assertEquals("点击按钮开始对话", talk.getText().toString());
		assertEquals(View.GONE, popup.getVisibility());
		System.setProperty(SpeechRecognizer.HEARD, "没人在听");
		looper.idleFor(Duration.ofSeconds(1));
		assertEquals(5, rows());
		assertTrue(looper.isIdle());

		activity.findViewById(R.id.ivPopUp).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_bottom).getVisibility());
		assertEquals(R.drawable.chatting_setmode_msg_btn, imageOf(R.id.ivPopUp));
	}

	@Test
	public void voiceSwitchAndVoiceChoiceAreKept() throws Exception {
		start();
		// Voice starts out on, so this first tap turns it off.
		clickSetting(R.id.vocieControl);
		assertEquals("主人，我已经闭上嘴巴！", ShadowToast.getTextOfLatestToast());
		PopupWindow settings = shadowOf(app).getLatestPopupWindow();
		TextView label = (TextView) settings.getContentView().findViewById(R.id.vocieText);
		assertEquals("语音开启", label.getText().toString());

		clickSetting(R.id.vocieSelect);
		AlertDialog voices = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("小燕", shadowOf(voices).getItems()[1].toString());
		// Choosing item 1 stores its entry value, xiaoyan, and not the name shown in the list.
		shadowOf(voices).clickOnItem(1);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals("xiaoyan", sp.getString("VoicersEntries", ""));

		controller.pause().stop().destroy();
		// VocieSet is read with a default of true, so false proves that the off state was written.
		assertFalse(sp.getBoolean("VocieSet", true));
		start();
		waitFor(() -> rows() == 1);
		assertEquals(R.anim.coolanimation, robotIcon(0)); // not spoken
		// One more tap turns voice back on, which confirms that the restored state was off.
		clickSetting(R.id.vocieControl);
		assertEquals("主人，我可以和您说话啦！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cleaningRemovesTheAppsData() throws Exception {
		Context context = app;
		// One file in each place the cleaner must empty; the database is made through
		// openOrCreateDatabase so that it sits at getDatabasePath.
		new File(context.getCacheDir(), "c.tmp").createNewFile();
		new File(context.getFilesDir(), "f.txt").createNewFile();
		context.openOrCreateDatabase("robot.db", Context.MODE_PRIVATE, null).close();
		// shared_prefs sits beside the files folder, directly under the app's data folder.
		File prefs = new File(context.getFilesDir().getParentFile(), "shared_prefs");
		prefs.mkdirs();
		new File(prefs, "p.xml").createNewFile();
		DataCleanManager.cleanApplicationData(context);
		assertEquals(0, context.getCacheDir().list().length);
		assertEquals(0, context.getFilesDir().list().length);
		assertFalse(context.getDatabasePath("robot.db").exists());
		assertEquals(0, prefs.list().length);
	}
}
