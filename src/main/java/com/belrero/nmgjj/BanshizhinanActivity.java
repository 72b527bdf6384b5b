/*
 * A service-guide hub. Five category tiles each open DocListActivity with a title and a category
 * id, and below them is a list of popular questions loaded in the background. The init step
 * creates the adapter over stringList and starts FetchList, which shows a spinner and loads the
 * articles through NewsMessageWS. Parsed articles go into list, and their subjects go into
 * stringList for display. A tap on a row uses the row position to pick the article from list and
 * opens DocDetailActivity with its tid.
 */
package com.belrero.nmgjj;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.gson.reflect.TypeToken;
import com.belrero.nmgjj.adapter.SimpleSingleTextAdapter;
import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.model.ArticleListMDL;
import com.belrero.nmgjj.webserver.NewsMessageWS;
import com.belrero.nmgjj.widget.ListViewForScrollView;
import com.belrero.util.ActivityUtil;
import com.belrero.util.JsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 办事指南
 */
public class BanshizhinanActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private LinearLayout llTypeJsz;
	private LinearLayout llTypeJdc;
	private LinearLayout llTypeWfcl;
	private LinearLayout llTypeJtsg;
	private LinearLayout llTypeJtzx;

	private ListViewForScrollView lvRmwt;
	private ProgressBar pbRmwt;
	private SimpleSingleTextAdapter adapter;
	/**
	 * Row texts shown by the adapter; list below holds the full articles, so a row is resolved
	 * back to its article by position.
	 */
	private List<String> stringList = new ArrayList<String>();
	private List<ArticleListMDL> list = new ArrayList<ArticleListMDL>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("办事指南");
		setBaseContentLayout(R.layout.activity_banshizhinan);
		loadFrame();
	}

	@Override
	public void init() {
		super.init();
		llTypeJsz = (LinearLayout) findViewById(R.id.ll_type_jsz);
		llTypeJdc = (LinearLayout) findViewById(R.id.ll_type_jdc);
		llTypeWfcl = (LinearLayout) findViewById(R.id.ll_type_wfcl);
		llTypeJtsg = (LinearLayout) findViewById(R.id.ll_type_jtsg);
		llTypeJtzx = (LinearLayout) findViewById(R.id.ll_type_jtzx);
		lvRmwt = (ListViewForScrollView) findViewById(R.id.lv_rmwt);
		pbRmwt = (ProgressBar) findViewById(R.id.pb_rmwt);
		// The spinner starts hidden; FetchList shows it during loading.
		pbRmwt.setVisibility(View.GONE);
		adapter = new SimpleSingleTextAdapter(stringList, this);
		lvRmwt.setAdapter(adapter);
		FetchList fetchList = new FetchList();
		fetchList.execute();

	}

	@Override
	public void setListener() {
		super.setListener();
		lvRmwt.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent();
				i.setClass(BanshizhinanActivity.this, DocDetailActivity.class);
				i.putExtra("title", "热门问题");
				// The position indexes list, so this relies on stringList and list holding the
				// same articles in the same order.
				i.putExtra("docid", list.get(position).getTid());
				startActivity(i);
				ActivityUtil.pendingTransition_start(BanshizhinanActivity.this);
			}
		});
		llTypeJsz.setOnClickListener(this);
		llTypeJdc.setOnClickListener(this);
		llTypeWfcl.setOnClickListener(this);
		llTypeJtsg.setOnClickListener(this);
		llTypeJtzx.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(llTypeJsz)) {
			goDocList("驾驶证业务指南", "419");
		} else if (v.equals(llTypeJdc)) {
			goDocList("机动车业务指南", "418");
		} else if (v.equals(llTypeWfcl)) {
			goDocList("违法处理业务指南", "420");
		} else if (v.equals(llTypeJtsg)) {
			goDocList("交通事故类", "427");
		} else if (v.equals(llTypeJtzx)) {
			goDocList("交通秩序类", "428");
		}
	}

	/**
	 * Every category opens the same list screen, varied only by title and category id; haspic is
	 * always false from here.
	 */
	private void goDocList(String title, String cid) {
		Intent intent = new Intent();
		intent.setClass(BanshizhinanActivity.this, DocListActivity.class);
		intent.putExtra("cid", cid);
		intent.putExtra("title", title);
		intent.putExtra("haspic", false);
		startActivity(intent);
		ActivityUtil.pendingTransition_start(BanshizhinanActivity.this);
	}

	class FetchList extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The list is hidden while loading and shown again in onPostExecute whatever the
			// result, with the spinner toggled the other way.
			lvRmwt.setVisibility(View.GONE);
			pbRmwt.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			NewsMessageWS newsWS = new NewsMessageWS(BanshizhinanActivity.this);
			return newsWS.getArticleList("426");
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			lvRmwt.setVisibility(View.VISIBLE);
			pbRmwt.setVisibility(View.GONE);
			if (JsonUtil.canDispose(jsonObject, BanshizhinanActivity.this)) {
				// The anonymous TypeToken subclass keeps the generic List<ArticleListMDL> type at
				// runtime so that JsonUtil can parse into it.
				Type type = new TypeToken<List<ArticleListMDL>>() {
				}.getType();
				List<ArticleListMDL> items = JsonUtil
						.fromJson(jsonObject, type);
				// A null or empty result leaves both lists and the adapter untouched.
				if (null != items && items.size() > 0) {
					list.addAll(items);
					// Subjects are appended in the order of list, so each row text sits at its
					// article's index.
					for (ArticleListMDL item : list) {
						stringList.add(item.getSubject());
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
