/*
 * Binds ArticleListMDL items to item_jp_list rows that show only a large image and the title. The
 * small thumbnail and the function bar are hidden on every row. Rows reuse a ViewHolder kept in
 * the view tag, and every row gets the same horizontal padding.
 */
package com.belrero.nmgjj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrero.nmgjj.R;
import com.belrero.nmgjj.model.ArticleListMDL;

import java.util.List;

/**
 * 精品及广告活动列表
 */
public class JpListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The caller's list, read directly by getCount, getItem and getView.
     */
    private List<ArticleListMDL> list;

    public JpListAdapter(Context mContext, List<ArticleListMDL> list) {
        super();
        this.mContext = mContext;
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
            // Inflated without a parent. Views are looked up once and cached in the holder on the
            // tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_jp_list, null);
            holder.ivShow = (ImageView) convertView.findViewById(R.id.iv_show);
            holder.ivBigShow = (ImageView) convertView.findViewById(R.id.iv_big_show);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvYueduNum = (TextView) convertView.findViewById(R.id.tv_num_yuedu);
            holder.tvDianzanNum = (TextView) convertView.findViewById(R.id.tv_num_dianzan);
            holder.tvFenxiangNum = (TextView) convertView.findViewById(R.id.tv_num_fenxiang);
            holder.llFunction = (LinearLayout) convertView.findViewById(R.id.ll_function);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ArticleListMDL articleListMDL = list.get(position);
        // The large image appears only for a non-null, non-empty pic_url, and the image is loaded
        // asynchronously by the ImageLoader singleton with default options. Otherwise it is set
        // GONE, so a recycled row hides the earlier picture.
        if (articleListMDL.getPic_url() != null && !articleListMDL.getPic_url().isEmpty()) {
            holder.ivBigShow.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(articleListMDL.getPic_url(), holder.ivBigShow);
        } else {
            holder.ivBigShow.setVisibility(View.GONE);
        }
        // Both are hidden unconditionally, so this layout never shows the small thumbnail or the
        // counts bar.
        holder.llFunction.setVisibility(View.GONE);
        holder.ivShow.setVisibility(View.GONE);

        // Set on every row, so a recycled row never keeps the previous title; a null subject shows
        // as empty.
        holder.tvTitle.setText(articleListMDL.getSubject());

        // Always applied here, unlike the flag-controlled padding in the document list. Left and
        // right padding come from padding_space_default, and top and bottom padding are zero.
        convertView.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.padding_space_default), 0, mContext.getResources().getDimensionPixelSize(R.dimen.padding_space_default), 0);
        return convertView;
    }

    /**
     * Holds the row's looked-up views.
     */
    class ViewHolder {
        ImageView ivShow;
        ImageView ivBigShow;
        TextView tvTitle;
        TextView tvYueduNum;
        TextView tvDianzanNum;
        TextView tvFenxiangNum;
        LinearLayout llFunction;
    }

}
