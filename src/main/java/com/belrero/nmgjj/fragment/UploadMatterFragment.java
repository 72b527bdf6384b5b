/*
 * Shows a pull-to-refresh, paged list of uploaded material records for one status and opens
 * MaterialDetailActivity for a tapped row. The "type" argument becomes status, which labels every
 * row and, together with "approval", selects the query. doInBackground fetches page pageNo through
 * PoliceBusinessWS, and onPostExecute merges it into dealList and advances pageNo. onResume and
 * pull-down restart at page 1, while pull-up asks for the page pageNo already points to; loadData
 * cancels a still-running task before each new one, so only one task updates the shared list and
 * counter.
 */
package com.belrero.nmgjj.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrero.nmgjj.MaterialDetailActivity;
import com.belrero.nmgjj.R;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.model.MaterialListMDL;
import com.belrero.nmgjj.util.LogUtil;
import com.belrero.nmgjj.webserver.PoliceBusinessWS;
import com.belrero.util.ActivityUtil;
import com.belrero.util.JsonUtil;
import com.belrero.widget.pulltorefresh.PullToRefreshBase;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UploadMatterFragment extends Fragment {

    private PullToRefreshListView lvDeal;
    private MyDealAdapter dealAdapter;
    private List<MaterialListMDL.ResultList> dealList;
    /**
     * Most recent load task, kept so loadData can cancel it.
     */
    private getMaterialListTask listTask;
    private Context context;
    /**
     * Row picked by the last click, read by toMaterialDetail.
     */
    private MaterialListMDL.ResultList item;
    private String status, sfzmhm;
    /**
     * type and format are sent unchanged with every list request; nothing in this class reassigns
     * them.
     */
    private String title = "", type = "", format = "0";
    private boolean approval;
    /**
     * pageNo is the 1-based page to request next and grows only when a reply brings a result list;
     * pageSize is both the requested size and the full-page test for the footer.
     */
    private int pageNo = 1, pageSize = 10;
    /**
     * Two decimals: for example, 1536 bytes become "1.50" before the "KB" suffix.
     */
    private DecimalFormat sizeFormat = new DecimalFormat("0.00");

    public UploadMatterFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds a new view, list and adapter on every call, unlike the tab fragments, which cache
        // their root. The first request starts in onResume, which runs after this, so status and
        // approval are read before any load.
        View view = inflater.inflate(R.layout.fragment_all_deal, container, false);
        context = getActivity();
        initView(view);
        initListener();
        initIntentData();
        return view;
    }

    private void initIntentData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            status = bundle.getString("type");
            approval = bundle.getBoolean("approval");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears and resets to page 1 on every resume so returning from the detail screen shows
        // fresh data; the adapter hears of it at once, as a failed reply leaves the list so.
        dealList.clear();
        dealAdapter.notifyDataSetChanged();
        pageNo = 1;
        loadData();
    }

    private void loadData() {
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a superseded reply
        // never reaches dealList or pageNo.
        if (listTask != null && listTask.getStatus() == AsyncTask.Status.RUNNING) {
            listTask.cancel(true);
        }
        listTask = new getMaterialListTask();
        listTask.execute();
    }

    private void initView(View view) {
        lvDeal = (PullToRefreshListView) view.findViewById(R.id.lv_deal);
        dealList = new ArrayList<>();
        dealAdapter = new MyDealAdapter();
        lvDeal.setAdapter(dealAdapter);
        lvDeal.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reset so onPostExecute clears the list before adding page 1.
                pageNo = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView, int totalItemCount) {
                // pageNo already points past the last loaded page, so this fetches the next one.
                loadData();
            }
        });
    }

    private void initListener() {
        lvDeal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (dealList.size() > 0) {
                        item = dealList.get(position - 1);
                    }
                    int type = -1;
                    // A status other than "0" to "3" leaves type at -1 and opens nothing; all four
                    // known statuses open the same detail screen.
                    switch (status) {
                        case "0":
                            type = 0;
                            break;
                        case "1":
                            type = 1;
                            break;
                        case "2":
                            type = 2;
                            break;
                        case "3":
                            type = 3;
                            break;
                    }
                    switch (type) {
                        case 0://新增
                            toMaterialDetail();
                            break;
                        case 1://待审
                            toMaterialDetail();
                            break;
                        case 2://工单被拒退，申请人可进去查看详情
                            toMaterialDetail();
                            break;
                        case 3:
                            toMaterialDetail();
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Passes status, approval and the chosen row on to the detail screen; before any row is picked
     * item is null and nothing opens.
     */
    private void toMaterialDetail() {
        if (item != null) {
            Bundle bundle = new Bundle();
            bundle.putString("type", status);
            bundle.putBoolean("approval", approval);
            bundle.putSerializable("item", item);
            ActivityUtil.openActivity(getActivity(), MaterialDetailActivity.class, bundle);
        }

    }


    /**
     * Reads dealList directly, so each change to the list must be followed by
     * notifyDataSetChanged.
     */
    private class MyDealAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dealList.size();
        }

        @Override
        public MaterialListMDL.ResultList getItem(int position) {
            return dealList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row already carries its ViewHolder tag; only a new row inflates and looks
            // up its views.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_upload_matter, null);
                ViewHolder holder = new ViewHolder();
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_createTime = (TextView) convertView.findViewById(R.id.tv_createTime);
                holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
                convertView.setTag(holder);
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            MaterialListMDL.ResultList item = getItem(position);
            // The label comes from the fragment's status, not from the row, so every row in one
            // list shows the same badge.
            if ("0".equals(status)) {
                viewHolder.tv_status.setText("新增");
                viewHolder.tv_status.setBackgroundResource(R.drawable.ic_add);
            } else if ("1".equals(status)) {
                viewHolder.tv_status.setText("待审");
                viewHolder.tv_status.setBackgroundResource(R.drawable.ic_pending);
            } else if ("2".equals(status)) {
                viewHolder.tv_status.setText("驳回");
                viewHolder.tv_status.setBackgroundResource(R.drawable.ic_turn_down);
            } else if ("3".equals(status)) {
                viewHolder.tv_status.setText("通过");
                viewHolder.tv_status.setBackgroundResource(R.drawable.ic_pass);
            }
            viewHolder.tv_title.setText(item.getTitle());
            viewHolder.tv_createTime.setText(item.getCreateTime());
            viewHolder.tv_type.setText(item.getTypeName());
            // Size is treated as bytes. Under 512 the raw text gets "B" (300 → "300B"). Under 512
            // KB it is divided by 1024 (600 → "0.59KB"). Otherwise it is divided by 1048576
            // (1048576 → "1.00MB").
            double size = Double.parseDouble(item.getSize());
            if (size < 512) {
                viewHolder.tv_size.setText(item.getSize() + "B");
            } else if (size >= 512 && size < 512 * 1024) {
                viewHolder.tv_size.setText(sizeFormat.format(size / 1024) + "KB");
            } else if (size >= 512 * 1024) {
                viewHolder.tv_size.setText(sizeFormat.format(size / (1024 * 1024)) + "MB");
            }
            return convertView;
        }


        class ViewHolder {
            TextView tv_status;
            TextView tv_title;
            TextView tv_createTime;
            TextView tv_type;
            TextView tv_size;
        }

    }


    private class getMaterialListTask extends AsyncTask<Integer, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            // Shows the refresh indicator for every load, including one started from onResume;
            // onPostExecute hides it.
            lvDeal.setRefreshing();
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(Integer... params) {
            // Without a logged-in user no request is made and the result is null, which goes to
            // canDispose like any other reply.
            if (NmgJJApplication.getUserInfo() != null) {
                // Approvers skip the id-card filter. With status "1" they use
                // getMaterialListForOther, which takes no status; otherwise they use
                // getMaterialList with an empty id card. Other users pass their own id card. Page
                // number and size go as strings, for example "2" and "10".
                if (approval) {
                    if ("1".equals(status)) {
                        return new PoliceBusinessWS(context).getMaterialListForOther("", type, format, pageNo + "", pageSize + "");
                    } else {
                        return new PoliceBusinessWS(context).getMaterialList("", status, type, format, pageNo + "", pageSize + "");
                    }
                } else {
                    return new PoliceBusinessWS(context).getMaterialList(NmgJJApplication.getUserInfo().getIdCard(), status, type, format, pageNo + "", pageSize + "");
                }

            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            LogUtil.logI(getTag(), "查看详情" + jsonObject);
            // Stops the indicator before any check, so a rejected or null reply still ends the
            // refresh.
            lvDeal.onRefreshComplete();
            // A reply that canDispose rejects leaves the list and pageNo as they were.
            if (JsonUtil.canDispose(jsonObject, context, false)) {
                MaterialListMDL materialListMDL = JsonUtil.fromJson(jsonObject, MaterialListMDL.class);
                // A reply with no model or no page count counts as no pages.
                String pageCount = materialListMDL == null || TextUtils.isEmpty(materialListMDL.getPageCount())
                        ? "0" : materialListMDL.getPageCount();
                // A page past the last page ends paging without touching the page counter; on page 1
                // it empties the list, as there are no rows left.
                if (pageNo > Integer.parseInt(pageCount)) {
                    if (pageNo == 1) {
                        dealList.clear();
                        dealAdapter.notifyDataSetChanged();
                    }
                    lvDeal.hideFootView();
                    return;
                }
                if (materialListMDL != null) {
                    List<MaterialListMDL.ResultList> resultList = materialListMDL.getResultList();
                    // Page 1 replaces the list instead of adding to it, so a refresh never shows
                    // rows twice.
                    if (pageNo == 1) {
                        dealList.clear();
                    }
                    if (resultList != null) {
                        dealList.addAll(materialListMDL.getResultList());
                        // Advances only when the reply carries a result list, so a reply without
                        // one retries the same page next time.
                        pageNo++;
                        // A full page (10 rows) shows the footer because more may follow; a short
                        // page, such as 7 rows, hides it.
                        if (resultList.size() > 0 && resultList.size() == pageSize) {
                            lvDeal.showFootView();
                        } else {
                            lvDeal.hideFootView();
                        }
                    }
                }
                // Runs for every accepted reply, including one with no model.
                dealAdapter.notifyDataSetChanged();
            }
        }
    }
}
