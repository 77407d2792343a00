/*
 * Binds news search results to list rows. It reuses the two-design row layout of the review list
 * but always shows the compact design with title, source and image. Each row's data is read by
 * position from the static ArrayClass.searchList, and the activity builds this adapter over that
 * same list, so the base class's count and these indexes refer to one list. A recycled row keeps
 * its cached ViewHolder in the view tag, and Picasso fills the image with a placeholder until it
 * loads.
 */
package com.bravalor.androidapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalor.androidapp.ArrayClass;
import com.bravalor.androidapp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class SearchListAdapter extends ArrayAdapter<SetterGetter> {
	
	Context context;
	ViewHolder holder;
	LayoutInflater inflater;
	ArrayList<SetterGetter> list = null;
	int layout;
	public SearchListAdapter(Context context, int resource,
			ArrayList<SetterGetter> objects) {
		super(context, resource, objects);
		this.context = context;
		this.list = objects;
		this.layout = resource;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View rowview, ViewGroup parent) {

		
		
		// The first bind of a row inflates it without a parent and caches its views in the tag.
		// Later binds of the recycled row only read the tag back.
		if(rowview == null) {
			rowview = inflater.inflate(R.layout.category_first_list_item, null, false);
			holder = new ViewHolder(rowview);
			rowview.setTag(holder);
		} else {
			holder = (ViewHolder) rowview.getTag();
		}
		
		// Read from the shared list rather than the adapter's own items; this works because the
		// constructor is given that same list.
		final SetterGetter getter = ArrayClass.searchList.get(position);


				
			// Both visibilities are set on every bind so that no row shows the large design,
			// whatever the layout's default is.
			holder.displayLayout1.setVisibility(View.GONE);
			holder.displayLayout2.setVisibility(View.VISIBLE);
			// The title is parsed as HTML, so entities and tags render. The source is shown as it is.
			holder.title2.setText(Html.fromHtml(getter.getTitle()));
			holder.source2.setText(getter.getSource());
			Picasso.with(context)
			.load(getter.getImage())
			.placeholder(R.drawable.place100_100)
			.into(holder.image2);
			// Logs the bound position on each bind, which means one log line for every row drawn
			// while scrolling.
			Log.d("adapter  --  "+position, "wrrking --  "+position);
		return rowview;
	}
	
	/**
	 * Caches the seven row views once at inflation, so getView can reach them through the tag
	 * instead of searching the view tree again.
	 */
	public class ViewHolder {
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
