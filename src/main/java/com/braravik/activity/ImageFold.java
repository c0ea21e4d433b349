/*
 * Scans the device's external image store and groups each image file that still exists by the name
 * of the folder that holds it. It then lists one row per folder, showing the image count and a
 * thumbnail of the folder's first image. The grouping lives in the static map hashmaps, which
 * onCreate fills and which ImageLook reads directly when a folder row is tapped, so the map must
 * stay populated while that screen is open. The incoming photoInfo extra is passed through
 * unchanged to ImageLook. When ImageLook reports a finished selection, this activity forwards the
 * photo list to its own caller and closes.
 */
package com.braravik.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.braravik.application.Myapplication;
import com.braravik.entity.AbstractRequest;
import com.braravik.entity.PhotoInfo;
import com.braravik.entity.UploadFile;
import com.braravik.omapmobile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 图库文件页面
 */
@ContentView(R.layout.imagefold)
public class ImageFold extends BaseActivity {
    @ViewInject(R.id.imagefolderlist)
    ListView list;

    /**
     * Keyed by folder name, and no list is ever empty because a key is only created together with
     * its first file. ImageLook reads this map, and a back press sets it to null.
     */
    public static HashMap<String, ArrayList<UploadFile>> hashmaps;
    @ViewInject(R.id.tuku_sumbit)
    ImageView tuku_sumbit;

    @ViewInject(R.id.tukutitle)
    TextView tvtitle;

    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is attached, hence this runs
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        imageLoader = ImageLoader.getInstance();
        tvtitle.setText("照片");
        tuku_sumbit.setVisibility(View.INVISIBLE);
        // Rebuilt on every creation, so entries from an earlier scan never carry over.
        hashmaps = new HashMap<String, ArrayList<UploadFile>>();

        //开始获取照片，保存到集合中
        getPicPathAndSaveFile();
        // Set after the scan so the adapter's first count already covers every folder.
        list.setAdapter(new MyAdapter());
    }

    @Event(value = R.id.tutitle1back, type = View.OnClickListener.class)
    private void clickline_back(View v) {
        finish();
    }

    /**
     * list点击事件
     */
    @Event(value = R.id.imagefolderlist, type = AdapterView.OnItemClickListener.class)
    private void listClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ImageLook.class);
        //获得点击的
        String name = (String) hashmaps.keySet().toArray()[position];
        intent.putExtra("name", name);
        intent.putExtra("photoInfo", getIntent().getSerializableExtra("photoInfo"));
        // Request code 0, and the answer arrives in onActivityResult.
        startActivityForResult(intent, 0);
    }

    /**
     * 获得媒体库的图片
     */
    public void getPicPathAndSaveFile() {
        // 1.联系上下文获得内容解析者
        ContentResolver resolver = getContentResolver();
        // 2.调用方法
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media.DATA};
        // Only the file path column is requested, and the null selection returns every image row.
        Cursor cursor = resolver.query(uri, projection, null, null, null);
        // 3.遍利游标
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // 4.获得图片的地址
                String filepath = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                File file = new File(filepath);
                // Rows whose file is gone from disk are skipped, so they never create a folder
                // entry.
                if (file.exists()) {
                    String filename = file.getParentFile().getAbsolutePath();
                    // Keeps the last segment of the parent path. For example,
                    // /storage/emulated/0/DCIM/Camera/a.jpg has parent
                    // /storage/emulated/0/DCIM/Camera and gives the key Camera. Folders with the
                    // same last name in different places share one key.
                    filename = filename.split("/")[filename.split("/").length - 1];
                    // Both branches store a fresh UploadFile that starts unchecked, not finished
                    // and at 0 percent. The else branch first creates the folder's list.
                    if (hashmaps.keySet() != null && hashmaps.keySet().contains(filename)) {
                        UploadFile uploadfile = new UploadFile();
                        uploadfile.setFilepath(filepath);
                        uploadfile.setIschecked(false);
                        uploadfile.setIsover(false);
                        uploadfile.setPercent(0);
                        hashmaps.get(filename).add(uploadfile);
                    } else {
                        UploadFile uploadfile = new UploadFile();
                        uploadfile.setFilepath(filepath);
                        uploadfile.setIschecked(false);
                        uploadfile.setIsover(false);
                        uploadfile.setPercent(0);
                        hashmaps.put(filename, new ArrayList<UploadFile>());
                        hashmaps.get(filename).add(uploadfile);
                    }

                }
                // 6.移动游标
                cursor.moveToNext();
            }

            // 5.关闭游标
            cursor.close();
            return;
        }

    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One row per folder key, and 0 once a back press has nulled the map.
            return hashmaps != null && hashmaps.keySet() != null ? hashmaps.keySet().toArray().length : 0;
        }

        @Override
        public Object getItem(int position) {
            return hashmaps.keySet().toArray()[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewholder = null;
            if (convertView == null) {
                viewholder = new ViewHolder();
                convertView = LayoutInflater.from(ImageFold.this).inflate(
                        R.layout.list_item_imagefold, null);
                viewholder.image = (ImageView) convertView
                        .findViewById(R.id.imagefold_image);
                viewholder.tv = (TextView) convertView
                        .findViewById(R.id.imagefold_name);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();

            }
            String name = (String) hashmaps.keySet().toArray()[position];
            // The label is the folder name plus its image count, e.g. Camera(42).
            viewholder.tv.setText(name + "(" + hashmaps.get(name).size() + ")");

            // The thumbnail is the folder's first file, which always exists since no list is
            // empty. The options come from the application, with tourback as the drawable.
            imageLoader.displayImage(
                    "file:///" + hashmaps.get(name).get(0).getFilepath().trim(),
                    viewholder.image,
                    Myapplication.getSinstance().getOptions(0, R.drawable.tourback));
            return convertView;
        }

        private class ViewHolder {
            ImageView image;
            TextView tv;
        }
    }

    @Override
    public void onBackPressed() {
        // Clearing and nulling the shared map drops all scanned paths, and getCount already
        // handles the null case.
        if(hashmaps!=null){
            hashmaps.clear();
            hashmaps=null;
        }
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // ImageLook answers with result code 0 and signals what to do through extras.
        if (resultCode == 0) {
            if (data != null) {
                // isclosefold arrives true after a submit or when ImageLook had no photo info. A
                // plain back from ImageLook sends false and leaves this list open.
                if (data.getBooleanExtra("isclosefold", false)) {
                    if (data.getSerializableExtra("photoinfo") != null) {
                        Intent intent = new Intent();
                        // The caller gets the photo list under photolist with result code 1.
                        // Without photoinfo no result is set before closing.
                        intent.putExtra("photolist", ((PhotoInfo) data.getSerializableExtra("photoinfo")).getPhotoList());
                        setResult(1, intent);
                    }
                    onBackPressed();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the thumbnails decoded for this list.
        imageLoader.clearMemoryCache();
    }

    @Override
    public void handlerSuccessHttp(AbstractRequest abstractRequest) {

    }

    @Override
    public void handlerFailHttp(AbstractRequest abstractRequest) {

    }
}
