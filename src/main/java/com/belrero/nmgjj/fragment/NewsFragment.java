/*
 * Shows a paged, pull-to-refresh list of articles for the category passed in the "type" argument.
 * Each load runs GetArticleListTask, which requests page pageNo with ten items per page, appends
 * the results to list and advances pageNo. Resuming or pulling down clears the list and starts
 * again from page 1, and pulling up loads the next page. Tapping a row opens DocDetailActivity
 * with that article's id.
 */
package com.belrero.nmgjj.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.belrero.nmgjj.DocDetailActivity;
import com.belrero.nmgjj.R;
import com.belrero.nmgjj.adapter.DocListAdapter;
import com.belrero.nmgjj.model.ArticleListMDL;
import com.belrero.nmgjj.webserver.NewsMessageWS;
import com.belrero.util.ActivityUtil;
import com.belrero.util.DialogHelper;
import com.belrero.util.JsonUtil;
import com.belrero.widget.pulltorefresh.PullToRefreshBase;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewsFragment extends Fragment {
	private View rootView;
	private PullToRefreshListView lv_news;
	private List<ArticleListMDL> list;
	private DocListAdapter newsAdapter;
	/**
	 * pageNo is the next page to request: it is reset to 1 on resume and on pull-down, and
	 * increased by one after each accepted response.
	 */
	private int pageNo;
	private GetArticleListTask getArticleListTask;
	/**
	 * Set from the "type" argument; it stays empty when the argument is missing or empty.
	 */
	private String doc_cid = "";
	private String type;
	private View vTop;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_news, container, false);
			init();
			setListener();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume discards the pages already loaded and reloads from page 1; list exists at
		// this point because init runs in the first onCreateView.
		list.clear();
		newsAdapter.notifyDataSetChanged();
		pageNo=1;
		loadData();
	}

	private void loadData() {
		if (getArticleListTask != null
				&& getArticleListTask.getStatus() == AsyncTask.Status.RUNNING) {
			// The cancelled task skips onPostExecute, so its page is not appended and pageNo does
			// not advance.
			getArticleListTask.cancel(true);
		}
		getArticleListTask = new GetArticleListTask();
		getArticleListTask.execute();
	}

	private void init() {
		lv_news = (PullToRefreshListView) rootView.findViewById(R.id.lv_news);
		rootView.findViewById(R.id.v_top).setVisibility(View.VISIBLE);
		lv_news.setDividerHeight(0);
		Bundle bundle=getArguments();
		if(bundle!=null){
			type=bundle.getString("type");
		}
		if(!TextUtils.isEmpty(type)){
			doc_cid=type;
		}
		list = new ArrayList<ArticleListMDL>();
		newsAdapter = new DocListAdapter(getActivity(), list, true,true,true);
		lv_news.setAdapter(newsAdapter);
	}

	private void setListener() {
		lv_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), DocDetailActivity.class);
				intent.putExtra("title", "交管资讯");
				// List positions run one ahead of list indices, so tapping position 1 opens
				// list.get(0).
				intent.putExtra("docid", list.get(position - 1).getTid());
				getActivity().startActivity(intent);
				ActivityUtil.pendingTransition_start(getActivity());
			}
		});
		lv_news.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				list.clear();
				newsAdapter.notifyDataSetChanged();
				pageNo=1;
				// Switches the list back to BOTH mode so that pulling up is enabled again after
				// the reset.
				lv_news.setMode(PullToRefreshBase.Mode.BOTH);
				loadData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView,int totalItemCount) {
				// Pulling up does not clear the list, so page pageNo is appended to the rows
				// already shown.
				loadData();
			}

		});
	}

	class GetArticleListTask extends AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			lv_news.setRefreshing();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			NewsMessageWS docWS = new NewsMessageWS(getActivity());
			// The page size "10" must match the size check in onPostExecute that decides whether
			// the footer is shown.
			return docWS.getArticleList(doc_cid, "10",
					pageNo+"");
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			lv_news.onRefreshComplete();
			if (JsonUtil.canDispose(result, getActivity())) {
				List<ArticleListMDL> temp = JsonUtil
						.fromJson(result,
								new TypeToken<List<ArticleListMDL>>() {
								}.getType());
				// A null parse shows a toast and leaves both list and pageNo unchanged, so the
				// next pull-up asks for the same page again.
				if(temp==null){
					DialogHelper.showTost(getActivity(), "获取数据失败");
				}
				if (temp != null) {
					list.addAll(temp);
					pageNo++;
					// The footer is shown only for a full page: ten items show it, while seven or
					// zero items hide it.
					if (temp.size() > 0&&temp.size()==10) {
						lv_news.showFootView();
					} else {
						lv_news.hideFootView();
					}
					newsAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
