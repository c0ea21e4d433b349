/*
 * Lets the user reorder, delete, caption and add the photos of one PhotoInfo, then posts the
 * edited list back to the server. onCreate reads the PhotoInfo from the intent. When the screen is
 * opened from JourneyActivity, it also keeps a JSON snapshot that onBackPressed compares against.
 * The adapter's row buttons change photoinfo's list in place and refresh the list view. Caption
 * edits and added photos come back through onActivityResult. clickSumbit swaps in uploaded photos
 * and posts the list; the handler then pushes the result to EditMessageActivity and
 * JourneyActivity's web view and finishes.
 */
package com.braravik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braravik.application.Myapplication;
import com.braravik.db.DBRawHelper;
import com.braravik.entity.DbTripMapPhoto;
import com.braravik.entity.Photo;
import com.braravik.entity.PhotoInfo;
import com.braravik.omapmobile.R;
import com.braravik.util.HttpSendUtil;
import com.braravik.util.UTil;
import com.braravik.view.SlideCutListView;

import java.util.ArrayList;

public class EditPhotoActivity extends Activity {

    @ViewInject(R.id.editphotolist)
    SlideCutListView editphotolist;
    Myadapter adapter;
    @ViewInject(R.id.tuku_sumbit)
    ImageView sumbit;
    @ViewInject(R.id.tukutitle)
    TextView tvtitle;
    double dragx = 0;
    ImageLoader imageLoader;
    HttpSendUtil httpSendUtil;
    private PhotoInfo photoinfo;
    /**
     * JSON snapshot of photoinfo taken before any edit. It stays null unless SourceActivity is
     * "JourneyActivity", so in every other case back always goes through UTil.Back.
     */
    private String clonePhotoInfo = null;

    /**
     * Index of the row whose caption was last tapped; onActivityResult writes the returned note
     * into the list entry at this index.
     */
    private int currentposition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editphoto);
        ViewUtils.inject(this);
        tvtitle.setText("编辑图片");
        imageLoader = ImageLoader.getInstance();
        httpSendUtil = new HttpSendUtil(this, handler);
        photoinfo = (PhotoInfo) getIntent().getSerializableExtra("photoInfo");
        String sourceActivity = getIntent().getStringExtra("SourceActivity");
        if (sourceActivity != null && sourceActivity.equals("JourneyActivity")) {
            clonePhotoInfo = JSON.toJSONString(photoinfo);
        }
        editphotolist.setmTouchSlop(240);
        adapter = new Myadapter();
        editphotolist.setAdapter(adapter);
    }

    @OnClick(R.id.tuku_sumbit)
    public void clickSumbit(View v) {
        // 添加的照片上传完后, 以上传后的照片ID代替文件路径提交
        DbTripMapPhoto dbTripMapPhoto = DBRawHelper.getInstance(this).getPhotos(photoinfo.getRefExtend().getTripMapID());
        // When the stored record's flag is false, submitting stops here with a toast and nothing
        // is posted.
        if (!dbTripMapPhoto.isFlag()) {
            UTil.showToast(this, "小酷正努力为您生成游记哦");
            return;
        }
        ArrayList<Photo> photos = photoinfo.getPhotoList();
        // Each photo for which uploaded returns a replacement is swapped in at the same index;
        // null keeps the entry, so the count and order of the list never change here.
        for (int i = 0; i < photos.size(); i++) {
            Photo uploaded = dbTripMapPhoto.uploaded(photos.get(i));
            if (uploaded != null) {
                photos.set(i, uploaded);
            }
        }
        // json and key are parallel lists: the PhotoInfo JSON is sent under "photoListInfo" and
        // the user id under "userID", so their orders must match. The "upload" type is what the
        // handler checks for.
        ArrayList<String> json = new ArrayList<String>();
        json.add(JSONObject.toJSONString(photoinfo));
        json.add(UTil.getUserId(this));
        ArrayList<String> key = new ArrayList<String>();
        key.add("photoListInfo");
        key.add("userID");
        String uploadHost = "http://www.travelmap.example/tripMapAction!updatePhotoList_mobile";
        httpSendUtil.sendHttpPost(uploadHost, null, json, "upload", key);
    }

    /**
     * Every method reads photoinfo's list live, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    private class Myadapter extends BaseAdapter {


        @Override
        public int getCount() {
            return photoinfo.getPhotoList().size();
        }

        @Override
        public Object getItem(int position) {

            return photoinfo.getPhotoList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            ViewHolder viewholder;
            // The listeners below capture this position and are re-attached on every getView call,
            // so a recycled row always acts on the index it currently shows.
            final Photo photo = photoinfo.getPhotoList().get(position);
            if (v == null) {
                viewholder = new ViewHolder();
                v = LayoutInflater.from(EditPhotoActivity.this).inflate(
                        R.layout.editlistitem, null);
                viewholder.tvdelete = (TextView) v
                        .findViewById(R.id.edit_delete);
                viewholder.iv = (ImageView) v.findViewById(R.id.photoimage);
                viewholder.up = (TextView) v.findViewById(R.id.photoup);
                viewholder.down = (TextView) v.findViewById(R.id.photodown);
                viewholder.tv = (TextView) v.findViewById(R.id.photoedit);
                v.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) v.getTag();
            }
            // A photo with no ID is shown from its local file. Otherwise the URL is ImageUrl plus
            // ID, dot and extension, with "%5C" stripped, followed by the first style suffix.
            if (photo.getPhotoID() == null) imageLoader.displayImage("file://" + photo.getFileaddress(), viewholder.iv);
            else imageLoader.displayImage((Myapplication.ImageUrl + photo.getPhotoID() + "." + photo.getFileExt()).replaceAll("%5C", "") + Myapplication.ImgStyle_Qiniu[0], viewholder.iv);
            viewholder.tvdelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(EditPhotoActivity.this)
                            .setTitle("是否删除？")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // Removal shifts every later photo up by one; the
                                            // refresh rebinds the rows so their captured positions
                                            // match again.
                                            photoinfo.getPhotoList().remove(
                                                    position);
                                            editphotolist.restore();
                                            adapter.notifyDataSetChanged();
                                        }
                                    }).show();
                }
            });
            viewholder.up.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Photo photo = photoinfo.getPhotoList().get(position);
                    photoinfo.getPhotoList().remove(position);
                    // Moves the photo one step up by removing it and reinserting it at
                    // max(position - 1, 0), e.g. position 3 goes to 2, while position 0 stays at
                    // 0.
                    int index = position - 1 > 0 ? position - 1 : 0;
                    photoinfo.getPhotoList().add(index, photo);
                    editphotolist.restore();
                    adapter.notifyDataSetChanged();
                }
            });
            viewholder.tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    currentposition = position;
                    Intent intent = new Intent(EditPhotoActivity.this,
                            EditNotePhotoActivity.class);
                    intent.putExtra("note", photo.getNote());
                    intent.putExtra("photoId", photo.getPhotoID());
                    // Request code 0: onActivityResult treats a result code of 1 from any request
                    // other than 1 as a returned caption.
                    startActivityForResult(intent, 0);
                }
            });
            viewholder.down.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Photo movedPhoto = photoinfo.getPhotoList().get(position);
                    photoinfo.getPhotoList().remove(position);
                    // After the removal the list is one shorter, and the index is clamped to that
                    // new size. With 5 photos, position 2 goes to index 3; position 4 gives size 4
                    // and index 4, so the last photo is re-appended at the end.
                    int index = position + 1 < photoinfo.getPhotoList().size() ? position + 1 : photoinfo.getPhotoList().size();
                    photoinfo.getPhotoList().add(index, movedPhoto);

                    editphotolist.restore();
                    adapter.notifyDataSetChanged();
                }
            });
            // A null or empty note shows the hint and clears the text, since a recycled row may
            // still show an earlier note.
            if (photo.getNote() != null && !photo.getNote().equals("")) {
                viewholder.tv.setText(photo.getNote());
            } else {
                viewholder.tv.setHint("添加描述");
                viewholder.tv.setText("");
            }
            return v;
        }

        private class ViewHolder {
            TextView tvdelete;
            ImageView iv;
            TextView up;
            TextView down;
            TextView tv;
        }


    }

    /**
     * Swaps two entries, first making i the larger index. Removing i before j keeps j valid, and i
     * - 1 is i's place in the shortened list. E.g. [a,b,c,d] with (1,3): remove d and b to get
     * [a,c], add b at 2 to get [a,c,b], then d at 1 to get [a,d,c,b].
     */
    public void changeListSort(int i, int j) {
        if (i < j) {
            int temp = i;
            i = j;
            j = temp;
        }
        Photo photoi = photoinfo.getPhotoList().get(i);
        Photo photoj = photoinfo.getPhotoList().get(j);
        photoinfo.getPhotoList().remove(i);
        photoinfo.getPhotoList().remove(j);
        photoinfo.getPhotoList().add(i - 1, photoj);
        photoinfo.getPhotoList().add(j, photoi);

    }

    @OnClick(R.id.pathview_delete)
    public void pathview_delete(View v) {

        // At 11 or more photos the picker is not opened and only a toast is shown.
        if (photoinfo.getPhotoList().size() >= 11) {
            UTil.showToast(this, "此景点照片已达上限！");
        } else {
            Intent intent = new Intent(this, ImageFold.class);
            // The picker gets the current PhotoInfo. Request code 1 makes onActivityResult replace
            // the whole list with the returned one.
            intent.putExtra("photoInfo", photoinfo);
            startActivityForResult(intent, 1);
        }

    }

    @OnClick(R.id.line_back)
    public void clickline_back(View v) {
        onBackPressed();
    }

    ;

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Only the reply typed "upload" is handled; other replies leave the screen open.
            if (httpSendUtil.getType().equals("upload")) {
                String value = "";
                if (photoinfo.getPhotoList() != null) {
                    value = JSONArray
                            .toJSONString(photoinfo.getPhotoList());
                }
                // The shared static list is cleared and refilled rather than reassigned, so
                // anything holding that list object sees the new order.
                if (EditMessageActivity.photolist != null) {
                    EditMessageActivity.photolist.clear();
                    EditMessageActivity.photolist.addAll(photoinfo.getPhotoList());
                }
                // The edited list is passed to the page as a JSON array argument of
                // toChangeInfoList with 'addDiv_picEdit'.
                if (JourneyActivity.chromeView != null)
                    JourneyActivity.chromeView
                            .loadUrl("javascript:scenePlayer.infoPlayer.toChangeInfoList('addDiv_picEdit',"
                                    + value + ")");
                finish();
            }
        }
    };

    @Override
    public void onBackPressed() {
        String photoInfoString = JSON.toJSONString(photoinfo);
        // If the current JSON equals the start snapshot, the screen just closes; if there are
        // changes or no snapshot, UTil.Back handles leaving.
        if (clonePhotoInfo != null && photoInfoString != null && photoInfoString.equals(clonePhotoInfo)) {
            finish();
        } else {
            UTil.Back(this);
        }
    }

    // 获取图片照片描述
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == 1) {
            // ImageFold: the photos of the stop, the picked ones after those already there
            photoinfo.setPhotoList((ArrayList<Photo>) data.getSerializableExtra("photolist"));
            adapter.notifyDataSetChanged();
        } else if (resultCode == 1) {
            photoinfo.getPhotoList().get(currentposition)
                    .setNote(data.getStringExtra("note"));
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
