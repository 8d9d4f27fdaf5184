/*
 * Shows the installed version name on the about page and wires two buttons. The back button closes
 * the page. The check button starts GetVersionService with the int extra "param" set to 0.
 */
package com.elrivia.school.robot.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrivia.school.robot.R;
import com.elrivia.school.robot.update.GetVersionService;

/**
 * 关于我们：应用名称、版本号和介绍，可检查更新
 */
public class AboutUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
		try {
			// The version name is read from the package manager's entry for this package. If that
			// lookup throws, the label keeps its layout text and only a stack trace is printed.
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.textVerstion)).setText("版本：" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.get_ver).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutUsActivity.this, GetVersionService.class);
				intent.putExtra("param", 0);
				startService(intent);
			}
		});
	}
}
