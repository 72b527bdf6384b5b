/*
 * Sends a change to one profile field to the server and, on success, copies it into the cached
 * user in NmgJJApplication. Values live in a 15-slot list indexed by the KEY_ constants. Updata
 * fills one slot, remembers its index and starts a background request that sends every slot plus
 * the SMS code. A progress dialog covers the request, and the callback hears success or failure.
 */
package com.belrero.nmgjj.util;

import android.content.Context;
import android.os.AsyncTask;

import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.webserver.ManagementBusinessWS;
import com.belrero.util.DialogHelper;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 更新用户信息
 */
public class UserinfoUpdataUtil {
	
	public static final int KEY_NAME=0;
	public static final int KEY_PASSWORD=1;
	public static final int KEY_NICKNAME=2;
	public static final int KEY_PHONE=3;
	public static final int KEY_IDCARD=4;
	public static final int KEY_IDCARDTYPE=5;
	public static final int KEY_TYPE=6;
	public static final int KEY_SOURCETYPE=7;
	public static final int KEY_CHANNEL=8;
	public static final int KEY_HEADIMGURL=9;
	public static final int KEY_PROVINCE=10;
	public static final int KEY_CITY=11;
	public static final int KEY_AREA=12;
	public static final int KEY_SCANPIMG=13;
	public static final int KEY_SCANBIMG=14;
	
	/**
	 * Must equal the number of KEY_ constants (indexes 0 to 14), or get calls for the last keys
	 * fail.
	 */
	private static final int KEY_SIZE=15;
	
	private List<String> keyvalueList;
	private Context mContext;
	private Updata updataTask;
	private UpdataCallback callback;
	
	private int keyIndex;
	/**
	 * Starts empty and is sent with every request, whichever field changes.
	 */
	private String code="";

	public UserinfoUpdataUtil(Context context) {
		super();
		this.keyvalueList=new ArrayList<String>();
		this.mContext = context;
		// Every slot starts as an empty string so the request can read each index even when only
		// one was set.
		for(int i=0;i<KEY_SIZE;i++){
			keyvalueList.add("");
		}
	}
	
	public void updata(String userinfo,int keyIndex,String value){
		// Slots are never cleared, so a value set by an earlier call on this object is sent again
		// with later updates. For example, updata(u, KEY_CITY, v) sets slot 11, and a keyIndex
		// outside 0 to 14 throws IndexOutOfBoundsException.
		keyvalueList.set(keyIndex, value);
		this.keyIndex=keyIndex;
		updata(userinfo);
	}
	
	/** The SMS code sent to a new phone (KEY_PHONE); the server checks it. */
	public void setCode(String code){
		this.code=code;
	}

	public void setOnUpdataCallback(UpdataCallback callback){
		this.callback=callback;
	}
	
	private void updata(String userinfo){
	    // A request that is still running is cancelled so its onPostExecute is skipped, which
	    // means the keyIndex it reads always belongs to the newest call.
	    if(updataTask!=null&&updataTask.getStatus()== AsyncTask.Status.RUNNING){
	    	updataTask.cancel(true);
	    }
	    
	    updataTask=new Updata();
	    updataTask.execute(userinfo);
	}
	
	public interface UpdataCallback{
		void onUpdataSuccess();
		void onUpdataFail();
	}
	
	class Updata extends AsyncTask<String, String, JSONObject>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showIOSProgressDialog("正在更新信息...",mContext);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			ManagementBusinessWS mws=new ManagementBusinessWS(mContext);
			// params[0] is the userinfo argument, and the slots are passed in KEY_ order.
			return mws.updateMemberInfo(params[0], keyvalueList.get(KEY_NAME), keyvalueList.get(KEY_PASSWORD), 
					keyvalueList.get(KEY_NICKNAME), keyvalueList.get(KEY_PHONE), keyvalueList.get(KEY_IDCARD), 
					keyvalueList.get(KEY_IDCARDTYPE), keyvalueList.get(KEY_TYPE), keyvalueList.get(KEY_SOURCETYPE), 
					keyvalueList.get(KEY_CHANNEL), keyvalueList.get(KEY_HEADIMGURL), keyvalueList.get(KEY_PROVINCE), 
					keyvalueList.get(KEY_CITY), keyvalueList.get(KEY_AREA), keyvalueList.get(KEY_SCANPIMG), keyvalueList.get(KEY_SCANBIMG), 
					"", code);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			DialogHelper.closeIOSProgressDialog();
			// Any result that JsonUtil.canDispose rejects goes to onUpdataFail.
			if(JsonUtil.canDispose(result, mContext)){
				DialogHelper.showTost(mContext,"更新成功！");
				
				// The callback fires before the cached-user check, so it runs even when no user is
				// cached.
				if(callback!=null){
					callback.onUpdataSuccess();
				}
				
				if(NmgJJApplication.getUserInfo()==null){
					return;
				}
				
				// Only the field named by keyIndex is copied into the cached user. Password and
				// channel changes leave it unchanged, and a phone change is also passed to
				// AuthLoginUtil.
				switch(keyIndex){
				case KEY_NAME : NmgJJApplication.getUserInfo().setName(keyvalueList.get(keyIndex));break;
				case KEY_PASSWORD : break;
				case KEY_NICKNAME : NmgJJApplication.getUserInfo().setNickname(keyvalueList.get(keyIndex));break;
				case KEY_PHONE : NmgJJApplication.getUserInfo().setPhone(keyvalueList.get(keyIndex));
					AuthLoginUtil.getInstance(mContext).upDataPhone(keyvalueList.get(keyIndex));break;
				case KEY_IDCARD : NmgJJApplication.getUserInfo().setIdCard(keyvalueList.get(keyIndex));break;
				case KEY_IDCARDTYPE : NmgJJApplication.getUserInfo().setIdCardType(keyvalueList.get(keyIndex));break;
				case KEY_TYPE : NmgJJApplication.getUserInfo().setType(keyvalueList.get(keyIndex));break;
				case KEY_SOURCETYPE : NmgJJApplication.getUserInfo().setSourceType(keyvalueList.get(keyIndex));break;
				case KEY_CHANNEL : break;
				case KEY_HEADIMGURL : NmgJJApplication.getUserInfo().setHeadImgUrl(keyvalueList.get(keyIndex));break;
				case KEY_PROVINCE : NmgJJApplication.getUserInfo().setProvince(keyvalueList.get(keyIndex));break;
				case KEY_CITY : NmgJJApplication.getUserInfo().setCity(keyvalueList.get(keyIndex));break;
				case KEY_AREA : NmgJJApplication.getUserInfo().setArea(keyvalueList.get(keyIndex));break;
				case KEY_SCANPIMG : NmgJJApplication.getUserInfo().setScanPImg(keyvalueList.get(keyIndex));break;
				case KEY_SCANBIMG : NmgJJApplication.getUserInfo().setScanBImg(keyvalueList.get(keyIndex));break;
				}
				
			}else{
				if(callback!=null){
					callback.onUpdataFail();
				}
			}
		}
	}

}
