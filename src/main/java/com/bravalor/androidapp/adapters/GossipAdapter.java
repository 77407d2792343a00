/*
 * Binds GossipSetterGetter items to recycled two-section rows. The first row gets the large layout
 * and all others get the compact one with a source line. The constructor also initializes the
 * InMobi SDK with the app's id string. Images fall back to their placeholder drawables both while
 * loading and on failure.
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

import com.inmobi.commons.InMobi;
import com.bravalor.androidapp.Gossip.GossipSetterGetter;
import com.bravalor.androidapp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class GossipAdapter extends ArrayAdapter<GossipSetterGetter>{
	
	LayoutInflater inflater;
	Context context;
	ViewHolder holder;
	
	public GossipAdapter(Context context, int resource,
			ArrayList<GossipSetterGetter> objects) {
		super(context, resource, objects);

		this.context = context;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// InMobi is initialized again each time an adapter is constructed, using the id from
		// string resources.
		InMobi.initialize(context, context.getResources().getString(R.string.in_mobiID));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowview = convertView;
		
		if (rowview==null) {
			rowview = inflater.inflate(R.layout.category_first_list_item, null, false);
			
			holder = new ViewHolder(rowview);
			rowview.setTag(holder);
		} else holder = (ViewHolder) rowview.getTag();
		
		GossipSetterGetter item = getItem(position);
		
		// Only position 0 takes the large section. Every other position falls to the else branch,
		// so this adapter has no case that leaves a row unbound.
		if (position==0) {
			
			holder.displayLayout1.setVisibility(View.VISIBLE);
			holder.displayLayout2.setVisibility(View.GONE);
			
			holder.title1.setText(item.getTitle());
			// The same drawable serves as placeholder and error image, so a failed or empty image
			// URL leaves the placeholder showing instead of a blank view.
			Picasso.with(context).load(item.getImage()).placeholder(R.drawable.place_300_200).error(R.drawable.place_300_200).into(holder.image1);
			
		} else {
			
			holder.displayLayout1.setVisibility(View.GONE);
			holder.displayLayout2.setVisibility(View.VISIBLE);
			
			holder.title2.setText(item.getTitle());
			holder.source2.setText(item.getSource());
			// The smaller drawable covers both loading and failure for compact rows.
			Picasso.with(context).load(item.getImage()).placeholder(R.drawable.place100_100).error(R.drawable.place100_100).into(holder.image2);
			
		}
		return rowview;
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
	
}
