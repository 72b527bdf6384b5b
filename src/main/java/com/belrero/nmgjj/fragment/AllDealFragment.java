/*
 * Lists one tab's payment orders in a pull-to-refresh list and opens DealDetailActivity for a
 * tapped row. Resuming the fragment or pulling down resets pageNo to 1 and reloads, while pulling
 * up requests the page that pageNo points at. loadData keeps at most one FetchDealListTask running
 * by cancelling the previous one. When a page arrives, page 1 replaces the rows and later pages
 * are appended. pageNo advances only if rows came back, and the footer stays visible only after a
 * full page.
 */
package com.belrero.nmgjj.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrero.nmgjj.DealDetailActivity;
import com.belrero.nmgjj.R;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.model.PayListMDL;
import com.belrero.nmgjj.webserver.IllegalPaymentWS;
import com.belrero.util.ActivityUtil;
import com.belrero.util.JsonUtil;
import com.belrero.widget.pulltorefresh.PullToRefreshBase;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的交易：一个页签(type = all / complete / processing / expired)的缴款订单，上拉分页，每页 10 条
 */
public class AllDealFragment extends Fragment {

    private PullToRefreshListView lvDeal;
    private MyDealAdapter dealAdapter;
    private List<PayListMDL.ResultList> dealList;
    private FetchDealListTask listTask;
    private Context context;
    /**
     * "all" is sent as an empty filter, and so is the empty default used when no arguments were
     * given.
     */
    private String type = "";
    /**
     * pageNo is the next page to request. pageSize is never sent; it is only compared with the
     * returned row count.
     */
    private int pageNo = 1, pageSize = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_deal, container, false);
        context = getActivity();
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
        lvDeal = (PullToRefreshListView) view.findViewById(R.id.lv_deal);
        dealList = new ArrayList<>();
        dealAdapter = new MyDealAdapter();
        lvDeal.setAdapter(dealAdapter);
        lvDeal.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView, int totalItemCount) {
                loadData();
            }
        });
        lvDeal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The clicked position is treated as one past the deal's index in dealList.
                bundle.putSerializable("deal", dealList.get(position - 1));
                ActivityUtil.openActivity(getActivity(), DealDetailActivity.class, bundle);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from DealDetailActivity, so the list always
        // restarts from page 1.
        pageNo = 1;
        loadData();
    }

    private void loadData() {
        if (listTask != null && listTask.getStatus() == AsyncTask.Status.RUNNING) {
            // A cancelled AsyncTask does not get onPostExecute, so the replaced task's page cannot
            // be written into the list.
            listTask.cancel(true);
        }
        listTask = new FetchDealListTask();
        listTask.execute();
    }

    private class MyDealAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dealList.size();
        }

        @Override
        public PayListMDL.ResultList getItem(int position) {
            return dealList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_all_deal, null);
            }
            PayListMDL.ResultList item = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv_hphm)).setText(item.getHphm());
            ((TextView) convertView.findViewById(R.id.tv_wfxw)).setText(item.getWfxwmc());
            ((TextView) convertView.findViewById(R.id.tv_create_time)).setText(item.getCreateTime());
            ((TextView) convertView.findViewById(R.id.tv_amount)).setText("￥" + item.getAmount());
            return convertView;
        }
    }

    private class FetchDealListTask extends AsyncTask<Integer, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            lvDeal.setRefreshing();
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(Integer... params) {
            // No request is made without a logged-in user; null goes on to onPostExecute.
            if (NmgJJApplication.getUserInfo() == null) {
                return null;
            }
            return new IllegalPaymentWS(context).fetchPaymentReusltList(NmgJJApplication.getUserInfo().getId(), "",
                    "all".equals(type) ? "" : type, pageNo + "");
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            lvDeal.onRefreshComplete();
            // Returning here leaves the current rows in place.
            if (!JsonUtil.canDispose(jsonObject, context, false)) {
                return;
            }
            PayListMDL payListMDL = JsonUtil.fromJson(jsonObject, PayListMDL.class);
            List<PayListMDL.ResultList> resultList = payListMDL == null ? null : payListMDL.getResultList();
            // Page 1 is cleared only once a usable response has arrived, so the old rows stay
            // visible while refreshing.
            if (pageNo == 1) {
                dealList.clear();
            }
            if (resultList != null && resultList.size() > 0) {
                dealList.addAll(resultList);
                // Example: 10 rows on page 1 set pageNo to 2 and show the footer. 4 rows on the
                // next pull-up set it to 3 and hide the footer. An empty page leaves pageNo
                // unchanged.
                pageNo++;
            }
            // A page of exactly pageSize rows is taken as a sign that more may follow. If the
            // total is exactly 10, the next pull-up returns nothing and the footer then hides.
            if (resultList != null && resultList.size() == pageSize) {
                lvDeal.showFootView();
            } else {
                lvDeal.hideFootView();
            }
            dealAdapter.notifyDataSetChanged();
        }
    }
}
