/*
 * Builds the user-center screen: the layout is inflated and wired once, and every onResume
 * rewrites which rows and headers are visible from the login state and police flags held in
 * NmgJJApplication. Taps on the registered views arrive in onClick, which either opens an activity
 * directly or through UserloginUtil.ifLogin, flips Constants.isDebug and clears the stored user,
 * dials the service line, or starts a permission check. That check, FetchPolicemenAuthTask, shows
 * a progress dialog, sends the user's ID card number to PoliceBusinessWS on a worker thread, and
 * opens the approval or the upload screen depending on the reply's "approval" field.
 */
package com.belrero.nmgjj.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrero.nmgjj.MatterApprovalActrivity;
import com.belrero.nmgjj.MyCarActivity;
import com.belrero.nmgjj.MyDealActivity;
import com.belrero.nmgjj.MyLicenceActivity;
import com.belrero.nmgjj.PoliceLoginActivity;
import com.belrero.nmgjj.R;
import com.belrero.nmgjj.SettingActivity;
import com.belrero.nmgjj.UploadMatterActrivity;
import com.belrero.nmgjj.UserInfoActivity;
import com.belrero.nmgjj.UserLoginActivity;
import com.belrero.nmgjj.common.Constants;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.util.ImageLoadHelper;
import com.belrero.nmgjj.util.UserloginUtil;
import com.belrero.nmgjj.webserver.PoliceBusinessWS;
import com.belrero.util.ActivityUtil;
import com.belrero.util.DialogHelper;
import com.belrero.util.JsonUtil;
import com.belrero.util.StringUtils;
import com.belrero.util.SystemUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterFragment extends Fragment implements View.OnClickListener {
	private View rootView;
	/**
	 * Header panels for the logged-in and logged-out states; onResume always shows exactly one of
	 * them.
	 */
	private RelativeLayout rlLogin, rlNotLogin;
	private TextView my_car, tv_my_license;
	private TextView tvLogin, tvNickname, tv_policemen_entrance;
	private LinearLayout llUserinfo, llSetting, llMyDeal, llUploadMatter,
			llPoliceRegist, llKf, llSwitch;

	private TextView tvSwitch;
	/**
	 * Divider views toggled together with the police-registration row (viewLine) and the
	 * upload-matter row (viewLineMatter).
	 */
	private View viewLine, viewLineMatter;
	private ImageView ivUsericon;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation and init run only on the first call; later calls reuse the cached view, so the
		// fields and listeners stay bound to the same widgets.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_user_center,
					container, false);
			init(rootView);
		}
		// A reused root can still be attached to the previous container, and ViewGroup throws
		// IllegalStateException when adding a view that already has a parent, so it is detached
		// first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recomputed on every resume so that login, logout or an environment switch made on
		// another screen shows up when the user returns.
		if (NmgJJApplication.isLogin()) {
			rlLogin.setVisibility(View.VISIBLE);
			rlNotLogin.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(
					NmgJJApplication.getUserInfo().getHeadImgUrl(),
					ivUsericon,
					ImageLoadHelper.getInstance().getUserIconOptions(
							getActivity()));

			// Prefer the nickname, fall back to the real name
			String nameStr = "";
			// Nickname first, real name second: an empty or null nickname with a non-empty name
			// shows the name, and both null leaves an empty string.
			if (NmgJJApplication.getUserInfo().getNickname() == null) {
			} else {
				nameStr = NmgJJApplication.getUserInfo().getNickname();
			}
			if (StringUtils.isEmpty(nameStr)) {
				if (NmgJJApplication.getUserInfo().getName() == null) {
				} else {
					nameStr = NmgJJApplication.getUserInfo().getName();
				}
			}
			// Either flag equal to "1" counts as police: the registration entry is hidden, the
			// upload-matter row is shown, and "(警员)" is appended to the name; both inner branches
			// set the same text.
			if ("1".equals(NmgJJApplication.getUserInfo().getIsPolicemen())
					|| "1".equals(NmgJJApplication.getUserInfo()
							.getIsRegistered())) {
				llPoliceRegist.setVisibility(View.GONE);
				viewLine.setVisibility(View.GONE);

				llUploadMatter.setVisibility(View.VISIBLE);
				viewLineMatter.setVisibility(View.VISIBLE);
				if ("1".equals(NmgJJApplication.getUserInfo().getIsPolicemen())) {
					tvNickname.setText(nameStr + "(警员)");
				} else if ("1".equals(NmgJJApplication.getUserInfo()
						.getIsRegistered())) {
					tvNickname.setText(nameStr + "(警员)");
				}
			} else {
				// A logged-in non-police user sees the registration entry labelled as
				// unregistered, no upload row, and the plain name.
				tv_policemen_entrance.setText("警员专用入口(未注册)");
				llPoliceRegist.setVisibility(View.VISIBLE);
				viewLine.setVisibility(View.VISIBLE);
				llUploadMatter.setVisibility(View.GONE);
				viewLineMatter.setVisibility(View.GONE);
				tvNickname.setText(nameStr);
			}

		} else {
			// Logged out: the entry label drops the unregistered suffix, and the upload row stays
			// hidden because it needs a user.
			rlLogin.setVisibility(View.GONE);
			tv_policemen_entrance.setText("警员专用入口");
			rlNotLogin.setVisibility(View.VISIBLE);
			llPoliceRegist.setVisibility(View.VISIBLE);
			viewLine.setVisibility(View.VISIBLE);

			llUploadMatter.setVisibility(View.GONE);
			viewLineMatter.setVisibility(View.GONE);
		}
	}

	/**
	 * Must run before setListener, which attaches listeners to the fields filled here.
	 */
	public void init(View view) {
		rlLogin = (RelativeLayout) view.findViewById(R.id.rl_login);
		rlNotLogin = (RelativeLayout) view.findViewById(R.id.rl_not_login);
		my_car = (TextView) view.findViewById(R.id.my_car);
		tv_my_license = (TextView) view.findViewById(R.id.tv_my_license);
		tvLogin = (TextView) view.findViewById(R.id.tv_login);
		tvNickname = (TextView) view.findViewById(R.id.tv_nickname);
		tv_policemen_entrance = (TextView) view
				.findViewById(R.id.tv_policemen_entrance);
		llUserinfo = (LinearLayout) view.findViewById(R.id.ll_userinfo);
		llSetting = (LinearLayout) view.findViewById(R.id.ll_setting);
		llMyDeal = (LinearLayout) view.findViewById(R.id.ll_my_deal);
		llUploadMatter = (LinearLayout) view.findViewById(R.id.ll_upload_matter);
		llPoliceRegist = (LinearLayout) view.findViewById(R.id.ll_police_regist);
		llKf = (LinearLayout) view.findViewById(R.id.ll_kf);
		llSwitch = (LinearLayout) view.findViewById(R.id.ll_switch);
		tvSwitch = (TextView) view.findViewById(R.id.tv_switch);
		viewLine = view.findViewById(R.id.view_line);
		viewLineMatter = view.findViewById(R.id.view_line_matter);
		ivUsericon = (ImageView) view.findViewById(R.id.iv_usericon);
		setListener();
	}

	public void setListener() {

		ivUsericon.setOnClickListener(this);
		my_car.setOnClickListener(this);
		tv_my_license.setOnClickListener(this);
		tvLogin.setOnClickListener(this);
		llUserinfo.setOnClickListener(this);
		llSetting.setOnClickListener(this);
		llMyDeal.setOnClickListener(this);
		llUploadMatter.setOnClickListener(this);
		llPoliceRegist.setOnClickListener(this);
		llKf.setOnClickListener(this);
		llSwitch.setOnClickListener(this);
		// Consume touches so they do not reach views underneath
		rlNotLogin.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Because onTouch returns true, the panel's own onTouchEvent never runs, while child views
		// inside it still receive touches first through normal dispatch.
		rlLogin.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The first two branches match by id, the rest by view instance; screens that need a user
		// go through UserloginUtil.ifLogin, the others open directly.
		if (v.getId() == R.id.my_car) {
			UserloginUtil.ifLogin(getActivity(), MyCarActivity.class);
		} else if (v.getId() == R.id.tv_my_license) {
			UserloginUtil.ifLogin(getActivity(), MyLicenceActivity.class);
		} else if (v.equals(tvLogin)) {
			ActivityUtil.openActivity(getActivity(), UserLoginActivity.class);
		} else if (v.equals(llUserinfo)) {
			UserloginUtil.ifLogin(getActivity(), UserInfoActivity.class);
		} else if (v.equals(ivUsericon)) {
			UserloginUtil.ifLogin(getActivity(), UserInfoActivity.class);
		} else if (v.equals(llSetting)) {
			ActivityUtil.openActivity(getActivity(), SettingActivity.class);
		} else if (v.equals(llMyDeal)) {
			UserloginUtil.ifLogin(getActivity(), MyDealActivity.class);
		} else if (v.equals(llPoliceRegist)) {
			ActivityUtil.openActivity(getActivity(), PoliceLoginActivity.class);
		} else if (v.equals(llSwitch)) {
			// Each branch flips the environment flag, clears the stored user so a session from the
			// other environment is not reused, updates the label and opens the login screen.
			if (Constants.isDebug) {
				Constants.isDebug = false;
				DialogHelper.showTost(getActivity(), "已切换到正式环境，请重新登录");
				NmgJJApplication.setUserInfo(null);
				tvSwitch.setText("当前为正式环境");
				ActivityUtil.openActivity(getActivity(),
						UserLoginActivity.class);
			} else {
				Constants.isDebug = true;
				DialogHelper.showTost(getActivity(), "已切换到测试环境，请重新登录");
				tvSwitch.setText("当前为测试环境");
				NmgJJApplication.setUserInfo(null);
				ActivityUtil.openActivity(getActivity(),
						UserLoginActivity.class);
			}
		} else if (v.equals(llUploadMatter)) {
			// With a stored user the server is asked which upload-related screen to open; without
			// one the login screen opens instead.
			if (NmgJJApplication.getUserInfo() != null) {
				FetchPolicemenAuth();
			}else{
				ActivityUtil.openActivity(getActivity(),
						UserLoginActivity.class);
			}
		} else if (v.equals(llKf)) {
			// Hands the number to SystemUtil.CallPhone, which starts the call from the host
			// activity.
			SystemUtil.CallPhone(getActivity(), "4000000000");
		}
	}

	/**
	 * Holds the latest permission request so a repeated tap can cancel one still running.
	 */
	private FetchPolicemenAuthTask fetchTask;

	private void FetchPolicemenAuth() {
		// A task cancelled while running does not get onPostExecute, so only the newest request
		// opens a screen.
		if (fetchTask != null
				&& fetchTask.getStatus() == AsyncTask.Status.RUNNING) {
			fetchTask.cancel(true);
		}
		fetchTask = new FetchPolicemenAuthTask();
		fetchTask.execute();
	}

	private class FetchPolicemenAuthTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showIOSProgressDialog("获取权限中...", getActivity());
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Returns null when no user is logged in; onPostExecute then passes that null to
			// JsonUtil.canDispose.
			if (NmgJJApplication.isLogin()) {
				JSONObject jsonObject = new PoliceBusinessWS(getActivity())
						.fetchPolicemenAuth(NmgJJApplication.getUserInfo()
								.getIdCard());
				return jsonObject;
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			DialogHelper.closeIOSProgressDialog();
			// Expects a reply such as {"data":{"approval":"true"}}: "true" opens
			// MatterApprovalActrivity, "false" opens UploadMatterActrivity, any other value opens
			// nothing, and a missing key throws JSONException, which is only printed.
			if (JsonUtil.canDispose(result, getActivity())) {
				try {
					JSONObject resultObject = result.getJSONObject("data");
					String approval = resultObject.getString("approval");
					if ("true".equals(approval)) {
						ActivityUtil.openActivity(getActivity(),
								MatterApprovalActrivity.class);
					} else if ("false".equals(approval)) {
						ActivityUtil.openActivity(getActivity(),
								UploadMatterActrivity.class);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
