/*
 * Shows one vehicle's traffic-violation records with totals for count, points and fine, and lets
 * each record open a handling screen. onCreate takes a CarResultFromQueryClassMDL passed in the
 * Intent, or builds one from the user's first registered car. onResume either shows the records
 * already held or runs FetchCarIll to query IllegalQueryWS off the main thread. The task's
 * onPostExecute replaces carResult and calls reFresh, which fills the totals and swaps in the list
 * that WeifaAdapter reads. Each row's button picks WeifaWarningActivity or WeifaPayActivity from
 * that record's fields.
 */
package com.belrero.nmgjj;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.model.CarResultFromQueryClassMDL;
import com.belrero.nmgjj.model.CarResultFromQueryClassMDL.Record;
import com.belrero.nmgjj.model.UserInfoMDL;
import com.belrero.nmgjj.webserver.IllegalQueryWS;
import com.belrero.util.ActivityUtil;
import com.belrero.util.JsonUtil;
import com.belrero.util.ObjectHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CarWeifaListActivity extends BaseActivity {
	private TextView tvCount;
	private TextView tvWfjf;
	private TextView tvFkje;
	private ListView lvWeifa;
	
	/**
	 * Shared by onResume, the fetch task and the click handler; the fetch task replaces it with a
	 * fresh object after each successful query.
	 */
	private CarResultFromQueryClassMDL carResult;
	private List<Record> records=new ArrayList<Record>();
	private WeifaAdapter adapter;
	
	/**
	 * Set only when no result arrives in the Intent, and read by the fetch task in that case to
	 * supply plate type, plate and engine number.
	 */
	private UserInfoMDL.CarInfoResult carInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_car_weifa_list);
		setRightBtn("办理须知");
		carResult=(CarResultFromQueryClassMDL) getIntent().getSerializableExtra("data");
		if(carResult!=null){
			setTitle(carResult.getHphm());
		}else{
			// no result passed in: use the user's first registered car
			carResult=new CarResultFromQueryClassMDL();
			// Takes the first registered car, so the user's car list must hold at least one entry
			// when no "data" extra is given.
			carInfo=NmgJJApplication.getUserInfo().getCarInfoResultList().get(0);
			carResult.setFdjh(carInfo.getEngineNum());
			setTitle(carInfo.getLicensePlate());
		}
		loadFrame();
	}
	
	@Override
	protected void onRightClick(View v) {
		super.onRightClick(v);
		openActivity(IllegalHandleHelpActivity.class);
	}
	
	@Override
	public void init() {
		super.init();
		tvCount = (TextView) findViewById(R.id.tv_count);
		tvWfjf = (TextView) findViewById(R.id.tv_wfjf);
		tvFkje = (TextView) findViewById(R.id.tv_fkje);
		lvWeifa = (ListView) findViewById(R.id.lv_weifa);
		adapter=new WeifaAdapter();
		lvWeifa.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A count above zero shows the records already passed in; zero or less triggers a network
		// fetch, so every resume without records queries again.
		if(carResult.getRecordsNum()>0){
			lvWeifa.setVisibility(View.VISIBLE);
			reFresh();
		}else{
			new FetchCarIll().execute();
		}
	}
	
	private void reFresh(){
		// A negative count prints "--"; for example, 3 gives "3笔". Null point or fine totals
		// likewise fall back to placeholder text.
		tvCount.setText((carResult.getRecordsNum()>=0?carResult.getRecordsNum():"--")+"笔");
		tvWfjf.setText((carResult.getRecordsWFJFTotal()!=null?carResult.getRecordsWFJFTotal():"--")+"分");
		tvFkje.setText(carResult.getRecordsFKJETotal()!=null?"¥"+carResult.getRecordsFKJETotal():"¥--.--元");
		// The adapter reads this field on every call, so reassigning it and then notifying is
		// enough to redraw the list.
		records=carResult.getRecords();
		adapter.notifyDataSetChanged();
	}
	
	class FetchCarIll extends AsyncTask<Integer, String, JSONObject>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The list stays hidden while the query runs and is shown again in onPostExecute,
			// whatever the result.
			lvWeifa.setVisibility(View.GONE);
		}
		
		@Override
		protected JSONObject doInBackground(Integer... params) {
			// A null plate number means carResult was built from the user's car in onCreate with
			// only the engine number set, so the car's own fields are sent.
			if(carResult.getHphm()!=null){
				return new IllegalQueryWS(CarWeifaListActivity.this)
						.illegalInfoQueryByCar(NmgJJApplication.getUserInfo().getId(), carResult.getHpzl(),
								carResult.getHphm(), carResult.getFdjh());
			}else{
				return new IllegalQueryWS(CarWeifaListActivity.this)
						.illegalInfoQueryByCar(NmgJJApplication.getUserInfo().getId(), carInfo.getLicensePlateTypeCode(),
								carInfo.getLicensePlate(), carInfo.getEngineNum());
			}
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			lvWeifa.setVisibility(View.VISIBLE);
			// The result is parsed only when JsonUtil.canDispose accepts it; otherwise the old
			// result and list stay on screen.
			if (JsonUtil.canDispose(result, CarWeifaListActivity.this)) {
				CarResultFromQueryClassMDL carResult_fresh=JsonUtil.fromJson(result,CarResultFromQueryClassMDL.class);
				if(carResult_fresh!=null){
					// Keeps the engine number from the previous result, overwriting whatever the
					// parsed response holds for it.
					carResult_fresh.setFdjh(carResult.getFdjh());
					carResult=carResult_fresh;
					reFresh();
				}
			}
		}
	}
	
	private class WeifaAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses a recycled row's ViewHolder from its tag, so the findViewById lookups run
			// only when a row is first inflated.
			if(convertView==null){
				convertView=LayoutInflater.from(CarWeifaListActivity.this).inflate(R.layout.item_car_weifa_list, null);
				holder=new ViewHolder();
				holder.tvTime=(TextView) convertView.findViewById(R.id.tv_time);
				holder.tvAddress=(TextView) convertView.findViewById(R.id.tv_address);
				holder.tvDetail=(TextView) convertView.findViewById(R.id.tv_detail);
				holder.tvFkje=(TextView) convertView.findViewById(R.id.tv_fkje);
				holder.tvZnj=(TextView) convertView.findViewById(R.id.tv_znj);
				holder.tvWfjf=(TextView) convertView.findViewById(R.id.tv_wfjfs);
				holder.btnDoSomething=(Button) convertView.findViewById(R.id.btn_do_something);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			Record r=records.get(position);
			holder.tvTime.setText(r.getWfsj()!=null?r.getWfsj():"");
			holder.tvAddress.setText(r.getWfdz()!=null?r.getWfdz():"");
			holder.tvDetail.setText(r.getWfxwmc()!=null?r.getWfxwmc():"");
			holder.tvFkje.setText(r.getFkje()!=null?"¥"+r.getFkje():"¥--.--元");
			holder.tvZnj.setText(r.getZnj()!=null?"¥"+r.getZnj():"¥--.--元");
			holder.tvWfjf.setText(r.getWfjfs()!=null?r.getWfjfs()+"分":"--分");
			// Codes "0", "1", "5" and "6" enable the handling button. Codes "2", "7", "3" and "4"
			// disable it with a label. Any other code leaves the button as this recycled row last
			// set it.
			if("0".equals(r.getWflx())||"1".equals(r.getWflx())){
				setEnabledTrue(holder);
			}else if("2".equals(r.getWflx())||"7".equals(r.getWflx())){
				setEnabledFalse(holder,"本系统暂不支持");
			}else if("3".equals(r.getWflx())){
				setEnabledFalse(holder,"正在处理中");
			}else if("4".equals(r.getWflx())){
				setEnabledFalse(holder,"扣分不可缴");
			}else if("5".equals(r.getWflx())){
				setEnabledTrue(holder);
			}else if("6".equals(r.getWflx())){
				setEnabledTrue(holder);
			}
			// A new listener is set on every bind because a recycled row can now show a different
			// position.
			holder.btnDoSomething.setOnClickListener(new MyClick(position));
			return convertView;
		}
		
		class ViewHolder{
			TextView tvTime;
			TextView tvAddress;
			TextView tvDetail;
			TextView tvFkje;
			TextView tvZnj;
			TextView tvWfjf;
			Button btnDoSomething;
		}
		
		public void setEnabledTrue(ViewHolder holder){
			holder.btnDoSomething.setText("违法办理");
			holder.btnDoSomething.setTextColor(getResources().getColor(R.color.textblue));
			holder.btnDoSomething.setEnabled(true);
		}
		
		public void setEnabledFalse(ViewHolder holder,String text){
			holder.btnDoSomething.setText(text);
			holder.btnDoSomething.setTextColor(getResources().getColor(R.color.textlightgray));
			holder.btnDoSomething.setEnabled(false);
		}
		
		class MyClick implements android.view.View.OnClickListener{
			private int clickPosition;
			
			public MyClick(int position){
				clickPosition=position;
			}
			
			@Override
			public void onClick(View v) {
				Record record=records.get(clickPosition);
				Intent intent=new Intent();
				intent.putExtra("data", record);
				// Type "0" or "6", or any record with zero points and fine plus late fee summing
				// to zero, opens WeifaWarningActivity; for example, wfjfs "2" with fkje "200"
				// opens WeifaPayActivity.
				if("0".equals(record.getWflx())&&ObjectHelper.Convert2Int(record.getWfjfs())==0
						&&(ObjectHelper.Convert2Double(record.getFkje())
								+ObjectHelper.Convert2Double(record.getZnj()))==0){
					intent.setClass(CarWeifaListActivity.this, WeifaWarningActivity.class);
				}else if("6".equals(record.getWflx())||(ObjectHelper.Convert2Int(record.getWfjfs())==0
						&&(ObjectHelper.Convert2Double(record.getFkje())
								+ObjectHelper.Convert2Double(record.getZnj()))==0)){
					intent.setClass(CarWeifaListActivity.this, WeifaWarningActivity.class);
				}else{
					intent.setClass(CarWeifaListActivity.this, WeifaPayActivity.class);
				}
				// The plate number is sent alongside the record so the next screen gets it from
				// the current carResult.
				intent.putExtra("hphm", carResult.getHphm());
				startActivity(intent);
				ActivityUtil.pendingTransition_start(CarWeifaListActivity.this);
			}
			
		}
	}
}
