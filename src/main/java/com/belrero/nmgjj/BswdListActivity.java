/*
 * Shows service outlets of one of six kinds as a paged, pull-to-refresh list, which can be
 * filtered by city. Each tab click, city choice or pull calls fetchData, which cancels any running
 * fetch and starts a new FetchOutletsList. The task maps the tab to a server type code and
 * requests page index for the chosen city. Replies are added to list, which the adapter shares.
 * When a start position was passed in, each row gets its distance from it and the list is sorted
 * nearest first. Tapping a row that has coordinates opens BswdActivity with its coordinates,
 * phone, address and name.
 */
package com.belrero.nmgjj;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.belrero.nmgjj.adapter.BswdAdapter;
import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.model.MapByTypePointMDL;
import com.belrero.nmgjj.model.MapPointMDL;
import com.belrero.nmgjj.util.ListDialogUtil;
import com.belrero.nmgjj.webserver.MapPlaceWS;
import com.belrero.util.ActivityUtil;
import com.belrero.util.JsonUtil;
import com.belrero.util.ObjectHelper;
import com.belrero.util.StringUtils;
import com.belrero.widget.pulltorefresh.PullToRefreshBase;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 办事网点列表
 */
public class BswdListActivity extends BaseActivity implements View.OnClickListener
{
	private PullToRefreshListView listView;
	private TextView tvWfcld, tvBxlpd, tvCljcz, tvKcfbd, tvClgls, tvJx;
	private BswdAdapter adapter;
	/**
	 * Rows shown by the adapter. Cleared on a tab or city change and when a refresh reply arrives;
	 * appended to as pages arrive.
	 */
	private List<MapPointMDL> list = new ArrayList<MapPointMDL>();
	/**
	 * The tab constants are also indexes into textViews, in the order init adds the views, and
	 * they are the type the task is started with.
	 */
	private final static int TYPE_WFCLD = 0;
	private final static int TYPE_BXLPD = 1;
	private final static int TYPE_CLJCZ = 2;
	private final static int TYPE_KCFBD = 3;
	private final static int TYPE_CLGLS = 4;
	private final static int TYPE_JX = 5; 
	/**
	 * Starts on the first tab, matching the fetch in onCreate, so tapping that tab before any
	 * other does nothing.
	 */
	private int type = TYPE_WFCLD;
	/**
	 * Position the screen was opened with. If either value is zero, distances and sorting are
	 * skipped.
	 */
	private double lat,lon;
	private List<TextView> textViews = new ArrayList<TextView>();
	/**
	 * Page to request next, starting at 1. A full reply moves it on by one; 0 marks a pull-down
	 * refresh, whose reply replaces the list.
	 */
	private int index = 1;
	private FetchOutletsList fetchTask;
	private boolean hasNext = true;
	
	private ListDialogUtil dialogUtil;
	private String[] citys;
	/**
	 * Chosen city name, or empty when none has been picked. A tab change empties it again.
	 */
	private String city = "";

	@Override
	protected void onCreate(Bundle inState)
	{
		super.onCreate(inState);
		setTitle("办事网点");
		setRightBtn("筛选城市");
		setBaseContentLayout(R.layout.activity_bswd_list);
		loadFrame();
		// The first load is the first tab's first page with no city.
		fetchData(TYPE_WFCLD);
	}
	
	@Override
	public void init()
	{
		super.init();
		Bundle bundle = getIntent().getExtras();
		// Reads the start position; Bundle.getDouble gives 0.0 for a missing key.
		lat = bundle.getDouble("lat");
		lon = bundle.getDouble("lon");
		dialogUtil = new ListDialogUtil();
		listView = (PullToRefreshListView) findViewById(R.id.pl_listview);
		listView.hideFootView();
		adapter = new BswdAdapter(this, list);
		listView.setAdapter(adapter);
		tvWfcld = (TextView) findViewById(R.id.tv_wfcld);
		tvBxlpd = (TextView) findViewById(R.id.tv_bxlpd);
		tvCljcz = (TextView) findViewById(R.id.tv_cljcz);
		tvKcfbd = (TextView) findViewById(R.id.tv_kcfbd);
		tvClgls = (TextView) findViewById(R.id.tv_clgls);
		tvJx = (TextView) findViewById(R.id.tv_jx);
		textViews.add(tvWfcld);
		textViews.add(tvBxlpd);
		textViews.add(tvCljcz);
		textViews.add(tvKcfbd);
		textViews.add(tvClgls);
		textViews.add(tvJx);
		for (TextView textView : textViews)
		{
			if (textView != null)
				textView.setPadding(ObjectHelper.Convert2Int(getResources().getDimension(R.dimen.padding_space_default)), ObjectHelper.Convert2Int(getResources().getDimension(R.dimen.padding_space_default)), ObjectHelper.Convert2Int(getResources().getDimension(R.dimen.padding_space_default)), ObjectHelper.Convert2Int(getResources().getDimension(R.dimen.padding_space_default)));
		}
		citys = new String[] { "呼和浩特", "包头", "乌海", "赤峰", "巴彦淖尔", "通辽", "兴安盟", "呼伦贝尔", "锡林郭勒", "乌兰察布", "鄂尔多斯", "阿拉善盟" };
	}
	
	@Override
	public void setListener()
	{
		super.setListener();
		tvWfcld.setOnClickListener(this);
		tvBxlpd.setOnClickListener(this);
		tvCljcz.setOnClickListener(this);
		tvKcfbd.setOnClickListener(this);
		tvClgls.setOnClickListener(this);
		tvJx.setOnClickListener(this);
		listView.setOnRefreshListener(onRefreshListener2);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// List positions are one ahead of list indexes here, so tapped position 1 is row
				// 0. Rows lacking either coordinate do nothing when tapped.
				if (!StringUtils.isEmpty(list.get(position - 1).getLat()) && !StringUtils.isEmpty(list.get(position - 1).getLng()))
				{
					Intent intent = new Intent();
					intent.setClass(BswdListActivity.this, BswdActivity.class);
					intent.putExtra("lat", ObjectHelper.Convert2Double(list.get(position - 1).getLat()));
					intent.putExtra("lng", ObjectHelper.Convert2Double(list.get(position - 1).getLng()));
					intent.putExtra("phone", list.get(position - 1).getPhone());
					intent.putExtra("address", list.get(position - 1).getAddress());
					intent.putExtra("name", list.get(position - 1).getName());
					startActivity(intent);
					ActivityUtil.pendingTransition_start(BswdListActivity.this);
				}
			}
		});
	}
	
	@Override
	protected void onRightClick(View v)
	{
		super.onRightClick(v);
		dialogUtil.showListDialog(BswdListActivity.this, "请选择城市", citys, new ListDialogUtil.DialogClick()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id, Dialog dialog)
			{
				dialog.dismiss();
				// Picking a city keeps the current tab but restarts from page 1 with an empty
				// list.
				city = citys[position];
				list.clear();
				adapter.notifyDataSetChanged();
				index = 1;
				fetchData(type);
			}
		});
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.equals(tvWfcld))
		{
			setCheckForType(TYPE_WFCLD);
		}
		else if (v.equals(tvBxlpd))
		{
			setCheckForType(TYPE_BXLPD);
		}
		else if (v.equals(tvCljcz))
		{
			setCheckForType(TYPE_CLJCZ);
		}
		else if (v.equals(tvKcfbd))
		{
			setCheckForType(TYPE_KCFBD);
		}
		else if (v.equals(tvClgls))
		{
			setCheckForType(TYPE_CLGLS);
		}
		else if (v.equals(tvJx))
		{
			setCheckForType(TYPE_JX);
		}
	}
	
	private void setCheckForType(int type)
	{
		// Re-selecting the current tab returns early, so no duplicate fetch starts.
		if (this.type == type)
		{
			return;
		}
		this.type = type;
		// Changing tab drops the city filter and restarts paging from page 1.
		city = "";
		index = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		for (TextView textView : textViews)
		{
			if (textView != null)
			{
				textView.setTextColor(getResources().getColor(R.color.textblack));
				textView.setBackgroundResource(R.drawable.bg_netpoint_uncheck);
				// Padding is set again after each background change because a new background
				// drawable can replace the view's padding.
				textView.setPadding(ObjectHelper.Convert2Int(getResources().getDimension(R.dimen.padding_space_default)), ObjectHelper.Convert2Int(getResources().getDimension(R.dimen.padding_space_default)), ObjectHelper.Convert2Int(getResources().getDimension(R.dimen.padding_space_default)), ObjectHelper.Convert2Int(getResources().getDimension(R.dimen.padding_space_default)));
			}
		}
		// Picks the right view only because type equals the view's position in textViews.
		textViews.get(type).setTextColor(getResources().getColor(R.color.textblue));
		textViews.get(type).setBackgroundResource(R.drawable.bg_netpoint_check);
		textViews.get(type).setPadding(ObjectHelper.Convert2Int(getResources().getDimension(R.dimen.padding_space_default)), ObjectHelper.Convert2Int(getResources().getDimension(R.dimen.padding_space_default)), ObjectHelper.Convert2Int(getResources().getDimension(R.dimen.padding_space_default)), ObjectHelper.Convert2Int(getResources().getDimension(R.dimen.padding_space_default)));
		fetchData(type);
	}
	
	private void fetchData(int type)
	{
		// Only one fetch is meant to be running: a running one is cancelled, so AsyncTask skips
		// its onPostExecute and its rows are not mixed with the new tab's or city's.
		if (fetchTask != null && fetchTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			fetchTask.cancel(true);
		}
		fetchTask = new FetchOutletsList();
		fetchTask.execute("" + type);
	}
	
	PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>()
	{
		
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			// Index 0 makes the reply replace the list instead of adding to it.
			index = 0;
			fetchData(type);
		}
		
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView, int totalItemCount)
		{
			// Loads the page that index points at and adds it to the list.
			fetchData(type);
		}
	};
	
	/**
	 * Ends the list's refresh animation on the UI thread after an empty background step.
	 */
	class FreshComplate extends AsyncTask<Void, Void, Void>
	{
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			listView.onRefreshComplete();
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			return null;
		}
	}
	
	class FetchOutletsList extends AsyncTask<String, String, JSONObject>
	{
		/**
		 * The tab the task was started for, parsed from its string parameter.
		 */
		int type;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Shows the refresh indicator before the request; onPostExecute ends it first thing,
			// whatever the reply.
			listView.setRefreshing();
		}
		
		@Override
		protected JSONObject doInBackground(String... params)
		{
			type = ObjectHelper.Convert2Int(params[0]);
			// Tab index to server outlet type code
			String outletType = "";
			// An unknown tab leaves the code empty. Codes do not follow tab order; for example,
			// tab 1 sends "4".
			switch (type)
			{
			case TYPE_WFCLD:
				outletType = "0";
				break;
			case TYPE_BXLPD:
				outletType = "4";
				break;
			case TYPE_CLJCZ:
				outletType = "2";
				break;
			case TYPE_KCFBD:
				outletType = "3";
				break;
			case TYPE_CLGLS:
				outletType = "1";
				break;
			case TYPE_JX:
				outletType = "5";
				break;
			}
			// Runs on the background thread and reads city and index from the activity as they are
			// at this moment.
			return new MapPlaceWS(BswdListActivity.this).fetchOutletsList(outletType, city, "" + index);
		}
		
		@Override
		protected void onPostExecute(JSONObject result)
		{
			super.onPostExecute(result);
			listView.onRefreshComplete();
			// A reply that canDispose rejects changes nothing further.
			if (JsonUtil.canDispose(result, BswdListActivity.this, true))
			{
				MapByTypePointMDL mapByTypePointMDL = JsonUtil.fromJson(result, MapByTypePointMDL.class);
				List<MapPointMDL> tmpList = mapByTypePointMDL.getResultList();
				if (tmpList != null)
				{
					// A page past the last one means there is no more data: the footer is hidden,
					// a toast is shown and the list is left as it was.
					if (Integer.parseInt(mapByTypePointMDL.getCurrentPage()) > Integer.parseInt(mapByTypePointMDL.getPageCount()))
					{
						listView.hideFootView();
						showShortToast("没有更多数据了！");
						return;
					}
					else
					{
						if (index == 0)
						{
							list.clear();
						}
						// Pages hold 10 rows. A full page means more may follow, so index advances
						// and the footer is shown; for example, a full page 1 makes the next
						// pull-up ask for page 2. A shorter page is the last, so index stays and
						// the footer is hidden.
						if (tmpList.size() > 0 && tmpList.size() == 10)
						{
							index++;
							list.addAll(tmpList);
							listView.showFootView();
						}
						else
						{
							list.addAll(tmpList);
							listView.hideFootView();
						}
						// Distances and sorting cover the whole list, not only the new page, so
						// earlier rows are re-sorted along with the new ones.
						if (lat != 0 && lon != 0)
						{
							for (MapPointMDL mapPointMDL : list)
							{
								// Distance is in metres and stored in kilometres, e.g. 2350 m
								// becomes "2.35". Rows without both coordinates, which do not
								// open either, get none.
								if (!StringUtils.isEmpty(mapPointMDL.getLat()) && !StringUtils.isEmpty(mapPointMDL.getLng()))
								{
									mapPointMDL.setDistance(String.valueOf((getDistance(Double.parseDouble(mapPointMDL.getLat()), Double.parseDouble(mapPointMDL.getLng())) / 1000)));
								}
							}
							// Sort by distance, nearest first
							for (int i = 0; i < list.size(); i++)
							{
								// Bubble sort from the end, each pass bringing the smallest
								// remaining distance to position i; rows of equal distance keep
								// their order, and rows without a distance go last.
								for (int j = list.size() - 1; j > i; j--)
								{
									MapPointMDL current = list.get(j);
									MapPointMDL previous = list.get(j - 1);
									if (current.getDistance() != null && (previous.getDistance() == null || Double.parseDouble(current.getDistance()) < Double.parseDouble(previous.getDistance())))
									{
										list.set(j, previous);
										list.set(j - 1, current);
									}
								}
							}
						}
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
		
	}
	
	/**
	 * Straight-line distance in metres, as a float, from the start position to the given point,
	 * computed by AMapUtils.calculateLineDistance.
	 */
	private float getDistance(double lat2, double lng2)
	{
		return AMapUtils.calculateLineDistance(new LatLng(lat, lon), new LatLng(lat2, lng2));
	}
}
