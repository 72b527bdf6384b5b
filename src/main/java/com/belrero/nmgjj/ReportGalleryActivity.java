/*
 * Shows the images in BitmapUtil.tempSelectBitmap as swipeable full-screen PhotoView pages and
 * lets the user delete the one on screen. onCreate builds one page view per entry and hands that
 * list to the inner pager adapter. An entry with an in-memory bitmap uses it; otherwise its path
 * is loaded through ImageLoader. The page listener keeps location equal to the shown page. Delete
 * removes that index from the shared static lists and from the view list together, so they stay
 * aligned by index.
 */
package com.belrero.nmgjj;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.Constants;
import com.belrero.nmgjj.util.BitmapUtil;
import com.belrero.nmgjj.util.ImageLoadHelper;
import com.belrero.nmgjj.widget.PhotoView;
import com.belrero.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Bmp相册展示类（支持删除）
 */
public class ReportGalleryActivity extends BaseActivity {

	private ViewPager vp_show_report_pic;
	private Button btn_delete_finished;
	private TextView tv_delete_state;
	private ViewPagerAdapter adapter;
	private int location = 0;// 当前显示的图片位置
	private int position = 0;
	private Context context;
	private int maxSelector;
	public List<Bitmap> bmp = new ArrayList<Bitmap>();
	public List<String> drr = new ArrayList<String>();
	public List<String> del = new ArrayList<String>();
	/**
	 * Page views in the same order as tempSelectBitmap; stays null when that list is empty, and
	 * the adapter then reports zero pages.
	 */
	private ArrayList<View> vpList = null;
	private String isDeleteAble="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_report_gallery);
		context = this;
		setTitle("查看图片");
		Intent it = getIntent();
		Bundle bundle=it.getExtras();
		String type=bundle.getString("type");
		// The delete button is added only when this extra is non-empty, while its click listener
		// is attached below either way.
		isDeleteAble=bundle.getString("isDeleteAble");
		if(!TextUtils.isEmpty(isDeleteAble)){
			setRightBtn("删除", R.color.transparent,false);
		}
		// When present, type must be a decimal integer and becomes the first label's denominator,
		// e.g. type "5" with position 2 shows 剩余3/5.
		if(!TextUtils.isEmpty(type)){
			maxSelector=Integer.parseInt(type);
		}else{
			maxSelector = Constants.ALBUM_MAX_SELECTED; //最大选择数
		}
		position = it.getIntExtra("position", 0);
		
		getRightButton().setOnClickListener(new DeleteListener()); //删除
		tv_delete_state = (TextView) findViewById(R.id.tv_delete_state);
		btn_delete_finished = (Button) findViewById(R.id.btn_delete_finished);
		vp_show_report_pic = (ViewPager) findViewById(R.id.vp_show_report_pic);
		tv_delete_state.setText("剩余" + (position + 1) + "/" + maxSelector);
		btn_delete_finished.setOnClickListener(new FinishedListener()); //完成

		// 选择图片
		vp_show_report_pic.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int selectedPage) {
				location = selectedPage;
				// After a swipe the denominator is the current image count, e.g. page 1 of 4 shows
				// 剩余2/4.
				tv_delete_state.setText("剩余" + (location + 1) + "/"
						+ BitmapUtil.tempSelectBitmap.size());
				vp_show_report_pic.setCurrentItem(location);
				adapter.notifyDataSetChanged();
			}
			@Override
			public void onPageScrolled(int scrolledPage, float offset, int offsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		for (int i = 0; i < BitmapUtil.tempSelectBitmap.size(); i++) {
			Bitmap bitmap=BitmapUtil.tempSelectBitmap.get(i).getBitmap();
			String path=BitmapUtil.tempSelectBitmap.get(i).getImagePath();
			// Entries without a decoded bitmap are shown from their path, so there is still one
			// page per entry in the same order.
			if(bitmap==null){
				initvpListViewsForPath(path);
			}else{
				initvpListViewsForBitmap(bitmap);
			}
		}
		adapter = new ViewPagerAdapter(vpList);
		vp_show_report_pic.setAdapter(adapter);
		vp_show_report_pic.setPageMargin(getResources().getDimensionPixelSize(R.dimen.value10));
		Long id = it.getLongExtra("ID", 0);
		vp_show_report_pic.setCurrentItem(position);

	}
	
	private void initvpListViewsForBitmap(Bitmap btm) {
		if (vpList == null) {
			vpList = new ArrayList<View>();
		}
		PhotoView iv = new PhotoView(this);
		iv.setBackgroundColor(0xff000000);
		iv.setImageBitmap(btm);
		
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		vpList.add(iv);
		
	}
	
	private void initvpListViewsForPath(String path) {
		if (vpList == null) {
			vpList = new ArrayList<View>();
		}
		PhotoView iv = new PhotoView(this);
		iv.setBackgroundColor(0xff000000);
		ImageLoader.getInstance().displayImage(path, iv,ImageLoadHelper.getInstance().getOptions(this));//显示图片
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		vpList.add(iv);
	}

	private class ViewPagerAdapter extends PagerAdapter {
		private ArrayList<View> listViews; // content
		private int size;// 页数

		public ViewPagerAdapter(ArrayList<View> listViews) {
			this.listViews = listViews;
			// size is cached, so setListViews must run before notifyDataSetChanged whenever vpList
			// changes, or getCount reports the old count.
			size = listViews == null ? 0 : listViews.size();
		}

		public void setListViews(ArrayList<View> listViews) {// 更新页面数据
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}

		@Override
		public int getCount() {// 返回数量
			return size;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {// 销毁view对象
			((ViewPager) container).removeView(listViews.get(position % size));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Object instantiateItem(View container, int position) {// 返回view对象
			// Any exception from addView, such as for a view that still has a parent, is swallowed
			// and the same view is still returned as the page key.
			try {
				((ViewPager) container).addView(listViews.get(position % size),
						0);
			} catch (Exception e) {
			}
			return listViews.get(position % size);
		}

		@Override
		public int getItemPosition(Object object) {
			// Marks every page as changed, so each notifyDataSetChanged drops and re-adds all
			// pages; this is how a deleted page leaves the display.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	private class FinishedListener implements View.OnClickListener { //完成点击事件

		@Override
		public void onClick(View v) {
			finish();
		}
	}

	private class DeleteListener implements View.OnClickListener { //删除点击事件
		@Override
		public void onClick(View v) {
			DialogHelper.showComfrimDialog(context, "", "确认删除图片吗？",
					new View.OnClickListener() {// 确认

						@Override
						public void onClick(View v) {
							DialogHelper.closeComfrimDialog();
							// With one image left the selection is emptied and other screens are
							// told via the "data.broadcast.action" broadcast. The gallery then
							// closes rather than showing zero pages.
							if(vpList.size()==1){//如果只有一张，直接删除了事
								BitmapUtil.tempSelectBitmap.clear();
								BitmapUtil.maxSize=0;
								int j = location + 1;
								tv_delete_state.setText("剩余" + j + "/"	+ BitmapUtil.tempSelectBitmap.size());
								Intent intent = new Intent("data.broadcast.action");  
								sendBroadcast(intent);    
								finish();
							}else{
								BitmapUtil.tempSelectBitmap.remove(location);
								// selectBitmapSize may be shorter than the image list, so it loses
								// an entry only when one exists at this index.
								if(BitmapUtil.selectBitmapSize.size()>location){
									BitmapUtil.selectBitmapSize.remove(location);
								}
								
								BitmapUtil.maxSize=BitmapUtil.maxSize-1;
								// Views are detached before the rebuild so instantiateItem can
								// re-add them; deleting index 1 of 3 leaves old pages 0 and 2 as 0
								// and 1, and the label reads 剩余2/2.
								vp_show_report_pic.removeAllViews();
								vpList.remove(location);
								adapter.setListViews(vpList);
								int j = location + 1;
								tv_delete_state.setText("剩余" + j + "/"	+ BitmapUtil.tempSelectBitmap.size());
								adapter.notifyDataSetChanged();
							}
						}
					}, new View.OnClickListener() {// 取消
						@Override
						public void onClick(View v) {
							DialogHelper.closeComfrimDialog();
						}
					});

		}
	}
}
