/*
 * Shows a payment page in a WebView, loaded from an HTML fragment or a URL passed as intent
 * extras, and moves the user on when payment ends. MyWebViewClient hands payment-app, mail and
 * phone schemes to other apps through ACTION_VIEW. It also watches for an http URL containing
 * "#?1", which opens MyDealActivity and closes this screen. Leaving by the back key or the right
 * button shows a warning dialog. One dialog button starts a background query for this order's
 * payment result, and a non-empty result opens DealDetailActivity with its first entry.
 */
package com.belrero.nmgjj;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.model.PayListMDL;
import com.belrero.nmgjj.webserver.IllegalPaymentWS;
import com.belrero.util.ActivityUtil;
import com.belrero.util.AlertDialogUtil;
import com.belrero.util.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class PayWebViewActivity extends BaseActivity {

	private WebView wv;
	private ProgressBar pbLoading;
	private String orderId;
	/**
	 * Keeps the latest result query so fetchPaymentReusltList can skip starting a second one while
	 * it runs.
	 */
	private FetchPaymentReusltListTask resultList;
	private PayListMDL payListMDL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.base_webview);
		setRightBtn("完成");
		loadFrame();
	}

	@Override
	protected void onRightClick(View view) {
		super.onRightClick(view);
		Back();
	}

	@Override
	public void init() {
		super.init();
		// Sent later as the order id in the payment-result query; it is null if the caller did not
		// pass the extra.
		orderId = getIntent().getStringExtra("orderId");
		String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		String html = getIntent().getStringExtra("html");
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
		// The html extra wins over url; when both are empty the WebView loads nothing.
		if (!TextUtils.isEmpty(html)) {
			setPageInfo(html);
		} else if (!TextUtils.isEmpty(url)) {
			wv.loadUrl(url);
		}
	}

	@Override
	public void Back() {
		AlertDialogUtil.showAlertDialog(this, "提示",
				"未完成支付，请立即支付，否则会产生滞纳金！", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						fetchPaymentReusltList();

					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialogUtil.closeAlertDialog();
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first steps through WebView history and prompts through Back() only when there is
		// none. Returning true in both cases stops the default handling from finishing the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (wv.canGoBack()) {
				wv.goBack();

			} else {
				Back();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Hides the bar only at 100 and shows it for any other value; the visibility checks
			// skip calls that would change nothing.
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

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if (url == null)
				return false;
			// Covers startActivity failing, such as when no installed app handles the scheme; the
			// URL is still reported as handled so the WebView does not try to load it.
			try {
				if (url.startsWith("mbspay://") || url.startsWith("weixin://")
						|| url.startsWith("alipays://")
						|| url.startsWith("mailto://")
						|| url.startsWith("tel://")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(url));
					startActivity(intent);
					return true;
				}
			} catch (Exception e) {
				showShortToast("未安装相应的应用");
				return true;
			}
			// Payment return page: leave for the deal list
			if (url.startsWith("http://") && url.contains("#?1")) {
				String[] dd = url.split("&");
				String oo = dd[dd.length - 1];
				oo = oo.substring(oo.length() - 1);
				if ("0".equals(oo)) {
					openActivity(MyDealActivity.class);
					finish();
				} else if ("1".equals(oo)) {
					openActivity(MyDealActivity.class);
					finish();
				} else {
					view.loadUrl(url);
				}
			} else {
				// Every other URL stays inside this WebView and is reported as handled.
				view.loadUrl(url);
			}

			return true;
		}

		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			// Repeats the "#?1" check for pages that never pass through shouldOverrideUrlLoading,
			// such as the first URL given to loadUrl.
			if (url.startsWith("http://") && url.contains("#?1")) {
				openActivity(MyDealActivity.class);
				finish();
			}
			super.onPageFinished(view, url);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	private void setPageInfo(String info) {
		// Puts two viewport meta tags in front of the fragment so it fits the device width; the
		// base URL is about:blank.
		wv.loadDataWithBaseURL(
				"about:blank",
				"<meta name=\"viewport\" content=\"initial-scale=1.0, user-scalable=no, width=device-width\"><meta name=\"viewport\" content=\"target-densitydpi=medium-dpi, width=device-width, "
						+ "initial-scale=1, user-scalable=no, minimum-scale=1.0, maximum-scale=1.0\">"
						+ info, "text/html", "utf-8", "");

	}

	private void fetchPaymentReusltList() {
		// An AsyncTask can run only once, so a finished task is replaced with a new one; a running
		// one makes repeated taps do nothing.
		if (resultList != null
				&& resultList.getStatus() == AsyncTask.Status.RUNNING)
			return;
		resultList = new FetchPaymentReusltListTask();
		resultList.execute();
	}

	private class FetchPaymentReusltListTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			showIOSProgressDialog("");
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Runs off the main thread and queries by the logged-in user's id and this order id.
			JSONObject result = new IllegalPaymentWS(PayWebViewActivity.this)
					.fetchPaymentReusltList(NmgJJApplication.getUserInfo()
							.getId(), orderId, "", "");
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			closeIOSProgressDialog();
			// Whether a response is usable is decided by canDispose. If it is not, the progress
			// dialog is already closed and the screen stays open.
			if (JsonUtil.canDispose(result, PayWebViewActivity.this)) {
				payListMDL = JsonUtil.fromJson(result, PayListMDL.class);
				if (payListMDL != null) {
					List<PayListMDL.ResultList> l = payListMDL.getResultList();
					if (l != null && l.size() > 0) {
						// Only the first entry is passed on, under the key "deal".
						PayListMDL.ResultList p = l.get(0);
						Bundle bundle = new Bundle();
						bundle.putSerializable("deal", p);
						ActivityUtil.openActivity(PayWebViewActivity.this,
								DealDetailActivity.class, bundle);
						PayWebViewActivity.this.finish();
					} else {
						showShortToast("查询交易结果失败，请重试");
					}
				} else {
					showShortToast("查询交易结果失败，请重试");
				}
			}
		}

	}
}
