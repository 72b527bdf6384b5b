package com.belrero.widget.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that reloads when pulled down and loads the next page when pulled up.
 * The refresh header is the list's first row (not clickable), so the callers' item positions
 * start at 1. The last row is the "load more" footer, shown or hidden by the callers.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private ListView listView;
    private TextView headerText;
    private TextView footerText;
    private boolean footShown = true;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        // A layout's android:divider and android:dividerHeight on this view go to the list.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.divider, android.R.attr.dividerHeight});
        if (a.hasValue(0)) {
            listView.setDivider(a.getDrawable(0));
        }
        if (a.hasValue(1)) {
            listView.setDividerHeight(a.getDimensionPixelSize(1, 0));
        }
        // A TypedArray must be recycled after use.
        a.recycle();
        // The texts sit in wrappers: a list row measures its own height freely, a LinearLayout
        // child keeps the height it is given (0 when the header is closed).
        LinearLayout header = new LinearLayout(context);
        headerText = newRowText(context, "下拉刷新");
        // Height 0 keeps the header closed until a pull opens it.
        header.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Not selectable, so the header takes no clicks while still counting as position 0.
        listView.addHeaderView(header, null, false);
        LinearLayout footer = new LinearLayout(context);
        footerText = newRowText(context, "上拉加载更多");
        // The footer rests at refreshDistance tall; a pull up adds to that height.
        footer.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, refreshDistance));
        // Both rows are added before any adapter is set, which older platform versions require.
        listView.addFooterView(footer, null, false);
        setRefreshableView(listView);
    }

    private static TextView newRowText(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#666666"));
        // The size is in sp.
        textView.setTextSize(14);
        textView.setText(text);
        return textView;
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setDividerHeight(int height) {
        listView.setDividerHeight(height);
    }

    public void showFootView() {
        footShown = true;
        footerText.setVisibility(View.VISIBLE);
    }

    public void hideFootView() {
        footShown = false;
        // GONE hides the text but the wrapper row stays in the list; onReset keeps this choice.
        footerText.setVisibility(View.GONE);
    }

    @Override
    protected boolean isReadyForPullDown() {
        // Ready only when the header is the first visible row and its top is not above the
        // padding. No child yet, before layout, counts as ready.
        if (listView.getFirstVisiblePosition() != 0) {
            return false;
        }
        View first = listView.getChildAt(0);
        return first == null || first.getTop() >= listView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        // The last row before the footer (the header when the list is empty) is fully in view,
        // and the footer is not hidden by the callers (a hidden footer: nothing more to load).
        int lastRow = listView.getCount() - 1 - listView.getFooterViewsCount();
        if (!footShown || listView.getLastVisiblePosition() < lastRow) {
            return false;
        }
        // getChildAt indexes only the visible children, hence the subtraction.
        View last = listView.getChildAt(lastRow - listView.getFirstVisiblePosition());
        return last == null || last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }

    @Override
    protected int getItemCount() {
        // Example: a count of 5 with one header and one footer gives 3 rows.
        return listView.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
    }

    @Override
    protected void onPull(boolean down, int distance, boolean farEnough) {
        if (down) {
            headerText.setText(farEnough ? "松开刷新" : "下拉刷新");
            setRowHeight(headerText, distance);
        } else {
            footerText.setText(farEnough ? "松开加载更多" : "上拉加载更多");
            footerText.setVisibility(View.VISIBLE);
            // Example: refreshDistance 100 and a pull of 30 make the footer 130 tall.
            setRowHeight(footerText, refreshDistance + distance);
            // Keeps the list scrolled to its last row so the growing footer stays in view.
            listView.setSelection(listView.getCount() - 1);
        }
    }

    @Override
    protected void onRefreshing(boolean down) {
        if (down) {
            headerText.setText("正在刷新...");
            // The header stays open at refreshDistance while refreshing.
            setRowHeight(headerText, refreshDistance);
        } else {
            footerText.setText("正在加载...");
            footerText.setVisibility(View.VISIBLE);
            setRowHeight(footerText, refreshDistance);
        }
    }

    @Override
    protected void onReset() {
        headerText.setText("下拉刷新");
        setRowHeight(headerText, 0);
        footerText.setText("上拉加载更多");
        // onPull and onRefreshing may have shown a hidden footer; this puts back the callers'
        // choice.
        footerText.setVisibility(footShown ? View.VISIBLE : View.GONE);
        setRowHeight(footerText, refreshDistance);
    }

    private static void setRowHeight(TextView row, int height) {
        // The cast holds because each text sits in a LinearLayout wrapper with
        // LinearLayout.LayoutParams.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) row.getLayoutParams();
        params.height = height;
        row.setLayoutParams(params);
    }
}
