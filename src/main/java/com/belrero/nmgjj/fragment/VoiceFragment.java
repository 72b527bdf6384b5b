/*
 * Shows a paged list of articles for the category id passed in the "type" argument, fetched ten at
 * a time by a background task. Each resume and each pull-down clears the shared list, resets
 * pageNo to 1 and reloads. Each pull-up reuses pageNo, which the task advances only after a
 * non-empty page, so it fetches the next page. The list backs the adapter, so every change to it
 * is followed by notifyDataSetChanged. Tapping a row opens the detail screen for that article.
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
import com.belrero.nmgjj.adapter.TrafficVoiceAdapter;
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

public class VoiceFragment extends Fragment {
	private static final String CID_JTZS = "442";// 交通资讯
	private static final String CID_JGDT = "362";// 交管动态
	private static final String CID_TTXW = "363";// 头条新闻
	private static final String CID_LKXX = "364";// 路况信息
	private static final String CID_ZT = "429";// 专题
	private static final String CID_AL = "430";// 案例
	private static final String CID_RD = "431";// 热点
	private static final String CID_RDWT = "416";// 热点问题

	private View rootView;
	private PullToRefreshListView lv_news;
	private TrafficVoiceAdapter newsAdapter;
	private List<ArticleListMDL> list;
	private int pageNo;
	private GetArticleListTask getArticleListTask;
	private String voc_cid = "";
	private String type;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached in rootView, so init and setListener run only on the first
		// call.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_news, container,
					false);
			init();
			setListener();
		}
		// The cached view may still be attached to the container from an earlier call, and Android
		// throws if a view that has a parent is added again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every return to this fragment reloads from page 1, so items are not appended twice.
		list.clear();
		newsAdapter.notifyDataSetChanged();
		pageNo = 1;
		loadData();
	}

	private void loadData() {
		// A running task is cancelled so that two requests do not both append to list; a fresh
		// instance is needed because an AsyncTask can execute only once.
		if (getArticleListTask != null
				&& getArticleListTask.getStatus() == AsyncTask.Status.RUNNING) {
			getArticleListTask.cancel(true);
		}
		getArticleListTask = new GetArticleListTask();
		getArticleListTask.execute();
	}

	private void init() {
		lv_news = (PullToRefreshListView) rootView.findViewById(R.id.lv_news);
		Bundle bundle = getArguments();
		if (bundle != null) {
			type = bundle.getString("type");
		}
		// With no "type" argument, voc_cid stays "".
		if (!TextUtils.isEmpty(type)) {
			voc_cid = type;
		}
		list = new ArrayList<ArticleListMDL>();
		newsAdapter = new TrafficVoiceAdapter(getActivity(), list);
		lv_news.setAdapter(newsAdapter);
	}

	private void setListener() {
		lv_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), DocDetailActivity.class);
				intent.putExtra("title", "查看视频音频");
				intent.putExtra("isVideoOrVoice", true);
				// position 0 is the pull-to-refresh header
				intent.putExtra("docid", list.get(position - 1).getTid());
				getActivity().startActivity(intent);
				ActivityUtil.pendingTransition_start(getActivity());

			}
		});
		lv_news.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				list.clear();
				newsAdapter.notifyDataSetChanged();
				pageNo=1;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView, int totalItemCount) {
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
			// Page size is fixed at "10", and pageNo is read when the background work runs.
			return new NewsMessageWS(getActivity()).
					getArticleList(voc_cid, "10", pageNo + "");
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			lv_news.onRefreshComplete();
			if (JsonUtil.canDispose(result, getActivity())) {
				List<ArticleListMDL> resultList = JsonUtil.fromJson(result,
						new TypeToken<List<ArticleListMDL>>() {
						}.getType());
				if (resultList == null) {
					DialogHelper.showTost(getActivity(), "获取数据失败");
				}
				
				// pageNo advances only on a non-empty page, so a failed or empty load retries the
				// same page on the next pull-up.
				if (resultList != null && resultList.size() > 0) {
					list.addAll(resultList);
					pageNo++;
					// A full page of 10 means more may follow, so the footer is shown; a short
					// page, for example 7 items, is taken as the last one and hides it.
					if (resultList.size() > 0 && resultList.size()==10) {
						lv_news.showFootView();
					}else{
						lv_news.hideFootView();
					}
					newsAdapter.notifyDataSetChanged();
				} else if (resultList != null) {
					lv_news.hideFootView();
				}
			}
		}

	}

}
