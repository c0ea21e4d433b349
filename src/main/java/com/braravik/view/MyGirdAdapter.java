/*
 * Shows the photos of the spot currently selected in EditTripChangeActivity as a grid of
 * thumbnails. The spot and its list are read from that activity's static fields when the adapter
 * is built, so a later change of selection is not reflected here. A tap opens WatchImageActivity
 * for that position. A long press switches every cell into delete mode, where the delete icon asks
 * for confirmation and then reports the deletion through httpSendUtil under the "deletePhoto" tag.
 */
package com.braravik.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.braravik.activity.EditTripChangeActivity;
import com.braravik.activity.WatchImageActivity;
import com.braravik.application.Myapplication;
import com.braravik.entity.Element;
import com.braravik.entity.Photo;
import com.braravik.entity.RefExtend;
import com.braravik.omapmobile.R;
import com.braravik.util.HttpSendUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyGirdAdapter extends BaseAdapter {
	private Context context ;
	 RefExtend refExtend;
	 private HttpSendUtil httpSendUtil;
	private ImageLoader imageLoader;
	private Element element;
	private ArrayList<Photo> photos;
	private boolean isdelete=false;
	public MyGirdAdapter(Context context ,HttpSendUtil httpSendUtil,RefExtend refExtend){
		
		this.context=context;
		// spotArrayList and CurrentPosition must be set before construction; an out-of-range index
		// throws here.
		element = EditTripChangeActivity.spotArrayList.get(EditTripChangeActivity.CurrentPosition);
		this.photos=element.getPhotoList();
		this.httpSendUtil=httpSendUtil;
		this.refExtend=refExtend;
		// A missing list is replaced by an empty one, so getCount returns 0. The new list is not
		// stored back on the element.
		if(photos==null)photos=new ArrayList<Photo>();
		imageLoader=ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index, not the Photo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private class ViewHolder{
		ImageView image ;
		ImageView imagedelete ;
		
	}
	private void delete(final int position){
		new AlertDialog.Builder(context).setTitle("是否删除这张照片?").setNeutralButton("是", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Photos that have an ID are deleted by an HTTP GET carrying the ID and file
				// extension. Photos without an ID skip the request and go straight through the
				// success path with an empty JSON object, so both cases reach the same
				// "deletePhoto" handling. The adapter never removes the photo from its own list.
				if(photos.get(position).getPhotoID()!=null){
					httpSendUtil.sendHttpGet("http://www.mapapp.example/photoAction!deletePhoto?photoID="+photos.get(position).getPhotoID()+"&fileExt="+photos.get(position).getFileExt()
							, "deletePhoto");
				}
				else{
					httpSendUtil.addHandlerSuccess(new JSONObject(), "deletePhoto");
				}
			}
		}).setNegativeButton("否", null).show();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.image, null);
			viewHolder=new ViewHolder();
			viewHolder.image=(ImageView) convertView.findViewById(R.id.tripimage);
			viewHolder.imagedelete=(ImageView) convertView.findViewById(R.id.imagedelete);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		if (isdelete) {
			viewHolder.imagedelete.setVisibility(View.VISIBLE);
			viewHolder.imagedelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The index is recorded in a static field before the dialog opens, where code
					// outside this adapter can read it.
					EditTripChangeActivity.deleteposition=position;
					delete(position);
					
				}
			});
		}
		// A local file path wins over the server copy; with neither, the empty URL is passed on.
		// Example: photoID "a1" with extension "jpg" yields ImageUrl + "a1.jpg" + the first
		// ImgStyle_Qiniu suffix.
		String imageUrl="";
		if(photos.get(position).getFileaddress()!=null&&!photos.get(position).getFileaddress().equals("")){
			imageUrl="file:///"+photos.get(position).getFileaddress();
		}else if(photos.get(position).getPhotoID()!=null){
			imageUrl=Myapplication.ImageUrl+photos.get(position).getPhotoID()+"."+photos.get(position).getFileExt()+Myapplication.ImgStyle_Qiniu[0];
		}
		imageLoader.displayImage(imageUrl, viewHolder.image);
		viewHolder.image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WatchImageActivity.class);
				intent.putExtra("photoPosition", position);
				// context must be an Activity for this cast to work. The result comes back with
				// request code 0.
				intent.putExtra("refExtend", refExtend);
				((Activity)context).startActivityForResult(intent, 0);
			}
		});
		viewHolder.image.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Delete mode applies to every cell, and nothing in this adapter turns it off
				// again. notifyDataSetChanged rebinds the visible cells so their delete icons
				// appear.
				isdelete=true;
				notifyDataSetChanged();
				return false;
			}
		});
		return convertView;
	}

}
