/*
 * Lists driving licence violation records and shows the sum of their penalty points. The list is
 * the static list held by WeifaQueryForCardInfoFragment, used by reference, so that fragment must
 * have filled it before this activity starts.
 */
package com.belrero.nmgjj;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.belrero.nmgjj.adapter.DriverIlleaglAdapter;
import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.fragment.WeifaQueryForCardInfoFragment;
import com.belrero.nmgjj.model.DriverIlleaglMDL;
import com.belrero.util.ObjectHelper;

import java.util.List;

public class DriverIlleaglActivity extends BaseActivity {
    private ListView lvData;
    private DriverIlleaglAdapter illAdapter;
    private List<DriverIlleaglMDL> list;

    private TextView tvWfjfs,tvTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("驾驶证违章");
        setBaseContentLayout(R.layout.activity_driver_illeagl);
        list = WeifaQueryForCardInfoFragment.list;
        loadFrame();
    }

    @Override
    public void init() {
        super.init();
        lvData = (ListView) findViewById(R.id.lv_listview);
        tvWfjfs = (TextView) findViewById(R.id.tv_wfjfs);
        tvTime = (TextView) findViewById(R.id.tv_time);
        illAdapter = new DriverIlleaglAdapter(DriverIlleaglActivity.this, list);
        lvData.setAdapter(illAdapter);
        // Adds up wfjfs over all records, skipping null or empty values. For example, "3", "" and
        // "6" show as "9分".
        int totalWfjfs = 0;
        for (DriverIlleaglMDL mdl : list) {
            if (mdl.getWfjfs() != null && !mdl.getWfjfs().isEmpty()) {
                totalWfjfs += ObjectHelper.Convert2Int(mdl.getWfjfs());
            }
        }
        tvWfjfs.setText(totalWfjfs + "分");
    }
}
