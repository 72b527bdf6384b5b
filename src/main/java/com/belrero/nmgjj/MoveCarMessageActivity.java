/*
 * Shows the progress of a move-car request passed in through the intent extras: a serializable
 * MoveCarDetailMDL holding a list of detail entries, and a long "time" in milliseconds. loadData
 * reads the extras and writes the newest entry's date and status text into the header. It then
 * starts a countdown and binds the full entry list to the ListView. Each entry's type and
 * sendStatus codes select a fixed message, both in the header and in every list row, with the
 * licence plate filled in for the sending and sent states. The countdown shows the remaining time
 * as hours, minutes and seconds and is cancelled in onDestroy.
 */
package com.belrero.nmgjj;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.model.MoveCarDetailMDL;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MoveCarMessageActivity extends BaseActivity {

    private ListView lvMessage;
    private TextView tvDate, tvProgress, tvMessageDetail;
    private List<MoveCarDetailMDL.MoveCarDetails> moveCardetails;
    private MessageAdapter adapter;
    private MoveCarDetailMDL moveCarDetailMDL;
    private String countDownTime;
    /**
     * Used to print a remaining duration rather than a clock time; onTick sets it to GMT so a
     * millisecond count formats with no time-zone offset.
     */
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
    private String licensePlate;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentLayout(R.layout.activity_move_car_message);
        setTitle("挪车详情");
        // initView must run before loadData, which writes into the text views and the list view
        // that initView looks up.
        initView();
        initListener();
        loadData();
    }

    private void loadData() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            moveCarDetailMDL = (MoveCarDetailMDL) bundle.getSerializable("moveCarDetailMDL");
            // getLong returns 0 when "time" is absent, so a bundle without it yields "0";
            // countDownTime stays null only when there are no extras at all.
            countDownTime = String.valueOf(bundle.getLong("time"));
        }
        if (null != moveCarDetailMDL) {

            moveCardetails = moveCarDetailMDL.getMoveCarDetails();
            licensePlate = moveCarDetailMDL.getLicensePlate();
            // The last entry in the list is treated as the current state shown in the header.
            if (moveCardetails.size() > 0) {
                MoveCarDetailMDL.MoveCarDetails moveCarDetails = moveCardetails.get(moveCardetails.size() - 1);
                String type = moveCarDetails.getType();
                String sendStatus = moveCarDetails.getSendStatus();
                String createTime = moveCarDetails.getCreateTime();
                // Keeps the text before the hour: the first colon follows the two hour digits and
                // one separator, so cutting three characters earlier drops them, e.g. "D 09:15:00"
                // has its colon at index 4 and keeps substring(0, 1), which is "D".
                tvDate.setText(createTime.substring(0, createTime.indexOf(":") - 3));
                // For types "0" and "1" the message also depends on sendStatus; types "2", "3" and
                // "4" ignore it, and any other code leaves the header text unchanged.
                if ("0".equals(type)) {
                    if ("0".equals(sendStatus)) {
                        tvMessageDetail.setText("正在发送挪车短信息给车主(" + licensePlate + ")，请耐心等待!");
                    } else if ("1".equals(sendStatus)) {
                        tvMessageDetail.setText("挪车短信息已发送给车主(" + licensePlate + ")，请耐心等待!");
                    } else if ("2".equals(sendStatus)) {
                        tvMessageDetail.setText("挪车短信息发送失败，正在重新发送!");
                    }
                } else if ("1".equals(type)) {
                    if ("0".equals(sendStatus)) {
                        tvMessageDetail.setText("正在发送催办挪车短信息给车主(" + licensePlate + ")，请耐心等待!");
                    } else if ("1".equals(sendStatus)) {
                        tvMessageDetail.setText("催办挪车短信息已发送给车主(" + licensePlate + ")，请耐心等待!");
                    } else if ("2".equals(sendStatus)) {
                        tvMessageDetail.setText("催办挪车短信息发送失败，正在重新发送!");
                    }
                } else if ("2".equals(type)) {
                    tvMessageDetail.setText("挪车取消!");
                } else if ("3".equals(type)) {
                    tvMessageDetail.setText("挪车成功!");
                } else if ("4".equals(type)) {
                    tvMessageDetail.setText("挪车超时!");
                }
            }
        } else {
            // With no model the list is empty and the plate is blank, so the adapter still has a
            // list to read and shows no rows.
            moveCardetails = new ArrayList<>();
            licensePlate = "";
        }

        setCountDownTime();
        adapter = new MessageAdapter();
        lvMessage.setAdapter(adapter);

    }

    private void setCountDownTime() {

        // No time was passed in with the extras
        if (countDownTime == null) {
            countDownTime = "0";
        }

        if ("0".equals(countDownTime)) {

            tvProgress.setText("挪车请求进度提醒：00:00:00");
        }

        // The timer is started even for "0"; it runs for the passed number of milliseconds and
        // ticks once per second.
        countDownTimer = new CountDownTimer(Long.parseLong(countDownTime), 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Treats the remaining milliseconds as an instant after the epoch so that, in GMT,
                // its hour, minute and second read as the duration, e.g. 3723000 ms prints
                // 01:02:03; spans of 24 hours or more wrap, since HH is the hour of the day.
                Date date = new Date(millisUntilFinished);
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                tvProgress.setText("挪车请求进度提醒 " + format.format(date));
            }

            @Override
            public void onFinish() {

                tvProgress.setText("挪车请求进度提醒：00:00:00");

            }
        }.start();

    }

    @Override
    protected void onDestroy() {
        // setCountDownTime always runs in onCreate, so the timer exists here; cancelling it stops
        // ticks from writing to the view after the activity is gone.
        countDownTimer.cancel();
        super.onDestroy();
    }

    private void initView() {

        lvMessage = (ListView) findViewById(R.id.lv_message);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvProgress = (TextView) findViewById(R.id.tv_progress);
        tvMessageDetail = (TextView) findViewById(R.id.tv_message_detail);
    }

    private void initListener() {

    }

    /**
     * Lists every entry in the order the model holds them; rows use the same type and sendStatus
     * mapping as the header, with the entry's create time appended to the text.
     */
    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return moveCardetails.size();
        }

        @Override
        public MoveCarDetailMDL.MoveCarDetails getItem(int position) {
            return moveCardetails.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a row and stores its views in a ViewHolder tag only when there is no
            // recycled view to reuse.
            if (convertView == null) {

                convertView = View.inflate(MoveCarMessageActivity.this, R.layout.item_move_car_message, null);
                ViewHolder holder = new ViewHolder();
                holder.tvMessage = (TextView) convertView.findViewById(R.id.tv_message);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            }

            // The holder is read from the tag in both paths, so recycled and fresh rows are filled
            // the same way.
            ViewHolder holder = (ViewHolder) convertView.getTag();

            MoveCarDetailMDL.MoveCarDetails moveCarDetails = moveCardetails.get(position);
            String type = moveCarDetails.getType();
            String sendStatus = moveCarDetails.getSendStatus();
            String createTime = moveCarDetails.getCreateTime();

            if ("0".equals(type)) {
                if ("0".equals(sendStatus)) {
                    holder.tvMessage.setText("正在发送挪车短信息给车主(" + licensePlate + ")，请耐心等待!" + createTime);
                } else if ("1".equals(sendStatus)) {
                    holder.tvMessage.setText("挪车短信息已发送给车主(" + licensePlate + ")，请耐心等待!" + createTime);
                } else if ("2".equals(sendStatus)) {
                    holder.tvMessage.setText("挪车短信息发送失败，正在重新发送!" + createTime);
                }
            } else if ("1".equals(type)) {
                if ("0".equals(sendStatus)) {
                    holder.tvMessage.setText("正在发送催办挪车短信息给车主(" + licensePlate + ")，请耐心等待!" + createTime);
                } else if ("1".equals(sendStatus)) {
                    holder.tvMessage.setText("催办挪车短信息已发送给车主(" + licensePlate + ")，请耐心等待!" + createTime);
                } else if ("2".equals(sendStatus)) {
                    holder.tvMessage.setText("催办挪车短信息发送失败，正在重新发送!" + createTime);
                }
            } else if ("2".equals(type)) {
                holder.tvMessage.setText("挪车取消!" + createTime);
            } else if ("3".equals(type)) {
                holder.tvMessage.setText("挪车成功!" + createTime);
            } else if ("4".equals(type)) {
                holder.tvMessage.setText("挪车超时!" + createTime);
            }

            return convertView;
        }

        class ViewHolder {
            TextView tvMessage, tvTime;
        }
    }

}
