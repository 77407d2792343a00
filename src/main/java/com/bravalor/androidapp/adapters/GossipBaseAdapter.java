/*
 * Works like the ArrayAdapter versions but extends BaseAdapter directly and keeps the
 * GossipSetterGetter list itself. getCount and getItem read that list, and getView draws position
 * 0 in the large section and every other position in the compact one. Rows are recycled through a
 * tagged ViewHolder. The constructor initializes InMobi with the app's id string.
 */
package com.bravalor.androidapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inmobi.commons.InMobi;
import com.bravalor.androidapp.Gossip.GossipSetterGetter;
import com.bravalor.androidapp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class GossipBaseAdapter extends BaseAdapter {
	
	LayoutInflater inflater;
	Context context;
	ViewHolder holder;
	
	/**
	 * The caller's list is kept by reference, not copied. Changes the caller makes to it reach the
	 * adapter, which must be told through notifyDataSetChanged before the list redraws.
	 */
	ArrayList<GossipSetterGetter> objects;
	
	public GossipBaseAdapter(Context context, int resource,
			ArrayList<GossipSetterGetter> objects) {

		this.context = context;
		this.objects = objects;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		InMobi.initialize(context, context.getResources().getString(R.string.in_mobiID));
	}
	
	public static class ViewHolder {
		
		public RelativeLayout displayLayout1;
		public LinearLayout displayLayout2;
		public TextView title1, title2, source2;
		
		public ImageView image1, image2;
		
		public ViewHolder(View base) {
			
			displayLayout1 = (RelativeLayout) base.findViewById(R.id.category1);
			displayLayout2 = (LinearLayout) base.findViewById(R.id.category2);
			
			title1 = (TextView) base.findViewById(R.id.textTitleCategoryListItem1);
			image1 = (ImageView) base.findViewById(R.id.imageCategoryListItem1);
			
			title2 = (TextView) base.findViewById(R.id.textTitleCategoryListItem2);
			source2 = (TextView) base.findViewById(R.id.textSourceCategoryListItem2);
			image2 = (ImageView) base.findViewById(R.id.imageCategoryListItem2);
			
		}
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowview = convertView;
		
		if (rowview==null) {
			rowview = inflater.inflate(R.layout.category_first_list_item, null, false);
			
			// A new holder is built only for a freshly inflated row. Recycled rows give theirs
			// back through getTag below.
			holder = new ViewHolder(rowview);
			rowview.setTag(holder);
		} else holder = (ViewHolder) rowview.getTag();
		
		// This calls the adapter's own getItem, so a position outside the list throws
		// IndexOutOfBoundsException from ArrayList.get.
		GossipSetterGetter item = getItem(position);
		
		if (position==0) {
			
			holder.displayLayout1.setVisibility(View.VISIBLE);
			holder.displayLayout2.setVisibility(View.GONE);
			
			holder.title1.setText(item.getTitle());
			Picasso.with(context).load(item.getImage()).placeholder(R.drawable.place_300_200).error(R.drawable.place_300_200).into(holder.image1);
			
		} else {
			
			holder.displayLayout1.setVisibility(View.GONE);
			holder.displayLayout2.setVisibility(View.VISIBLE);
			
			holder.title2.setText(item.getTitle());
			holder.source2.setText(item.getSource());
			Picasso.with(context).load(item.getImage()).placeholder(R.drawable.place100_100).error(R.drawable.place100_100).into(holder.image2);
			
		}
		return rowview;
	}

	@Override
	public int getCount() {
		// An empty list gives zero rows, so getView is never asked for position 0 and the large
		// section never shows.
		return objects.size();
	}

	@Override
	public GossipSetterGetter getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports the same id, 0.
		return 0;
	}
	
}
