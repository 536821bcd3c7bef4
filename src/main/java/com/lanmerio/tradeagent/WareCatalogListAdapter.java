/*
 * Turns a list of Ware objects into catalog rows. A group row shows a bold name and an open or
 * closed folder icon. A ware row shows name, color number, rest, unit, price and a positive sum.
 * Both kinds are indented by their level. The fragment replaces the list with setList and reads it
 * back with getList to find the tapped ware. getView inflates a new row on every call and does not
 * reuse convertView.
 */
package com.lanmerio.tradeagent;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmerio.tradeagent.data.Ware;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class WareCatalogListAdapter extends BaseAdapter {
	/**
	 * Static, so it is shared by all instances; each constructor call overwrites it.
	 */
	private static LayoutInflater inflater = null;
	private List<Ware> list;
	private Context context;
	public WareCatalogListAdapter(Context context, List<Ware> list) {
		this.list = list;
		this.context=context;
		inflater = ( LayoutInflater )context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the ware; callers read wares through getList().get(position).
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<Ware> getList(){
		return list;
	}

	public void setList(List<Ware> list) {
		this.list = list;
	}
	
	public class Holder {
		TextView tvName;
		TextView tvColorNumber;
		TextView tvRest;
		TextView tvUnit;
		TextView tvPrice;
		TextView tvSum;
		TextView tvSumUnit;
		LinearLayout llRestPrice;
		ImageView img;
		TextView offsetGroup;
		TextView offsetElement;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = new Holder();
		View view;
		view = inflater.inflate(R.layout.catalog_ware_list_item, null);
		holder.tvName = (TextView) view.findViewById(R.id.textViewName);
		holder.tvColorNumber = (TextView) view.findViewById(R.id.tvColorNumber);
		holder.tvRest = (TextView) view.findViewById(R.id.textViewRest);
		holder.tvUnit = (TextView) view.findViewById(R.id.textViewUnit);
		holder.tvPrice = (TextView) view.findViewById(R.id.textViewPrice);
		holder.tvSum = (TextView) view.findViewById(R.id.textViewSum);
		holder.tvSumUnit = (TextView) view.findViewById(R.id.textViewSumUnit);
		holder.llRestPrice = (LinearLayout) view.findViewById(R.id.linearLayoutRestPrice);
		holder.img = (ImageView) view.findViewById(R.id.imageView1);
		holder.offsetGroup = (TextView) view.findViewById(R.id.ware_list_item_offset_group);
		holder.offsetElement = (TextView) view.findViewById(R.id.ware_list_item_offset_element);


		Ware ware = list.get(position);

		if (!ware.isGroup()) {
			DecimalFormat dec = new DecimalFormat("0");
			DecimalFormat dec2 = new DecimalFormat("0.00");

			final ViewGroup.LayoutParams offsetLayoutParams = holder.offsetElement.getLayoutParams();
			// Indents 20 pixels per level below the first: level 1 gets no indent, level 3 gets
			// 40.
			offsetLayoutParams.width = (ware.getLevel() - 1) * 20;
			offsetLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			holder.offsetElement.setLayoutParams(offsetLayoutParams);

			holder.tvName.setText(ware.getName());
			holder.tvColorNumber.setText(ware.getColorNumber());
			holder.tvRest.setText(dec.format(ware.getRest()));
			holder.tvUnit.setText(ware.getUnit());
			// A rest of exactly zero is shown in red.
			if (ware.getRest() == 0) {
				holder.tvRest.setTextColor(Color.RED);
			}
			holder.tvPrice.setText(dec2.format(ware.getPrice()));
			// The sum is shown with two decimals only when it is positive, e.g. 12.5 becomes
			// "12.50"; otherwise the field is blank.
			if (ware.getSum() > 0) {
				holder.tvSum.setText(dec2.format(ware.getSum()));
				holder.tvSumUnit.setText("");
			} else {
				holder.tvSum.setText("");
				holder.tvSumUnit.setText("");
			}
			holder.img.setVisibility(View.GONE);
		} else {
			ViewGroup.LayoutParams offsetLayoutParams = holder.offsetGroup.getLayoutParams();
			offsetLayoutParams.width = (ware.getLevel() - 1) * 20;
			offsetLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			holder.offsetGroup.setLayoutParams(offsetLayoutParams);
			holder.tvName.setText(ware.getName());
			holder.tvName.setTypeface(null, Typeface.BOLD);
			if (ware.isGroupOpened()) {
				// The icon is looked up by name as "drawable/folder_opened" through getImageId;
				// File.separator is "/" on Android.
				holder.img.setImageResource(getImageId(this.context, "drawable" + File.separator + "folder_opened"));
			} else {
				holder.img.setImageResource(getImageId(this.context, "drawable" + File.separator + "folder_closed"));
			}
			ViewGroup.LayoutParams imageLayoutParams = holder.img.getLayoutParams();
			imageLayoutParams.width = 50;
			imageLayoutParams.height = 50;
			holder.img.setLayoutParams(imageLayoutParams);
			// Groups hide the whole rest-and-price block.
			holder.llRestPrice.setVisibility(View.GONE);
		}


		return view;
	}

	/**
	 * Looks up a resource id by its "type/name" string in the app's package; getIdentifier returns
	 * 0 when no such resource exists.
	 */
	public static int getImageId(Context context, String imageName) {
		return context.getResources().getIdentifier(imageName, null, context.getPackageName());
	}

}
