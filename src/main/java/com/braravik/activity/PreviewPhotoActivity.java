/*
 * Shows a swipeable, zoomable full-screen preview of a list of UploadFile photos and lets the user
 * check or uncheck each one, up to a selection cap. onCreate reads the list, the start page and
 * the counters from the launching Intent. The inner adapter builds one TouchImageView per page,
 * and onPageSelected keeps the page counter and check box in step with the current photo. Pages
 * run opposite to list order, so every lookup maps page p to index size-p-1; with 5 photos, page 0
 * is index 4. Back and confirm both return the list with its changed flags, using result code 1 or
 * 2 so the caller can tell them apart.
 */
package com.braravik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.braravik.application.Myapplication;
import com.braravik.entity.AbstractRequest;
import com.braravik.entity.UploadFile;
import com.braravik.omapmobile.R;
import com.braravik.util.UTil;
import com.braravik.view.ExtendedViewPager;
import com.braravik.view.TouchImageView;

import java.util.ArrayList;
import java.util.HashSet;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.previewphoto)
public class PreviewPhotoActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    @ViewInject(R.id.previewnum)
    TextView previewnum;
    @ViewInject(R.id.previewviewpager)
    ExtendedViewPager mviewpager;
    @ViewInject(R.id.previewcheck)
    CheckBox previewcheck;
    @ViewInject(R.id.previewchecknum)
    TextView previewchecknum;
    @ViewInject(R.id.sumbitover)
    TextView sumbitover;
    ImageLoader imageloader;
    HashSet<UploadFile> checkfiles;
    ArrayList<UploadFile> arrays;

    /**
     * Count of checked photos, including ones selected before this screen opened; it starts from
     * the "size" extra and moves by one on each toggle.
     */
    int size;
    /**
     * Checked count the caller already had; only the excess size-beforesize counts as new
     * selection for the badge and the confirm button.
     */
    int beforesize;
    /**
     * Cap on size: 12 by default, raised to Integer.MAX_VALUE when the caller sets the
     * TimeImageActivity extra to true.
     */
    int max=12;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        int position=intent.getIntExtra("position", 0);
        size=intent.getIntExtra("size", 0);
        beforesize=intent.getIntExtra("beforesize", 0);
        if (getIntent().getBooleanExtra("TimeImageActivity", false)) {
            max=Integer.MAX_VALUE;
        }
       // The caller must put an ArrayList of UploadFile under "arrays"; every page, count and flag
       // on this screen is read from it.
       arrays=(ArrayList<UploadFile>) intent.getSerializableExtra("arrays");

        imageloader=ImageLoader.getInstance();

        // setCurrentItem comes after setAdapter, because the pager has no pages to select until an
        // adapter is attached.
        mviewpager.setOnPageChangeListener(this);
        mviewpager.setAdapter(new ViewPagerAdapter());
        mviewpager.setCurrentItem(position);

        // 页面位置与列表顺序相反
        if (arrays.get(arrays.size()-position-1).isIschecked()) {
            previewcheck.setChecked(true);
        }
        // The counter is one-based, so page 0 of 5 shows "1/5".
        previewnum.setText(new StringBuilder().append(position+1).append("/").append(arrays.size()).toString());
        setCheckNum();
    }
    /***点击图片选中事件**/
    @Event(type=View.OnClickListener.class,value=R.id.previewcheck)
    private void clickPreviewcheck(View v){
        System.out.println("照片数目："+size+":"+previewcheck.isChecked());
        // A checked photo is always unchecked and lowers size. An unchecked one is checked only
        // while size is below max: with max 12 and size 11 it becomes 12, and the next attempt
        // shows the limit toast and returns without refreshing the badge. Each branch sets the box
        // explicitly because the click has already flipped it.
        if (arrays.get(arrays.size()-mviewpager.getCurrentItem()-1).isIschecked()) {
            size--;
            arrays.get(arrays.size()-mviewpager.getCurrentItem()-1).setIschecked(false);
            previewcheck.setChecked(false);
        }else if (size<max){
            size++;
            arrays.get(arrays.size()-mviewpager.getCurrentItem()-1).setIschecked(true);
            previewcheck.setChecked(true);
        }else{
            UTil.showToast(this, "图片上传已到上限");
            previewcheck.setChecked(false);
            return ;
        }
        setCheckNum();
    }
    private void setCheckNum(){
        // Example: with size 7 and beforesize 5, the badge reads 2 and confirm becomes clickable;
        // at 5 or below, confirm is greyed and disabled and the badge is hidden.
        int checksize=size-beforesize;
        if (checksize>0) {
            sumbitover.setTextColor(getResources().getColor(R.color.mainbar_textcolor));//主主题色
            sumbitover.setClickable(true);
            previewchecknum.setVisibility(View.VISIBLE);
            previewchecknum.setText(new StringBuilder().append(checksize).toString());
        }else{
            sumbitover.setTextColor(getResources().getColor(R.color.checktranslatecolor2));
            sumbitover.setClickable(false);
            previewchecknum.setVisibility(View.INVISIBLE);
            previewchecknum.setText("0");
        }
    }
    /**返回**/
    @Event(type=View.OnClickListener.class,value=R.id.previewback)
    private void click_back(View v) {
        // Result code 1 marks a back exit; the list still carries every toggle, because the flags
        // were set on this list's own elements.
        Intent intent=new Intent();
        intent.putExtra("arrays", arrays);
        setResult(1, intent);
        finish();
    }
    /**确定*/
    @Event(type=View.OnClickListener.class,value=R.id.sumbitover)
    private void click_sumbitover(View v) {
        // Result code 2 marks confirmation and carries the same list.
        Intent intent=new Intent();
        intent.putExtra("arrays", arrays);
        setResult(2, intent);
        finish();
    }
    /**
     * Builds each page on demand from arrays, one TouchImageView per photo, using the same
     * reversed index as the rest of the activity.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return arrays.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page whenever the adapter is
            // notified of a change.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object is the view itself, so identity is the test.
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Empties the image loader's memory cache before each new page, so bitmaps decoded for
            // earlier pages are not kept there.
            imageloader.clearMemoryCache();
            TouchImageView iv = new TouchImageView(PreviewPhotoActivity.this);
            iv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            iv.setMinZoom(0.5f);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setAdjustViewBounds(true);
            // Width is capped at the screen width stored in Myapplication and height at five times
            // that, which bounds tall images under adjustViewBounds.
            iv.setMaxWidth(Myapplication.Phone_width);
            iv.setMaxHeight(Myapplication.Phone_width*5);
            // The local path gets a file URI prefix, so the loader reads it from storage.
            imageloader.displayImage("file:///"+arrays.get(arrays.size()-position-1).getFilepath(), iv);
            ((ViewPager) container).addView(iv,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            return iv;
        }
    }
    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    /**
     * Runs on every page change and resyncs the counter and the check box from the photo's own
     * flag, so the box never shows the state of the previous page.
     */
    @Override
    public void onPageSelected(int position) {
        previewnum.setText(new StringBuilder().append(position+1).append("/").append(arrays.size()).toString());
        if (arrays.get(arrays.size()-position-1).isIschecked()) {
            previewcheck.setChecked(true);
        }else{
            previewcheck.setChecked(false);
        }
    }
    /**
     * BaseActivity requires both HTTP callbacks; this screen sends no requests, so they stay
     * empty.
     */
    @Override
    public void handlerSuccessHttp(AbstractRequest abstractRequest) {

    }
    @Override
    public void handlerFailHttp(AbstractRequest abstractRequest) {

    }


}
