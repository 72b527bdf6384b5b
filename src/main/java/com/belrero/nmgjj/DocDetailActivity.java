/*
 * Shows one article, either by loading a URL given in the intent or by fetching the article by
 * docid and rendering its HTML, and lets the user toggle a like on the fetched article. onCreate
 * reads the title, docid, url and isVideoOrVoice extras before setting the layout, so init can use
 * them. On the fetch path, FetchDetail fills detailMDL and setPageInfo renders it. Dianzan later
 * flips the like state in that same model after each successful request and renders again. On the
 * URL path the like bar is hidden and detailMDL stays unset. The bar is also hidden for the "精品文章"
 * title.
 */
package com.belrero.nmgjj;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.model.DocDetailMDL;
import com.belrero.nmgjj.webserver.NewsMessageWS;
import com.belrero.util.JsonUtil;
import com.belrero.util.ObjectHelper;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONObject;

public class DocDetailActivity extends BaseActivity {

    private WebView wvContent;
    private WebSettings webSettings;
    private LinearLayout llInfo, llFunction;
    private TextView tvDocInfo;
    private ImageView ivDianzan, ivFenxiang;
    private RelativeLayout rlDianzan;
    private ProgressBar pbDianzan;
    /**
     * Assigned only by FetchDetail. The like task reads and changes it, and setPageInfo renders
     * it, so the like flow depends on a completed fetch.
     */
    private DocDetailMDL detailMDL;

    private String title = null;
    private String docId = null;
    private String url;
    private Dianzan dianzanTask;
    private boolean isVideoOrVoice=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.title = getIntent().getStringExtra("title");
        docId = getIntent().getStringExtra("docid");
        url = getIntent().getStringExtra("url");
        isVideoOrVoice=getIntent().getBooleanExtra("isVideoOrVoice",false);
        setBaseContentLayout(R.layout.activity_doc_detail);
        // Falls back to the default title when the title extra is absent.
        setTitle((title == null ? "文章详情" : title));
        loadFrame();
    }

    @Override
    public void init() {
        super.init();
        llInfo = (LinearLayout) findViewById(R.id.ll_content);
        llFunction = (LinearLayout) findViewById(R.id.ll_function);
        wvContent = (WebView) findViewById(R.id.wv_content);
        tvDocInfo = (TextView) findViewById(R.id.tv_doc_info);
        ivDianzan = (ImageView) findViewById(R.id.iv_dianzan);
        ivFenxiang = (ImageView) findViewById(R.id.iv_fenxiang);
        rlDianzan = (RelativeLayout) findViewById(R.id.rl_dianzan);
        pbDianzan = (ProgressBar) findViewById(R.id.pb_dianzan);
        rlDianzan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a login the user is sent to the login screen, and no like request is
                // made.
                if (NmgJJApplication.isLogin()) {
                    dianzan();
                } else {
                    openActivity(UserLoginActivity.class);
                }
            }
        });
        webSettings = wvContent.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setSupportZoom(true);
        // initWebViewVideo runs after these settings and overrides some of them: the layout
        // becomes NARROW_COLUMNS and zoom support is turned off.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wvContent.setWebViewClient(new MyWebViewClient());
        wvContent.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        initWebViewVideo();
        // An empty or missing url means the article is fetched by docid. Otherwise the URL is
        // loaded directly.
        if (TextUtils.isEmpty(url))
            new FetchDetail().execute();
        else {
            wvContent.loadUrl(url);
            // No details are fetched for a URL, so there is no like state to show or toggle.
            llFunction.setVisibility(View.GONE);
        }
        // Applied after both paths, so this title hides the like bar even when the article is
        // fetched.
        if (title != null && title.equals("精品文章")) {
            llFunction.setVisibility(View.GONE);
        }
    }
    /**
     * 设置播放视频
     */
    private void initWebViewVideo() {
        wvContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Locks this screen to portrait orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        wvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存，只从网络获取数据.
        wvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        wvContent.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        wvContent.setVerticalScrollBarEnabled(false); //垂直不显示小方块
        String ua = wvContent.getSettings().getUserAgentString();
        // Appends " Rong/2.0" to the existing user agent string instead of replacing it.
        wvContent.getSettings().setUserAgentString(ua + " Rong/2.0");
        wvContent.getSettings().setSupportZoom(false);
        wvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        wvContent.getSettings().setLoadWithOverviewMode(true);
    }

    /**
     * web 播放暂停
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The WebView's onPause is looked up and invoked through reflection. If the lookup or
            // call fails, the exception is only printed and the activity goes on pausing.
            wvContent.getClass()
                    .getMethod("onPause")
                    .invoke(wvContent, (Object[]) null);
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

    /**
     * Resumes what onPause paused in the page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        wvContent.onResume();
    }

    /**
     * A tap while a like request is still running is ignored, since the server toggles the like
     * on each request and only a finished one toggles it here.
     */
    private void dianzan() {
        if (dianzanTask != null && dianzanTask.getStatus() == AsyncTask.Status.RUNNING)
            return;
        dianzanTask = new Dianzan();
        dianzanTask.execute();
    }

    private void setPageInfo() {
        try {
            // Two viewport meta tags are prepended to the article HTML so the page lays out at
            // device width with user scaling off. The page is loaded with an about:blank base URL.
            wvContent.loadDataWithBaseURL("about:blank", "<meta name=\"viewport\" content=\"initial-scale=1.0, user-scalable=no, width=device-width\"><meta name=\"viewport\" content=\"target-densitydpi=medium-dpi, width=device-width, initial-scale=1, user-scalable=no, minimum-scale=1.0, maximum-scale=1.0\">" + detailMDL.getContent(), "text/html", "utf-8", "");
            // The shown read count is the server's hit count plus one, without changing the model.
            // For example, hits "41" shows "42 阅读".
            int hits = ObjectHelper.Convert2Int(detailMDL.getHits()) + 1;
            tvDocInfo.setText(detailMDL.getLikenum() + " 赞 · " + hits + " 阅读");
            pbDianzan.setVisibility(View.GONE);
            ivDianzan.setVisibility(View.VISIBLE);
            // Validity "1" shows the liked icon and any other value shows the unliked icon. A null
            // validity throws inside this try, and the catch swallows it after the text has
            // already been set.
            if (detailMDL.getValidity().equals("1")) {
                ivDianzan.setImageResource(R.drawable.icon_yidianzan);
            } else {
                ivDianzan.setImageResource(R.drawable.icon_weidianzan);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class FetchDetail extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The content area is hidden while loading and shown again in onPostExecute, whatever
            // the outcome.
            llInfo.setVisibility(View.GONE);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            // The uid is null when no user info is stored, and the fetch still runs with that
            // null.
            String uid = NmgJJApplication.getUserInfo() == null ? null : NmgJJApplication.getUserInfo().getId();
            NewsMessageWS server = new NewsMessageWS(DocDetailActivity.this);
            return server.getArticleDetailById(docId, uid);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            try {
                llInfo.setVisibility(View.VISIBLE);
                // An unusable response or a null parse result shows a toast and closes the
                // activity.
                if (JsonUtil.canDispose(result, DocDetailActivity.this, false)) {
                    detailMDL = JsonUtil.fromJson(result, DocDetailMDL.class);
                    if (detailMDL != null)
                        setPageInfo();
                    else {
                        showShortToast("获取数据失败，请重试");
                        finish();
                    }
                } else {
                    showShortToast("获取数据失败，请重试");
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class Dianzan extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner replaces the like icon until onPostExecute swaps them back, whether or
            // not the request succeeded.
            pbDianzan.setVisibility(View.VISIBLE);
            ivDianzan.setVisibility(View.GONE);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            String uid = NmgJJApplication.getUserInfo() == null ? null : NmgJJApplication.getUserInfo().getId();
            NewsMessageWS server = new NewsMessageWS(DocDetailActivity.this);
            return server.thumbsUpById(docId, uid);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            try {
                pbDianzan.setVisibility(View.GONE);
                ivDianzan.setVisibility(View.VISIBLE);
                if (JsonUtil.canDispose(result, DocDetailActivity.this, false)) {
                    // Mirrors the server's toggle locally. From liked, validity becomes "0" and
                    // the count drops by one but not below zero, so "5" becomes "4" and "0" stays
                    // "0". From unliked, validity becomes "1" and "5" becomes "6".
                    if (detailMDL.getValidity().equals("1")) {
                        detailMDL.setValidity("0");
                        int likenum = ObjectHelper.Convert2Int(detailMDL.getLikenum());
                        detailMDL.setLikenum(likenum > 0 ? ((--likenum) + "") : "0");
                    } else {
                        detailMDL.setValidity("1");
                        int likenum = ObjectHelper.Convert2Int(detailMDL.getLikenum());
                        detailMDL.setLikenum(++likenum + "");
                    }
                    // Redraws the whole page, which also reloads the article HTML into the
                    // WebView, not just the counter and icon.
                    setPageInfo();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded inside this same WebView, and returning true stops the default
            // handling.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // JavaScript is switched on again at both the start and the finish of each page load.
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
