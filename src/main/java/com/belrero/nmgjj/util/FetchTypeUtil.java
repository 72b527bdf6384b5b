/*
 * Fetches lists of TypeMDL records per category code from a web service in background tasks, and
 * caches them in static lists. Each fetch method first stores its listener as the one shared
 * static callback. If that category is already loaded, it hands over the cached list at once.
 * Otherwise it cancels a running task for that category and starts a new FetchUserType. A task
 * reports onLoading when built, then onFetchComplate, then success or failure, always to whichever
 * callback is current when it finishes. All state is static, so every instance shares the caches,
 * flags, tasks and callback.
 */
package com.belrero.nmgjj.util;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.belrero.nmgjj.model.TypeMDL;
import com.belrero.nmgjj.webserver.ManagementBusinessWS;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public  class FetchTypeUtil {
	
	/**
	 * Static and overwritten by every constructor call; the tasks use it for the web service and
	 * for JsonUtil.
	 */
	private static Context mContext;
	private static FetchTypeUtil instance;
	
	/**
	 * Category codes sent to the web service; each success callback passes one back so a listener
	 * can tell which list arrived.
	 */
	public static final String TYPE_USER="0";
	public static final String TYPE_CAR="3";
	public static final String TYPE_CAR_NUM="4";
	public static final String TYPE_CAR_RATIFY="5";
	public static final String TYPE_CAR_RATIFY_NUM="6";
	public static final String TYPE_WFTX="7";
	public static final String TYPE_SC="11";

	/**
	 * Each flag turns true only after a fetch for its category returns a non-empty list, and
	 * nothing here resets it, so from then on that category is never requested again.
	 */
	private static boolean userTypeLoaded=false;
	private static boolean carTypeLoaded=false;
	private static boolean carnumTypeLoaded=false;
	private static boolean carratifyTypeLoaded=false;
	private static boolean carratifynumTypeLoaded=false;
	private static boolean wftxTypeLoaded=false;
	private static boolean scTypeLoaded=false;
	/**
	 * Cache lists that a finished task appends to; the success path of each fetch method hands out
	 * these same list objects.
	 */
	private static List<TypeMDL> userTypeList=new ArrayList<TypeMDL>();
	private static List<TypeMDL> carTypeList=new ArrayList<TypeMDL>();
	private static List<TypeMDL> carnumTypeList=new ArrayList<TypeMDL>();
	private static List<TypeMDL> carratifyTypeList=new ArrayList<TypeMDL>();
	private static List<TypeMDL> carratifynumTypeList=new ArrayList<TypeMDL>();
	private static List<TypeMDL> wftxTypeList=new ArrayList<TypeMDL>();
	private static List<TypeMDL> scTypeList=new ArrayList<TypeMDL>();
	
	/**
	 * Kept so that a second fetch for a category can cancel a task still running for it.
	 */
	private static FetchUserType userTypeTask;
	private static FetchUserType carTypeTask;
	private static FetchUserType carnumTypeTask;
	private static FetchUserType chcarratifyTypeTask;
	private static FetchUserType chcarratifynumTypeTask;
	private static FetchUserType wftxTypeTask;
	private static FetchUserType scTypeTask;
	
	/**
	 * A single listener for all categories; each fetch call replaces it, so tasks still running
	 * report to the newest listener, or to none after a null is passed.
	 */
	private static onFetchTypeCallback callback;
	
	public interface onFetchTypeCallback{
		
		public void onFetchTypeSuccess(List<TypeMDL> list,String type);
		
		public void onLoading();
		
		public void onLoadFail();
		
		public void onFetchComplate();
		
	}
	
	public FetchTypeUtil(Context context){
		mContext=context;
	}
	
	/**
	 * The context only matters on the first call; later calls return the existing instance and
	 * ignore the argument.
	 */
	public static FetchTypeUtil getInstance(Context mContext){
		if(instance==null){
			instance=new FetchTypeUtil(mContext);
		}
		return instance;
	}
	
	/**
	 * Passes null, so each fetch method clears the shared callback.
	 */
	public void fetchAllData(){
		fetchUserType(null);
		fetcarType(null);
		fetchcarnumType(null);
		fetchcarratifynumType(null);
		fetchcarratifyType(null);
		fetchWftxType(null);
		fetchScType(null);
	}
	
	public void fetchUserType(onFetchTypeCallback callback){
		this.callback=callback;
		if(isUserTypeLoaded()){
			if(callback!=null)
				callback.onFetchTypeSuccess(userTypeList, TYPE_USER);
		}else{
			// AsyncTask.cancel(true) makes the framework call onCancelled instead of
			// onPostExecute, so the cancelled task neither fills the cache nor notifies.
			if(userTypeTask!=null&&userTypeTask.getStatus()==AsyncTask.Status.RUNNING){
				userTypeTask.cancel(true);
			}
			// The constructor calls onLoading on the current callback synchronously, before the
			// task starts.
			userTypeTask=new FetchUserType(TYPE_USER);
			// Each call builds a fresh cached thread pool, so tasks for different categories run
			// in parallel.
			userTypeTask.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}
	
	public void fetchcarnumType(onFetchTypeCallback callback){
		this.callback=callback;
		if(isCarnumTypeLoaded()){
			if(callback!=null)
				callback.onFetchTypeSuccess(carnumTypeList, TYPE_CAR_NUM);
		}else{
			if(carnumTypeTask!=null&&carnumTypeTask.getStatus()==AsyncTask.Status.RUNNING){
				carnumTypeTask.cancel(true);
			}
			carnumTypeTask=new FetchUserType(TYPE_CAR_NUM);
			carnumTypeTask.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}
	
	/**
	 * Like fetchUserType, this method stores the passed listener as the shared callback.
	 */
	public void fetchcarratifynumType(onFetchTypeCallback callback){
		this.callback=callback;
		if(isCarratifynumTypeLoaded()){
			if(callback!=null)
				callback.onFetchTypeSuccess(carratifynumTypeList, TYPE_CAR_RATIFY_NUM);
		}else{
			if(chcarratifynumTypeTask!=null&&chcarratifynumTypeTask.getStatus()==AsyncTask.Status.RUNNING){
				chcarratifynumTypeTask.cancel(true);
			}
			chcarratifynumTypeTask=new FetchUserType(TYPE_CAR_RATIFY_NUM);
			chcarratifynumTypeTask.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}
	
	public void fetchcarratifyType(onFetchTypeCallback callback){
		this.callback=callback;
		if(isCarratifyTypeLoaded()){
			if(callback!=null)
				callback.onFetchTypeSuccess(carratifyTypeList, TYPE_CAR_RATIFY);
		}else{
			if(chcarratifyTypeTask!=null&&chcarratifyTypeTask.getStatus()==AsyncTask.Status.RUNNING){
				chcarratifyTypeTask.cancel(true);
			}
			chcarratifyTypeTask=new FetchUserType(TYPE_CAR_RATIFY);
			chcarratifyTypeTask.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}
	
	public void fetcarType(onFetchTypeCallback callback){
		this.callback=callback;
		if(isCarTypeLoaded()){
			if(callback!=null)
				callback.onFetchTypeSuccess(carTypeList, TYPE_CAR);
		}else{
			if(carTypeTask!=null&&carTypeTask.getStatus()==AsyncTask.Status.RUNNING){
				carTypeTask.cancel(true);
			}
			carTypeTask=new FetchUserType(TYPE_CAR);
			carTypeTask.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}
	
	public void fetchWftxType(onFetchTypeCallback callback){
		this.callback=callback;
		if(isWftxTypeLoaded()){
			if(callback!=null)
				callback.onFetchTypeSuccess(wftxTypeList, TYPE_WFTX);
		}else{
			if(wftxTypeTask!=null&&wftxTypeTask.getStatus()==AsyncTask.Status.RUNNING){
				wftxTypeTask.cancel(true);
			}
			wftxTypeTask=new FetchUserType(TYPE_WFTX);
			wftxTypeTask.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}

	public void fetchScType(onFetchTypeCallback callback){
		this.callback=callback;
		if(isScTypeLoaded()){
			if(callback!=null)
				callback.onFetchTypeSuccess(scTypeList, TYPE_SC);
		}else{
			if(scTypeTask!=null&&scTypeTask.getStatus()==AsyncTask.Status.RUNNING){
				scTypeTask.cancel(true);
			}
			scTypeTask=new FetchUserType(TYPE_SC);
			scTypeTask.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}

	/**
	 * The seven loaded checks read the static flags set in onPostExecute.
	 */
	public boolean isUserTypeLoaded() {
		return userTypeLoaded;
	}

	public boolean isCarTypeLoaded() {
		return carTypeLoaded;
	}
	
	public boolean isCarnumTypeLoaded() {
		return carnumTypeLoaded;
	}
	
	public boolean isCarratifynumTypeLoaded() {
		return carratifynumTypeLoaded;
	}

	public boolean isCarratifyTypeLoaded() {
		return carratifyTypeLoaded;
	}

	public boolean isWftxTypeLoaded() {
		return wftxTypeLoaded;
	}

	public boolean isScTypeLoaded() {
		return scTypeLoaded;
	}

	class FetchUserType extends AsyncTask<String, String, JSONObject>{

		/**
		 * The category code; it is both the request parameter and the key that picks the cache
		 * list to fill.
		 */
		private String type="";
		
		public FetchUserType(String type){
			this.type=type;
			if(callback!=null)
				callback.onLoading();
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			// Runs off the main thread and returns the raw JSON reply for the category.
			return new ManagementBusinessWS(mContext).fetchTypeDetail(type);
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Called before the result is checked, so a listener gets onFetchComplate on both
			// success and failure.
			if(callback!=null)
				callback.onFetchComplate();
			// A result that JsonUtil.canDispose rejects leads to onLoadFail.
			if(JsonUtil.canDispose(result,mContext,false)){
				List<TypeMDL> list=JsonUtil.fromJson(result, new TypeToken<List<TypeMDL>>(){}.getType());
				// A null or empty list sets no flag and calls neither success nor fail, so the
				// listener sees only onFetchComplate and the next fetch asks again.
				if(list!=null&&list.size()>0){
					if(type.equals(TYPE_USER)){
						// Appends to the cache, then marks it loaded so later fetch calls answer
						// from memory.
						userTypeList.addAll(list);
						userTypeLoaded=true;
					}
					if(type.equals(TYPE_CAR)){
						carTypeList.addAll(list);
						carTypeLoaded=true;
					}
					if(type.equals(TYPE_CAR_NUM)){
						carnumTypeList.addAll(list);
						carnumTypeLoaded=true;
					}
					if(type.equals(TYPE_CAR_RATIFY)){
						carratifyTypeList.addAll(list);
						carratifyTypeLoaded=true;
					}
					if(type.equals(TYPE_CAR_RATIFY_NUM)){
						carratifynumTypeList.addAll(list);
						carratifynumTypeLoaded=true;
					}
					if(type.equals(TYPE_WFTX)){
						wftxTypeList.addAll(list);
						wftxTypeLoaded=true;
					}
					if(type.equals(TYPE_SC)){
						scTypeList.addAll(list);
						scTypeLoaded=true;
					}
					// The listener receives the freshly parsed list, not the cache list it was
					// appended to.
					if(callback!=null)
						callback.onFetchTypeSuccess(list, type);
				}
			}else{
				if(callback!=null)
					callback.onLoadFail();
			}
		}
		
		
	}

}
