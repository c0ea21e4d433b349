/*
 * Shows a grid of local image files, each with a checkbox that mirrors its UploadFile's checked
 * flag. Checkbox and image taps are forwarded to a GirdListenser, which must be set through
 * setGirdListenser before the first tap. The list is held by reference, so changes the caller
 * makes appear after notifyDataSetChanged.
 */
package com.braravik.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.braravik.entity.UploadFile;
import com.braravik.omapmobile.R;

import java.util.ArrayList;

public class MyGirdTimeAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<UploadFile> filepaths;

	private ImageLoader imageLoader;
		private GirdListenser girdListenser;

	public void setGirdListenser(GirdListenser girdListenser) {
		this.girdListenser = girdListenser;
	}

	public MyGirdTimeAdapter(Context context, ArrayList<UploadFile> filepaths) {
		this.context = context;
			this.filepaths = filepaths;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.girditem, null);
			viewHolder.image = (ImageView) view.findViewById(R.id.gird_item_image );
			viewHolder.check = (CheckBox) view.findViewById(R.id.imagecheck);
			view.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) view.getTag();
		}
		imageLoader.displayImage("file:///"+filepaths.get(position).getFilepath(), viewHolder.image);
		// The checkbox is set explicitly both ways because recycled cells keep the previous item's
		// checkbox state.
		if (filepaths.get(position).isIschecked())viewHolder.check.setChecked(true);
		else viewHolder.check.setChecked(false);
		viewHolder.check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The CheckBox has already toggled itself by the time this runs. This adapter does
				// not write the new state back to the UploadFile, so the next rebind shows the
				// stored flag unless the listener updates it.
				girdListenser.clickCheck(filepaths.get(position) ,v);
			}
		});
		viewHolder.image.setOnClickListener(new View.OnClickListener()  {
			@Override
			public void onClick(View v) {
				girdListenser.clickImage(position);
			}
		});
		return view;
	}

	private class ViewHolder {
		ImageView image;
		CheckBox check;
	}

	public interface GirdListenser {
		void clickCheck(UploadFile file,View v);

		void clickImage(int position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		// Returns the index rather than the UploadFile.
		return position;
	}

	@Override
	public int getCount() {
		return filepaths.size();
	}

}
