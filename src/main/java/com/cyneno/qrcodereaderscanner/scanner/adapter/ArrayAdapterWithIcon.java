/*
 * Supplies dialog list rows that pair each text label with the icon at the same index, each row
 * built from the item_application layout.
 */
package com.cyneno.qrcodereaderscanner.scanner.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyneno.qrcodereaderscanner.scanner.R;

import java.util.List;

public class ArrayAdapterWithIcon extends ArrayAdapter<String> {
	
	private List<String> items;
	private List<Drawable> images;
	private Context context;
	
	/**
	 * The base class is given the items, so the row count follows items. images must be at least
	 * as long as items, or getView fails on the missing index.
	 */
	public ArrayAdapterWithIcon(Context context, List<String> items, List<Drawable> images) {
		super(context, android.R.layout.select_dialog_item, items);

		this.items              = items;
		this.images             = images;
		this.context            = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call and convertView is not reused.
		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
		                                     .inflate(R.layout.item_application, parent, false);

		ImageView imageViewUserProfile  = view.findViewById(R.id.iv_user_profile_image);
		TextView  textViewUserName      = view.findViewById(R.id.tv_user_name);

		textViewUserName.setText(items.get(position));
	    imageViewUserProfile.setImageDrawable(images.get(position));

		return view;
	}
}
