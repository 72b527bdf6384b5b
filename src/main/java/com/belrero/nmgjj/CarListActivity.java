/*
 * Lists the logged-in user's cars with their violation counts. Each resume rebuilds carInfoList
 * from the stored user info and starts one FetchCarIll per car. Each reply replaces its car's row
 * with the parsed result and redraws the adapter, which reads carInfoList directly. Without a
 * logged-in user, the login screen opens instead and the list stays empty. Tapping a row with a
 * nonzero count opens CarWeifaListActivity for that car.
 */
package com.belrero.nmgjj;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.model.CarResultFromQueryClassMDL;
import com.belrero.nmgjj.model.UserInfoMDL;
import com.belrero.nmgjj.webserver.IllegalQueryWS;
import com.belrero.nmgjj.widget.SquareTextView;
import com.belrero.util.ActivityUtil;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CarListActivity extends BaseActivity
{
	private ListView lvCar;
	private CarAdapter adapter;
	private List<CarResultFromQueryClassMDL> carInfoList = new ArrayList<CarResultFromQueryClassMDL>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_car_list);
		setTitle("交通违法办理");
		loadFrame();
	}

	@Override
	public void init()
	{
		super.init();
		lvCar = (ListView) findViewById(R.id.lv_car_list);
		adapter = new CarAdapter();
		lvCar.setAdapter(adapter);
	}

	@Override
	public void setListener()
	{
		super.setListener();
		lvCar.setOnItemClickListener(onItemClickListener);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Rebuilding on each resume keeps the rows in step with the current user info. Queries
		// from an earlier round then no longer find their row.
		reFreshPage();
	}

	private void reFreshPage()
	{
		carInfoList.clear();
		if (NmgJJApplication.getUserInfo() == null)
		{
			openActivity(UserLoginActivity.class);
		}
		else
		{
			for (UserInfoMDL.CarInfoResult carInfoResult : NmgJJApplication.getUserInfo().getCarInfoResultList())
			{
				// Each row starts with only plate, plate type and engine number; its count comes
				// from the later query.
				CarResultFromQueryClassMDL carResultFromQueryClassMDL = new CarResultFromQueryClassMDL();
				carResultFromQueryClassMDL.setHphm(carInfoResult.getLicensePlate());
				carResultFromQueryClassMDL.setHpzl(carInfoResult.getLicensePlateTypeCode());
				carResultFromQueryClassMDL.setFdjh(carInfoResult.getEngineNum());
				carInfoList.add(carResultFromQueryClassMDL);
			}
			// Plates are shown before any query returns, and counts appear as each reply arrives.
			adapter.notifyDataSetChanged();
			for (int i = 0; i < carInfoList.size(); i++)
			{
				fetchCarIll(i);
			}
		}
	}


	private void fetchCarIll(int position)
	{
		FetchCarIll fetchCarIll = new FetchCarIll();
		fetchCarIll.car = carInfoList.get(position);
		fetchCarIll.execute(position);
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Rows with a count of zero do nothing when tapped. Otherwise the whole row object is
			// passed on as the "data" extra.
			if (carInfoList.get(position).getRecordsNum() != 0)
			{
				Intent intent = new Intent();
				intent.setClass(CarListActivity.this, CarWeifaListActivity.class);
				intent.putExtra("data", carInfoList.get(position));
				startActivity(intent);
				ActivityUtil.pendingTransition_start(CarListActivity.this);
			}
		}
	};

	private class CarAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return carInfoList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return carInfoList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Inflated rows keep their views in a ViewHolder tag, so recycled rows skip the
			// lookups.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CarListActivity.this).inflate(R.layout.item_car_list, null);
				holder.ivCartype = (ImageView) convertView.findViewById(R.id.iv_car_type);
				holder.tvCarnum = (TextView) convertView.findViewById(R.id.tv_carnum);
				holder.tvCount = (SquareTextView) convertView.findViewById(R.id.tv_count);
				holder.rlWeifaInfo = (RelativeLayout) convertView.findViewById(R.id.rl_weifa_info);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			CarResultFromQueryClassMDL carinfo = carInfoList.get(position);
			holder.tvCarnum.setText(carinfo.getHphm());
			// A negative count hides the count area with INVISIBLE, which keeps its space in the
			// layout. Zero and above show the number.
			if (carinfo.getRecordsNum() >= 0)
			{
				holder.rlWeifaInfo.setVisibility(View.VISIBLE);
				holder.tvCount.setText(carinfo.getRecordsNum() + "");
			}
			else
			{
				holder.rlWeifaInfo.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		private class ViewHolder
		{
			ImageView ivCartype;
			TextView tvCarnum;
			SquareTextView tvCount;
			RelativeLayout rlWeifaInfo;
		}
	}

	class FetchCarIll extends AsyncTask<Integer, String, JSONObject>
	{
		private int position;
		// The row the query was started for, taken on the UI thread; a resume may rebuild the list meanwhile.
		private CarResultFromQueryClassMDL car;

		@Override
		protected JSONObject doInBackground(Integer... params)
		{
			position = params[0];
			// The query uses the user id at the time it runs, together with the saved car's plate
			// type, plate and engine number.
			return new IllegalQueryWS(CarListActivity.this).illegalInfoQueryByCar(NmgJJApplication.getUserInfo().getId(), car.getHpzl(), car.getHphm(), car.getFdjh());
		}

		@Override
		protected void onPostExecute(JSONObject result)
		{
			super.onPostExecute(result);
			// The row's index now; -1 once the list was rebuilt, and the new query fills the row.
			position = carInfoList.indexOf(car);
			// A rejected reply, or one whose car is no longer in the list, leaves the rows as they
			// were.
			if (position >= 0 && JsonUtil.canDispose(result, CarListActivity.this))
			{
				CarResultFromQueryClassMDL carResultFromQueryClassMDL = JsonUtil.fromJson(result, CarResultFromQueryClassMDL.class);
				if (carResultFromQueryClassMDL != null)
				{
					// The engine number is taken back from the row's saved car, because the parsed
					// reply replaces the whole row.
					carResultFromQueryClassMDL.setFdjh(car.getFdjh());
					carInfoList.set(position, carResultFromQueryClassMDL);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}


}
