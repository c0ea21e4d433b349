/*
 * Shows the images of one folder from ImageFold's shared map in a grid, in reverse order. The user
 * can check images up to a total of 12, counting the photos the incoming PhotoInfo already holds.
 * Checked items are mirrored in checkfiles, which drives the count badge and whether the submit
 * and preview buttons are enabled. Tapping an image or the preview button opens
 * PreviewPhotoActivity with request code 1 or 2, and the list it returns replaces or re-syncs the
 * check states. Submitting stores one DbPhoto row per checked file through DBRawHelper and appends
 * matching Photo entries after the earlier photos. It then returns the PhotoInfo to ImageFold with
 * isclosefold set, so that screen closes as well.
 */
package com.braravik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braravik.db.DBRawHelper;
import com.braravik.entity.AbstractRequest;
import com.braravik.entity.DbPhoto;
import com.braravik.entity.Photo;
import com.braravik.entity.PhotoInfo;
import com.braravik.entity.UploadFile;
import com.braravik.omapmobile.R;
import com.braravik.util.UTil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 上传照片列表页面
 *
 */
@ContentView(R.layout.imagelook)
public class ImageLook extends BaseActivity {
    @ViewInject(R.id.imagelook_gird)
    GridView grid;

    /**
     * The folder's files in the map's order, which the grid shows reversed.
     */
    ArrayList<UploadFile> files = new ArrayList<UploadFile>();
    @ViewInject(R.id.tukutitle)
    TextView tvtitle;
    @ViewInject(R.id.tukutitle2back)
    ImageView Back;
    @ViewInject(R.id.setok)
    TextView setok;
    @ViewInject(R.id.progressBar1)
    ProgressBar progressBar1;
    @ViewInject(R.id.checknum)
    TextView checknum;
    /**
     * The checked subset of files, in the order they were checked. Its size plus the size of
     * photosbefore is what gets compared against max.
     */
    ArrayList<UploadFile> checkfiles = new ArrayList<UploadFile>();
    @ViewInject(R.id.previewimagelookcheck)
    TextView previewimagelookcheck;

    /**
     * Always ends up 12, because the photo list is empty by the time it is computed; earlier
     * photos are counted through getPhotoSize instead.
     */
    private int max = 0;//最多获得上传照片数量
    private boolean isshowprocess = false;
    private int lastImage = 0;

    ImageLoader imageLoader;
    PhotoInfo photoinfo;
    private MyAdapter myadapter;
    ArrayList<Photo> photosbefore;//若有值，则相册已经存在照片，上传相册时需要
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        imageLoader = ImageLoader.getInstance();
        // Reads the map filled by ImageFold. The name extra is one of its keys, and the map is
        // only nulled when ImageFold goes back.
        files.addAll(ImageFold.hashmaps.get(getIntent().getStringExtra("name")));
        // The map keeps the same UploadFile objects across visits, so check marks from an earlier
        // visit to this folder are cleared here.
        for(UploadFile uploadFile:files){
            uploadFile.setIschecked(false);
        }
        tvtitle.setText("照片选取");
        myadapter = new MyAdapter();
        grid.setAdapter(myadapter);
        photoinfo= (PhotoInfo) getIntent().getSerializableExtra("photoInfo");
        // Without photo info nothing can be submitted, so the screen closes and asks ImageFold to
        // close too.
        if(photoinfo==null){
            UTil.showToast(this,"数据异常，请稍后进入此界面");
            Intent intent = new Intent();
            intent.putExtra("isclosefold",true);
            setResult(0, intent);
            finish();
        }else {
            if(photoinfo.getPhotoList()==null){
                photoinfo.setPhotoList(new ArrayList<Photo>());
            }else {
                //说明已经存在照片，此时先存到集合中，等后面加进去
                photosbefore=new ArrayList<Photo>();
                photosbefore.addAll(photoinfo.getPhotoList());
                // Emptied so the list holds only newly chosen photos until uploadPhotoFinished
                // puts the earlier ones back in front.
                photoinfo.getPhotoList().clear();
            }
            max = 12 - (photoinfo.getPhotoList() == null ?0:photoinfo.getPhotoList().size()) ;
            // Submit and preview stay disabled until setCheckNum sees a checked file.
            previewimagelookcheck.setClickable(false);
            setok.setClickable(false);
            setok.setTextColor(getResources().getColor(R.color.editphoto_text));

        }
    }

    @Event(value = R.id.setok, type = View.OnClickListener.class)
    private void clickSumbit(View v) {
        sumbitThePhoto();
    }
    private void sumbitThePhoto(){
        // With nothing checked, only a toast is shown.
        if((checkfiles!=null&&checkfiles.size()>0)){
            if(photoinfo.getPhotoList()!=null){
                // The list is rebuilt from checkfiles on each submit, so repeating a submit does
                // not double its entries.
                photoinfo.getPhotoList().clear();
            }
            ArrayList<DbPhoto> dbPhotos=new ArrayList<DbPhoto>();
            for(UploadFile uploadfile:checkfiles){
                String filepath=uploadfile.getFilepath();
                // Entries with a null or empty path are left out of both the database rows and the
                // photo list.
                if(filepath!=null&&!filepath.equals("")){
                    DbPhoto dbPhoto=new DbPhoto();
                    dbPhoto.setPhotoID(UTil.getUUId());
                    dbPhoto.setFilePath(filepath);
                    // Takes the text after the last dot, e.g. IMG_1.2.jpg gives jpg. A path with
                    // no dot yields the whole path, because lastIndexOf returns -1.
                    dbPhoto.setExt(filepath.substring(filepath.lastIndexOf('.') + 1));//扩张名
                    dbPhoto.setHeight(0);
                    // The element and trip map IDs come from the PhotoInfo's ref extend. Size,
                    // dimensions, state, progress and try count all start at 0.
                    dbPhoto.setElementID(photoinfo.getRefExtend().getElementID());
                    dbPhoto.setPhotoType(0);
                    dbPhoto.setProgress(0);
                    dbPhoto.setSize(0);
                    dbPhoto.setState(0);
                    dbPhoto.setTripMapID(photoinfo.getRefExtend().getTripMapID());
                    dbPhoto.setTryCount(0);
                    dbPhoto.setWidth(0);
                    dbPhotos.add(dbPhoto);
                    Photo photo=new Photo();
                    File file=new File(filepath);
                    // The file's modification time becomes the photo's date.
                    photo.setDate(file.lastModified());
                    photo.setFileaddress(filepath);
                    photoinfo.getPhotoList().add(photo);
                }
            }
            DBRawHelper dbRawHelper=DBRawHelper.getInstance(this);
            // The rows are written before the result is sent, so they are already stored when
            // ImageFold receives the list.
            dbRawHelper.insertDbPhotos(dbPhotos);
            uploadPhotoFinished();
        }else {
            UTil.showToast(this,"请选择照片,再提交！");
        }
    }


    /**
     * 图片上传成功，回传数据
     */
    private void uploadPhotoFinished() {
        // Sorts only the newly added photos by Photo's natural ordering. The earlier photos are
        // inserted afterwards and keep their own order.
        Collections.sort(photoinfo.getPhotoList());

        ArrayList<String> arraysjson = new ArrayList<String>();
         arraysjson.add(JSONObject.toJSONString(photoinfo));
        arraysjson.add(UTil.getUserId(this));
        ArrayList<String> arrayskey = new ArrayList<String>();
        arrayskey.add("photoInfo");
        arrayskey.add("userID");
        if(photosbefore!=null&&photosbefore.size()>0){
            // Inserting at index 0 puts all earlier photos ahead of the new ones. For example, 3
            // earlier and 2 new give a list of 5 with the earlier 3 first.
            photoinfo.getPhotoList().addAll(0,photosbefore);
        }
        Intent intent = new Intent();
        /********跳回图库界面**********/
        intent.putExtra("isclosefold",true);
        intent.putExtra("photoinfo",photoinfo);
        // Result code 0 with isclosefold true makes ImageFold forward the photo list and close.
        setResult(0, intent);
        finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 means the preview returned its list. Code 2 means OK was pressed there, which
        // also triggers a submit after syncing.
        if (resultCode == 1 || resultCode == 2) {//若是查看图片界面返回数据,或者是预览界面点击ok返回
            // arrays当前界面查看图片界面的图片和选中状态，checkfiles则是选中文件的集合,data是点击ok或者删除返回的集合arrays
            if (requestCode == 1) {
                files.clear();
                checkfiles.clear();
                files.addAll((ArrayList<UploadFile>) data.getSerializableExtra("arrays"));
                for(UploadFile uploadfile:files){
                    if(uploadfile.isIschecked()){
                        checkfiles.add(uploadfile);
                    }
                }
            } else if (requestCode == 2) {
                // From the preview button: the preview received only checked files. Each local
                // file is unchecked, then rechecked only if an entry with the same path comes back
                // checked.
                checkfiles.clear();
                ArrayList<UploadFile> uploadFiles=(ArrayList<UploadFile>) data.getSerializableExtra("arrays");
                for(UploadFile uploadfile:files){
                    uploadfile.setIschecked(false);
                    for(UploadFile uploadcheckFile:uploadFiles){
                        System.out.println("file"+uploadcheckFile.getFilepath()+":"+uploadfile.getFilepath());
                        if(uploadcheckFile.getFilepath().equals(uploadfile.getFilepath())){
                            if(uploadcheckFile.isIschecked()) {
                                uploadfile.setIschecked(true);
                                checkfiles.add(uploadfile);
                            }
                        }
                    }
                }
                uploadFiles.clear();
            }
            // Redraws the grid and updates the badge and buttons before a possible submit.
            myadapter.notifyDataSetChanged();
            setCheckNum();
            if(resultCode==2){
                sumbitThePhoto();
            }
        }
    }

    /**
     * 返回的点击事件
     */
    @Event(value = R.id.tukutitle2back, type = View.OnClickListener.class)
    private void clickline_back(View v) {
        onBackPressed();
    }

    /**
     * 预览的点击事件
     */
    @Event(value = R.id.previewimagelookcheck, type = View.OnClickListener.class)
    private void clickpreviewcheck(View v) {
        Intent intent = new Intent(this, PreviewPhotoActivity.class);
        // Only checked files are sent. size is the current total including earlier photos, and
        // beforesize is the earlier count alone.
        intent.putExtra("arrays", checkfiles);
        intent.putExtra("size",getPhotoSize());
        if(photosbefore!=null){
            intent.putExtra("beforesize",photosbefore.size());
        }
        startActivityForResult(intent, 2);
    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // isclosefold false keeps ImageFold's folder list open.
        intent.putExtra("isclosefold",false);
        setResult(0, intent);
        finish();
    }

    private class MyAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public boolean areAllItemsEnabled() {
            // The rows themselves are disabled; checking and previewing come from the listeners on
            // each cell's checkbox and image.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewholder = null;
            if (convertView == null) {
                viewholder = new ViewHolder();
                convertView = LayoutInflater.from(ImageLook.this).inflate(
                        R.layout.girditem, null);
                viewholder.image = (ImageView) convertView
                        .findViewById(R.id.gird_item_image);
                viewholder.check = (CheckBox) convertView
                        .findViewById(R.id.imagecheck);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }
            //这里倒过来显示
            final int fileIndex=files.size()-position-1;
            ////判断是否选中
            if (files.get(fileIndex).isIschecked()) {
                viewholder.check.setChecked(true);
                files.get(fileIndex).setIschecked(true);
            } else {
                viewholder.check.setChecked(false);
                files.get(fileIndex).setIschecked(false);
                //取消选择或没选中也是显示没上传
                files.get(fileIndex).setIsover(false);
                files.get(fileIndex).setPercent(0);
            }
            // A final copy so the listener can reach this cell's checkbox.
            final ViewHolder holder=viewholder;
            viewholder.check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checking marks the file first, then undoes it if the total has already
                    // reached max. With 5 earlier photos and 7 checked, the total is 12 >= 12, so
                    // the check is reverted with a toast. With 6 checked, the total is 11, so the
                    // file is added and the total reaches 12.
                    if(!files.get(fileIndex).isIschecked()){
                        files.get(fileIndex).setIsover(false);
                        files.get(fileIndex).setPercent(0);
                        files.get(fileIndex).setIschecked(true);
                        holder.check.setChecked(true);
                        if (getPhotoSize() >= max) {
                            holder.check.setChecked(false);
                            files.get(fileIndex).setIschecked(false);
                            UTil.showToast(ImageLook.this, "图片上传已到上限");
                        }else {
                            checkfiles.add(files.get(fileIndex));
                        }
                    }else {
                        holder.check.setChecked(false);
                        files.get(fileIndex).setIschecked(false);
                        // Unchecking also removes the file from checkfiles.
                        checkfiles.remove(files.get(fileIndex));
                    }
                    setCheckNum();
                }
            });
            viewholder.image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ImageLook.this, PreviewPhotoActivity.class);
                    // Sends every file along with the tapped grid position, and the answer comes
                    // back under request code 1.
                    intent.putExtra("arrays", files);
                    intent.putExtra("position", position);
                    intent.putExtra("size",getPhotoSize());
                    if(photosbefore!=null){
                        intent.putExtra("beforesize",photosbefore.size());
                    }
                    startActivityForResult(intent, 1);
                }
            });

            imageLoader.displayImage("file://" + files.get(fileIndex).getFilepath(), viewholder.image);

            return convertView;
        }

        private class ViewHolder {
            ImageView image;
            CheckBox check;

        }
    }
    private int getPhotoSize(){//相片总数量
        // Earlier photos plus the checked files, or just the checked files when there were no
        // earlier photos.
        return (photosbefore!=null?photosbefore.size()+checkfiles.size(): checkfiles.size());
    }
    private void setCheckNum() {
        // With at least one checked file, submit and preview become clickable, take the bar text
        // color, and the badge shows the count. Otherwise they return to the disabled color and
        // the badge is hidden.
        if (checkfiles.size() > 0) {
            setok.setClickable(true);
            setok.setTextColor(getResources().getColor(R.color.mainbar_textcolor));
            previewimagelookcheck.setTextColor(getResources().getColor(R.color.mainbar_textcolor));
            previewimagelookcheck.setClickable(true);
            checknum.setVisibility(View.VISIBLE);
            checknum.setText(checkfiles.size() + "");
        } else {
            setok.setClickable(false);
            setok.setTextColor(getResources().getColor(R.color.editphoto_text));
            previewimagelookcheck.setTextColor(getResources().getColor(R.color.editphoto_text));
            previewimagelookcheck.setClickable(false);
            checknum.setVisibility(View.INVISIBLE);
            checknum.setText(0 + "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the grid thumbnails held in memory.
        imageLoader.clearMemoryCache();
        java.lang.System.gc();
    }

    @Override
    public void handlerSuccessHttp(AbstractRequest abstractRequest) {

    }

    @Override
    public void handlerFailHttp(AbstractRequest abstractRequest) {

    }
}
