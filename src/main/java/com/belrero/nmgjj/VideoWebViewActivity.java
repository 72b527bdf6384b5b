/*
 * Displays a web page in an in-app WebView set up for video, taking the address from the launching
 * intent's "url" extra and an optional "title" extra. onCreate installs the shared web view layout
 * and calls loadFrame. init, a base activity hook, reads the extras, configures the view and
 * starts the load. The view's client keeps every navigation inside the view, and the chrome client
 * shows the progress bar until loading reaches 100. The back key walks the page history before
 * leaving the activity, and onPause also pauses the WebView.
 */
package com.belrero.nmgjj;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belrero.nmgjj.common.BaseActivity;

import java.lang.reflect.InvocationTargetException;

public class VideoWebViewActivity extends BaseActivity {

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
		// The default title is set first so that a missing extra still leaves a title. A non-null
		// extra then replaces it.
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
		wv.setWebViewClient(new MyWebViewClient());
		wv.setWebChromeClient(new WebChromeClient());
		// Renders the WebView through a hardware layer, which is the usual setting for video
		// playback.
		wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		// This runs after the settings above, so its setSupportZoom(false) overrides the true set
		// earlier. The built-in zoom controls flag stays on.
		initWebViewVideo();
		wv.loadUrl(url);
	}

	/**
	 * Locks the activity to portrait and turns off caching so every load is fetched again. It
	 * appends " Rong/2.0", with its leading space, to whatever user agent the view already
	 * reports.
	 */
	private void initWebViewVideo() {
		wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		//设置竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); //支持内容重新布局

		wv.setHorizontalScrollBarEnabled(false);
		wv.setVerticalScrollBarEnabled(false);
		String ua = wv.getSettings().getUserAgentString();
		ua = ua+" Rong/2.0";
		wv.getSettings().setUserAgentString(ua);
		wv.getSettings().setSupportZoom(false);
		wv.getSettings().setPluginState(WebSettings.PluginState.ON); //启用插件
		wv.getSettings().setLoadWithOverviewMode(true);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// WebView.onPause is looked up and called by reflection. Each of the four caught
		// exceptions is only printed, so a failure is logged and this method still returns
		// normally.
		try {
			wv.getClass()
					.getMethod("onPause")
					.invoke(wv, (Object[]) null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed only while the view has history. Otherwise the activity handles
		// it as usual.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
			wv.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returning true after view.loadUrl keeps every link the page follows inside this WebView. The
	 * page start and finish callbacks turn JavaScript on again for each page.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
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
	 * This class shares its simple name with the framework class it extends, so a plain
	 * "WebChromeClient" in this file refers to it. The bar is visible for any progress below 100
	 * and hidden at exactly 100, and its visibility is changed only when it differs.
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
