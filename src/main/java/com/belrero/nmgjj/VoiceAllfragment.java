/*
 * Lists the articles of one category in a pull-to-refresh list. The category id comes from the
 * fragment's "type" argument, and pages of 10 are fetched through NewsMessageWS on an AsyncTask.
 * traficVoices backs the adapter, and index is the page number sent with each request. Pulling
 * down clears the list and restarts at page 1. Pulling up asks for the page at index, and each
 * non-empty page replaces the shown items. Tapping a row opens DocDetailActivity with that
 * article's tid.
 */
package com.belrero.nmgjj;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.reflect.TypeToken;
import com.belrero.nmgjj.adapter.DocListAdapter;
import com.belrero.nmgjj.adapter.TrafficVoiceAdapter;
import com.belrero.nmgjj.model.ArticleListMDL;
import com.belrero.nmgjj.webserver.NewsMessageWS;
import com.belrero.util.ActivityUtil;
import com.belrero.util.JsonUtil;
import com.belrero.widget.pulltorefresh.PullToRefreshBase;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VoiceAllfragment extends Fragment {
	/**
	 * The "442" default is overwritten in init by the "type" argument, so the fragment must be
	 * created with arguments.
	 */
	private String vd_cid = "442";
	private static final String CID_ZT = "429";
	private static final String CID_RD = "431";
	private static final String CID_AL = "430";
	private static final String CID_JTZS = "442";

	private PullToRefreshListView plList;

	private ProgressBar pbDoc, pbVoice;
	private DocListAdapter adapter;
	private TrafficVoiceAdapter trafficVoiceAdapter;
	private GetTraficVoiceList traficVoicesTask;
	private List<ArticleListMDL> traficVoices = new ArrayList<ArticleListMDL>();
	private String title = "视频音频";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_voiceall, container,
				false);
		init(view);
		setListener();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resume always reloads from page 1. The fetch started by init during onCreateView is
		// cancelled here if it is still running.
		index = 1;
		getTraficVoiceList();
	}

	public void init(View view) {
		// Throws if the fragment has no arguments Bundle.
		vd_cid = getArguments().getString("type");
		plList = (PullToRefreshListView) view.findViewById(R.id.pl_listview);
		pbVoice = (ProgressBar) view.findViewById(R.id.pb_voice);

		trafficVoiceAdapter = new TrafficVoiceAdapter(getActivity(), traficVoices);
		plList.setAdapter(trafficVoiceAdapter);
		getTraficVoiceList();
	}

	/**
	 * Counts pages from 1 and moves forward only after a non-empty page arrives. For example, once
	 * page 1 loads, index is 2 and the next pull-up requests page "2".
	 */
	private int index = 1;
	PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			// Clearing and notifying before the fetch empties the list on screen at once, instead
			// of waiting for the reply.
			traficVoices.clear();
			trafficVoiceAdapter.notifyDataSetChanged();
			index = 1;

			getTraficVoiceList();

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView,
									  int totalItemCount) {

			getTraficVoiceList();

		}
	};

	public void setListener() {

		plList.setOnRefreshListener(onRefreshListener2);

		plList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent();
				intent.setClass(getActivity(), DocDetailActivity.class);
				intent.putExtra("title", "视频音频");
				// position 0 is the pull-to-refresh header
				intent.putExtra("docid", traficVoices.get(position - 1).getTid());
				getActivity().startActivity(intent);
				ActivityUtil.pendingTransition_start(getActivity());
			}
		});
	}

	public void getTraficVoiceList() {
		// Only one fetch is allowed at a time. A task still running is cancelled with
		// interruption, so AsyncTask skips its onPostExecute and an older reply cannot overwrite a
		// newer one.
		if (this.traficVoicesTask != null
				&& this.traficVoicesTask.getStatus() == AsyncTask.Status.RUNNING) {
			this.traficVoicesTask.cancel(true);
		}

		traficVoicesTask = new GetTraficVoiceList();
		traficVoicesTask.execute();
	}

	class GetTraficVoiceList extends AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the background call and shows both the list's refresh
			// header and pbVoice.
			plList.setRefreshing();
			pbVoice.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			NewsMessageWS newsWS = new NewsMessageWS(getActivity());
			// Sends the page size as "10" and the page number as text, for example index 3 becomes
			// "3".
			return newsWS.getArticleList(vd_cid, "10", index + "");
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Both indicators are stopped before the result is checked, so they also clear when
			// the reply is unusable.
			plList.onRefreshComplete();
			pbVoice.setVisibility(View.GONE);

			// Only a result accepted by JsonUtil.canDispose is parsed. Otherwise the list and
			// index stay unchanged.
			if (JsonUtil.canDispose(result, getActivity())) {
				List<ArticleListMDL> list = JsonUtil.fromJson(result,
						new TypeToken<List<ArticleListMDL>>() {
						}.getType());
				// A non-empty page replaces the items instead of adding to them. An empty page
				// leaves the list as it was, and index stays put.
				if (list != null && list.size() > 0) {
					traficVoices.clear();
					traficVoices.addAll(list);
					trafficVoiceAdapter.notifyDataSetChanged();
					index++;
				}
			}
		}
	}

}
