/*
 * Shows the title and opens the url taken from the launching Intent's extras in an in-app WebView,
 * with four buttons for back, forward, stop and reload.
 */
package com.elrivia.school.robot;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 新闻浏览：显示标题，在WebView中打开链接
 */
public class BrowserActivity extends Activity implements View.OnClickListener {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser);
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
		webView = (WebView) findViewById(R.id.webview);
		// A plain WebViewClient keeps links the page follows inside this WebView instead of
		// handing them to an outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.forward).setOnClickListener(this);
		findViewById(R.id.stop).setOnClickListener(this);
		findViewById(R.id.reload).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			webView.goBack();
			break;
		case R.id.forward:
			webView.goForward();
			break;
		case R.id.stop:
			webView.stopLoading();
			break;
		case R.id.reload:
			webView.reload();
			break;
		}
	}
}
