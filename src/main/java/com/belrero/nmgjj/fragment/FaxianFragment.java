/*
 * Builds a discovery screen with two previews: a news list whose category is picked by two tabs,
 * and a media grid whose category is picked by four tabs. A tab click changes the category field,
 * restyles the tabs and restarts the matching AsyncTask, which fetches one small page from
 * NewsMessageWS and refills the adapter's list in place. The "all" buttons and links open full
 * list activities, and tapping an item opens DocDetailActivity with its id. Both previews are
 * fetched again on every onResume.
 */
package com.belrero.nmgjj.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.belrero.nmgjj.ALLVoiceActrivity;
import com.belrero.nmgjj.DocDetailActivity;
import com.belrero.nmgjj.DocListActivity;
import com.belrero.nmgjj.R;
import com.belrero.nmgjj.adapter.DocListAdapter;
import com.belrero.nmgjj.adapter.TrafficVoiceAdapter;
import com.belrero.nmgjj.model.ArticleListMDL;
import com.belrero.nmgjj.webserver.NewsMessageWS;
import com.belrero.nmgjj.widget.ListViewForScrollView;
import com.belrero.util.ActivityUtil;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FaxianFragment extends Fragment implements View.OnClickListener {
	/**
	 * rootView is inflated once and kept, so the views, adapters and listeners set up in init
	 * survive later onCreateView calls.
	 */
	private View rootView;
	private TextView tvDocJgdt, tvDocTt, tvTraficVoic,tvAllVideo,tvAllNews,selectView,tvZt,tvAl,tvRd;
	private ListViewForScrollView lvDoc;
	private ProgressBar pbDoc,pbVoice;
	private GridView gv_video;
	private Button btnDocAll, btnVoiceAll;
	/**
	 * doc_cid and vd_cid hold the category each fetch will request; the background tasks read them
	 * when they run, so the tab must be switched before its fetch method is called.
	 */
	private String doc_cid = CID_JGDT,vd_cid=CID_JTZS;
	/**
	 * CID_JGDT and CID_TTXW select the news list tabs; CID_JTZS, CID_ZT, CID_AL and CID_RD select
	 * the media grid tabs.
	 */
	private static final String CID_JGDT = "362";
	private static final String CID_TTXW = "363";
	private static final String CID_LKXX = "364";
	private static final String CID_JTZS = "442";
	private static final String CID_AL="430";
	private static final String CID_RD="431";
	private static final String CID_RDWT="416";
	private static final String CID_ZT="429";
	/**
	 * The adapters are built on these exact list objects, so the tasks change them only in place
	 * with clear and addAll and never replace them.
	 */
	private List<ArticleListMDL> docList = new ArrayList<ArticleListMDL>();
	private List<ArticleListMDL> traficVoices = new ArrayList<ArticleListMDL>();
	private DocListAdapter docAdapter;
	private TrafficVoiceAdapter trafficVoiceAdapter;
	private GetArticleList docTask;
	private GetTraficVoiceList traficVoicesTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_main_faxian_page,
					container, false);
			init();
		}

		// The cached rootView may still be attached to the container from an earlier view
		// creation, and it must be detached before it is returned for reuse.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	private void init() {
		tvDocJgdt = (TextView) rootView.findViewById(R.id.tv_doc_jgdt);
		tvDocTt = (TextView) rootView.findViewById(R.id.tv_doc_tt);
		tvTraficVoic = (TextView) rootView.findViewById(R.id.tv_trafic_voic);
		tvZt= ((TextView) rootView.findViewById(R.id.tv_zt));
		tvAl= ((TextView) rootView.findViewById(R.id.tv_al));
		tvRd=((TextView) rootView.findViewById(R.id.tv_rd));
		// The media row starts with tvTraficVoic selected, which matches vd_cid's initial
		// CID_JTZS; changeState also relies on selectView being non-null.
		selectView=tvTraficVoic;
		tvAllVideo=((TextView) rootView.findViewById(R.id.tv_all_video));
		tvAllNews= ((TextView) rootView.findViewById(R.id.tv_all_news));
		lvDoc = (ListViewForScrollView) rootView.findViewById(R.id.lv_doc);
		btnDocAll = (Button) rootView.findViewById(R.id.btn_doc_all);
		btnVoiceAll = (Button) rootView.findViewById(R.id.btn_voice_all);
		pbDoc=((ProgressBar) rootView.findViewById(R.id.pb_doc));
		pbVoice=((ProgressBar) rootView.findViewById(R.id.pb_voice));
		gv_video=((GridView) rootView.findViewById(R.id.gv_video));
		docAdapter = new DocListAdapter(getActivity(), docList, false, true);
		trafficVoiceAdapter = new TrafficVoiceAdapter(getActivity(),
				traficVoices);
		lvDoc.setAdapter(docAdapter);
		gv_video.setAdapter(trafficVoiceAdapter);
		getArticleList();
		getTraficVoiceList();
		setListener();
	}
	private void setListener() {
		tvDocJgdt.setOnClickListener(this);
		tvDocTt.setOnClickListener(this);
		tvTraficVoic.setOnClickListener(this);
		btnDocAll.setOnClickListener(this);
		btnVoiceAll.setOnClickListener(this);
		tvAllVideo.setOnClickListener(this);
		tvAllNews.setOnClickListener(this);
		tvZt.setOnClickListener(this);
		tvAl.setOnClickListener(this);
		tvRd.setOnClickListener(this);
		lvDoc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), DocDetailActivity.class);
				intent.putExtra("title", "交管资讯");
				// The clicked position indexes docList directly because this list has no header
				// row.
				intent.putExtra("docid", docList.get(position).getTid());
				getActivity().startActivity(intent);
				ActivityUtil.pendingTransition_start(getActivity());
			}
		});
		gv_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), DocDetailActivity.class);
				intent.putExtra("title", "视频音频");
				intent.putExtra("docid", traficVoices.get(position).getTid());
				getActivity().startActivity(intent);
				ActivityUtil.pendingTransition_start(getActivity());
			}
		});
	}

	@Override
	public void onClick(View v) {
		// doc_cid is only ever assigned one of the two constants, so the identity test shows
		// whether that tab is already active; clicking the active tab sends no request.
		if(v.equals(tvDocJgdt)){
			if(doc_cid!=CID_JGDT){
				changeToJgdt();
				getArticleList();
			}
		}else if(v.equals(tvDocTt)){
			if(doc_cid!=CID_TTXW){
				changeToTT();
				getArticleList();
			}
		}else if(v.equals(tvAllVideo)){
			Intent intent=new Intent();
			intent.setClass(getActivity(), ALLVoiceActrivity.class);
			startActivity(intent);
			ActivityUtil.pendingTransition_start(getActivity());
		}
		else if(v.equals(tvAllNews)){
			Intent intent=new Intent();
			intent.setClass(getActivity(), DocListActivity.class);
			intent.putExtra("title", "交管资讯");
			intent.putExtra("cid", doc_cid);
			startActivity(intent);
			ActivityUtil.pendingTransition_start(getActivity());
		}else if(v.equals(btnDocAll)){
			Intent intent=new Intent();
			intent.setClass(getActivity(), DocListActivity.class);
			intent.putExtra("title", "交管资讯");
			intent.putExtra("cid", doc_cid);
			startActivity(intent);
			ActivityUtil.pendingTransition_start(getActivity());
		}else if(v.equals(btnVoiceAll)){
			Intent intent=new Intent();
			intent.setClass(getActivity(), ALLVoiceActrivity.class);
			startActivity(intent);
			ActivityUtil.pendingTransition_start(getActivity());
		}else if(v.equals(tvTraficVoic)){
			// vd_cid is assigned before the selection check; if the tab is already selected it
			// keeps the same value, so neither the state nor the grid changes.
			vd_cid=CID_JTZS;
			if(!tvTraficVoic.equals(selectView)){
				changeState(tvTraficVoic);
				getTraficVoiceList();
			}
		}else if(v.equals(tvZt)){
			vd_cid=CID_ZT;
			if(!tvZt.equals(selectView)){
				changeState(tvZt);
				getTraficVoiceList();
			}
		}else if(v.equals(tvAl)){
			vd_cid=CID_AL;
			if(!tvAl.equals(selectView)){
				changeState(tvAl);
				getTraficVoiceList();
			}
		}else if(v.equals(tvRd)){
			vd_cid=CID_RD;
			if(!tvRd.equals(selectView)){
				changeState(tvRd);
				getTraficVoiceList();
			}
		}
	}
	/**
	 * Moves the highlight from selectView to tv and then records tv as selected; callers make sure
	 * tv differs from selectView, because with one view the second group of calls would leave it
	 * styled as unselected.
	 */
	private void changeState(TextView tv){
		tv.setBackgroundResource(
				R.drawable.shape_blue_uncheck_nopadding);
		selectView.setBackgroundResource(
				R.drawable.shape_white_uncheck_nopadding);
		tv.setAlpha(1);
		selectView.setAlpha(0.6f);
		tv.setTextColor(getResources().getColor(R.color.white));
		selectView.setTextColor(getResources().getColor(R.color.textblack));
		selectView=tv;
	}
	/**
	 * changeToJgdt and changeToTT are mirror images: each sets doc_cid, then gives the chosen tab
	 * a blue background, alpha 1 and white text, and gives the other tab a white background, alpha
	 * 0.6 and black text.
	 */
	private void changeToJgdt() {
		doc_cid=CID_JGDT;
		tvDocJgdt.setBackgroundResource(
				R.drawable.shape_blue_uncheck_nopadding);
		tvDocTt.setBackgroundResource(
				R.drawable.shape_white_uncheck_nopadding);
		tvDocJgdt.setAlpha(1);
		tvDocTt.setAlpha(0.6f);
		tvDocJgdt.setTextColor(getResources().getColor(R.color.white));
		tvDocTt.setTextColor(getResources().getColor(R.color.textblack));
	}

	private void changeToTT() {
		doc_cid=CID_TTXW;
		tvDocTt.setBackgroundResource(
				R.drawable.shape_blue_uncheck_nopadding);
		tvDocJgdt.setBackgroundResource(
				R.drawable.shape_white_uncheck_nopadding);
		tvDocTt.setAlpha(1);
		tvDocJgdt.setAlpha(0.6f);
		tvDocJgdt.setTextColor(getResources().getColor(R.color.textblack));
		tvDocTt.setTextColor(getResources().getColor(R.color.white));
	}
	public void getArticleList() {
		// A task that is still running is cancelled, and AsyncTask then calls onCancelled instead
		// of onPostExecute, so an older response cannot refill the list after a tab switch; a new
		// task is created because an AsyncTask instance executes only once.
		if (docTask != null && docTask.getStatus() == AsyncTask.Status.RUNNING) {
			docTask.cancel(true);
		}
		docTask = new GetArticleList();
		docTask.execute();
	}
	public void getTraficVoiceList() {
		if (traficVoicesTask != null
				&& traficVoicesTask.getStatus() == AsyncTask.Status.RUNNING) {
			traficVoicesTask.cancel(true);
		}
		traficVoicesTask = new GetTraficVoiceList();
		traficVoicesTask.execute();
	}

	/**
	 * Hides the news list and shows pbDoc while the request for doc_cid runs.
	 */
	class GetArticleList extends AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			lvDoc.setVisibility(View.GONE);
			pbDoc.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			NewsMessageWS articleWS = new NewsMessageWS(getActivity());
			// doc_cid is read on the worker thread at run time, not when the task is created.
			return articleWS.getArticleList(doc_cid, "4",
					"1");
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The spinner is swapped back for the list whatever the result; if canDispose rejects
			// the result, docList keeps its earlier items.
			lvDoc.setVisibility(View.VISIBLE);
			pbDoc.setVisibility(View.GONE);
			if (JsonUtil.canDispose(result, getActivity())) {
				List<ArticleListMDL> temp = JsonUtil
						.fromJson(result,
								new TypeToken<List<ArticleListMDL>>() {
								}.getType());

				// An accepted result replaces the contents: the list is cleared first and refilled
				// only from a non-null, non-empty parse, so an empty response leaves the list
				// empty.
				docList.clear();
				if (temp != null && temp.size() > 0) {
					docList.addAll(temp);
				}

				docAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Works like GetArticleList, but for the media grid, using vd_cid, pbVoice and traficVoices.
	 */
	class GetTraficVoiceList extends AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			gv_video.setVisibility(View.GONE);
			pbVoice.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			NewsMessageWS articleWS = new NewsMessageWS(getActivity());
			return articleWS.getArticleList(vd_cid, "4",
					"1");
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			gv_video.setVisibility(View.VISIBLE);
			pbVoice.setVisibility(View.GONE);
			if (JsonUtil.canDispose(result, getActivity())) {
				List<ArticleListMDL> temp = JsonUtil
						.fromJson(result,
								new TypeToken<List<ArticleListMDL>>() {
								}.getType());

				traficVoices.clear();
				if (temp != null && temp.size() > 0) {
					traficVoices.addAll(temp);
				}

				trafficVoiceAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * On first display this restarts the tasks that init just started and cancels any that are
	 * still running; later resumes simply refresh both sections.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getTraficVoiceList();
		getArticleList();
	}
}
