/*
 * Shows the details of one payment record taken from the serializable "deal" Intent extra. init
 * binds each TextView and LinearLayout, and loadData then fills them. Because loadData writes to
 * the views found by init, those views must be bound before loadData runs in onCreate. The status
 * code chooses the status label and colour, and whether the hint row with explanatory text is
 * shown.
 */
package com.belrero.nmgjj;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.model.PayListMDL;
import com.belrero.util.StringUtils;

/**
 * 说明：交易记录详情
 */
public class DealDetailActivity extends BaseActivity{

	private LinearLayout ll_trip;//提示入口
	private TextView tv_orderid;//订单号
	private TextView tv_create_time;//创建时间
	private TextView tv_hphm;//号牌号码
	private TextView tv_hpzl;//号牌种类
	private TextView tv_wfsj;//违法时间
	private TextView tv_wfdd;//违法地点
	private TextView tv_wfxw;//违法行为
	private TextView tv_wflx;//违法类型
	private TextView tv_wfjfs;//违法积分
	private TextView tv_fkje;//罚款金额
	private TextView tv_znj;//滞纳金
	private TextView tv_status;//状态
	private TextView tv_amount;//交易金额
	private LinearLayout ll_hint;
	private TextView tv_trip;//提示说明
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_deal_detail);
		setTitle("交易记录详情");
		loadFrame();
		loadData();
	}
	
	@Override
	public void init() {
		super.init();
		tv_orderid=(TextView)findViewById(R.id.tv_order_id);
		tv_create_time=(TextView)findViewById(R.id.tv_create_time);
		tv_hphm=(TextView)findViewById(R.id.tv_hphm);
		tv_hpzl=(TextView)findViewById(R.id.tv_hpzl);
		tv_wfsj=(TextView)findViewById(R.id.tv_wfsj);
		tv_wfdd=(TextView)findViewById(R.id.tv_wfdd);
		tv_wfxw=(TextView)findViewById(R.id.tv_wfxw);
		tv_wflx=(TextView)findViewById(R.id.tv_wflx);
		tv_wfjfs=(TextView)findViewById(R.id.tv_wfjfs);
		tv_fkje=(TextView)findViewById(R.id.tv_fkje);
		tv_znj=(TextView)findViewById(R.id.tv_znj);
		tv_status=(TextView)findViewById(R.id.tv_status);
		tv_amount=(TextView)findViewById(R.id.tv_amount);
		ll_hint=(LinearLayout)findViewById(R.id.ll_hint);
		tv_trip=(TextView)findViewById(R.id.tv_trip);
		ll_trip=(LinearLayout)findViewById(R.id.ll_trip);
	}
	
	private void loadData(){
		Bundle bundle=getIntent().getExtras();
		// Without extras a toast is shown and every field keeps its layout default.
		if(bundle==null){
			showShortToast("获取交易详情失败，请重试");
			return;
		}
		// Empty fields are written as blank text instead of being skipped, so each view always
		// gets a value.
		PayListMDL.ResultList deal=(PayListMDL.ResultList)bundle.getSerializable("deal");
		//添加基本信息
		tv_orderid.setText(StringUtils.isEmpty(deal.getOrderId())?"":deal.getOrderId());
		tv_create_time.setText(StringUtils.isEmpty(deal.getCreateTime())?"":deal.getCreateTime());
		tv_hphm.setText(StringUtils.isEmpty(deal.getHphm())?"":deal.getHphm());
		tv_hpzl.setText(StringUtils.isEmpty(deal.getHzpl_v())?"":deal.getHzpl_v());
		tv_wfsj.setText(StringUtils.isEmpty(deal.getWfsj())?"":deal.getWfsj());
		tv_wfdd.setText(StringUtils.isEmpty(deal.getWfdz())?"":deal.getWfdz());
		tv_wfxw.setText(StringUtils.isEmpty(deal.getWfxwmc())?"":deal.getWfxwmc());
		tv_wflx.setText(StringUtils.isEmpty(deal.getWflx_v())?"":deal.getWflx_v());
		// Points get the "分" suffix and the fine gets a currency sign; the fine amount is shown
		// exactly as stored.
		tv_wfjfs.setText(StringUtils.isEmpty(deal.getWfjfs())?"":deal.getWfjfs()+"分");
		tv_fkje.setText(StringUtils.isEmpty(deal.getFkje())?"":"￥"+deal.getFkje());
		// The late fee is divided by 100 before display. For example, "150" becomes "1.5", and
		// "200" becomes "2.0", then "2" after the trailing ".0" is cut. The late fee must be a
		// numeric string here, or parseDouble throws.
		String znj="";
		if(!TextUtils.isEmpty(deal.getZnj())){
			znj=String.valueOf(Double.parseDouble(deal.getZnj())/100);
			if(znj.endsWith(".0")){ 
				znj = znj.substring(0, znj.length()-2);
			}
		}
		tv_znj.setText(TextUtils.isEmpty(deal.getZnj())?"":"￥"+znj);
		tv_amount.setText(TextUtils.isEmpty(deal.getAmount())?"":"￥"+deal.getAmount());
		// Only statuses "2", "3" and "4" show the hint row with text. Statuses "-1", "0", "1" and
		// "9" hide it, and any other value leaves both the row and the status text as laid out.
		String status=deal.getStatus();
		if("-1".equals(status)){ //处理中
			ll_trip.setVisibility(View.GONE);
			tv_status.setText("处理中");
			tv_status.setTextColor(getResources().getColor(R.color.textyellow));
		}else if("0".equals(status)){ //交易成功
			ll_trip.setVisibility(View.GONE);//隐藏提示信息入口
			tv_status.setText("交易成功");
			tv_status.setTextColor(getResources().getColor(R.color.textgreen));
		}else if("1".equals(status)){//交易失败
			ll_trip.setVisibility(View.GONE);
			tv_status.setText("交易失败");
			tv_status.setTextColor(getResources().getColor(R.color.textred));
		}else if("2".equals(status)){ //处理中（交易确认中，将在24小时内完成交易）
			ll_trip.setVisibility(View.VISIBLE);
			tv_trip.setText("交易确认中，将在24小时内完成交易");
			tv_status.setText("处理中");
			tv_status.setTextColor(getResources().getColor(R.color.textyellow));
		}else if("3".equals(status)){//退款成功
			ll_trip.setVisibility(View.VISIBLE);//添加提示信息入口
			tv_status.setText("退款成功");
			// The refund message takes its time and amount from the record's createTime and amount
			// fields.
			tv_trip.setText("退款成功，系统已在"+deal.getCreateTime()+"将退款金额"+deal.getAmount()+"元退还到扣款账号中，请查收");
			tv_status.setTextColor(getResources().getColor(R.color.textred));
		}else if("4".equals(status)){//退款中
			ll_trip.setVisibility(View.VISIBLE);//添加提示信息入口
			tv_trip.setText("退款中，系统将在15个工作日内将退款金额"+deal.getAmount()+"元退还到扣款账号中，请注意查收！");
			tv_status.setText("退款中");
			tv_status.setTextColor(getResources().getColor(R.color.textred));
		}else if("9".equals(status)){
			ll_trip.setVisibility(View.GONE);
			tv_status.setText("待支付");
			tv_status.setTextColor(getResources().getColor(R.color.textyellow));
		}
	}

}
