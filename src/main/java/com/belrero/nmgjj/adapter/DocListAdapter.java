/*
 * Binds a list of ArticleListMDL items to rows inflated from item_doc_list, and each row keeps a
 * ViewHolder in its tag so recycled rows skip the view lookups. Four constructor flags shape every
 * row. hasPic shows the function bar with counts and date plus an optional thumbnail, and isList
 * adds horizontal padding. hasLine shows the bottom divider, and hasTop shows a top divider on the
 * first row only. The list is held by reference, so getCount and getView always read its current
 * contents.
 */
package com.belrero.nmgjj.adapter;

import android.content.Context;
import android.text.TextUtils;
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
import com.belrero.nmgjj.util.ImageLoadHelper;

import java.util.List;

/**
 * 文字类列表
 */

public class DocListAdapter extends BaseAdapter {

    /**
     * The caller's list itself, not a copy, so added or removed items show up once the adapter is
     * told to refresh.
     */
    private List<ArticleListMDL> list;
    private Context mContext;
    private boolean isList;

    /**
     * 是否显示pic_url
     */
    private boolean hasPic;

    /**
     * 是否显示底部分割线
     */
    private boolean hasLine;

    /**
     * 是否显示顶部分割线
     */
    private boolean hasTop;


    /**
     * Defaults to showing the bottom divider and hiding the top divider.
     */
    public DocListAdapter(Context mContext, List<ArticleListMDL> list, boolean isList, boolean hasPic) {
        super();
        this.list = list;
        this.mContext = mContext;
        this.isList = isList;
        this.hasPic = hasPic;
        this.hasLine = true;
        this.hasTop = false;
    }

    /**
     * Same as the four-argument form, but the bottom divider is chosen by the caller; the top
     * divider stays hidden.
     */
    public DocListAdapter(Context mContext, List<ArticleListMDL> list, boolean isList, boolean hasPic, boolean hasLine) {
        super();
        this.list = list;
        this.mContext = mContext;
        this.isList = isList;
        this.hasPic = hasPic;
        this.hasLine = hasLine;
        this.hasTop = false;
    }

    /**
     * Every display flag is chosen by the caller.
     */
    public DocListAdapter(Context mContext, List<ArticleListMDL> list, boolean isList, boolean hasPic, boolean hasLine, boolean hasTop) {
        super();
        this.list = list;
        this.mContext = mContext;
        this.isList = isList;
        this.hasPic = hasPic;
        this.hasLine = hasLine;
        this.hasTop = hasTop;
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
        // The id is just the position, so ids move when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A new row has its child views looked up once and stored in the holder on the view's tag.
        // A recycled row gets the same holder back from getTag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_doc_list, null);
            holder.ivShow = (ImageView) convertView.findViewById(R.id.iv_show);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvYueduNum = (TextView) convertView.findViewById(R.id.tv_num_yuedu);
            holder.tvDianzanNum = (TextView) convertView.findViewById(R.id.tv_num_dianzan);
            holder.tvFenxiangNum = (TextView) convertView.findViewById(R.id.tv_num_fenxiang);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            holder.llFunction = (LinearLayout) convertView.findViewById(R.id.ll_function);
            holder.vLine = convertView.findViewById(R.id.v_line);
            holder.vTop = convertView.findViewById(R.id.v_top);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ArticleListMDL articleListMDL = list.get(position);
        // The thumbnail is shown only when hasPic is set and pic_url is non-null and non-empty.
        // Every other case sets it GONE, so a recycled row does not keep the previous row's image
        // visible.
        if (hasPic) {
            holder.llFunction.setVisibility(View.VISIBLE);
            if (articleListMDL.getPic_url() != null && !articleListMDL.getPic_url().isEmpty()) {
                holder.ivShow.setVisibility(View.VISIBLE);
                // The image is loaded asynchronously through the ImageLoader singleton, using
                // ImageLoadHelper's circle-border options built with 5.0F and this context.
                ImageLoader.getInstance().displayImage(articleListMDL.getPic_url(), holder.ivShow, ImageLoadHelper.getInstance().getCircleBorderOptions(5.0F, mContext));
            } else {
                holder.ivShow.setVisibility(View.GONE);
            }
        } else {
            holder.llFunction.setVisibility(View.GONE);
            holder.ivShow.setVisibility(View.GONE);
        }

        if (!articleListMDL.getSubject().isEmpty()) {
            holder.tvTitle.setText(articleListMDL.getSubject());
        }

        // Read, like and share counts and the date are written only when hasPic is set, the same
        // case in which the function bar is made visible above.
        if (hasPic) {
            if (!articleListMDL.getHits().isEmpty()) {
                holder.tvYueduNum.setText(articleListMDL.getHits());
            }

            if (!articleListMDL.getLikenum().isEmpty()) {
                holder.tvDianzanNum.setText(articleListMDL.getLikenum());
            }

            if (!articleListMDL.getTra_num().isEmpty()) {
                holder.tvFenxiangNum.setText(articleListMDL.getTra_num());
            }

            if (!TextUtils.isEmpty(articleListMDL.getReleasetime())) {
                String releasetime = articleListMDL.getReleasetime();
                // 只显示日期部分，没有时间部分时显示整个字符串
                int spaceIndex = releasetime.indexOf(" ");
                // For example, a releasetime whose first space is at index 10 shows its first 10
                // characters, and one with no space (indexOf returns -1) is shown whole.
                holder.tvDate.setText(spaceIndex >= 0 ? releasetime.substring(0, spaceIndex) : releasetime);
            }
        }

        // Left and right padding come from padding_space_default in pixels, and top and bottom
        // padding are zero. Nothing resets the padding when isList is false.
        if (isList) {
            convertView.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.padding_space_default), 0, mContext.getResources().getDimensionPixelSize(R.dimen.padding_space_default), 0);
        }

        if (hasLine) {
            holder.vLine.setVisibility(View.VISIBLE);
        } else {
            holder.vLine.setVisibility(View.GONE);
        }

        // Only position 0 gets the top divider, and only when hasTop is set. Every other branch
        // sets it GONE so a recycled first row does not carry it elsewhere.
        if (hasTop) {
            if (position == 0) {
                holder.vTop.setVisibility(View.VISIBLE);
            } else {
                holder.vTop.setVisibility(View.GONE);
            }
        } else {
            holder.vTop.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches a row's child views, looked up once per inflated row.
     */
    class ViewHolder {
        ImageView ivShow;
        TextView tvTitle;
        TextView tvYueduNum;
        TextView tvDianzanNum;
        TextView tvFenxiangNum;
        TextView tvDate;
        LinearLayout llFunction;
        View vLine;
        View vTop;
    }

}
