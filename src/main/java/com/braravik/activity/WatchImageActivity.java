/*
 * Shows the photos of the spot being edited in EditTripChangeActivity in a swipeable, zoomable
 * pager. It lets the user edit a photo's note, delete it, make it the topic cover, rotate it or
 * crop it. photoList holds the Photo objects and arrays holds the URL the pager loads for each
 * one, so every delete, rotate or crop updates both lists at the same index. Rotated and cropped
 * images are saved under the name held in uri and collected in editedFiles. The submit button
 * posts that list, and sumbitToQiNiu then points the photos at the local files and stores new
 * DbPhoto rows. Normal exits go through onBackPressed, which returns result code 4 with the cover
 * index and the setBack flag.
 */
package com.braravik.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.braravik.application.Myapplication;
import com.braravik.db.DBRawHelper;
import com.braravik.entity.AbstractHandlerFactory;
import com.braravik.entity.AbstractRequest;
import com.braravik.entity.DbPhoto;
import com.braravik.entity.Photo;
import com.braravik.entity.RefExtend;
import com.braravik.entity.TopicExtend;
import com.braravik.inter.AbstractHandler;
import com.braravik.inter.Functionhandle;
import com.braravik.omapmobile.R;
import com.braravik.util.UTil;
import com.braravik.view.ExtendedViewPager;
import com.braravik.view.TouchImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * photo, uri and touchImageView follow the page on screen. photo and uri are set in onCreate and
 * onPageSelected, and touchImageView is set by the adapter's setPrimaryItem. The note, rotate,
 * crop and cover actions read these fields instead of asking the pager again.
 */
@ContentView(R.layout.watchimage)
public class WatchImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
    ImageLoader imageLoader;
    /**
     * Taken in onCreate from the spot at EditTripChangeActivity.CurrentPosition; an index here is
     * the same index in arrays and in the pager.
     */
    ArrayList<Photo> photoList;
    ViewPagerAdapter vpAdapter;
    ExtendedViewPager mViewPager;
    /**
     * Built on the first tap on the note text and reused after that, so its views and button
     * listeners are created once.
     */
    AlertDialog alertDialog;
    /**
     * Shows how many characters are left in the note dialog; it exists only after the dialog has
     * been built.
     */
    TextView phototip;
    /**
     * Set from the pager on delete; swiping alone does not change it.
     */
    int position;
    /** The index of the photo made the cover, handed back as photoPosition. */
    int cover;
    EditText editText;//编辑照片备注的EditText
    Photo photo;//当前位置的Photo
    /**
     * Fetched lazily on the first confirmed delete.
     */
    DBRawHelper dbRawHelper;
    private boolean setBack=false;//是否设置了新的封面
    /**
     * File name of the photo on screen, used as the file name under Myapplication.myAppPath when
     * rotating or cropping. It is photoID plus "." plus the extension for an uploaded photo, or
     * the last path segment for a local one. It stays "" if the photo has neither.
     */
    String uri = "";
    @ViewInject(R.id.watchtext)
    TextView text;//照片备注
    RefExtend refExtend;//当前所选的lable（主要用来取tripmapID，elemnetID,topicid）
    @ViewInject(R.id.deleteimage)
    TextView deleteimage;//删除当前照片
    @ViewInject(R.id.setbackimage)
    TextView setbackimage;//设置当前照片为封面
    @ViewInject(R.id.imageseting)
    ImageView imageseting;//正在设置封面图片

    @ViewInject(R.id.watchnum)
    TextView watchnum;

    TouchImageView touchImageView;

    /**
     * Runs sumbitToQiNiu; built with no next handler and with the same tag, "sumbitPhoto", that
     * click_sumbit gives its POST.
     */
    AbstractHandler submitHandler = AbstractHandlerFactory.getInstance()
            .getAbstractHandler("sumbitPhoto", new Functionhandle() {
                @Override
                public void functionhandle(Object object) {
                    sumbitToQiNiu();
                }
            }, null);

    /**
     * Built with the tag of the cover request and with submitHandler as its next handler;
     * handlerSuccessHttp passes each response it receives here.
     */
    AbstractHandler setBackHandler = AbstractHandlerFactory.getInstance()
            .getAbstractHandler("setBack", new Functionhandle() {
                @Override
                public void functionhandle(Object object) {
                    // Set before the fade starts, so onBackPressed reports the new cover even if
                    // the user leaves during the animation.
                    setBack = true;
                    // Fades the cover indicator in over 3000 ms. With setFillAfter(false) the view
                    // does not keep the end alpha, and the listener hides it once the fade ends.
                    Animation anim = new AlphaAnimation(0.0f, 1.0f);
                    anim.setDuration(3000);
                    anim.setFillAfter(false);
                    imageseting.startAnimation(anim);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            imageseting.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }, submitHandler);

    /**
     * One URL per photo, in photoList order: the remote address for an uploaded photo, or a file
     * URL for a local or edited one. The adapter loads each page from here.
     */
    ArrayList<String> arrays = new ArrayList<String>();
    /**
     * Names of files rotated or cropped on this screen; being a set, a photo edited twice is
     * submitted once.
     */
    HashSet<String> editedFiles = new HashSet<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off automatic activity duration tracking, so onResume and onPause report the page
        // by hand.
        MobclickAgent.openActivityDurationTrack(false);

        // If there is no valid current spot, or the spot has no photos, the screen closes at once
        // with code 4 and no extras.
        if (EditTripChangeActivity.CurrentPosition != -1
                && EditTripChangeActivity.CurrentPosition < EditTripChangeActivity.spotArrayList.size()) {
            photoList = EditTripChangeActivity.spotArrayList
                    .get(EditTripChangeActivity.CurrentPosition).getPhotoList();
            if (photoList.size() > 0) {
                Intent intent = getIntent();
                // A missing extra means the first photo; an index past the end falls back to the
                // first photo for the note and uri.
                position = intent.getIntExtra("photoPosition", 0);
                refExtend = (RefExtend) intent.getSerializableExtra("refExtend");
                if (position < photoList.size()) {
                    photo = photoList.get(position);
                } else {
                    photo = photoList.get(0);
                }
                for (Photo item : photoList) {
                    String url = "";
                    if (item.getPhotoID() != null) {
                        url = Myapplication.ImageUrl + item.getPhotoID() + "."
                                + item.getFileExt() + Myapplication.ImgStyle_Qiniu[1];
                    } else {
                        url = "file://" + item.getFileaddress();
                    }
                    arrays.add(url);
                }
                // For example, the file address "/sdcard/DCIM/a.jpg" split on "/" gives "a.jpg".
                if (photo.getPhotoID() != null) {
                    uri = photo.getPhotoID() + "." + photo.getFileExt();
                } else if (photo.getFileaddress() != null) {
                    uri = photo.getFileaddress().split("\\/")[photo.getFileaddress().split("\\/").length - 1];
                }
                System.out.println(uri);
                if (photo.getNote() != null && !photo.getNote().equals("")) {
                    text.setText(photo.getNote());
                } else {
                    text.setText("写下这张照片的故事");
                }
                LayoutInflater.from(this);
                imageLoader = ImageLoader.getInstance();
                vpAdapter = new ViewPagerAdapter();
                mViewPager = (ExtendedViewPager) findViewById(R.id.imagewatch);
                // The counter, note and uri are set here directly, because selecting page 0, which
                // is already current, does not fire onPageSelected. For example, item 0 of 3 shows
                // "1/3".
                mViewPager.setAdapter(vpAdapter);
                mViewPager.setOnPageChangeListener(WatchImageActivity.this);
                mViewPager.setCurrentItem(position);
                watchnum.setText((mViewPager.getCurrentItem() + 1) + "/" + photoList.size());
            } else {
                setResult(4);
                finish();
            }
        } else {
            setResult(4);
            finish();
        }
    }

    /**
     * Opens the note editor for the current page, building the dialog only on the first call.
     */
    @Event(value = R.id.watchtext, type = View.OnClickListener.class)
    private void clickText(View v) {
        if (alertDialog == null) {
            LayoutInflater factory = LayoutInflater.from(this);
            View textEntryView = factory.inflate(R.layout.editphotonote, null);
            alertDialog = new AlertDialog.Builder(this).setView(textEntryView)
                    .setCancelable(false).create();
            editText = (EditText) textEntryView.findViewById(R.id.photonote);

            phototip = (TextView) textEntryView.findViewById(R.id.phototip);
            TextView photocancel = (TextView) textEntryView.findViewById(R.id.photocancel);
            TextView photook = (TextView) textEntryView.findViewById(R.id.photook);
            photook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A blank or whitespace-only entry clears the note to null and brings back the
                    // prompt; otherwise the trimmed text is kept. Either way it writes to photo,
                    // the page last selected.
                    if (!editText.getText().toString().trim().equals("")) {
                        photo.setNote(editText.getText().toString().trim());
                        text.setText(photo.getNote());
                    } else {
                        photo.setNote(null);
                        text.setText("写下这张照片的故事");
                    }
                    alertDialog.dismiss();
                }
            });
            photocancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
        }
        // The field is filled from the page the pager shows now, because the same dialog is reused
        // across pages.
        String note = photoList.get(mViewPager.getCurrentItem()).getNote();
        if (note != null) {
            editText.setText(note);
            // The limit is 200 characters. For example, a 195-character note leaves 5, and since
            // that is under 10, the span from index 5 to 6 colours red the first character after
            // the five-character prefix, which is the digit.
            String message = "还可以输入" + (200 - note.length()) + "个字";
            if (200 - note.length() < 10) {
                Spannable span = new SpannableString(message);
                span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.redcolor)), 5,
                        6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                phototip.setText(span);
            } else {
                phototip.setText(message);
            }
           if(note!=null){
            	// Puts the cursor after the existing note.
            	editText.setSelection(note.length());
            }
            
        } else {
            editText.setText("");
        }

        // Recomputes the counter on each keystroke from the trimmed length, so leading and
        // trailing spaces, which the OK button drops, are not counted.
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.toString().trim().trim().length();
                String message = "还可以输入" + (200 - length) + "个字";
                if (200 - length < 10) {
                    Spannable span = new SpannableString(message);
                    span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.redcolor)), 5, 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    phototip.setText(span);
                } else {
                    phototip.setText(message);
                }


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        alertDialog.show();
        showInputMethodManager();
    }

    /**
     * Posts the keyboard toggle to this thread's queue, so it runs after the dialog has been shown
     * rather than during show(). toggleSoftInput flips the keyboard's current state.
     */
    private void showInputMethodManager() {
        // 显示弹出键盘
      new Handler().post(new Runnable() {
            @Override
            public void run() {

                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }

    /**
     * After confirmation, deletes the current page's photo. It removes the photo's DB record,
     * clears the topic cover if it was this photo, drops the photo from both lists and refreshes
     * the pager.
     */
    @Event(value = R.id.deleteimage, type = View.OnClickListener.class)
    private void click_deleteimage(View v) {
        MobclickAgent.onEvent(this, "e23002");
        if (dbRawHelper == null) {
            dbRawHelper = DBRawHelper.getInstance(this);
        }
        new AlertDialog.Builder(this)
                .setTitle("是否将这张图片删除?")
                .setNeutralButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        position = mViewPager.getCurrentItem();
                        if (position < photoList.size()) {
                            // Uploaded photos are keyed by ID and extension; local ones by their
                            // file path, stored as the ID.
                            DbPhoto dbPhoto = new DbPhoto();
                            Photo photo = photoList.get(position);
                            if (photo.getPhotoID() != null && !photo.getPhotoID().equals("")) {
                                dbPhoto.setPhotoID(photo.getPhotoID());
                                dbPhoto.setExt(photo.getFileExt());
                            } else {
                                dbPhoto.setPhotoID(photo.getFileaddress());
                            }
                            dbRawHelper.deleteOneDbPhoto(dbPhoto);
                            // The topic cover may hold either a photo ID or a local path, so both
                            // are compared before the cover is cleared.
                            if (EditTripChangeActivity.topicInfo.getExtend() != null
                                    && (photo.getPhotoID() != null && photo.getPhotoID().equals(EditTripChangeActivity.topicInfo.getExtend().getPhotoID()) || photo.getFileaddress() != null && photo.getFileaddress().equals(EditTripChangeActivity.topicInfo.getExtend().getPhotoID()))) {
                                EditTripChangeActivity.topicInfo.getExtend().setPhotoID(null);
                                EditTripChangeActivity.topicInfo.getExtend().setFileExt(null);
                            }

                            // Removing the same index from both lists keeps them aligned for the
                            // adapter.
                            photoList.remove(position);
                            arrays.remove(position);
                            // Keeps cover on the same photo: with cover 3, deleting index 1 gives
                            // 2. Deleting the cover photo itself clears setBack, and deleting a
                            // later index changes nothing.
                            if (position < cover) cover--; else if (position == cover) setBack = false;
                            // Removing the last photo leaves at once with the result.
                            if (photoList.size() <= 0) {
                                onBackPressed();
                            } else {
                                // Because getItemPosition returns POSITION_NONE, this rebuilds
                                // every page, so later photos shift down into place.
                                vpAdapter.notifyDataSetChanged();
                                // After the rebuild, the current item may now show the next photo,
                                // so the counter, note, photo and uri are refreshed from it.
                                onPageSelected(mViewPager.getCurrentItem());
                                Photo shownPhoto = photoList.get(mViewPager.getCurrentItem());
                                watchnum.setText((mViewPager.getCurrentItem() + 1) + "/" + photoList.size());
                                if (shownPhoto.getNote() != null && !shownPhoto.getNote().equals("")) {
                                    text.setText(shownPhoto.getNote());
                                } else {
                                    text.setText("写下这张照片的故事");
                                }
                            }
                        } else {
                            onBackPressed();
                        }
                    }
                }).setNegativeButton("否", null).show();

    }

    /**
     * Marks the current page as the cover. cover changes at once. For a local photo setBack
     * becomes true straight away, but for an uploaded one it does so only after setBackHandler
     * runs on the server's response.
     */
    @Event(value = R.id.setbackimage, type = View.OnClickListener.class)
    private void clicksetbackimage(View v) {
        MobclickAgent.onEvent(this, "e23001");
        new AlertDialog.Builder(this)
                .setTitle("是否将这张图片设置为封面?")
                .setNeutralButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cover = mViewPager.getCurrentItem();
                        if (photo.getPhotoID() != null) {
                            // A GET carrying the user, topic, photo ID and extension, tagged
                            // "setBack" to match the key setBackHandler is built with.
                            basehttpsendUtil
                                    .sendHttpGet(
                                            "http://www.travelmap.example/topicAction!setTopicPhoto_mobile"
                                                    + "?userID="
                                                    + UTil.getUserId(WatchImageActivity.this)
                                                    + "&topicID="
                                                    + refExtend.getTopicID()
                                                    + "&photoID="
                                                    + photo.getPhotoID()
                                                    + "&fileExt="
                                                    + photo.getFileExt(),
                                            "setBack");
                        } else {
                            // A photo not yet uploaded has no ID to send, so the flag and the fade
                            // happen locally.
                            setBack = true;
                            Animation anim = new AlphaAnimation(0.0f, 1.0f);
                            anim.setDuration(3000);
                            anim.setFillAfter(false);
                            imageseting.startAnimation(anim);
                            anim.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    imageseting.setVisibility(View.INVISIBLE);
                                }
                            });
                        }
                    }
                }).setNegativeButton("否", null).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Manual page tracking, paired with onPageEnd in onPause, because automatic tracking is
        // off.
        MobclickAgent.onPageStart("p21301");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("p21301");
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The result always carries setBack; the cover's index is added when it is at most the list size.
        if (cover <= photoList.size()) {
            intent.putExtra("photoPosition", cover);
        }
        intent.putExtra("setBack", setBack);
        // Code 4 is also what onCreate returns when it closes early, though then without extras.
        setResult(4, intent);
        finish();
    }

    /**
     * Rotates the current page's bitmap 90 degrees clockwise, saves it under uri and shows it. A
     * failure, such as an image not yet loaded whose drawable is null or not a BitmapDrawable, is
     * caught and shown as a toast.
     */
    @Event(value = R.id.rotate, type = View.OnClickListener.class)
    private void click_rotate(View v) {
        UTil.clearOneImage("file:///" + Myapplication.myAppPath + uri);
        MobclickAgent.onEvent(this, "e23003");
        // showWindow and removeWindow bracket the work; removeWindow runs after success and after
        // a caught failure alike.
        basehttpsendUtil.showWindow();
        Bitmap bitmap = null;
        try {
            Drawable drawable = touchImageView.getDrawable();
            BitmapDrawable bd = (BitmapDrawable) drawable;
            bitmap = bd.getBitmap();

            Matrix matrix = new Matrix();
            matrix.postScale(1f, 1f);
            // A 400x300 bitmap becomes 300x400; the scale of 1 leaves the size unchanged.
            matrix.postRotate(90);
            // 得到新的图片
            Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                    true);
            UTil.saveBitmap2file(resizeBitmap, uri);
            // Recording the name makes submit include this file.
            editedFiles.add(uri);
            System.out.println(uri);
            touchImageView.setImageBitmap(resizeBitmap);
            // Replaces the URL at the current index with the saved file, so a rebuilt page shows
            // the rotated image.
            arrays.remove(mViewPager.getCurrentItem());
            arrays.add(mViewPager.getCurrentItem(), "file://" + Myapplication.myAppPath + uri);
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (drawable != null) {
                drawable.setCallback(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            UTil.showToast(this, "请等待照片加载成功后操作");
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        basehttpsendUtil.removeWindow();

    }

    /**
     * Saves the current bitmap under uri and hands that file to the crop action, asking it to
     * write the cropped result back to the same file. The result comes back to onActivityResult
     * with request code 3.
     */
    @Event(value = R.id.tailor, type = View.OnClickListener.class)
    private void click_tailor(View v) {
        UTil.clearOneImage("file:///" + Myapplication.myAppPath + uri);
        MobclickAgent.onEvent(this, "e23004");
        Drawable drawable = touchImageView.getDrawable();
        // A page whose image has not loaded has no drawable to save.
        if (drawable == null) {
            UTil.showToast(this, "请等待照片加载成功后操作");
        } else {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            Bitmap bitmap = bd.getBitmap();
            UTil.saveBitmap2file(bitmap, uri);
            File file = new File(Myapplication.myAppPath + uri);
            Uri fileUri = Uri.fromFile(file);
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(fileUri, "image/*");
            intent.putExtra("crop", "true");
            // Crop frame ratio is 1 to 1.6 (5:8); the output keeps the current bitmap's pixel size.
            intent.putExtra("aspectX", 5);
            intent.putExtra("aspectY", 8);
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            // For example, an 800x1280 bitmap asks for an 800x1280 output.
            intent.putExtra("outputX", bitmap.getWidth());
            intent.putExtra("outputY", bitmap.getHeight());
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString().trim());
            // Input and output are the same file, and with return-data false no bitmap is
            // requested in the result intent.
            intent.putExtra("output", fileUri);
            intent.putExtra("return-data", false);
            startActivityForResult(intent, 3);
        }
    }

    /**
     * If files were edited, posts their names joined with commas as the photoIDList parameter,
     * tagged "sumbitPhoto"; otherwise it just leaves. handlerFailHttp does nothing, so a failed
     * post leaves the screen open.
     */
    @Event(value = R.id.sumbit, type = View.OnClickListener.class)
    private void click_sumbit(View v) {
        if (editedFiles.size() > 0) {
            StringBuffer buffer = new StringBuffer();
            Object[] fileNames = editedFiles.toArray();
            // For example, {"a.jpg", "b.jpg"} gives "a.jpg,b.jpg," with a trailing comma, in the
            // set's iteration order.
            for (int i = 0; i < fileNames.length; i++) {
                buffer.append(fileNames[i].toString().trim().trim() + ",");
            }
            basehttpsendUtil.sendHttpPost("http://www.travelmap.example/photoAction!deletePhotoList", buffer
                            .toString().trim().trim(), "sumbitPhoto",
                    "photoIDList");
        } else {
            onBackPressed();
        }
    }

    /**
     * Turns each edited file into a new DbPhoto row and points the matching photos in photoList at
     * that local file. It then inserts the rows on a background thread and leaves without waiting
     * for the insert.
     */
    private void sumbitToQiNiu() {
        Object[] fileNames = editedFiles.toArray();
        final ArrayList<DbPhoto> dbPhotos = new ArrayList<DbPhoto>();
        for (int k = 0; k < fileNames.length; k++) {
            String path = (String) fileNames[k];
            String filepath = Myapplication.myAppPath + path;
            DbPhoto dbPhoto = new DbPhoto();
            // Each row gets a fresh ID. Size, progress, state and try count start at zero, and the
            // element and trip map IDs come from refExtend.
            dbPhoto.setPhotoID(UTil.getUUId());
            dbPhoto.setFilePath(filepath);
            // Text after the last dot: "a.b.jpg" gives "jpg".
            dbPhoto.setExt(path.substring(path.lastIndexOf('.') + 1));
            dbPhoto.setHeight(0);
            dbPhoto.setElementID(refExtend.getElementID());
            dbPhoto.setPhotoType(1);
            dbPhoto.setProgress(0);
            dbPhoto.setSize(0);
            dbPhoto.setState(0);
            dbPhoto.setTripMapID(refExtend.getTripMapID());
            dbPhoto.setTryCount(0);
            dbPhoto.setWidth(0);
            dbPhotos.add(dbPhoto);
            // An uploaded photo matches when the file name contains its ID, since the name is the
            // ID plus the extension; a local one matches when its path contains the name.
            for (Photo item : photoList) {
                if (item.getPhotoID() != null
                        && path.contains(item.getPhotoID())||((item.getFileaddress() != null) && item.getFileaddress().contains(path))) {
                    TopicExtend extend = EditTripChangeActivity.topicInfo.getExtend();
                    // If the topic cover pointed at this photo, by ID or by path, it now points at
                    // the edited file's full path.
                    if (extend != null && extend.getPhotoID() != null
                            && (extend.getPhotoID().equals(item.getPhotoID()) || extend.getPhotoID().equals(item.getFileaddress()))) {

                        extend.setPhotoID(filepath);
                        extend.setFileExt(null);
                    }
                    // The photo becomes local: no ID, the full file path, the extension taken from
                    // the name, and width and height reset to 0.
                    item.setFileaddress(filepath);
                    item.setFileExt(path.substring(path.lastIndexOf('.') + 1));
                    item.setHeight(0);
                    item.setPhotoID(null);
                    item.setWidth(0);
                }
            }
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                DBRawHelper dbRawHelper = DBRawHelper.getInstance(WatchImageActivity.this);
                dbRawHelper.insertDbPhotos(dbPhotos);
            }
        }).start();
        onBackPressed();

    }

    @Event(value = R.id.sumbitmessage, type = View.OnClickListener.class)
    private void click_cancel(View v) {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When resultCode is 1, a "note" extra, if present, replaces the current photo's note.
        if (resultCode == 1) {
            String note = data.getStringExtra("note");
            if (note != null) {
                photo.setNote(note);
                text.setText(photo.getNote());
            }
        }
        // Request code 3 is the crop started in click_tailor; null data, as a cancelled crop may
        // return, skips the refresh.
        if (requestCode == 3 && data != null) {
            File file = new File(Myapplication.myAppPath + uri);
            editedFiles.add(uri);
            // The cropped file keeps its old name, so the image loader's disk and memory caches
            // are cleared to keep an older copy from showing.
            imageLoader.clearDiscCache();
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
            try {
                String imageurl = URLDecoder.decode(file.getAbsolutePath(), "UTF-8");
                imageLoader.displayImage("file://" + imageurl, touchImageView);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Replaces the current page's URL with the cropped file's URI.
            arrays.remove(mViewPager.getCurrentItem());
            arrays.add(mViewPager.getCurrentItem(), Uri.fromFile(file).toString().trim());
        }
    }

    @Override
    public void handlerSuccessHttp(AbstractRequest abstractRequest) {
        setBackHandler.handleRequest(abstractRequest);
    }

    @Override
    public void handlerFailHttp(AbstractRequest abstractRequest) {

    }

    /**
     * Builds one zoomable image page per entry of arrays.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return photoList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            touchImageView = (TouchImageView) object;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * PagerAdapter's ViewGroup version of instantiateItem forwards to this View overload by
         * default.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            // Each new page empties the loader's memory cache before loading.
            imageLoader.clearMemoryCache();
            TouchImageView iv = new TouchImageView(WatchImageActivity.this);
            iv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            iv.setMinZoom(0.5f);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setAdjustViewBounds(true);
            iv.setMaxWidth(Myapplication.Phone_width);
            // For example, on a 1080-pixel-wide phone the view may be up to 1080 wide and 5400
            // high.
            iv.setMaxHeight(Myapplication.Phone_width * 5);
            imageLoader.displayImage(arrays.get(position), iv);
            ((ViewPager) container).addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            return iv;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Refreshes the counter, uri, photo and note text for the newly selected page; the index check
     * skips all but the counter when the index is past the list.
     */
    @Override
    public void onPageSelected(int position) {
        watchnum.setText((mViewPager.getCurrentItem() + 1) + "/" + photoList.size());
        if (position < photoList.size()) {
            if (photoList.get(position).getPhotoID() != null) {
                uri = photoList.get(position).getPhotoID() + "."
                        + photoList.get(position).getFileExt();
            } else if (photoList.get(position).getFileaddress() != null) {
                uri = photoList.get(position).getFileaddress().split("\\/")[photoList
                        .get(position).getFileaddress().split("\\/").length - 1];
            }
            photo = photoList.get(position);
            if (photo.getNote() != null && !photo.getNote().equals("")) {
                text.setText(photo.getNote());
            } else {
                text.setText("写下这张照片的故事");
            }
        }
    }
}
