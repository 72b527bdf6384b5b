/*
 * Binds ArticleListMDL items to item_traffic_voice rows that show an image, a play count and the
 * title. Rows reuse a ViewHolder kept in the view tag. Images load through the ImageLoader
 * singleton, and every row gets the same horizontal padding.
 */
package com.belrero.nmgjj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrero.nmgjj.R;
import com.belrero.nmgjj.model.ArticleListMDL;
import com.belrero.nmgjj.util.ImageLoadHelper;
import com.belrero.nmgjj.util.ImageLoadUtil;
import com.belrero.util.StringUtils;

import java.util.List;

/**
 * 交通语音
 */
public class TrafficVoiceAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The caller's list, read directly by getCount, getItem and getView.
     */
    private List<ArticleListMDL> list;
    private ImageLoadUtil imageLoadUtil;

    public TrafficVoiceAdapter(Context mContext, List<ArticleListMDL> list) {
        super();
        this.mContext = mContext;
        this.list = list;
        imageLoadUtil = new ImageLoadUtil();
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
            // Inflated without a parent. The three views are cached in the holder on the tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_traffic_voice, null);
            holder.iv_trafic = (ImageView) convertView.findViewById(R.id.iv_trafic);
            holder.tv_click_count = (TextView) convertView.findViewById(R.id.tv_click_count);
            holder.tv_releasetime = (TextView) convertView.findViewById(R.id.tv_releasetime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ArticleListMDL articleListMDL = list.get(position);

        //显示图片
        if (!articleListMDL.getPic_url().isEmpty()) {
            // Loaded asynchronously with ImageLoadHelper's circle-border options built with 5.0F.
            ImageLoader.getInstance().displayImage(articleListMDL.getPic_url(), holder.iv_trafic, ImageLoadHelper.getInstance().getCircleBorderOptions(5.0F, mContext));
        } else {
            // Cancels any load still pending for this recycled ImageView before the placeholder is
            // set, so an earlier row's image arriving late cannot replace img_main_bg.
            ImageLoader.getInstance().cancelDisplayTask(holder.iv_trafic);
            holder.iv_trafic.setImageResource(R.drawable.img_main_bg);
        }

        //显示播放次数
        if (!articleListMDL.getHits().isEmpty()) {
            // Example: hits "12" shows as "播放12次". Empty hits shows 0, as a new row does.
            holder.tv_click_count.setText("播放" + articleListMDL.getHits() + "次");
        } else {
            holder.tv_click_count.setText("播放0次");
        }

        //显示标题
        if (!StringUtils.isEmpty(articleListMDL.getSubject())) {
            holder.tv_releasetime.setText("\n" + articleListMDL.getSubject());
        } else {
            holder.tv_releasetime.setText("");
        }

        // Left and right padding come from padding_space_default on every row, and top and bottom
        // padding are zero.
        convertView.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.padding_space_default), 0, mContext.getResources().getDimensionPixelSize(R.dimen.padding_space_default), 0);

        return convertView;
    }

    class ViewHolder {
        ImageView iv_trafic;
        TextView tv_click_count;
        TextView tv_releasetime;
    }

}
