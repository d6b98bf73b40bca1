/*
 * Binds ItemDetails entries to the custom_list_row layout, showing each item's name in the asset
 * font and an icon chosen by its 1-based image number. Views are recycled through a ViewHolder
 * kept in the row's tag.
 */
package com.calronex.CalroNex;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

//ROWS OF THE MY PROGRAMS LIST
public class ProgramsListAdapter extends BaseAdapter {
	/**
	 * Static, so every instance reads the list from the most recent constructor call.
	 */
	private static ArrayList<ItemDetails> itemDetailsList;
	private LayoutInflater l_Inflater;
	private Typeface tf;
	/**
	 * Icons in image-number order: 1 is create new program, 2 saved programs, 3 modify saved
	 * program, 4 medical details, 5 personal details.
	 */
	private Integer[] imgid = {
			R.drawable.createnewprogram,
			R.drawable.mysavedprogam,
			R.drawable.modifysavedprogram,
			R.drawable.modifymedicaldetails,
			R.drawable.modifypersonaldetails
	};

	public ProgramsListAdapter(Context context, ArrayList<ItemDetails> results) {
		itemDetailsList = results;
		l_Inflater = LayoutInflater.from(context);
		tf = Typeface.createFromAsset(context.getAssets(), "Philosopher-Regular.ttf");
	}

	public int getCount() {
		return itemDetailsList.size();
	}

	public Object getItem(int position) {
		return itemDetailsList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = l_Inflater.inflate(R.layout.custom_list_row, null);
			holder = new ViewHolder();
			holder.txt_itemName = (TextView) convertView.findViewById(R.id.txt);
			holder.itemImage = (ImageView) convertView.findViewById(R.id.icon);
			holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txt_itemName.setText(itemDetailsList.get(position).getName());
		holder.txt_itemName.setTypeface(tf);
		// Converts the 1-based number to an index, e.g. 2 selects the saved-programs icon; numbers
		// outside 1 to 5 fall outside the array.
		holder.itemImage.setImageResource(imgid[itemDetailsList.get(position).getImageNumber() - 1]);
		return convertView;
	}

	static class ViewHolder {
		TextView txt_itemName;
		ImageView itemImage;
		/**
		 * The arrow view is looked up but never changed after inflation.
		 */
		ImageView arrow;
	}
}
