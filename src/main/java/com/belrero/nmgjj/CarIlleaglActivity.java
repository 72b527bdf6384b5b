/*
 * Shows one vehicle's traffic violations and their totals, all taken from the static mdl, with the
 * plate from the intent as the title.
 */
package com.belrero.nmgjj;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.belrero.nmgjj.adapter.CarIlleaglAdapter;
import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.model.CarIlleaglMDL;

import java.util.List;

public class CarIlleaglActivity extends BaseActivity
{
	/**
	 * Must be set before this activity starts, since onCreate reads it and its totals without a
	 * null check.
	 */
	public static CarIlleaglMDL mdl;
	private CarIlleaglAdapter illAdapter;
	private ListView lvData;
	private List<CarIlleaglMDL.Wfinfo> list;
	private TextView tvNum, tvFkje, tvWfjfs;
	private String carnum;
	private String wfnum, wfjf, wfje;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle("");
		setBaseContentLayout(R.layout.activity_car_illeagl);
		list = mdl.getResult();
		carnum = getIntent().getStringExtra("carnum");
		setTitle(carnum);
		wfnum = mdl.getTotal().getTotal_num();
		wfjf = mdl.getTotal().getTotal_wfjfs();
		wfje = mdl.getTotal().getTotal_fkje();
		loadFrame();
	}
	@Override
	public void init()
	{
		super.init();
		lvData = (ListView) findViewById(R.id.lv_listview);
		tvNum = (TextView) findViewById(R.id.tv_num);
		tvFkje = (TextView) findViewById(R.id.tv_fkje);
		tvWfjfs = (TextView) findViewById(R.id.tv_wfjfs);
		// A missing total shows as blank. Otherwise a fine of 200 shows as ¥200 and 6 points as
		// 6分.
		tvNum.setText(wfnum == null ? "" : wfnum);
		tvFkje.setText(wfje == null ? "" : "¥" + wfje);
		tvWfjfs.setText(wfjf == null ? "" : wfjf + "分");
		illAdapter = new CarIlleaglAdapter(CarIlleaglActivity.this, list);
		lvData.setAdapter(illAdapter);
	}
	
}
