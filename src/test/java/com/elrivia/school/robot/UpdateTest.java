/*
 * Robolectric tests for the update flow. Starting the app launches GetVersionService with param 1;
 * that service stops itself and may open UpdateActivity. The activity's update button starts
 * NotesService, which writes the served apk under the external storage directory. Tests change the
 * installed versionName through the shadow package manager, truncate the served version.xml, stop
 * RobotStubServer, or fake a running NotesService. Each then checks which activity opens, if any,
 * and its extras, mostly through runVersionService.
 */
package com.elrivia.school.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrivia.checks.service.NotesService;
import com.elrivia.school.robot.update.GetVersionService;
import com.elrivia.school.robot.update.UpdateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import stubserver.RobotStubServer;

public class UpdateTest extends RobotTestBase {

	/**
	 * Runs one start of GetVersionService and returns the activity it opened, or null when none
	 * was started. Set prompts to false only when no activity is expected, since the call then
	 * returns as soon as the service stops.
	 */
	private Intent runVersionService(Intent intent, boolean prompts) throws Exception {
		GetVersionService service = Robolectric.buildService(GetVersionService.class, intent).create()
				.startCommand(0, 1).get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		if (prompts) { // the prompt opens after the service stops itself
			waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		}
		// Taking the intent removes it from the queue, so each call sees only activities started
		// since the previous take.
		return shadowOf(app).getNextStartedActivity();
	}

	private Intent versionIntent(int param) {
		return new Intent(app, GetVersionService.class).putExtra("param", param);
	}

	@Test
	public void newerVersionIsOfferedAndDownloadedInParts() throws Exception {
		start();
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent check = shadowOf(app).getNextStartedService();
		assertEquals(GetVersionService.class.getName(), check.getComponent().getClassName());
		assertEquals(1, check.getIntExtra("param", -1));
		Intent prompt = runVersionService(check, true);
		assertEquals(UpdateActivity.class.getName(), prompt.getComponent().getClassName());

		// setup() runs the activity up to resumed, so its views exist and hold the texts from the
		// prompt's extras.
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, prompt).setup().get();
		assertTrue(((TextView) update.findViewById(R.id.message)).getText().toString().startsWith("1.1版新功能"));
		assertEquals("马上升级", ((Button) update.findViewById(R.id.UpdateButton)).getText().toString());
		assertEquals("暂不升级", ((Button) update.findViewById(R.id.CancelButton)).getText().toString());
		update.findViewById(R.id.UpdateButton).performClick();
		assertTrue(update.isFinishing());

		// Pressing the update button queued this service start; the activity finishing does not
		// undo it.
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(NotesService.class.getName(), download.getComponent().getClassName());
		NotesService downloader = Robolectric.buildService(NotesService.class, download).create().startCommand(0, 1).get();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The download target must match the served file byte for byte before the test moves on.
		File saved = new File(Environment.getExternalStorageDirectory(), "Question/robot-1.1.apk");
		byte[] served = Files.readAllBytes(new File("stubs/data/update.example/robot/robot-1.1.apk").toPath());
		// the progress notification is posted before the download and cancelled once it is whole;
		// a local download may do both between two looks, so its last content is read from the service
		waitFor(() -> saved.exists() && Arrays.equals(served, Files.readAllBytes(saved.toPath()))
				&& shadowOf(nm).getAllNotifications().isEmpty());
		// The parent exists only so that view_custom can be applied and the last progress content
		// read back after the notification is gone.
		FrameLayout parent = new FrameLayout(app);
		View shown = downloader.view_custom.apply(app, parent);
		// Full progress shows that the last update before cancelling was posted at 100.
		assertEquals(100, ((ProgressBar) shown.findViewById(R.id.progressBar1)).getProgress());
		assertTrue(((TextView) shown.findViewById(R.id.TextView01)).getText().toString().startsWith("正在下载小博士语音机器人"));

		// setupService creates the service with no intent, which is the case a sticky restart
		// produces; both services must stop themselves on it.
		NotesService restarted = Robolectric.setupService(NotesService.class);
		restarted.onStartCommand(null, Service.START_FLAG_RETRY, 2); // a sticky restart brings no intent
		assertTrue(shadowOf(restarted).isStoppedBySelf());
		GetVersionService restartedCheck = Robolectric.setupService(GetVersionService.class);
		restartedCheck.onStartCommand(null, Service.START_FLAG_RETRY, 2);
		assertTrue(shadowOf(restartedCheck).isStoppedBySelf());
	}

	@Test
	public void dottedVersionsCompareByPartsAndABrokenFileIsAFailure() throws Exception {
		// Parts 1, 0, 1 against the served 1.1: the first parts are equal and 0 is below 1, so the
		// newer build is offered.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.1";
		Intent prompt = runVersionService(versionIntent(1), true);
		assertEquals("http://update.example/robot/robot-1.1.apk", prompt.getStringExtra("appurl"));

		File version = new File("stubs/data/update.example/robot/version.xml");
		byte[] given = Files.readAllBytes(version.toPath());
		// Half the file cannot be read as version data. Param 0 makes the service still open the
		// activity, carrying the failure text instead of an update.
		Files.write(version.toPath(), Arrays.copyOf(given, given.length / 2));
		try {
			assertEquals("网络访问失败！，请重试！", runVersionService(versionIntent(0), true).getStringExtra("AppDescription"));
		} finally {
			// Restoring the file in finally keeps later tests on the full version data even if the
			// assertion fails.
			Files.write(version.toPath(), given);
		}
	}

	@Test
	public void sameVersionOpensNothingUnlessAsked() throws Exception {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
		// With equal versions, param 1 opens nothing, while param 0 below opens the activity with
		// an empty url.
		assertNull(runVersionService(versionIntent(1), false));
		Intent newest = runVersionService(versionIntent(0), true);
		assertEquals("", newest.getStringExtra("appurl"));
		assertEquals("您已经是最新版本，无须升级！", newest.getStringExtra("AppDescription"));

		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, newest).setup().get();
		update.findViewById(R.id.CancelButton).performClick();
		assertTrue(update.isFinishing());

		// With the server stopped, the fetch fails and gives the same text as the broken file.
		RobotStubServer.stop();
		assertEquals("网络访问失败！，请重试！", runVersionService(versionIntent(0), true).getStringExtra("AppDescription"));

		// while a download runs there is no check, and the service still stops
		ActivityManager.RunningServiceInfo downloading = new ActivityManager.RunningServiceInfo();
		downloading.service = new ComponentName(app, NotesService.class);
		// The activity manager now reports NotesService as running, which counts as a download in
		// progress.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(downloading));
		assertNull(runVersionService(versionIntent(0), false));
	}
}
