/*
 * Lets the user pick the photos modified within a trip's time window, shown as one grid per day,
 * then asks the server to generate a trip map from the trip's keypoints and opens the trip editor.
 * init gathers the photos from the media store or a test folder, and records each photo's time on
 * its nearest keypoint. Grid checks and the two preview screens keep checkedFiles in step with
 * arraysUpload. Skipping or finishing calls bornTripmap, and its success response reaches
 * handleTravelRouteSuccess, which fills trip map gaps, attaches the checked photos to trip
 * elements and finishes. Trip state is shared through static fields of TravelActivity.
 */
package com.braravik.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braravik.controll.PositionController;
import com.braravik.controll.TravelController;
import com.braravik.controll.TripMapController;
import com.braravik.db.DBRawHelper;
import com.braravik.entity.AbstractHandlerFactory;
import com.braravik.entity.AbstractRequest;
import com.braravik.entity.DbPhoto;
import com.braravik.entity.Element;
import com.braravik.entity.Photo;
import com.braravik.entity.SimpleKeypoint;
import com.braravik.entity.Summary;
import com.braravik.entity.TopicExtend;
import com.braravik.entity.TopicInfo;
import com.braravik.entity.TripMap;
import com.braravik.entity.TrivalDataTime;
import com.braravik.entity.UploadFile;
import com.braravik.inter.AbstractHandler;
import com.braravik.inter.Functionhandle;
import com.braravik.omapmobile.R;
import com.braravik.util.HttpSendUtil;
import com.braravik.util.UTil;
import com.braravik.view.DragSortGridView;
import com.braravik.view.MyGirdTimeAdapter;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.timeimage)
public class TimeImageActivity extends BaseActivity {

    @ViewInject(R.id.tukutitle2back)
    ImageView tukutitle2back;
    @ViewInject(R.id.tukutitle)
    TextView tukutitle;
    @ViewInject(R.id.setok)
    TextView setok;

    @ViewInject(R.id.previewtimeimagecheck)
    TextView previewtimeimagecheck;
    @ViewInject(R.id.previewtimeimagechecknum)
    TextView previewtimeimagechecknum;

    @ViewInject(R.id.timeimagelist)
    ListView list;


    private MyAdapter adapter;

    /**
     * Maps a day string to that day's photos. The day string is the date part of a photo's
     * formatted modification time. Only init fills this map.
     */
    private HashMap<String, ArrayList<UploadFile>> hashmaps = new HashMap<String, ArrayList<UploadFile>>();

    /**
     * Holds every listed photo. Each photo is inserted at index 0, so the list runs in the reverse
     * of the order init read them. The preview screens return copies, and onActivityResult matches
     * them back to these objects by file path.
     */
    private ArrayList<UploadFile> arraysUpload = new ArrayList<UploadFile>();
    /**
     * Holds the day keys in first-seen order. Row n of the list shows days.get(n), so getView and
     * clickImage rely on this order.
     */
    private ArrayList<String> days = new ArrayList<String>();

    /**
     * Cover photo path. It stays empty unless initTripPhoto places a checked photo in some
     * element. It then becomes the first photo of the first element that holds any.
     */
    String imageurl = "";

    /**
     * Holds the photos the user has checked, as the same objects that sit in arraysUpload, so
     * toggling a file's flag also shows in the grids.
     */
    ArrayList<UploadFile> checkedFiles = new ArrayList<UploadFile>();
    AbstractHandler watchRouteHandler = AbstractHandlerFactory.getInstance().getAbstractHandler("WatchRoute", new Functionhandle() {
        @Override
        public void functionhandle(Object obj) {
            handleTravelRouteSuccess(obj,2);
        }
    }, null);
    /**
     * Success responses enter through generateTripMapHandler (see handlerSuccessHttp), which is built
     * with watchRouteHandler as its third argument. Each handler is keyed by the type string
     * bornTripmap sends, and each passes its own source value, 3 or 2, on to
     * EditTripChangeActivity.
     */
    AbstractHandler generateTripMapHandler = AbstractHandlerFactory.getInstance().getAbstractHandler("generateTripMap_mobile", new Functionhandle() {
        @Override
        public void functionhandle(Object obj) {
            handleTravelRouteSuccess(obj,3);
        }
    }, watchRouteHandler);

    private ImageLoader imageLoader;
    /**
     * Start of the photo window in milliseconds, taken from the middleTime extra; -1 means the
     * extra was missing. It also supplies the trip start date when the returned trip map has no
     * time.
     */
    long middletime = 0;

    /**
     * Chooses the request type in jumbActivity. In handleTravelRouteSuccess it also decides
     * between result code 2 with this flag and a plain result 3.
     */
    private boolean isEndTravel;


    /**
     * bornTripmap creates this lazily, so it is set before any response reaches
     * handleTravelRouteSuccess, which uses it. init declares its own local PositionController
     * under the same name.
     */
    TravelController controller;
    TripMapController tripMapController;
    DBRawHelper dbRawHelper;


    private int lastlength = 0;
    private int uploadlength = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        basehttpsendUtil = new HttpSendUtil(TimeImageActivity.this, handler);
        basehttpsendUtil.setSendFail(true);
        imageLoader = ImageLoader.getInstance();
        // The right button starts with the skip label, and setCheckNum switches it to the done
        // label once anything is checked. Either way, clicking it runs jumbActivity.
        setok.setText("跳过");
        tukutitle.setText("选择照片");
        // Read before init, because init may call jumbActivity at once when no photos are found.
        isEndTravel = getIntent().getBooleanExtra("isEndTravel", false);
        dbRawHelper = DBRawHelper.getInstance(this);
        init();
    }

    @Event(value = R.id.tukutitle2back, type = View.OnClickListener.class)
    private void clickback(View v) {
        finish();
    }

    @Event(value = R.id.setok, type = View.OnClickListener.class)
    private void clickSetOk(View v) {

        jumbActivity();
    }


    /**
     * The type string travels with the request. It selects which handler takes the response, and
     * so the source value passed to the editor: 3 when ending travel, 2 otherwise.
     */
    private void jumbActivity() {
        if (isEndTravel) {
            bornTripmap("generateTripMap_mobile");
        } else {
            bornTripmap("WatchRoute");
        }
    }

    @Event(value = R.id.previewtimeimagecheck, type = View.OnClickListener.class)
    private void click_previewtimeimagecheck(View v) {
        // Previews only the checked photos, under request code 2. onActivityResult then rebuilds
        // checkedFiles from what the preview hands back.
        if (checkedFiles.size() > 0) {
            Intent intent = new Intent(this, PreviewPhotoActivity.class);
            intent.putExtra("arrays", checkedFiles);
            intent.putExtra("position", 0);
            intent.putExtra("size", checkedFiles.size());
            startActivityForResult(intent, 2);
        } else {
            UTil.showToast(this, "请选择照片，再进行预览！");
        }
    }

    /**
     * Accumulator that getkeypoints writes to and initKeyPointContent reads and then resets to 0.
     * It must be 0 before each search.
     */
    int position = 0;
    /**
     * Keypoints for this stretch of the trip, set once by init. Photo counts and times are written
     * into them, and bornTripmap sends the whole list.
     */
    ArrayList<SimpleKeypoint> keyPointList;

    private void handleTravelRouteSuccess(Object obj,int source) {
        // obj is the returnInfo object that handlerSuccessHttp parsed. Its tripMap and topicInfo
        // fields are JSON text, so they are parsed a second time here.
        JSONObject json = (JSONObject) obj;
        String tripMapString = json.getString("tripMap");
        String topicInfoString = json.getString("topicInfo");
        JSONObject tripjson = JSONObject.parseObject(tripMapString);
        TravelActivity.tripmap = JSON.toJavaObject(tripjson, TripMap.class);

        TopicInfo topicInfo = JSON.toJavaObject(JSONObject.parseObject(topicInfoString), TopicInfo.class);
        // A trip map with no ID gets fresh IDs for both the map and its topic. This way the photos
        // stored by initTripPhoto carry a trip map ID.
        if (TravelActivity.tripmap.getTripMapID() == null) {
            TravelActivity.tripmap.setTripMapID(UTil.getUUId());
            TravelActivity.tripmap.setTopicID(UTil.getUUId());
        }
        controller.setTripMapID(TravelActivity.tripmap.getTripMapID());
        // Makes sure the summary has a time span. A new span starts on middletime's date and ends
        // on today's date, taken as the text before the first space of the current time. An
        // existing span keeps its start and only moves its end to today.
        if (TravelActivity.tripmap.getSummary() == null) {
            Summary summary = new Summary();
            TrivalDataTime time = new TrivalDataTime();
            time.setEndTime(UTil.getCurrentTime().split(" ")[0]);
            time.setStartTime(new SimpleDateFormat("yyyy-MM-dd").format(new Date(middletime)));
            summary.setTime(time);
            TravelActivity.tripmap.setSummary(summary);
        } else if (TravelActivity.tripmap.getSummary().getTime() == null) {
            TrivalDataTime time = new TrivalDataTime();
            time.setEndTime(UTil.getCurrentTime().split(" ")[0]);
            time.setStartTime(new SimpleDateFormat("yyyy-MM-dd").format(new Date(middletime)));
            TravelActivity.tripmap.getSummary().setTime(time);
        } else {
            TravelActivity.tripmap.getSummary().getTime().setEndTime(UTil.getCurrentTime().split(" ")[0]);
        }


        // Must run after the trip map is stored above, because it places photos into that map's
        // elements. It also sets imageurl, which is read just below.
        if (checkedFiles.size() > 0) {
            initTripPhoto();
        }
        // The cover photo is filled in only where the topic has none, and the topic or its
        // extension is created when absent. An existing non-empty photo ID is left alone.
        if (!imageurl.equals("")) {
            if (topicInfo == null) {
                topicInfo = new TopicInfo();
                topicInfo.setTopicID(TravelActivity.tripmap.getTopicID());
                TopicExtend extend = new TopicExtend();
                extend.setPhotoID(imageurl);
                topicInfo.setExtend(extend);
                topicInfo.setTopicName(getResources().getString(R.string.topicName));
            } else {
                if (topicInfo.getExtend() == null) {
                    TopicExtend extend = new TopicExtend();
                    extend.setPhotoID(imageurl);
                    topicInfo.setExtend(extend);
                } else {
                    if (topicInfo.getExtend().getPhotoID() == null || topicInfo.getExtend().getPhotoID().equals(""))
                        topicInfo.getExtend().setPhotoID(imageurl);
                }
            }
        }


        Intent intentTripEdit = new Intent(this, EditTripChangeActivity.class);
        intentTripEdit.putExtra("topicInfo", topicInfo);
        intentTripEdit.putExtra("source", source);
        startActivity(intentTripEdit);
        System.out.println("isEndTravel:"+ isEndTravel);
        // Ending travel sets the controller's status to false and returns result 2 carrying the
        // flag; otherwise the result is 3. In both cases this screen closes after the editor
        // starts.
        if (isEndTravel) {
            controller.setStatus(false);
            Intent intent = new Intent();
            intent.putExtra("isEndTravel", isEndTravel);
            setResult(2, intent);
        } else
            setResult(3);

        finish();
    }

    private void init() {
        String lastDay = "";
        // This local PositionController is distinct from the TravelController field of the same
        // name.
        PositionController controller = PositionController.getInstance(getApplicationContext());
        basehttpsendUtil.showWindow();
        // Both times are epoch milliseconds and default to -1. Only a missing middleTime aborts
        // here.
        long lastTime = getIntent().getLongExtra("LastTime", -1);
        middletime = getIntent().getLongExtra("middleTime", -1);

        if (middletime == -1) {
            UTil.showToast(this, "数据错误");
            finish();
        } else {
            int id = getIntent().getIntExtra("keypointID", -1);
            int i;
            // Outside test mode, the keypoints come from the keypointID extra, or stay empty if it
            // is absent. In test mode they are copied from TravelActivity's shared list. That
            // shared list is cleared right after in both modes.
            if (!TravelActivity.istest) {
                if (id == -1) {
                    keyPointList = new ArrayList<SimpleKeypoint>();
                } else {
                    keyPointList = controller.getMiddleKeyPointList(id);
                }
            } else {
                keyPointList = new ArrayList<SimpleKeypoint>();
                for (i = 0; i < TravelActivity.arrayKeypoints1.size(); i++) {
                    keyPointList.add(TravelActivity.arrayKeypoints1.get(i));
                }
            }
            TravelActivity.arrayKeypoints1.clear();
            // Test mode reads files from the tmp folder of external storage, skipping the
            // handledPhotoNum files used by earlier runs. File i is paired with the i-th entry of
            // TravelActivity.arrayListphotos, whose date feeds the keypoint update. The file is
            // kept only if that date is not after the last keypoint's date, and its day grouping
            // uses the file's own modification time.
            if (TravelActivity.istest) {
                if (keyPointList.size() > 0) {
                    File testPhotoDir = new File(Environment.getExternalStorageDirectory() + "/tmp/");
                    for (i = 0; i < testPhotoDir.listFiles().length; i++) {
                        if(TravelActivity.handledPhotoNum+i<testPhotoDir.listFiles().length) {
                            File file = testPhotoDir.listFiles()[TravelActivity.handledPhotoNum+i];
                             if (i < TravelActivity.arrayListphotos.size()) {
                                System.out.println(file.getName() + ":" + keyPointList.get(keyPointList.size() - 1).getDate().getTime() + ":" + TravelActivity.arrayListphotos.get(i).getDate());
                                if (keyPointList.get(keyPointList.size() - 1).getDate().getTime() >= TravelActivity.arrayListphotos.get(i).getDate()) {
                                    initKeyPointContent(TravelActivity.arrayListphotos.get(i).getDate());
                                    String time = UTil.dateforMate(new Date(file.lastModified())).split(" ")[0];
                                    UploadFile uploadfile = new UploadFile();
                                    uploadfile.setFilepath(file.getAbsolutePath());
                                    uploadfile.setIschecked(false);
                                    arraysUpload.add(0, uploadfile);
                                    if (time.equals(lastDay))
                                        hashmaps.get(lastDay).add(uploadfile);
                                    else {
                                        lastDay = time;
                                        ArrayList<UploadFile> dayFiles = new ArrayList<UploadFile>();
                                        dayFiles.add(uploadfile);
                                        hashmaps.put(lastDay, dayFiles);
                                        days.add(lastDay);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String[] projection = {MediaStore.Images.Media.DATA};
                // Queries only the file path column of external images, sorted by modification
                // date. The sort keeps each day's photos together for the grouping below.
                Cursor cursor = getContentResolver().query(uri, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED);
                if (cursor != null) {
                    cursor.moveToFirst();

                    while (!cursor.isAfterLast()) {
                        String filepath = cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        File file = new File(filepath);
                        // Keeps only photos modified between middletime and lastTime, inclusive.
                        // Without a LastTime extra, lastTime stays -1 and no photo passes.
                        if (file.exists() && file.lastModified() >= middletime) {
                            if (lastTime >= file.lastModified()) {
                                // initKeyPointContent reads keyPointList at an index, so it is
                                // skipped when there are no keypoints. The photo is still listed.
                                if (keyPointList.size() > 0) {
                                    initKeyPointContent(file.lastModified());
                                }
                                String time = UTil.dateforMate(new Date(file.lastModified())).split(" ")[0];
                                UploadFile uploadfile = new UploadFile();
                                uploadfile.setFilepath(filepath);
                                uploadfile.setIschecked(false);
                                arraysUpload.add(0, uploadfile);
                                // Grouping relies on photos of one day arriving one after another.
                                // lastDay holds the day of the photo added just before.
                                if (time.equals(lastDay))
                                    hashmaps.get(lastDay).add(uploadfile);
                                else {
                                    lastDay = time;
                                    ArrayList<UploadFile> dayFiles = new ArrayList<UploadFile>();
                                    dayFiles.add(uploadfile);
                                    hashmaps.put(lastDay, dayFiles);
                                    days.add(lastDay);
                                }
                            }
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }
            // Closes the progress window that was opened at the start of init.
            basehttpsendUtil.removeWindow();
            // With no photo in the window there is nothing to pick, so the trip map request goes
            // out straight away.
            if (days.size() > 0) {
                if (adapter == null) {
                    adapter = new MyAdapter();
                }
                list.setAdapter(adapter);
            } else {
                UTil.showToast(this, "对不起，获取不了相关照片信息，正在为你生成数据！");
                jumbActivity();
            }
        }
    }

    /**
     * Places each checked photo in the trip map element whose time span contains the photo's time,
     * and records a DbPhoto for each placed photo. Element times are parsed with the pattern
     * below. An element whose times fail to parse is skipped for that photo.
     */
    private void initTripPhoto() {
        final ArrayList<DbPhoto> dbPhotos = new ArrayList<DbPhoto>();

        tripMapController = new TripMapController();
        tripMapController.setTripMap(TravelActivity.tripmap);
        tripMapController.serializeTripMap();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int j = 0;
        int i;
        for (UploadFile file : checkedFiles) {
            String filepath = file.getFilepath();
            File photoFile = new File(filepath);
            long filetime = 0;
            // Test mode takes the times of TravelActivity.arrayListphotos in order, and j counts
            // how many it consumed. A photo beyond the end of that list keeps time 0.
            if (!TravelActivity.istest)
                filetime = photoFile.lastModified();
            else {
                if (j < TravelActivity.arrayListphotos.size()) {
                    filetime = TravelActivity.arrayListphotos.get(j).getDate();
                    j++;
                }
            }
            int length = tripMapController.getElements().size();
            for (i = 0; i < length; i++) {
                Element element = tripMapController.getElements().get(i);
                // Elements without a start time never receive photos.
                if (element.getStartTime() != null) {
                    try {
                        long starttime = UTil.ChangeDate2Long(sdf.parse(element.getStartTime()));
                        long endtime = UTil.ChangeDate2Long(sdf.parse(element.getEndTime()));
                        // A photo inside a TRACE element's span moves on to later elements when
                        // the next element already starts at or before the photo's time.
                        if (element.getElementType().equals("TRACE")) {
                            if (UTil.ChangeDate2Long(sdf.parse(tripMapController.getElements().get(i + 1).getStartTime())) <= filetime)
                                continue;
                        }
                        // Both bounds are inclusive. For an element from 10:00:00 to 11:00:00, a
                        // photo at 10:30:00 the same day is added, while one at 11:00:01 tries
                        // later elements. An element that already holds 12 photos is passed over,
                        // so the photo may land in a later matching element or in none.
                        if (filetime <= endtime && filetime >= starttime) {
                            if (element.getPhotoList() == null)
                                element.setPhotoList(new ArrayList<Photo>());
                            if (element.getPhotoList().size() < 12) {
                                Photo photo = new Photo();
                                photo.setDate(filetime);
                                photo.setFileaddress(filepath);
                                element.getPhotoList().add(photo);
                                addDbPhoto(dbPhotos, filepath, element);
                                // Each photo is placed at most once, in the first element that
                                // takes it.
                                break;
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Drops the consumed test times and advances handledPhotoNum by the same count, so the
        // next run starts on the next file and time.
        if (TravelActivity.istest) {
            for (i = 0; i < j; i++) {
                TravelActivity.handledPhotoNum++;
                TravelActivity.arrayListphotos.remove(0);
            }
        }
        System.out.println("TravelActivity.arrayListphotos:" + TravelActivity.arrayListphotos.size());
        // Sorting uses Photo's own ordering. The first photo of the first element holding any
        // becomes the cover, unless imageurl is already set.
        for (Element element : tripMapController.getElements()) {
            if (element.getPhotoList() != null && element.getPhotoList().size() > 0) {
                Collections.sort(element.getPhotoList());
                if (imageurl.equals(""))
                    imageurl = element.getPhotoList().get(0).getFileaddress();
            }
        }

        // The database insert runs on its own thread and is not waited on. The activity finishes
        // soon after this method returns.
        new Thread(new Runnable() {

            @Override
            public void run() {
                dbRawHelper.insertDbPhotos(dbPhotos);
            }
        }).start();

    }

    /**
     * Builds a database row that links one photo path to its element and to the current trip map
     * ID. Size, state and the other counters start at 0.
     */
    private void addDbPhoto(ArrayList<DbPhoto> dbPhotos, String filepath, Element element) {
        DbPhoto dbPhoto = new DbPhoto();
        dbPhoto.setPhotoID(UTil.getUUId());
        dbPhoto.setFilePath(filepath);
        // The extension is the text after the last dot, so "a/b.jpg" gives "jpg". With no dot,
        // lastIndexOf returns -1 and the whole path is used.
        dbPhoto.setExt(filepath.substring(filepath.lastIndexOf('.') + 1));
        dbPhoto.setHeight(0);
        dbPhoto.setElementID(element.getElementID());
        dbPhoto.setPhotoType(0);
        dbPhoto.setProgress(0);
        dbPhoto.setSize(0);
        dbPhoto.setState(0);
        System.out.println("随时查看路线" + TravelActivity.tripmap.getTripMapID());
        dbPhoto.setTripMapID(TravelActivity.tripmap.getTripMapID());
        dbPhoto.setTryCount(0);
        dbPhoto.setWidth(0);
        dbPhotos.add(dbPhoto);
    }

    private Element getlastElement(int i, ArrayList<Element> elements, int length) {
        if (i + 1 < length && elements.get(i + 1).getStartTime() != null)
            return elements.get(i + 1);
        else if (i + 1 < length && elements.get(i + 1).getStartTime() == null)
            return getlastElement(i + 1, elements, length);
        else
            return null;
    }

    /**
     * Records one photo time on the keypoint whose date is nearest, as found by getkeypoints. The
     * keypoint's count rises by one. The first photo sets both start and end, later photos only
     * move the end, and the keypoint is then saved to the database.
     */
    private void initKeyPointContent(long currenttime) {
        System.out.println("更新时间：" + currenttime);
        getkeypoints(currenttime, keyPointList);
        SimpleKeypoint keypoint = keyPointList.get(position);
        keypoint.setNum(keypoint.getNum() + 1);
        Date date = new Date(currenttime);
        if (keypoint.getNum() == 1) {
            keypoint.setPhotoStart(date);
            keypoint.setPhotoEnd(date);
        } else {
            keypoint.setPhotoEnd(date);
        }
        // getkeypoints adds to position rather than setting it, so position must be zeroed for the
        // next photo.
        position = 0;
        dbRawHelper.updateKeyPoints(keypoint);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("触发OnActivity!");
        // Result 1 or 2 means the preview returned a selection, and result 2 also means the user
        // finished there, so the trip map request follows the sync. Request 1 is the full-list
        // preview opened from a grid; request 2 is the checked-only preview.
        if (resultCode == 1 || resultCode == 2) {
            if (requestCode == 1) {
                // The returned list holds copies of every photo. Each local object takes its
                // copy's checked flag by path, and checkedFiles is rebuilt in arraysUpload order.
                checkedFiles.clear();
                ArrayList<UploadFile> files = (ArrayList<UploadFile>) data.getSerializableExtra("arrays");
                for (UploadFile filecurrent : arraysUpload) {
                    for (UploadFile file : files) {
                        if (filecurrent.getFilepath().equals(file.getFilepath())) {
                            filecurrent.setIschecked(file.isIschecked());
                            if (filecurrent.isIschecked())
                                checkedFiles.add(filecurrent);
                        }
                    }
                }
            } else if (requestCode == 2) {
                // The returned list holds only the photos that were checked, so every photo is
                // unchecked first. Otherwise a photo unchecked in the preview would stay checked
                // here.
                checkedFiles.clear();
                ArrayList<UploadFile> files = (ArrayList<UploadFile>) data.getSerializableExtra("arrays");
                for (UploadFile file : arraysUpload) {
                    file.setIschecked(false);
                    for (UploadFile checkfile : files) {
                        System.out.println("file" + checkfile.getFilepath() + ":" + file.getFilepath());
                        if (checkfile.getFilepath().equals(file.getFilepath()))
                            if (checkfile.isIschecked()) {
                                file.setIschecked(true);
                                checkedFiles.add(file);
                            }
                    }
                }
                files.clear();
            }
            // Redraws the grids with the updated flags and shows the new count.
            adapter.notifyDataSetChanged();
            previewtimeimagechecknum.setText(checkedFiles.size() + "");
            if (resultCode == 2) {
                jumbActivity();
            }
        }
    }


    /**
     * Shows one row per day, each holding a grid of that day's photos.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return hashmaps.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(TimeImageActivity.this).inflate(R.layout.timeimagelist_item, null);
                holder.dragSortGridView = (DragSortGridView) view.findViewById(R.id.dragSortGridView1);
                holder.text = (TextView) view.findViewById(R.id.timeimage_time);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Day keys have year, month and day parts joined by hyphens. The row shows the month
            // and day parts with the Chinese month and day markers.
            String[] time = days.get(position).split("-");
            holder.text.setText(time[1] + "月" + time[2] + "日");
            // A new grid adapter is made on each bind, over that day's list. The UploadFile
            // objects are shared, so their checked flags show directly.
            MyGirdTimeAdapter gridAdapter = new MyGirdTimeAdapter(TimeImageActivity.this, hashmaps.get(days.get(position)));
            gridAdapter.setGirdListenser(new MyGirdTimeAdapter.GirdListenser() {

                @Override
                public void clickImage(int positiongird) {
                    // index into arraysUpload: photos of all earlier days plus the index within this day
                    int number = 0;
                    for (int i = 0; i < position; i++) {
                        number += hashmaps.get(days.get(i)).size();
                    }
                    Intent intent = new Intent(TimeImageActivity.this, PreviewPhotoActivity.class);
                    intent.putExtra("arrays", arraysUpload);
                    intent.putExtra("position", number + positiongird);
                    intent.putExtra("size", checkedFiles.size());
                    intent.putExtra("TimeImageActivity", true);
                    startActivityForResult(intent, 1);
                }

                @Override
                public void clickCheck(UploadFile file, View viewcheck) {
                    CheckBox check = (CheckBox) viewcheck;
                    if (file.isIschecked()) {
                        check.setChecked(false);
                        file.setIschecked(false);
                        checkedFiles.remove(file);
                    } else {
                        check.setChecked(true);
                        file.setIschecked(true);
                        checkedFiles.add(file);
                    }
                    setCheckNum();
                }

            });
            holder.dragSortGridView.setAdapter(gridAdapter);
            return view;
        }

        private class ViewHolder {
            DragSortGridView dragSortGridView;
            TextView text;
        }

    }

    /**
     * With at least one photo checked, the button shows the done label and the count is visible.
     * With none, it reverts to the skip label and the count is hidden.
     */
    private void setCheckNum() {
        if (checkedFiles.size() > 0) {
            setok.setText("完成");
            previewtimeimagechecknum.setVisibility(View.VISIBLE);
            previewtimeimagechecknum.setText(checkedFiles.size() + "");
        } else {
            setok.setText("跳过");
            previewtimeimagechecknum.setVisibility(View.INVISIBLE);
        }
    }

    // Binary search over the keypoints by time, accumulating the found index in position.
    private void getkeypoints(long currenttime, List<SimpleKeypoint> keypointList) {
        // Lists of four or more entries split at the midpoint. A midpoint date at or after the
        // time searches the left half; an earlier one adds the midpoint to position and searches
        // the right half. Lists of two or three compare only their first two entries and pick the
        // nearer, with an exact tie keeping the earlier. For dates 0, 10, 20, 30 minutes and time
        // 27: position becomes 2, then 30 is 3 away against 7, so position ends at 3.
        int i = keypointList.size() / 2;
        if (i > 1) {
            if (UTil.ChangeDate2Long(keypointList.get(i).getDate()) >= currenttime) {
                getkeypoints(currenttime, keypointList.subList(0, i));
            } else {
                if (UTil.ChangeDate2Long(keypointList.get(i).getDate()) < currenttime) {
                    position += i;
                    int length = keypointList.size();
                    getkeypoints(currenttime, keypointList.subList(i, length));
                } else {
                    position += i;
                }
            }
        } else if (i == 1) {
            long earlierTime = UTil.ChangeDate2Long(keypointList.get(i - 1).getDate());
            long laterTime = UTil.ChangeDate2Long(keypointList.get(i).getDate());
            if (laterTime - currenttime < currenttime - earlierTime) {
                position += 1;
            }
        }
    }

    /**
     * Sends the keypoints and trip context to the trip map service, and type tags the request so
     * the response reaches the matching handler. keys and array are parallel lists matched index
     * by index, so entries must be added to both in the same order.
     */
    private void bornTripmap(String type) {
        if (controller == null)
            controller = TravelController.getInstance(getApplicationContext());
        // Every occurrence of the text null in the serialized keypoints becomes 0, including any
        // inside string values.
        String value = JSONObject.toJSONString(keyPointList).replace("null", "0");
        ArrayList<String> array = new ArrayList<String>();
        array.add(value);
        array.add(UTil.getUserId(this));
        if (TravelActivity.istest)
            array.add("1.3");
        else
            array.add("1.2");
        // StartKeyPointID defaults to 0 when the extra is absent.
        array.add(String.valueOf(getIntent().getIntExtra("StartKeyPointID", 0)));
        ArrayList<String> keys = new ArrayList<String>();
        keys.add("keyPointList");
        keys.add("userID");
        keys.add("versionID");
        keys.add("startKeyID");
        // A trip map saved in local storage is sent only when present, using the text before the
        // first @.
        String tripMapstring = UTil.getStringFromFile("出行中");
        if (tripMapstring != null) {
            keys.add("tripMap");
            array.add(tripMapstring.split("@")[0]);
        }
        // The trip map ID is added only when the controller holds a non-empty one.
        String tripMapID = controller.getTripMapId();
        if (tripMapID != null && !tripMapID.equals("")) {
            keys.add("tripMapID");
            array.add(tripMapID);
        }
        basehttpsendUtil.sendHttpPost("https://www.tripservice.example/tripMapAction!generateTripMap_mobile", array, type, keys);
    }


    @Override
    public void handlerSuccessHttp(AbstractRequest abstractRequest) {
        // The payload's returnInfo field is itself JSON text. It is parsed and put back as the
        // request's object before the handler chain sees it.
        JSONObject json = JSON.parseObject(((JSONObject) abstractRequest.getObject()).get("returnInfo").toString());
        abstractRequest.setObject(json);
        generateTripMapHandler.handleRequest(abstractRequest);
    }

    @Override
    public void handlerFailHttp(AbstractRequest abstractRequest) {
        System.out.println(abstractRequest.getType());
        // Only failures of the generate request raise the failure count. The count lives on
        // TravelActivity, so it persists across screens. Once it reaches 3, the dialog appears for
        // any failed request.
        if(abstractRequest.getType().equals("generateTripMap_mobile")){
            TravelActivity.sumbitfail++;
        }
        if (TravelActivity.sumbitfail >= 3) {
            // Choosing yes resets the count and returns result 2 with isEndTravel, the same result
            // a successful end returns. Choosing no only closes the dialog.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this).setTitle("是否强制结束旅程，重新开始旅程！").setNeutralButton("否", null).setNegativeButton("是", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TravelActivity.sumbitfail = 0;
                    Intent intent = new Intent();
                    intent.putExtra("isEndTravel", isEndTravel);
                    setResult(2, intent);
                    finish();
                }
            });
            alertDialog.show();
        }
    }
}
