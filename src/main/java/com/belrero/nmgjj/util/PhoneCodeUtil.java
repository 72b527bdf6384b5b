/*
 * Sends an SMS verification code for a phone number in the background and reports each stage to a
 * SendCodeCallback, so forms can check that a send succeeded before accepting a code. On success
 * the phone goes into the static sentTo, which every instance shares until clearCode resets it.
 * The callback gets onSending first, then onSendComplate after each finished request, then
 * onSendFailed or onSendSuccess.
 */
package com.belrero.nmgjj.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belrero.nmgjj.interfaces.SendCodeCallback;
import com.belrero.nmgjj.webserver.ManagementBusinessWS;
import com.belrero.util.DialogHelper;
import com.belrero.util.JsonUtil;

import org.json.JSONObject;

public class PhoneCodeUtil {
	
	private Context context;
	private SendCodeCallback callback;
	private SendPhoneCode sendTask;
	/** The phone the last code went to: the server keeps the code and checks it with the request that carries it. */
	public static String sentTo=null;

	public PhoneCodeUtil(Context context) {
		super();
		this.context = context;
	}
	
	public void setSendCallback(SendCodeCallback callback){
		this.callback=callback;
	}
	
	/**
	 * A send that is still running is cancelled first. AsyncTask then skips its onPostExecute, so
	 * only the newest request can set sentTo or reach the callback.
	 */
	public void sendPhoneCode(String phone){
		if(sendTask!=null&&sendTask.getStatus()==AsyncTask.Status.RUNNING){
			sendTask.cancel(true);
		}
		
		sendTask=new SendPhoneCode();
		sendTask.execute(phone);
	}
	
	class SendPhoneCode extends AsyncTask<String, String, JSONObject>{
		private String phone;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(callback!=null){
				callback.onSending();
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			ManagementBusinessWS mws=new ManagementBusinessWS(context);
			// The phone is kept in a field because onPostExecute receives only the JSON result.
			phone=params[0];
			return mws.sendPhoneCode(phone);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			
			if(callback!=null){
				callback.onSendComplate();
			}
			
			if(!JsonUtil.canDispose(result, context)){
				
				if(callback!=null){
					callback.onSendFailed();
				}
				
				return;
			}
			
			sentTo=phone;

			if(callback!=null){
				callback.onSendSuccess(phone);
			}
			
			
		}
		
	}
	
	/**
	 * Returns false and shows a toast when no send has succeeded since startup or since the last
	 * clearCode.
	 */
	public boolean isSent(){
		if(sentTo==null||sentTo.isEmpty()){
			DialogHelper.showTost(context,"\u672a\u83b7\u53d6\u77ed\u4fe1\u9a8c\u8bc1\u7801\u6216\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
			return false;
		}
		
		return true;
	}
	
	public boolean checkCode(String code){
		if(!isSent()){
			return false;
		}
		Log.e("--------------------", "checking sms code");
		// Locally, only a null or empty code is rejected.
		if(code==null||code.isEmpty()){
			return false;
		}
		
		// the server compares it, with the request that carries it
		return true;
	}
	
	public void clearCode(){
		sentTo=null;
	}

}
