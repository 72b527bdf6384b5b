/*
 * Tracks one move-car request and lets the user urge the other owner, cancel the request, mark it
 * done or resend a failed text message. onCreate reads the request and member ids, and each detail
 * fetch runs in a background task whose onPostExecute fills the message list, sets texts from the
 * newest detail entry and starts timers from the server countdown. Three CountDownTimer fields
 * share state: frontTimer shows the first phase, laterTimer runs the whole countdown until
 * "unfinished" is offered, and messageTimer polls the detail while a text is pending. Button
 * handlers set status before starting the update task, which reads it in the background and again
 * when the result arrives.
 */
package com.belrero.nmgjj;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrero.nmgjj.adapter.MoveCarMessageAdapte;
import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.model.MoveCarDetailMDL;
import com.belrero.nmgjj.model.MoveCarDetailMDL.MoveCarDetails;
import com.belrero.nmgjj.webserver.VehicleBusinessWS;
import com.belrero.nmgjj.widget.ListViewForScrollView;
import com.belrero.util.DialogHelper;
import com.belrero.util.JsonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MoveCarDetailActivity extends BaseActivity {
	private final String TAG = "MoveCarDetailActivity";
	private ImageView iv_status_icon;
	private RelativeLayout rlMessage;
	private LinearLayout ll_move_message;
	private ListViewForScrollView lv_message;
	private TextView tvCountDown, tv_move_message, tvProgress;
	private CountDownTimer laterTimer;		//30分钟倒计时
	private CountDownTimer frontTimer;		//15分钟倒计时
	private CountDownTimer messageTimer;	//查询短信发送状态，2分钟内每5秒一次
	private LinearLayout ll_count_time;
	private Button btnUrge, btnUnfinished, btnComplete, btn_retry;
	private MoveCarDetailMDL moveCarDetailMDL;
	private List<MoveCarDetails> moveCardetails;
	private MoveCarMessageAdapte messageAdapte;
	private SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
	/**
	 * sendType is set from the newest message entry and read by the resend task and by
	 * messageTimer's finish. status is set by the buttons and read by the update task.
	 */
	private String createTime, sendType, status, moveCarId, memberId;
	/**
	 * Default of 15 minutes in milliseconds. Each fetch overwrites it with the server countdown
	 * before it is used.
	 */
	private long time = 900000;
	private Context context;
	private String licensePlate;
	/**
	 * Updated on every frontTimer tick. It stays 0 if the front phase never ran, and it is handed
	 * to the message screen.
	 */
	private long downTime; 		//15分钟倒计时的值
	/**
	 * Once set by an urge it stays true, which switches the icon and adds ten minutes to
	 * laterTimer.
	 */
	private boolean isUrge = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setBaseContentLayout(R.layout.activity_move_car_detail);
    	setTitle("挪车详情");
    	setRightBtn("取消挪车");
    	context = this;
    	loadFrame();
    	loadData();
    }
    
    private void loadData(){
    	Bundle extras = getIntent().getExtras();
    	if (extras != null) {
    		moveCarId = extras.getString("moveCarId");
    		memberId = extras.getString("memberId");
    	} 
    	// Covers both missing extras and extras without a memberId.
    	if(TextUtils.isEmpty(memberId))
    		memberId = NmgJJApplication.getUserInfo().getId();
    	fetchMoveCarDetail();
    }
    
    public void init() {
        super.init();
        rlMessage = (RelativeLayout)findViewById(R.id.rl_message);
        ll_move_message = (LinearLayout)findViewById(R.id.ll_move_message);
        ll_count_time = (LinearLayout)findViewById(R.id.ll_count_time);
        lv_message = (ListViewForScrollView)findViewById(R.id.lv_message);
        tvCountDown = (TextView)findViewById(R.id.tv_count_down);
        iv_status_icon = (ImageView)findViewById(R.id.iv_status_icon);
        tv_move_message = (TextView)findViewById(R.id.tv_move_message);
        tvProgress = (TextView)findViewById(R.id.tv_progress);
        btnUrge = (Button)findViewById(R.id.btn_urge);		//更新状态为已催办
        btnComplete = (Button)findViewById(R.id.btn_complete);		//更新状态为已完成
        btn_retry = (Button)findViewById(R.id.btn_retry);
        btnUnfinished = (Button)findViewById(R.id.btn_unfinished);		//更新状态为未完成
        btnUnfinished.setVisibility(View.GONE);
        btnUrge.setVisibility(View.GONE);
        lv_message.setVisibility(View.GONE);
        btn_retry.setVisibility(View.GONE);
        // Created once here because the fetch result clears and refills this same list. The
        // adapter keeps a reference to it, so changes show after notifyDataSetChanged.
        moveCardetails = new ArrayList<MoveCarDetails>();
    }
    
    @Override
    protected void onRightClick(View v) {
    	super.onRightClick(v);
    	// Only the confirm button sends status "2". On success the update task ends the screen.
    	DialogHelper.showComfrimDialog(context, "", "您确定要取消挪车吗？", "取消", "确定", new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogHelper.closeComfrimDialog();
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				status = "2";
				fetchMoveCarUpdateDetail();
				DialogHelper.closeComfrimDialog();
			}
		});
    }
    
    public void setListener() {
        super.setListener();
        rlMessage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				// Passes the whole model and the milliseconds left in the front phase.
				b.putSerializable("moveCarDetailMDL", moveCarDetailMDL);
				b.putLong("time", downTime);
				openActivity(MoveCarMessageActivity.class, b);
			}
		});
        btnUrge.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is hidden before the request starts, so a second urge cannot be sent
				// while the first is in flight.
				btnUrge.setVisibility(View.GONE);
				tvProgress.setText("正在向对方车主发送催办短信，请耐心等待！");
				status = "1";
				isUrge = true;
				fetchMoveCarUpdateDetail();
			}
		});
        btnUnfinished.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				status = "2";
				fetchMoveCarUpdateDetail();
			}
		});
        btnComplete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				status = "3";
				fetchMoveCarUpdateDetail();
			}
		});
        btn_retry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resends the kind of message named by sendType from the last fetch, either the
				// notice or the urge.
				resendMoveCarMess();
				tvProgress.setText("正在重新向对方车主发送短信，请耐心等待！");
				btn_retry.setVisibility(View.GONE);
			}
		});
    }
    
    /**获取挪车详情*/
    private void fetchMoveCarDetail(){
    	new fetchMoveCarDetailTask().execute();
    }
    
    /**更新挪车信息
     * status 更新状态，1、已催办，2、取消挪车，3、已挪车*/
    private void fetchMoveCarUpdateDetail(){
    	new fetchMoveCarUpdateDetailTask().execute();
    }
    /**重发挪车短信
     * sendType 发送短信类型，0、通知车主，1、催促车主*/
    private void resendMoveCarMess(){
    	new resendMoveCarMessTask().execute();
    }
    
    //短信发送中时轮询状态，2分钟内每5秒查询一次
    private void setQueryStatusTime(){
    	// Guard keeps a single polling timer; it is set back to null when cancelled or finished,
    	// so a later pending message (a retry or an urge) polls again.
    	if(messageTimer != null)	return;
    	// 120000 ms at 5000 ms steps gives about 24 polls. Each tick starts a detail fetch, and
    	// that fetch cancels this timer once the newest message is sent or has failed.
    	messageTimer = new CountDownTimer(120000, 5000) {
			@Override
			public void onTick(long millisUntilFinished) {
				fetchMoveCarDetail();
			}
			@Override
			public void onFinish() {
				messageTimer = null;
				if("0".equals(sendType)){
					tv_move_message.setText("非常抱歉挪车短信发送失败，请重新再试。");
				}else if("1".equals(sendType)){
					tvProgress.setText("非常抱歉挪车短信发送失败，请重新再试。");
				}
				btn_retry.setVisibility(View.VISIBLE);
			}
		};
		messageTimer.start();
    }
    
    //30分钟倒计时
    private void setLaterTime(long iniTime){
    	// Later fetches cannot restart the countdown, so the value from the first fetch decides
    	// when "unfinished" appears.
    	if(laterTimer != null)
			return;
    	laterTimer = new CountDownTimer(iniTime, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				
			}
			@Override
			public void onFinish() {
				// After an urge the timer waits a further 600000 ms (10 minutes) before offering
				// "unfinished", which is why the text reads 40 rather than 30 minutes. That timer
				// takes laterTimer's place, so it is cancelled with it.
				if(isUrge){
					laterTimer = new CountDownTimer(600000, 1000){
						@Override
						public void onTick(long millisUntilFinished) {}
						@Override
						public void onFinish() {
							btnUnfinished.setVisibility(View.VISIBLE);
							btnUrge.setVisibility(View.GONE);
							tvProgress.setText("此次挪车时长已超过40分钟！");
						}
					}.start();
				}else{
					btnUnfinished.setVisibility(View.VISIBLE);
					btnUrge.setVisibility(View.GONE);
					tvProgress.setText("此次挪车时长已超过30分钟！");
				}
			}
		};
		laterTimer.start();
    }
    
    //15分钟倒计时
    private void setFrontTime(long iniTime){
    	try {
			if(frontTimer != null)	return;
			// iniTime is the countdown left above the 15-minute mark, so this timer ends when 15
			// minutes remain overall.
			frontTimer = new CountDownTimer(iniTime, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					downTime = millisUntilFinished;
					// Milliseconds are treated as a time after the epoch in GMT, which prints as
					// elapsed time. For example, 754000 ms shows 00:12:34.
					Date mData = new Date(millisUntilFinished);
					format.setTimeZone(TimeZone.getTimeZone("GMT"));
					tvCountDown.setText(format.format(mData));
				}

				@Override
				public void onFinish() {
					// Set explicitly because the last tick does not land on zero.
					tvCountDown.setText("00:00:00");
					iv_status_icon.setImageResource(R.drawable.ic_move_car_able);
					setTimeOut();
					btnUrge.setVisibility(View.VISIBLE);
					tvProgress.setText("对方车主是否已挪车？若仍未挪车，可点击【催对方挪车】，继续提醒对方车主挪车");
				}
			};
			frontTimer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    }
    
    /**
     * Switches from the countdown layout to the progress text and the sent-message list.
     */
    private void setTimeOut(){
    	ll_count_time.setVisibility(View.GONE);
		ll_move_message.setVisibility(View.GONE);
		tvProgress.setVisibility(View.VISIBLE);
		lv_message.setVisibility(View.VISIBLE);
    }
    
    private void processFinish(){
    	showShortToast("感谢您使用内蒙古交警一键挪车服务");
    	// The 1000 ms delay lets the thank-you toast appear before the screen closes. messageTimer
    	// is left to onDestroy.
    	new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(frontTimer != null){
					frontTimer.cancel();
					frontTimer = null;
				}
				if(laterTimer != null){
					laterTimer.cancel();
					laterTimer = null;
				}
				finish();
			}
		},1000);
    }

    @Override
    protected void onDestroy() {
    	// Leaving the screen by back stops the polling and the countdowns, so they touch no
    	// views of a finished screen.
    	if(frontTimer != null)	frontTimer.cancel();
    	if(laterTimer != null)	laterTimer.cancel();
    	if(messageTimer != null)	messageTimer.cancel();
    	super.onDestroy();
    }
    
    private class fetchMoveCarDetailTask extends AsyncTask<Integer, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Integer... params) {
			VehicleBusinessWS ws = new VehicleBusinessWS(MoveCarDetailActivity.this);
			return ws.fetchMoveCarDetail(memberId, moveCarId);
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			closeIOSProgressDialog();
			if(!JsonUtil.canDispose(jsonObject, MoveCarDetailActivity.this))
				return;
			moveCarDetailMDL = JsonUtil.fromJson(jsonObject, MoveCarDetailMDL.class);
			if(moveCarDetailMDL == null){
				showShortToast("获取挪车详情失败，请稍后重试");
				return;
			}
			String mStatus = moveCarDetailMDL.getStatus();
			licensePlate = moveCarDetailMDL.getLicensePlate();
			//类型，0通知车主，1催促车主，2、取消挪车，3挪车成功，4、挪车超时
			//发送状态，0未发送，1已发送，2发送失败
			List<MoveCarDetails> allDetails = moveCarDetailMDL.getMoveCarDetails();
			// Detail entries are filtered into the list the adapter shows.
			moveCardetails.clear();
			//前端界面简略显示
			for (int i = 0; i < allDetails.size(); i++) {
				MoveCarDetails mData = allDetails.get(i);
				if("0".equals(mData.getType()) && "1".equals(mData.getSendStatus()) && moveCardetails.size() == 0)
					moveCardetails.add(mData);
				if("1".equals(mData.getType()) && "1".equals(mData.getSendStatus()) && moveCardetails.size() == 1)
					moveCardetails.add(mData);
			}
			// The adapter is built on the first fetch only. Later polls just refresh it.
			if(messageAdapte == null){
				messageAdapte = new MoveCarMessageAdapte(context, moveCardetails, licensePlate);
				lv_message.setAdapter(messageAdapte);
			}
			messageAdapte.notifyDataSetChanged();
			// The last entry is taken as the current state of the request.
			MoveCarDetails mData = allDetails.get(allDetails.size() - 1);
			String mType = mData.getType();
			String sendStatus = mData.getSendStatus();
			createTime = mData.getCreateTime();
			//类型，0通知车主，1催促车主，2、取消挪车，3挪车成功，4、挪车超时
			if("0".equals(mType)){
				// A pending send starts polling, and the guard in setQueryStatusTime keeps a
				// single poller. A sent message stops polling. A failure stops it and shows retry
				// with the matching sendType.
				if("0".equals(sendStatus)){
					tv_move_message.setText("正在向对方车主(" + licensePlate + ")发送催办短信，请耐心等待！" + createTime);
					sendType = "0";
					setQueryStatusTime();
				}else if("1".equals(sendStatus)){
					if(messageTimer != null)	messageTimer.cancel();
					messageTimer = null;
					tvProgress.setText("挪车短信息已发送给车主(" + licensePlate + ")，请耐心等待！" + createTime);
					tv_move_message.setText("挪车短信息已发送给车主(" + licensePlate + ")，请耐心等待！" + createTime);
				}else if("2".equals(sendStatus)){
					tv_move_message.setText("非常抱歉挪车短信发送失败，请重新再试。");
					if(messageTimer != null)	messageTimer.cancel();
					messageTimer = null;
					sendType = "0";
					btn_retry.setVisibility(View.VISIBLE);
				}
			}else if("1".equals(mType)){
				// The same three send states as the notice, but for an urge the texts go to
				// tvProgress.
				if("0".equals(sendStatus)){
					tvProgress.setText("正在向对方车主发送催办短信，请耐心等待！");
					sendType = "1";
					setQueryStatusTime();
				}else if("1".equals(sendStatus)){
					if(messageTimer != null)	messageTimer.cancel();
					messageTimer = null;
					tvProgress.setText("已再次向车主(" + licensePlate + ")发送催办信息，请耐心等待！");
				}else if("2".equals(sendStatus)){
					tvProgress.setText("非常抱歉挪车短信发送失败，请重新再试。");
					if(messageTimer != null)	messageTimer.cancel();
					messageTimer = null;
					sendType = "1";
					btn_retry.setVisibility(View.VISIBLE);
				}
			}else if("2".equals(mType)){
				tvProgress.setText("挪车取消!" + createTime);
			}else if("3".equals(mType)){
				tvProgress.setText("挪车成功!" + createTime);
			}else if("4".equals(mType)){
				tvProgress.setText("挪车超时!" + createTime);
			}
			//countDown 获取的倒计时时长（秒）
			String countDown = moveCarDetailMDL.getCountDown();
			// Seconds are converted to milliseconds. For example, "1500" gives 1500000 ms, which
			// is 25 minutes.
			time = Long.parseLong(countDown) * 1000;
			if(time > 0){
				// laterTimer covers the whole remaining time, whatever the phase.
				setLaterTime(time);
				if("0".equals(mStatus)){
					// More than 15 minutes left means the front phase. With 1500 s left,
					// frontTimer runs 600000 ms and then offers the urge while laterTimer has 15
					// minutes to go.
					if(time > 900000){
						iv_status_icon.setImageResource(R.drawable.ic_count_down);
						ll_count_time.setVisibility(View.VISIBLE);
						ll_move_message.setVisibility(View.VISIBLE);
						lv_message.setVisibility(View.GONE);
						tvProgress.setVisibility(View.GONE);
						time = Long.parseLong(countDown) * 1000 - 900000;
						setFrontTime(time);
					}else{
						// 15 minutes or less left: the urge is offered unless one has already been
						// sent from this screen.
						if(!isUrge){
							btnUrge.setVisibility(View.VISIBLE);
							tvProgress.setText("对方车主是否已挪车？若仍未挪车，可点击【催对方挪车】，继续提醒对方车主挪车");
							iv_status_icon.setImageResource(R.drawable.ic_move_car_able);
						}else{
							iv_status_icon.setImageResource(R.drawable.ic_move_car_urge);
						}
						setTimeOut();
					}
				}else if("1".equals(mStatus)){
					iv_status_icon.setImageResource(R.drawable.ic_move_car_urge);
					setTimeOut();
					btnUrge.setVisibility(View.GONE);
				}
			}else{
				// A countdown of zero or less means time is up. "Unfinished" is offered at once,
				// with the 30 or 40 minute text chosen by status.
				iv_status_icon.setImageResource(R.drawable.ic_move_car_urge);
				setTimeOut();
				btnUnfinished.setVisibility(View.VISIBLE);
				btnUrge.setVisibility(View.GONE);
				if("0".equals(mStatus)){
					tvProgress.setText("此次挪车时长已超过30分钟！");
				}else if("1".equals(mStatus)){
					tvProgress.setText("此次挪车时长已超过40分钟！");
				}
			}
		}
	}
    
    private class fetchMoveCarUpdateDetailTask extends AsyncTask<Integer, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showIOSProgressDialog("提交中...");
		}

		@Override
		protected JSONObject doInBackground(Integer... params) {
			VehicleBusinessWS ws = new VehicleBusinessWS(MoveCarDetailActivity.this);
			// Sends the logged-in user's id rather than the memberId field, along with the status
			// chosen by the button.
			return ws.fetchMoveCarUpdateDetail(NmgJJApplication.getUserInfo().getId(), moveCarId, status);
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			closeIOSProgressDialog();
			if(!JsonUtil.canDispose(jsonObject, MoveCarDetailActivity.this) || !JsonUtil.canDispose(jsonObject, context))
				return;
			//1已催办，2取消挪车，3已挪车
			if("1".equals(status)){	//已催办
				fetchMoveCarDetail();
			}else if("2".equals(status)){//取消挪车
				processFinish();
			}else if("3".equals(status)){//已挪车
				processFinish();
			}
		}
	}
    
    private class resendMoveCarMessTask extends AsyncTask<Integer, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Integer... params) {
			VehicleBusinessWS ws = new VehicleBusinessWS(MoveCarDetailActivity.this);
			return ws.resendMoveCarMess(NmgJJApplication.getUserInfo().getId(), moveCarId, sendType);
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			if(!JsonUtil.canDispose(jsonObject, MoveCarDetailActivity.this) || !JsonUtil.canDispose(jsonObject, context))
				return;
			try {
				// The refetch runs only when the reply holds a "data" object, because
				// getJSONObject throws JSONException otherwise.
				jsonObject.getJSONObject("data");
				fetchMoveCarDetail();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
    
}
