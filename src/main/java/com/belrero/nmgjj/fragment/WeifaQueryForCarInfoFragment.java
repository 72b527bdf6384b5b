/*
 * Form for querying a vehicle's traffic violations by plate, vehicle type, last four engine digits
 * and a captcha. On the first view creation it loads province prefixes, fetches vehicle types and
 * requests a captcha; the captcha callback keeps the latest CaptchaMDL in mdl, whose uuid goes
 * with the query. The query button checks the fields in a fixed order and then runs the Query
 * task. That task sends the combined plate, reloads the captcha, and either opens
 * CarIlleaglActivity with the result or shows a toast when the list is empty.
 */
package com.belrero.nmgjj.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrero.nmgjj.CarIlleaglActivity;
import com.belrero.nmgjj.R;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.interfaces.CaptchaCallBack;
import com.belrero.nmgjj.model.CaptchaMDL;
import com.belrero.nmgjj.model.CarIlleaglMDL;
import com.belrero.nmgjj.model.TypeMDL;
import com.belrero.nmgjj.util.CaptchaUtil;
import com.belrero.nmgjj.util.DataTransferUtil;
import com.belrero.nmgjj.util.FetchTypeUtil;
import com.belrero.nmgjj.util.ImageUtil;
import com.belrero.nmgjj.util.ListDialogUtil;
import com.belrero.nmgjj.webserver.IlleaglBusinessWS;
import com.belrero.util.DialogHelper;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WeifaQueryForCarInfoFragment extends Fragment implements
		View.OnClickListener {

	private View rootView;
	private Button btnQuery;
	private TextView tvCartype;
	private TextView tvProvice;
	private EditText etCarum;
	private EditText etFdjh;
	private EditText etVercode;
	private ImageView ivVercode;
	private ProgressBar pbVercode;

	/**
	 * Province prefixes from the array resource; the one shown is prepended to the plate number.
	 */
	private String[] provices;
	/**
	 * carTypeStrs and carTypeNums are parallel: the name at index i belongs to the code at index
	 * i.
	 */
	private ArrayList<String> carTypeStrs = new ArrayList<String>();
	private ArrayList<String> carTypeNums = new ArrayList<String>();
	/**
	 * Vehicle type code sent with the query; "" until the types have been fetched.
	 */
	private String cartype = "";

	private ListDialogUtil dialogUtil;
	private CaptchaUtil captchaUtil;
	/**
	 * Latest captcha, null until the first load succeeds; the query is refused while it is null.
	 */
	private CaptchaMDL mdl;

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inf.inflate(R.layout.fragment_weifa_query_for_car_info,
					container, false);
			provices = getResources().getStringArray(R.array.array_province);
			init(rootView);
		}
		ViewGroup p = (ViewGroup) rootView.getParent();
		if (p != null) {
			p.removeView(rootView);
		}
		return rootView;
	}

	private void init(View view) {
		dialogUtil = new ListDialogUtil();
		tvCartype = (TextView) view.findViewById(R.id.tv_cartype);
		tvProvice = (TextView) view.findViewById(R.id.tv_provice);
		etCarum = (EditText) view.findViewById(R.id.et_carnum);
		etFdjh = (EditText) view.findViewById(R.id.et_fdjh);
		etVercode = (EditText) view.findViewById(R.id.et_vercode);
		ivVercode = (ImageView) view.findViewById(R.id.iv_vercode);
		pbVercode = (ProgressBar) view.findViewById(R.id.pb_vercode);
		btnQuery = (Button) view.findViewById(R.id.btn_query);

		fetchType();
		DataTransferUtil.edittextUpperCase(etCarum);
		DataTransferUtil.edittextUpperCase(etFdjh);
		// The first province is preselected.
		tvProvice.setText(provices[0]);
		setListener();

		captchaUtil=new CaptchaUtil(getActivity());
		captchaUtil.setCallBack(captchaCallBack);
		captchaUtil.loadCaptcha();
	}

	private void fetchType() {
		FetchTypeUtil.getInstance(getActivity()).fetchcarnumType(
				new FetchTypeUtil.onFetchTypeCallback() {

					@Override
					public void onLoading() {
						DialogHelper.showIOSProgressDialog("正在获取数据...",
								getActivity());
					}

					@Override
					public void onLoadFail() {
						// Retry fetches the types again; exit finishes the host activity. Both
						// close the confirm dialog.
						View.OnClickListener retry = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								fetchType();
								DialogHelper.closeComfrimDialog();
							}
						};
						View.OnClickListener exit = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								getActivity().finish();
								DialogHelper.closeComfrimDialog();
							}
						};
						DialogHelper.showComfrimDialog(getActivity(), "提示！",
								"获许数据失败，是否重新获取？", retry, exit);
					}

					@Override
					public void onFetchComplate() {
						DialogHelper.closeIOSProgressDialog();
					}

					@Override
					public void onFetchTypeSuccess(List<TypeMDL> typeList,
							String type) {
						// Only the callback with type "4" fills the vehicle type lists; if that
						// list is empty, get(0) throws.
						if (type.equals(FetchTypeUtil.TYPE_CAR_NUM)) {
							// Names and codes are appended at the same index, and the first entry
							// becomes the default selection.
							for (int i = 0; i < typeList.size(); i++) {
								carTypeStrs.add(typeList.get(i).getName());
								carTypeNums.add(typeList.get(i).getCode());
							}
							cartype = carTypeNums.get(0);
							tvCartype.setText(carTypeStrs.get(0));
						}
					}
				});
	}

	private void setListener() {
		tvCartype.setOnClickListener(this);
		tvProvice.setOnClickListener(this);
		btnQuery.setOnClickListener(this);
		ivVercode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(tvCartype)) {
			dialogUtil.showListDialog(getActivity(), "车辆类型", carTypeStrs,
					new ListDialogUtil.DialogClick() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id, Dialog dialog) {
							// The dialog position indexes both lists, keeping the shown name and
							// the sent code in step.
							tvCartype.setText(carTypeStrs.get(position));
							cartype = carTypeNums.get(position);
							dialog.dismiss();
						}
					});
		} else if (v.equals(tvProvice)) {
			dialogUtil.showListDialog(getActivity(), "选择省份", provices,
					new ListDialogUtil.DialogClick() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id, Dialog dialog) {
							tvProvice.setText(provices[position]);
							dialog.dismiss();
						}
					});
		}else if (v.equals(btnQuery)) {
			// The checks run in order and stop at the first failure: empty plate, plate shorter
			// than 6, empty engine number, engine number not exactly 4 characters, no captcha
			// loaded, empty captcha code. For example, plate "AB123" has length 5 and gets the
			// second error.
			if (etCarum.getText().toString().trim().isEmpty()) {
				etCarum.requestFocus();
				etCarum.setError("请输入车牌号码！");
			} else if (etCarum.getText().toString().trim().length() < 6) {
				etCarum.requestFocus();
				etCarum.setError("请输入正确的车牌号码！");
			} else if (etFdjh.getText().toString().trim().isEmpty()) {
				etFdjh.requestFocus();
				etFdjh.setError("请输入发动机号后四位！");
			} else if (etFdjh.getText().toString().trim().length()!=4) {
				etFdjh.requestFocus();
				etFdjh.setError("请输入正确的发动机号后四位！");
			} else if (mdl==null) {
				DialogHelper.showTost(getActivity(), "请获取验证码！");
			} else if (etVercode.getText().toString().trim().isEmpty()) {
				etVercode.requestFocus();
				etVercode.setError("请输入验证码！");
			} else {

				query();

			}
		}else if (v.equals(ivVercode)) {
			captchaUtil.loadCaptcha();
		}
	}
	
	private void query(){
		// A running query is cancelled and replaced by a new instance, since an AsyncTask executes
		// only once.
		if (queryTask!=null&&queryTask.getStatus()==AsyncTask.Status.RUNNING) {
			queryTask.cancel(true);
		}
		queryTask=new Query();
		queryTask.execute();
	}
	
	private Query queryTask;
	class Query extends AsyncTask<String, String, JSONObject>{
		private String hphm;
		private String fdjh;
		private String code;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showIOSProgressDialog("违法查询中...", getActivity());
			// The inputs are read here on the UI thread; the plate is the province text followed
			// by the typed number, so province "X" and "AB1234" give "XAB1234".
			hphm=tvProvice.getText().toString().trim()+etCarum.getText().toString().trim();
			fdjh=etFdjh.getText().toString().trim();
			code=etVercode.getText().toString().trim();
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			// Sends the current user's id, plate, vehicle type code, engine digits, two empty
			// strings and the typed captcha together with the uuid of the captcha it answers.
			return new IlleaglBusinessWS(getActivity()).fetchCarIlleagelInfo(NmgJJApplication.getUserInfo().getId(), hphm, cartype, fdjh, "", "", code,mdl.getUuid());
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// After every response, success or not, a new captcha is requested and the code field
			// cleared, so the next query pairs a new code with the new uuid.
			captchaUtil.loadCaptcha();
			etVercode.setText("");
			DialogHelper.closeIOSProgressDialog();
			if (JsonUtil.canDispose(result, getActivity())) {
				CarIlleaglMDL carIlleaglMDL = JsonUtil.fromJson(result, CarIlleaglMDL.class);
				if (carIlleaglMDL != null && carIlleaglMDL.getResult()!=null && carIlleaglMDL.getResult().size()!=0) {
					// The result goes to CarIlleaglActivity through its static field, which must
					// be set before startActivity; only the plate travels in the intent.
					CarIlleaglActivity.mdl=carIlleaglMDL;
					Intent intent=new Intent();
					intent.setClass(getActivity(), CarIlleaglActivity.class);
					intent.putExtra("carnum", hphm);
					startActivity(intent);
				} else if (carIlleaglMDL != null && carIlleaglMDL.getResult() != null && carIlleaglMDL.getResult().size()==0){
					DialogHelper.showTost(getActivity(), "该车辆暂无违法");
				}
			}
		}
		
	}
	
	
	
	
	/**
	 * Created with the fragment, so it exists before init hands it to CaptchaUtil.
	 */
	CaptchaCallBack captchaCallBack=new CaptchaCallBack() {
		
		@Override
		public void onSuccess(CaptchaMDL mdl) {
			// Storing the model here makes its uuid the one the next query sends, and its base64
			// image is decoded for display.
			WeifaQueryForCarInfoFragment.this.mdl=mdl;
			ivVercode.setImageBitmap(ImageUtil.base64ToBitmap(mdl.getImage()));
		}
		
		@Override
		public void onLoadding() {
			// The image is hidden behind the progress bar while loading, and onLoadComplate swaps
			// them back.
			ivVercode.setVisibility(View.GONE);
			pbVercode.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onLoadComplate() {
			ivVercode.setVisibility(View.VISIBLE);
			pbVercode.setVisibility(View.GONE);
		}
		
		@Override
		public void onFail(String msg) {
			
		}
	};

}
