/*
 * Feeds a ListView with review items. Every row inflates one layout that holds two designs, and
 * only one design is shown per row: the first row shows a large image with its title, and each
 * later row shows a small image with title and source. On first inflation a ViewHolder with the
 * looked-up views is stored as the row's tag and read back when the row is reused. Picasso loads
 * each item's image into the visible ImageView, showing a size-matched placeholder until it
 * arrives.
 */
package com.bravalor.androidapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalor.androidapp.R;
import com.bravalor.androidapp.Review;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class ReviewAdapter extends ArrayAdapter<Review.ReviewSetterGetter> {
	
	Context context;
	/**
	 * Points to the holder of the row most recently bound; getView overwrites it on every call, so
	 * it keeps nothing from one row to the next.
	 */
	ViewHolder holder;
	LayoutInflater inflater;
	
	public ReviewAdapter(Context context, int resource, ArrayList<Review.ReviewSetterGetter> objects) {
		super(context, resource, objects);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View rowview, ViewGroup parent) {
		if(rowview == null) {
			// Inflated without a parent, which is why InflateParams is suppressed; the root's XML
			// layout params are therefore not resolved against the list.
			rowview = inflater.inflate(R.layout.category_first_list_item, null, false);
			holder = new ViewHolder(rowview);
			rowview.setTag(holder);
		} else {
			holder = (ViewHolder) rowview.getTag();
		}
		
		Review.ReviewSetterGetter item = getItem(position);
		// A recycled row may have shown either design before, so both visibilities are set on
		// every bind. Position 0 gets the large design with the 300x200 placeholder, and positions
		// 1 and up get the compact one with the 100x100 placeholder.
		if(position == 0) {
			holder.displayLayout1.setVisibility(View.VISIBLE);
			holder.displayLayout2.setVisibility(View.GONE);
			holder.title1.setText(item.getTitle());
			Picasso.with(context)
			.load(item.getImage())
			.placeholder(R.drawable.place_300_200)
			.into(holder.image1);
		} else if(position > 0) {
			holder.displayLayout1.setVisibility(View.GONE);
			holder.displayLayout2.setVisibility(View.VISIBLE);
			holder.title2.setText(item.getTitle());
			holder.source2.setText(item.getSource());
			Picasso.with(context)
			.load(item.getImage())
			.placeholder(R.drawable.place100_100)
			.into(holder.image2);
		}
		return rowview;
	}
	
	/**
	 * Looks up the seven row views once per inflated row, so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public RelativeLayout displayLayout1;
		public LinearLayout displayLayout2;
		public TextView title1,title2, source2;
		public ImageView image1,image2;
		public ViewHolder(View rowview) {
			displayLayout1 = (RelativeLayout) rowview.findViewById(R.id.category1);
			displayLayout2 = (LinearLayout) rowview.findViewById(R.id.category2);
			title1 = (TextView) rowview.findViewById(R.id.textTitleCategoryListItem1);
			image1 = (ImageView) rowview.findViewById(R.id.imageCategoryListItem1);
			title2 = (TextView) rowview.findViewById(R.id.textTitleCategoryListItem2);
			source2 = (TextView) rowview.findViewById(R.id.textSourceCategoryListItem2);
			image2 = (ImageView) rowview.findViewById(R.id.imageCategoryListItem2);
		}
	}
}
