/*
 * Binds DriverIlleaglMDL records to rows from item_driver_illeagl, using the same
 * ViewHolder-on-tag reuse as the other adapters. Each of the six text fields is rewritten on every
 * call, and a null field becomes an empty string, so a recycled row never keeps the previous
 * record's values.
 */
package com.belrero.nmgjj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrero.nmgjj.R;
import com.belrero.nmgjj.model.DriverIlleaglMDL;

import java.util.List;

public class DriverIlleaglAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference. Every count and row is read from it directly.
     */
    private List<DriverIlleaglMDL> list;

    public DriverIlleaglAdapter(Context context, List<DriverIlleaglMDL> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent. Child views are looked up once and cached in the holder
            // stored on the tag.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_driver_illeagl, null);
            holder.tvCarnum = (TextView) convertView
                    .findViewById(R.id.tv_carnum);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvAddress = (TextView) convertView
                    .findViewById(R.id.tv_address);
            holder.tvDetail = (TextView) convertView
                    .findViewById(R.id.tv_detail);
            holder.tvFkje = (TextView) convertView.findViewById(R.id.tv_fkje);
            holder.tvWfjf = (TextView) convertView.findViewById(R.id.tv_wfjf);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DriverIlleaglMDL mdl = list.get(position);
        // Plate number, time, address and description are shown as-is, and null shows as empty.
        holder.tvCarnum.setText(mdl.getHphm() == null ? ""
                : mdl.getHphm());
        holder.tvTime.setText(mdl.getWfsj() == null ? "" : mdl.getWfsj());
        holder.tvAddress.setText(mdl.getWfdz() == null ? "" : mdl.getWfdz());
        holder.tvDetail.setText(mdl.getWfxwmc() == null ? "" : mdl.getWfxwmc());
        // The fine amount gets a "¥" prefix, so a value 200 shows as "¥200". A null amount shows
        // nothing rather than a bare symbol.
        holder.tvFkje.setText(mdl.getFkje() == null ? "" : "¥"+mdl.getFkje());
        // The points value gets a "分" suffix, so a value 3 shows as "3分". A null value shows as
        // empty.
        holder.tvWfjf.setText(mdl.getWfjfs() != null ? mdl.getWfjfs() + "分" : "");
        return convertView;
    }

    class ViewHolder {
        TextView tvCarnum;
        TextView tvTime;
        TextView tvAddress;
        TextView tvDetail;
        TextView tvFkje;
        TextView tvWfjf;
    }

}
