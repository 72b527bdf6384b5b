/*
 * Shows the 12123 login form, inflating its layout once and reusing the cached view on later
 * onCreateView calls. Only the register button gets a click listener, and it opens
 * UserRegister12123Step1Activity.
 */
package com.belrero.nmgjj.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrero.nmgjj.R;
import com.belrero.nmgjj.UserRegister12123Step1Activity;
import com.belrero.util.ActivityUtil;

/**
 * Fragment - 用户登录-12123登录
 *
 */
public class UserLoginBy12123Fragment extends Fragment implements
		View.OnClickListener {
	private static final String TAG = UserLoginBy12123Fragment.class.getSimpleName();

	private View rootView;


	private EditText etUsername, etVercode;
	private Button btnLogin, btnRegister, btnVercode;
	private TextView tvForget;
	private Class<?> targetClass = null;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The first call inflates the view and looks up its widgets; later calls return the same
		// view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_user_login_by_12123,
					container, false);
			init(rootView);
		}
		// Detaches the cached view from any earlier container, because adding a view that still
		// has a parent throws IllegalStateException.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	public void init(View view) {
		etUsername = (EditText) view.findViewById(R.id.et_phone);
		etVercode = (EditText) view.findViewById(R.id.et_vercode);
		btnVercode = (Button) view.findViewById(R.id.btn_vercode);
		btnLogin = (Button) view.findViewById(R.id.btn_login);
		btnRegister = (Button) view.findViewById(R.id.btn_register);
		tvForget = (TextView) view.findViewById(R.id.tv_forget);

		setListener();
	}

	/**
	 * btnRegister is the only view given this fragment as its listener, so onClick handles that
	 * single case.
	 */
	public void setListener() {
		btnRegister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(btnRegister)) {
			ActivityUtil.openActivity(getActivity(),
					UserRegister12123Step1Activity.class);
		}
	}

}
