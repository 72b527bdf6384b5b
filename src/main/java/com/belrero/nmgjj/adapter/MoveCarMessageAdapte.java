/*
 * Renders a progress timeline of move-car notification records, one row per MoveCarDetails, from
 * item_move_car_message. Each row's message is picked from the record's type and sendStatus codes.
 * Some messages include the licensePlate given to the constructor, and every message ends with the
 * record's createTime. The last row is marked with a different icon and text color, and its
 * connecting line is hidden.
 */
package com.belrero.nmgjj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrero.nmgjj.R;
import com.belrero.nmgjj.model.MoveCarDetailMDL;

import java.util.List;

public class MoveCarMessageAdapte extends BaseAdapter {

    private Context context;
    /**
     * Held by reference. The position of the last element decides which row gets the final-step
     * styling.
     */
    private List<MoveCarDetailMDL.MoveCarDetails> moveCardetails;
    /**
     * The same plate for every row. It is inserted into the messages for type 0 and type 1.
     */
    private String licensePlate;

    public MoveCarMessageAdapte(Context context, List<MoveCarDetailMDL.MoveCarDetails> moveCardetails, String licensePlate) {
        super();
        this.context = context;
        this.moveCardetails = moveCardetails;
        this.licensePlate = licensePlate;
    }

    @Override
    public int getCount() {
        return moveCardetails.size();
    }

    /**
     * Returns the element type directly, so callers need no cast.
     */
    @Override
    public MoveCarDetailMDL.MoveCarDetails getItem(int position) {
        return moveCardetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        //复用convertView
        ViewHolder holder = null;
        // Inflated without a root on first use. After the branch the holder is always read back
        // from the tag, so new and recycled rows take the same path.
        if (view == null) {
            view = View.inflate(context, R.layout.item_move_car_message, null);
            holder = new ViewHolder();
            holder.tvMessage = (TextView) view.findViewById(R.id.tv_message);
            holder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
            holder.view_line = view.findViewById(R.id.view_line);
            //给Tag添加holder
            view.setTag(holder);
        }
        //取得holder
        holder = (ViewHolder) view.getTag();

        MoveCarDetailMDL.MoveCarDetails moveCarDetails = moveCardetails.get(position);
        String type = moveCarDetails.getType();
        String sendStatus = moveCarDetails.getSendStatus();
        String createTime = moveCarDetails.getCreateTime();

        // Picks the styling from the position. With 3 records, position 2 gets ic_item_progress_1,
        // text_cyan and a hidden line, while positions 0 and 1 get ic_item_progress_2, dark_cyan
        // and a visible line. Both branches set all three properties, so recycled rows are fully
        // reset.
        if (moveCardetails.size() > 0) {
            //最后一项使用不同的图片和颜色，并隐藏连接线
            if (position == moveCardetails.size() - 1) {
                holder.iv_image.setImageResource(R.drawable.ic_item_progress_1);
                holder.view_line.setVisibility(View.GONE);
                holder.tvMessage.setTextColor(context.getResources().getColor(R.color.text_cyan));
            } else {
                holder.iv_image.setImageResource(R.drawable.ic_item_progress_2);
                holder.view_line.setVisibility(View.VISIBLE);
                holder.tvMessage.setTextColor(context.getResources().getColor(R.color.dark_cyan));
            }
        }
        // The constant goes first in each equals call, so a null type or sendStatus matches no
        // branch instead of throwing.
        if ("0".equals(type)) {//司机一键挪车
            if ("0".equals(sendStatus)) {//正在发送
                // createTime is appended right after the "!", with no separator.
                holder.tvMessage.setText("正在发送挪车短信息给车主(" + licensePlate + ")，请耐心等待!" + createTime);
            } else if ("1".equals(sendStatus)) {//短信发送给车主
                holder.tvMessage.setText("挪车短信息已发送给车主(" + licensePlate + ")，请耐心等待!" + createTime);
            } else if ("2".equals(sendStatus)) {//司机一键挪车短信息发送失败
                holder.tvMessage.setText("挪车短信息发送失败，正在重新发送!" + createTime);
            }
        } else if ("1".equals(type)) {//司机催办挪车
            if ("0".equals(sendStatus)) {//正在发送
                holder.tvMessage.setText("正在发送催办挪车短信息给车主(" + licensePlate + ")，请耐心等待!" + createTime);
            } else if ("1".equals(sendStatus)) {//短信发送给车主
                holder.tvMessage.setText("催办挪车短信息已发送给车主(" + licensePlate + ")，请耐心等待!" + createTime);
            } else if ("2".equals(sendStatus)) {//催办挪车短信息发送失败
                holder.tvMessage.setText("催办挪车短信息发送失败，正在重新发送!" + createTime);
            }
        } else if ("2".equals(type)) {//挪车取消
            holder.tvMessage.setText("挪车取消!" + createTime);
        } else if ("3".equals(type)) {//挪车成功
            holder.tvMessage.setText("挪车成功!" + createTime);
        } else if ("4".equals(type)) {//挪车超时
            holder.tvMessage.setText("挪车超时!" + createTime);
        }

        return view;
    }

    class ViewHolder {
        TextView tvMessage;
        ImageView iv_image;
        View view_line;
    }

}
