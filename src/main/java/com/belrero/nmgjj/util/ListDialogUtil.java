/*
 * Builds and shows a styled dialog with a title and a ListView of strings, and forwards each row
 * tap to a DialogClick together with the dialog. The two showListDialog overloads differ only in
 * taking a List or an array. The private adapter turns either one into an array and draws one
 * recycled TextView row per entry.
 */
package com.belrero.nmgjj.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrero.nmgjj.R;

import java.util.List;

public class ListDialogUtil {
	
	/**
	 * Holds the callback from the latest showListDialog call. Both click listeners read it at
	 * click time, so a dialog still open from this instance sends its taps to whichever callback
	 * was passed last.
	 */
	DialogClick dialogClick=null;

	@SuppressWarnings("deprecation")
	public Dialog showListDialog(Context context, String title, List<String> list,
			DialogClick dialogClick) {
		final Dialog dialog = new Dialog(context, R.style.MyDialog1);
		
		this.dialogClick=dialogClick;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_list, null);
		dialog.setContentView(v);

		ListView listView = (ListView) v.findViewById(R.id.lv_list);
		// The adapter copies the list into its own array, so later changes to the list do not
		// reach this dialog, and a null list throws during that copy.
		ArrayAdapter arrayAdapter=new ArrayAdapter(context,list);
		TextView tvTitle=(TextView) v.findViewById(R.id.tv_title);
		tvTitle.setText(title);
		listView.setAdapter(arrayAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Taps are ignored when no callback was given. The dialog is handed to the
				// callback so it can dismiss it, since nothing here closes it.
				if(ListDialogUtil.this.dialogClick!=null){
    				ListDialogUtil.this.dialogClick.onItemClick(parent, view, position, id,dialog);
    			}
			}
		});

		dialog.show();
		return dialog;
	}
	
	@SuppressWarnings("deprecation")
	public Dialog showListDialog(Context context, String title, String[] list,
			DialogClick dialogClick) {
		final Dialog dialog = new Dialog(context, R.style.MyDialog1);
		
		this.dialogClick=dialogClick;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_list, null);
		dialog.setContentView(v);

		ListView listView = (ListView) v.findViewById(R.id.lv_list);
		// The array is kept as given rather than copied, so changes to its elements show up when
		// rows are next bound.
		ArrayAdapter arrayAdapter=new ArrayAdapter(context,list);
		TextView tvTitle=(TextView) v.findViewById(R.id.tv_title);
		tvTitle.setText(title);
		listView.setAdapter(arrayAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(ListDialogUtil.this.dialogClick!=null){
    				ListDialogUtil.this.dialogClick.onItemClick(parent, view, position, id,dialog);
    			}
			}
		});

		dialog.show();
		return dialog;
	}

	public interface DialogClick {
		void onItemClick(AdapterView<?> parent, View view, int position, long id,Dialog dialog);
	}
	
	private class ArrayAdapter extends BaseAdapter{
		
		Context context;
		String[] array;
		
		public ArrayAdapter(Context context,String[] array){
			this.context=context;
			this.array=array;
		}
		
		public ArrayAdapter(Context context,List<String> list){
			this.context=context;
			this.array=new String[list.size()];
			for(int i=0;i<list.size();i++){
				this.array[i]=list.get(i);
			}
		}

		@Override
		public int getCount() {
			return array.length;
		}

		@Override
		public Object getItem(int position) {
			return array[position];
		}

		@Override
		public long getItemId(int position) {
			// Ids equal positions, so the id passed on to DialogClick always matches position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder=null;
			
			// The ListView recycles rows: a row is inflated and its TextView cached in a
			// ViewHolder tag only the first time, and reused rows just read the tag back.
			if(convertView==null){
				convertView=LayoutInflater.from(context).inflate(R.layout.item_dialog_list, null);
				
				viewHolder=new ViewHolder();
				
				viewHolder.tvContent=(TextView) convertView.findViewById(R.id.tv_content);
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			
			viewHolder.tvContent.setText(array[position]);
			
			// Each row's text is sized from the screen width on every bind. On a 1080 px wide
			// display it becomes 972 px wide (0.9 x 1080) with a 540 px right margin (1080 / 2).
			WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();  
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams((int)(width*0.9), LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, width/2, 0);
			viewHolder.tvContent.setLayoutParams(params);
			
			return convertView;
		}
		
		class ViewHolder{
			TextView tvContent;
		}
		
	}

}
