/*
 * Opens the page named by the intent's "url" extra in an in-app WebView, with JavaScript, wide
 * viewport, overview mode and zoom turned on. The title comes from the "title" extra, or a default
 * when that extra is absent. Links stay inside the view, a progress bar tracks loading, and the
 * back key steps through page history first.
 */
package com.belrero.nmgjj;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belrero.nmgjj.common.BaseActivity;

public class WebViewActivity extends BaseActivity {

	private WebView wv;

	private ProgressBar pbLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.base_webview);
		loadFrame();
	}

	@Override
	public void init() {
		super.init();

		String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		// The default is set first, and a non-null "title" extra replaces it.
		setTitle("消息详情");
		if (title != null) {
			setTitle(title);
		}

		wv = (WebView) findViewById(R.id.webtrafficnews);
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		WebSettings settings = wv.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		// Both clients are attached before loadUrl so that the first load already uses them.
		wv.setWebViewClient(new MyWebViewClient());
		wv.setWebChromeClient(new WebChromeClient());
		wv.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed only while there is page history to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
			wv.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after view.loadUrl makes every followed link open in this same
			// WebView. The start and finish callbacks switch JavaScript on again for each page.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	};

	/**
	 * The name shadows the framework class it extends. The bar is shown for progress below 100 and
	 * hidden at exactly 100.
	 */
	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				if (pbLoading.getVisibility() == View.VISIBLE) {
					pbLoading.setVisibility(View.GONE);
				}
			} else {
				if (pbLoading.getVisibility() != View.VISIBLE) {
					pbLoading.setVisibility(View.VISIBLE);
				}
			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
