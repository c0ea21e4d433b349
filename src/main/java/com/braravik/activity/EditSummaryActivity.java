/*
 * Edits a trip's summary: its name (at most 20 characters), a cover image preview, and start and
 * end dates. It returns the edited TopicInfo and TrivalDataTime with result code 3. Each date is
 * kept twice: as visible text in the pattern "Y 年 M 月 D 日" in starttime and endtime, and as an
 * unpadded "Y-M-D" string in dataTime. The pickers and compareTime read the visible text back, so
 * that format must stay parseable. JSON snapshots of both objects taken in onCreate let back
 * finish directly when nothing changed.
 */
package com.braravik.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.braravik.application.Myapplication;
import com.braravik.entity.AbstractRequest;
import com.braravik.entity.TopicInfo;
import com.braravik.entity.TrivalDataTime;
import com.braravik.omapmobile.R;
import com.braravik.util.UTil;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.editsummary)
public class EditSummaryActivity extends BaseActivity {
    @ViewInject(R.id.tukutitle)
    TextView tukutitle;
    @ViewInject(R.id.setok)
    TextView setok;
    @ViewInject(R.id.topicname)
    EditText topicname;
    @ViewInject(R.id.topicimage)
    ImageView topicimage;
    @ViewInject(R.id.starttime_tx)
    TextView starttime;//日期选择
    @ViewInject(R.id.endtime_tx)
    TextView endtime;//日期选择

    TopicInfo info;
    TrivalDataTime dataTime;
    String stringinfo;
    /**
     * Holds the JSON of the incoming dataTime, taken before a default object can replace a missing
     * one.
     */
    String dataTimeinfo = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.openActivityDurationTrack(false);
        tukutitle.setText("旅程概况");
        dataTime = (TrivalDataTime)getIntent().getSerializableExtra("startorendTime");
        dataTimeinfo  = JSON.toJSONString(dataTime);
        info = (TopicInfo)this.getIntent().getSerializableExtra("topicInfo");
        ViewGroup.LayoutParams layoutParams = topicimage.getLayoutParams();
        // The cover height is 9/16 of the screen width, using integer division; a width of 1080
        // gives 9720 / 16 = 607.
        layoutParams.height=Myapplication.Phone_width * 9/16;
        topicimage.setLayoutParams(layoutParams);
        // Without a TopicInfo, the screen shows a toast and finishes, and the rest of onCreate is
        // skipped.
        if(info == null){
            UTil.showToast(this,"数据异常，请稍后再试");
            finish();
        } else {
            stringinfo = JSON.toJSONString(info);
            setBackPhoto();
            // A name equal to the topicName string resource is treated as a placeholder and shown
            // as an empty field. getTopicName must not be null here.
            if(info.getTopicName().equals(getResources().getString(R.string.topicName))){
                topicname.setText("");
            }else{
                topicname.setText(info.getTopicName());
            }
            topicname.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Past 20 characters, the field is reset to the last accepted name in info and
                    // the cursor moves to the end. That setText fires this listener again with the
                    // short old text, which takes the else branch.
                    if(s.toString().length() > 20){
                        UTil.showToast(EditSummaryActivity.this,"最多只能输入二十个字");
                        topicname.setText(info.getTopicName());
                        topicname.setSelection(topicname.getText().toString().length());
                    } else {
                        info.setTopicName(topicname.getText().toString().trim());
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            if(dataTime == null){
                dataTime = new TrivalDataTime();
            }
            String[]startTime;
            String[] endTime;
            // A stored date is split on "-" and needs three parts. Parts are shown as stored, so
            // unpadded months and days stay unpadded in the label.
            if(dataTime.getStartTime() != null){
                startTime = dataTime.getStartTime().split("-");
                starttime.setText(new StringBuilder().append(startTime[0]).append(" 年 ").append(startTime[1]).append(" 月 ").append(startTime[2]).append(" 日 ").toString());
            } else {
                // With no start date, the label shows today, taken from the part of
                // UTil.dateforMate's result before the first space.
                startTime = UTil.dateforMate(new Date()).split(" ")[0].split("-");
                starttime.setText(new StringBuilder().append(startTime[0]).append(" 年 ").append(startTime[1]).append(" 月 ").append(startTime[2]).append(" 日 ").toString());
            }
            if(dataTime.getEndTime() != null){
                endTime = dataTime.getEndTime().split("-");
                endtime.setText(new StringBuilder().append(endTime[0]).append(" 年 ").append(endTime[1]).append(" 月 ").append(endTime[2]).append(" 日 ").toString());
            } else {
                // startTime is reused as scratch here, so a missing end date also shows today.
                startTime = UTil.dateforMate(new Date()).split(" ")[0].split("-");
                endtime.setText(new StringBuilder().append(startTime[0]).append(" 年 ").append(startTime[1]).append(" 月 ").append(startTime[2]).append(" 日 ").toString());
            }

        }
    }
    private void setBackPhoto() {
        String imageurl = "";
        if(info.getExtend() != null && info.getExtend().getPhotoID() != null){
            if (info.getExtend().getFileExt()== null || info.getExtend().getFileExt().equals("")) {
                imageurl = "file:///" + info.getExtend().getPhotoID();
            } else {
                imageurl = Myapplication.ImageUrl+ info.getExtend().getPhotoID() + "." + info.getExtend().getFileExt().replaceAll("%5C", "")+ Myapplication.ImgStyle_Qiniu[2];
            }
        }

        // A loaded image is cropped to fill the frame; on failure or cancel the view switches to
        // CENTER_INSIDE so nothing is cropped.
        ImageLoader.getInstance().displayImage(imageurl, topicimage, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                topicimage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                topicimage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                topicimage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        });

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Activity.onTouchEvent receives only touches that no view consumed, so tapping empty
        // space hides the keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }

        return super.onTouchEvent(event);

    }
    /**
     * Year, Month and Day are 1-based calendar values. Month is lowered by one for
     * DatePickerDialog, and the callback adds one back to its zero-based monthOfYear.
     */
    private DatePickerDialog dateset(int Year, int Month, int Day, final boolean isstart) {
        return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The label pads month and day to two digits, but the value stored in dataTime is
                // unpadded. For monthOfYear 2 and day 5, the label reads "03 月 05 日" and the
                // stored string ends in "-3-5".
                String month;
                if(monthOfYear + 1 <10){
                    month = "0"+(monthOfYear+1);
                } else {
                    month = String.valueOf(monthOfYear + 1);
                }

                String day;
                if(dayOfMonth <10){
                    day = "0"+dayOfMonth;
                } else {
                    day = String.valueOf(dayOfMonth);
                }
                String time = new StringBuilder().append(year).append(" 年 ").append(month).append(" 月 ").append(day).append(" 日 ").toString();
                // Picking a start date after the displayed end pulls the end to the same day, so
                // the range never inverts.
                if(isstart){
                    starttime.setText(time);
                    dataTime.setStartTime(new StringBuilder().append(year).append("-").append(monthOfYear+1).append("-").append(dayOfMonth).toString());
                    if(compareTime(dataTime.getStartTime())){
                        endtime.setText(time);
                        dataTime.setEndTime(new StringBuilder().append(year).append("-").append(monthOfYear+1).append("-").append(dayOfMonth).toString());
                    }
                }else{
                    // The end label is written before compareTime runs, because compareTime reads
                    // the end from that label. If the start is still later, the end falls back to
                    // the start.
                    endtime.setText(time);
                    dataTime.setEndTime(new StringBuilder().append(year).append("-").append(monthOfYear+1).append("-").append(dayOfMonth).toString());
                    if(dataTime.getStartTime() != null && compareTime(dataTime.getStartTime())){
                        endtime.setText(starttime.getText());
                        dataTime.setEndTime(dataTime.getStartTime());
                    }
                }
            }
        }, Year, Month - 1, Day);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Duration tracking is switched off in onCreate, so this page is timed manually between
        // onPageStart here and onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("p21101");
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("p21101");
    }

    @Event(value = R.id.title_back_btn_id,type = View.OnClickListener.class)
    private void click_back(View v){
        onBackPressed();
    }
    @Override
    public void onBackPressed() {
        // Both snapshots must match the current JSON to leave directly. Any change to the name,
        // image info or dates goes to UTil.Back.
        if(JSON.toJSONString(info).equals(stringinfo) && dataTimeinfo.equals(JSON.toJSONString(dataTime))){
            this.finish();
        }else{
            UTil.Back(this);
        }
    }

    @Event(value = R.id.setok,type = View.OnClickListener.class)
    private void click_tuku_sumbit(View v){
        // The field is checked rather than info, so a whitespace-only name is refused. On success,
        // both objects go back under the same extra keys they arrived with.
        if(topicname.getText().toString().trim().equals("")) {
            UTil.showToast(this,"游记名称不能为空！");
        } else{
            Intent intent = new Intent();
            intent.putExtra("startorendTime",dataTime);
            intent.putExtra("topicInfo",info);
            setResult(3,intent);
            finish();
        }
    }

    @Event(value = R.id.selectstarttime_line_id,type = View.OnClickListener.class)
    private void click_starttime_line(View v){
        // The date is read back by splitting the label on 年, 月 and 日, so the label must keep that
        // pattern. Start dates cannot go past today.
        String string = starttime.getText().toString();
        String[] year = string.split("年");
        String[] month = year[1].split("月");
        int Year = Integer.valueOf(year[0].trim());
        int Month = Integer.valueOf(month[0].trim());
        int Day = Integer.valueOf(month[1].split("日")[0].trim());
        DatePickerDialog dialog = dateset(Year, Month, Day, true);
        dialog.getDatePicker().setMaxDate(UTil.ChangeDate2Long(new Date()));
        dialog.show();
    }
    @Event(value = R.id.selectendtime_line_id,type = View.OnClickListener.class)
    private void click_endtime_line(View v){
        String stringend = endtime.getText().toString();
        String[] endyear = stringend.split("年");
        String[] endmonth = endyear[1].split("月");
        int endYear = Integer.valueOf(endyear[0].trim());
        int endMonth = Integer.valueOf(endmonth[0].trim());
        int endDay = Integer.valueOf(endmonth[1].split("日")[0].trim());

        String stringstart = starttime.getText().toString();
        String[] startyear = stringstart.split("年");
        String[] startmonth = startyear[1].split("月");
        int startYear = Integer.valueOf(startyear[0].trim());
        int startMonth = Integer.valueOf(startmonth[0].trim());
        int startDay = Integer.valueOf(startmonth[1].split("日")[0].trim());
        Calendar cal = Calendar.getInstance();
        // When the start label holds the fixed maximum checked here, no picker opens. Otherwise
        // the end picker's minimum is local midnight of the start day, with the month made
        // zero-based for Calendar.
        if(startYear == 2100 && startMonth ==12 && startDay == 31){
            UTil.showToast(this,"已经是最大时间");
        }else{
            cal.set(startYear, startMonth-1, startDay,0,0,0);
            long time = cal.getTimeInMillis();
            DatePickerDialog dialog = dateset(endYear, endMonth, endDay, false);
            dialog.getDatePicker().setMinDate(time);
            dialog.show();
        }
    }

    /**
     * Returns true only when the given start is strictly after the end shown in the label; the
     * same day gives false. Both dates are parsed as yyyy-MM-dd, whose parsing accepts the
     * unpadded numbers built here. A parse failure prints the stack trace and yields false.
     */
    public boolean compareTime(String starttime){
        String stringend = endtime.getText().toString();
        String[] endyear = stringend.split("年");
        String[] endmonth = endyear[1].split("月");
        int endYear = Integer.valueOf(endyear[0].trim());
        int endMonth = Integer.valueOf(endmonth[0].trim());
        int endDay = Integer.valueOf(endmonth[1].split("日")[0].trim());
        try {
           Date enddate = new SimpleDateFormat("yyyy-MM-dd").parse(new StringBuilder().append(endYear).append("-").append(endMonth).append("-").append(endDay).toString());
           Date startdate = new SimpleDateFormat("yyyy-MM-dd").parse(starttime);
            if(startdate.after(enddate)){
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }
    @Override
    public void handlerSuccessHttp(AbstractRequest abstractRequest) {

    }

    @Override
    public void handlerFailHttp(AbstractRequest abstractRequest) {

    }
}
