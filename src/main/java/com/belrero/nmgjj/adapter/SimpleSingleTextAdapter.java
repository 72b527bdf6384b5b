/*
 * Shows a list of strings, one TextView row each from item_simple_single_text, with the ViewHolder
 * kept in the view tag.
 */
package com.belrero.nmgjj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrero.nmgjj.R;

import java.util.List;

/**
 * 简单列表：一项为TextView
 */
public class SimpleSingleTextAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;

    /**
     * Takes the list first and the context second, the reverse of the other adapters'
     * constructors.
     */
    public SimpleSingleTextAdapter(List<String> list, Context context) {
        super();
        this.list = list;
        this.context = context;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_simple_single_text, null);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null entry shows as an empty string. Because the text is set on every call, a recycled
        // row is always overwritten.
        holder.tvContent.setText(list.get(position) == null ? "" : list.get(position));

        return convertView;
    }

    class ViewHolder {
        TextView tvContent;
    }

}
