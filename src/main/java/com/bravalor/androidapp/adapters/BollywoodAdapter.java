/*
 * Binds a list of BollySetterGetter items to rows inflated from one layout that holds two
 * alternative sections. The row at position 0 shows the large section, and later rows show the
 * compact one with a source line. getView recycles rows through a ViewHolder stored as the row's
 * tag, and Picasso loads the images in the background.
 */
package com.bravalor.androidapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalor.androidapp.Bollywood.BollySetterGetter;
import com.bravalor.androidapp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class BollywoodAdapter extends ArrayAdapter<BollySetterGetter>{
	
	LayoutInflater inflater;
	Context context;
	/**
	 * All rows share this one field, and every getView call overwrites it, so it only refers to
	 * the holder of the row being bound at that moment.
	 */
	ViewHolder holder;
	
	public BollywoodAdapter(Context context, int resource,
			ArrayList<BollySetterGetter> objects) {
		super(context, resource, objects);

		this.context = context;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowview = convertView;
		
		if (rowview==null) {
			rowview = inflater.inflate(R.layout.category_first_list_item, null, false);
			
			holder = new ViewHolder(rowview);
			// Tagging the row lets a later call that receives this view as convertView take back
			// its holder without repeating the findViewById lookups.
			rowview.setTag(holder);
		} else holder = (ViewHolder) rowview.getTag();
		
		BollySetterGetter item = getItem(position);
		
		if (position==0) {
			
			// Both sections are set on every bind because a recycled row may last have shown the
			// other one. If position 5 reused the row from position 0, the large section would
			// otherwise stay visible.
			holder.displayLayout1.setVisibility(View.VISIBLE);
			holder.displayLayout2.setVisibility(View.GONE);
			
			// Titles are parsed as HTML here, so entities and tags in the text render as styled
			// characters rather than raw markup.
			holder.title1.setText(Html.fromHtml(item.getTitle()));
			Picasso.with(context).load(item.getImage()).placeholder(R.drawable.place_300_200).into(holder.image1);
			
		} else if (position>0) {
			
			holder.displayLayout1.setVisibility(View.GONE);
			holder.displayLayout2.setVisibility(View.VISIBLE);
			
			holder.title2.setText(Html.fromHtml(item.getTitle()));
			holder.source2.setText(item.getSource());
			Picasso.with(context).load(item.getImage()).placeholder(R.drawable.place100_100).into(holder.image2);
		}
		return rowview;
	}
	
	public class ViewHolder {
		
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
	
}
