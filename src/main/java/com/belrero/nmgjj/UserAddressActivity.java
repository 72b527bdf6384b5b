/*
 * Shows the signed-in user's postal addresses in a list and lets the user add, edit or delete one,
 * or make one the default. Every onResume runs FetchUserAddress, which refills the shared list
 * that the adapter displays, or shows the add-address layout when the reply holds no addresses.
 * Row actions from the adapter arrive through callback, which stores the row in clickPosition
 * before it starts a task or opens a screen. DeleteAddress and SetDefaultAddress read list at
 * clickPosition on the worker thread and then reload the list. Edits and additions happen in other
 * activities, and the reload on return comes from onResume.
 */
package com.belrero.nmgjj;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.belrero.nmgjj.adapter.AddressAdapter;
import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.Constants;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.interfaces.AdapterCallback;
import com.belrero.nmgjj.model.AddressMDL;
import com.belrero.nmgjj.webserver.ManagementBusinessWS;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *
 *         功能描述: 地址管理
 */

public class UserAddressActivity extends BaseActivity {
    /**
     * Hidden while a fetch runs and shown only when the server reply holds no addresses.
     */
    private LinearLayout llAddaddress;//添加地址布局
    private Button btnAddaddress;

    private ListView lvAddress;

    private AddressAdapter adapter;


    //各种请求
    private FetchUserAddress fetchAddressTask;
    private DeleteAddress deleteAddressTask;
    private SetDefaultAddress setDefaultAddressTask;


    //关于地址的一些参数和变量
    private List<AddressMDL> list = new ArrayList<AddressMDL>();

    /**
     * Row index of the last adapter action, -1 until the first one. The delete and default tasks
     * read list at this index on the worker thread, so they use whatever row the list holds there
     * at that moment.
     */
    private int clickPosition = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("联系地址");
        setBaseContentLayout(R.layout.activity_user_address);
        loadFrame();
    }

    @Override
    public void init() {
        super.init();
        lvAddress = (ListView) findViewById(R.id.lv_listview);
        llAddaddress = (LinearLayout) findViewById(R.id.ll_add_address);
        btnAddaddress = (Button) findViewById(R.id.btn_add_address);
        // The adapter gets this same list instance, so the clear and addAll in FetchUserAddress
        // plus notifyDataSetChanged refresh the rows without a new adapter. callback is a field
        // initializer, so it already exists when init runs.
        adapter = new AddressAdapter(list, this, callback);
        lvAddress.setAdapter(adapter);

        btnAddaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(AddAddressActivity.class);
            }
        });
    }


    AdapterCallback callback = new AdapterCallback() {
        @Override
        public void onAdapterClick(int type, int position) {
            // 1、设置默认地址  2、修改地址 3、删除地址  4、添加地址
            clickPosition = position;
            // A type matching no case only updates clickPosition.
            switch (type) {
                case AddressAdapter.FLAG_DEFAULT:
                    setDefaultAddressTask = new SetDefaultAddress();
                    setDefaultAddressTask.execute();
                    break;
                case AddressAdapter.FLAG_EDIT:
                    Intent intent_change = new Intent(UserAddressActivity.this, UserChangeAddressActivity.class);
                    // UserChangeAddressActivity reads this address back with
                    // getSerializableExtra("data").
                    intent_change.putExtra("data", list.get(clickPosition));
                    startActivity(intent_change);
                    break;
                case AddressAdapter.FLAG_DELETE:
                    deleteAddress();
                    break;
                case AddressAdapter.FLAG_ADDADDRESS:
                    openActivity(AddAddressActivity.class);
                    break;
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume also refreshes the list after returning from the add and edit
        // screens.
        updataAddress();
    }

    private void deleteAddress() {
        // One field tracks the delete task, so a delete still running is cancelled before its
        // replacement starts.
        if (deleteAddressTask != null && deleteAddressTask.getStatus() == AsyncTask.Status.RUNNING) {
            deleteAddressTask.cancel(true);
        }
        deleteAddressTask = new DeleteAddress();
        deleteAddressTask.execute();
    }


    private void updataAddress() {
        // Both views stay hidden until onPostExecute shows exactly one of them, and only if
        // canDispose accepts the reply.
        llAddaddress.setVisibility(View.GONE);
        lvAddress.setVisibility(View.GONE);
        if (fetchAddressTask != null && fetchAddressTask.getStatus() == AsyncTask.Status.RUNNING) {
            fetchAddressTask.cancel(true);
        }
        fetchAddressTask = new FetchUserAddress();
        fetchAddressTask.execute();
    }

    class FetchUserAddress extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showIOSProgressDialog("获取地址...");
        }

        @Override
        protected JSONObject doInBackground(String... strings) {

            String memberId = NmgJJApplication.getUserInfo().getId();
            String phone = NmgJJApplication.getUserInfo().getPhone();
            String idCard = NmgJJApplication.getUserInfo().getIdCard();
            JSONObject object = new ManagementBusinessWS(UserAddressActivity.this).fetchMailPostAddress(memberId, phone, idCard);
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            closeIOSProgressDialog();
            if (JsonUtil.canDispose(jsonObject, UserAddressActivity.this)) {
                List<AddressMDL> tempList = JsonUtil.fromJson(jsonObject,
                        new TypeToken<List<AddressMDL>>() {
                        }.getType());
                // A null or empty reply shows the add-address layout and leaves list and the
                // adapter untouched.
                if (tempList != null && tempList.size() != 0) {
                    lvAddress.setVisibility(View.VISIBLE);
                    llAddaddress.setVisibility(View.GONE);
                    list.clear();
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                } else {
                    lvAddress.setVisibility(View.GONE);
                    llAddaddress.setVisibility(View.VISIBLE);
                }
            } else {
                if (Constants.isDebug) {

                }

            }
        }
    }


    class DeleteAddress extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showIOSProgressDialog("删除地址中...");
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            // This row read happens off the main thread at run time, not when the row was tapped.
            String id = list.get(clickPosition).getId();
            // Stays empty when no user info is present, and the request is sent anyway.
            String memberid = "";
            if (NmgJJApplication.getUserInfo() != null) {
                memberid = NmgJJApplication.getUserInfo().getId();
            }
            JSONObject object = new ManagementBusinessWS(UserAddressActivity.this).deleteMailPostAddress(id, memberid);

            return object;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            closeIOSProgressDialog();
            if (JsonUtil.canDispose(jsonObject, UserAddressActivity.this)) {
                showShortToast("删除成功！");
                // Reloading shows the fetch progress dialog and rebuilds the list from the server.
                updataAddress();
            }
        }
    }

    /**
     * Unlike the other tasks this shows no progress dialog; the success toast shows only when
     * JsonUtil.canDispose accepts the reply, and the list reloads either way.
     */
    class SetDefaultAddress extends AsyncTask<String, String, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... strings) {
            String id = list.get(clickPosition).getId();
            String memberid = "";
            if (NmgJJApplication.getUserInfo() != null) {
                memberid = NmgJJApplication.getUserInfo().getId();
            }
            String name = list.get(clickPosition).getConsignee();
            String phone = list.get(clickPosition).getPhone();
            String zipcode = list.get(clickPosition).getZipCode();
            String address = list.get(clickPosition).getAddress();
            String provice = list.get(clickPosition).getProvince();
            String city = list.get(clickPosition).getCity();
            // "0" is the value UserChangeAddressActivity shows with the switch-on image. Every
            // other field is copied unchanged from the tapped row, so only the default flag
            // differs.
            String isdefault = "0";
            JSONObject object = new ManagementBusinessWS(UserAddressActivity.this).
                    updateMailPostAddress(id, memberid, isdefault, name, phone, zipcode, address, provice, city);

            return object;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            if (JsonUtil.canDispose(jsonObject, UserAddressActivity.this)) {
                showShortToast("设置成功");
            }
            // Calling onResume directly runs updataAddress, which reloads the list.
            onResume();
        }
    }

}
