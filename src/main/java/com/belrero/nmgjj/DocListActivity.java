/*
 * Shows a paged, pull-to-refresh list of articles for the category id cid passed in the intent.
 * Pages of 10 are requested by the 1-based page number index, which advances only after a
 * non-empty page is appended. Pulling down, and onResume, clear the list and reload from page 1,
 * while pulling up loads the next page. The "精品文章" title selects JpListAdapter and opens tapped
 * items in WebViewActivity using their resume as the URL. Any other title uses DocListAdapter and
 * opens DocDetailActivity by tid.
 */
package com.belrero.nmgjj;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.belrero.nmgjj.adapter.DocListAdapter;
import com.belrero.nmgjj.adapter.JpListAdapter;
import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.model.ArticleListMDL;
import com.belrero.nmgjj.webserver.NewsMessageWS;
import com.belrero.util.ActivityUtil;
import com.belrero.util.JsonUtil;
import com.belrero.widget.pulltorefresh.PullToRefreshBase;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DocListActivity extends BaseActivity {

    private PullToRefreshListView plList;
    private BaseAdapter adapter;

    /**
     * The adapters are built on this same list, so it is cleared and appended in place and then
     * followed by notifyDataSetChanged.
     */
    private List<ArticleListMDL> list = new ArrayList<ArticleListMDL>();
    private FetchList fetchTask;
    /**
     * Next page number to request, starting at 1.
     */
    private int index = 1;
    private String cid;
    private String title = "交管咨询";
    private boolean hasPic=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentLayout(R.layout.activity_pulltorefresh);
        cid = getIntent().getStringExtra("cid");
        // The title extra falls back to "交管咨询" when absent.
        title = getIntent().getStringExtra("title") == null ? title : getIntent().getStringExtra("title");
        hasPic=getIntent().getBooleanExtra("haspic",true);
        setTitle(title);
        loadFrame();
    }

    @Override
    public void init() {
        super.init();

        plList = (PullToRefreshListView) findViewById(R.id.pl_listview);
        if (title != null && title.equals("精品文章")) {
            adapter = new JpListAdapter(this, list);
        } else {
            adapter = new DocListAdapter(this, list, true, hasPic);
        }
        plList.setAdapter(adapter);
        // onResume also resets the list and fetches. When both fetches overlap, fetchList cancels
        // the earlier running task, so only one set of results is appended.
        fetchList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        list.clear();
        adapter.notifyDataSetChanged();
        index = 1;
        fetchList();
    }

    @Override
    public void setListener() {
        super.setListener();
        plList.setOnRefreshListener(onRefreshListener2);
        plList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                if (title != null && title.equals("精品文章")) {
                    intent.setClass(DocListActivity.this, WebViewActivity.class);
                    // The clicked position is taken as one past the list index, so position 1 maps
                    // to element 0.
                    intent.putExtra("url", list.get(position - 1).getResume());
                } else {
                 	intent.setClass(DocListActivity.this, DocDetailActivity.class);
                }
                // The title goes to the next screen too, where "精品文章" hides the like bar. docid is
                // put on both paths.
                intent.putExtra("title",title);
                intent.putExtra("docid", list.get(position - 1).getTid());
                startActivity(intent);
                ActivityUtil.pendingTransition_start(DocListActivity.this);
            }
        });
    }

    private void fetchList() {
        // A fetch that is still running is cancelled and replaced, so its results are never
        // appended.
        if (fetchTask != null && fetchTask.getStatus() == AsyncTask.Status.RUNNING)
            fetchTask.cancel(true);
        fetchTask = new FetchList();
        fetchTask.execute();
    }

    class FetchList extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            plList.setRefreshing();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            NewsMessageWS server = new NewsMessageWS(DocListActivity.this);
            // Asks for a page size of "10" at page index, with both passed as strings.
            return server.getArticleList(cid, "10", index + "");
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The refresh indicator stops before the result is checked, so it also stops on
            // failure.
            plList.onRefreshComplete();
            if (JsonUtil.canDispose(result, DocListActivity.this)) {
                List<ArticleListMDL> mList = JsonUtil.fromJson(result, new TypeToken<List<ArticleListMDL>>() {
                }.getType());
                // A failed or empty page leaves index unchanged, so the next pull-up asks for the
                // same page again. For example, after two pages index is 3, and an empty page 3
                // keeps it at 3.
                if (mList != null && mList.size() > 0) {
                    list.addAll(mList);
                    adapter.notifyDataSetChanged();
                    index++;
                }
            }
        }
    }

    PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            list.clear();
            adapter.notifyDataSetChanged();
            index = 1;
            fetchList();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView, int totalItemCount) {
            // Loads page index without clearing, so its items are appended below the current ones.
            fetchList();
        }
    };
}
