/*
 * Keeps a local SQLite store of photos waiting for upload, recorded photos, photos pending
 * deletion and trip key points, each row scoped to the user id from UTil.getUserId. Callers share
 * one instance from getInstance, and its db field, opened once in the constructor, serves every
 * query and update. Upload rows move through the state column: insertDbPhotos adds them,
 * getUnUploadDbPhotoList or getTryDbPhotoList claim them as 1, updateDbPhotoState or
 * updateTripMapPhotos put 1 or 3 back to 0, getPhotos removes them at 2, and the deletion methods
 * mark them 4. Most writes call getTransaction and then run in a transaction whose success flag is
 * set only after every statement ran, so a thrown statement rolls the whole group back.
 */
package com.braravik.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.braravik.entity.DbDeletePhoto;
import com.braravik.entity.DbPhoto;
import com.braravik.entity.DbTripMapPhoto;
import com.braravik.entity.KeyPoint;
import com.braravik.entity.Loc;
import com.braravik.entity.SimpleKeypoint;
import com.braravik.util.UTil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 数据操作类，完成数据库的增删改查操作
 */

public class DBRawHelper extends SQLiteOpenHelper {

    // 数据库版本
    private static final int DATABASE_VERSION = 3;
    // 数据库名称
    private static final String DATABASE_NAME = "braravik_raw.db";

    //  数据库引擎
    private SQLiteDatabase db;
    /**
     * Shared instance, created lazily by getInstance and never reset, not even by close.
     */
    private static DBRawHelper mInstance = null;
    /**
     * Used only to look up the current user id through UTil.getUserId.
     */
    private Context context;

    /**
     * Double-checked creation: the outer test skips locking once the instance exists, and the
     * inner test under the lock on the application context stops two threads that both saw null
     * from building two helpers. The context given on the first call is the one kept for every
     * later caller.
     */
    public static DBRawHelper getInstance(Context context) {
        if (null == mInstance) {
            synchronized (context.getApplicationContext()) {
                if (null == mInstance) {
                    mInstance = new DBRawHelper(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Passes its arguments straight to SQLiteOpenHelper and leaves db and context unset, so the
     * query and update methods, which use those fields, rely on the single-argument constructor.
     */
    public DBRawHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                       int version) {
        super(context, name, factory, version);
    }

    public DBRawHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Opening the database here runs onCreate on first use, or onUpgrade when the stored
        // version is below DATABASE_VERSION, before any method touches db.
        this.db = this.getReadableDatabase();
        this.context = context;
    }


    /**
     * Builds the four tables for a new database; tc_keyPoint already has photoStart and photoEnd,
     * so a fresh install never needs onUpgrade. The text keys photoID and filePath are table
     * PRIMARY KEYs, so inserting a duplicate throws.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建uploadPhoto表
        String createUploadPhoto = "CREATE TABLE [tc_uploadPhoto] (" +
                "[photoID] VARCHAR(20)," +
                "[filePath] VARCHAR(50)," +
                "[tripMapID] VARCHAR(20)," +
                "[elementID] INTEGER," +
                "[state] INTEGER," +
                "[progress] INTEGER," +
                "[tryCount] INTEGER," +
                "[ext] VARCHAR(20)," +
                "[size] INTEGER," +
                "[height] INTEGER," +
                "[width] INTEGER," +
                "[photoType] INTEGER," +
                "[userID] VARCHAR(20), " +
                "CONSTRAINT [sqlite_uploadPhoto_index] PRIMARY KEY ([photoID]))";
        db.execSQL(createUploadPhoto);
        // 创建KeyPoint表
        String createKeyPoint = "CREATE TABLE [tc_keyPoint] (" +
                "[keyPointID] INTEGER," +
                "[name] VARCHAR(50)," +
                "[speed] FLOAT," +
                "[acceleration] FLOAT," +
                "[num] INTEGER ," +
                "[isHaven] BOOLEAN," +
                "[Type] VARCHAR(50)," +
                "[Date] DATE," +
                "[lat] DOUBLE," +
                "[lng] DOUBLE," +
                "[userID] VARCHAR(20)," +
                "[photoStart] DATE," +
                "[photoEnd] DATE," +
                "CONSTRAINT [sqlite_keyPoint_index] PRIMARY KEY " +
                " ([keyPointID]))";
        // Declared type INTEGER together with PRIMARY KEY makes keyPointID the SQLite rowid, which
        // is why insertKeyPoints can pass null and get a generated id.
        db.execSQL(createKeyPoint);
        // 创建deletePhoto表
        String createDeletePhoto = "CREATE TABLE [tc_deletePhoto] (" +
                "[photoID] VARCHAR(20)," +
                "[filePath] VARCHAR(50)," +
                "[ext] VARCHAR(20)," +
                "[state] INTEGER, " +
                "[userID] VARCHAR(20)," +
                "CONSTRAINT [sqlite_deletePhoto_index] PRIMARY KEY ([photoID]))";
        db.execSQL(createDeletePhoto);
        // 创建recordPhoto表
        String createRecordPhoto = "CREATE TABLE [tc_recordPhoto] (" +
                "[filePath] VARCHAR(50)," +
                "[time] INTEGER," +
                "[type] INTEGER," +
                "[userID] VARCHAR(20), " +
                "CONSTRAINT [sqlite_recordPhoto_index] PRIMARY KEY ([filePath]))";
        db.execSQL(createRecordPhoto);
    }

    /**
     * Runs for any older version and always issues the same two ALTER TABLE statements; oldVersion
     * and newVersion are not examined.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("updatesql", "更新数据库");
        String sql1 = "alter table tc_keyPoint add [photoStart] DATE";
        String sql2 = "alter table tc_keyPoint add [photoEnd] DATE";
        String[] sql = {sql1, sql2};
        for (String s : sql) {
            db.execSQL(s);
        }
    }

    /**
     * 查询数据库
     */
    public Cursor query(String sql, String[] selectionArgs) {
        // Returns the open cursor as is; the caller owns it and must close it.
        return db.rawQuery(sql, selectionArgs);
    }

    /**
     * 根据id获取tc_uploadPhoto类
     */
    public DbPhoto getDbPhoto(String photoID) {
        // userID is selected but never copied into the result.
        String sql = "SELECT photoID,filePath,tripMapID,elementID,state,progress,"
                + "tryCount,ext,size,height,width,photoType,userID FROM tc_uploadPhoto where photoID=?";

        DbPhoto p = new DbPhoto();
        Cursor cursor = db.rawQuery(sql, new String[]{photoID});
        try {

            // photoID is the primary key, so at most one row matches; with none the method returns
            // null rather than an empty DbPhoto.
            if (cursor.moveToNext()) {
                // Column indices follow the SELECT list, which here names every column in table
                // order.
                p.setPhotoID(cursor.getString(0));
                p.setFilePath(cursor.getString(1));
                p.setTripMapID(cursor.getString(2));
                p.setElementID(cursor.getInt(3));
                p.setState(cursor.getInt(4));
                p.setProgress(cursor.getInt(5));
                p.setTryCount(cursor.getInt(6));
                p.setExt(cursor.getString(7));
                p.setSize(cursor.getInt(8));
                p.setHeight(cursor.getInt(9));
                p.setWidth(cursor.getInt(10));
                p.setPhotoType(cursor.getInt(11));

            } else {
                p = null;
            }
        } catch (Exception e) {
            // If a getter throws, p is returned with only the fields set before the failure.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return p;
    }

    /**
     * 根据photoID更新uploadPhoto状态，尝试次数
     *
     * @param isAddTryCount 是否同时更新尝试次数
     */
    public void updateDbPhoto(String photoID, int state, int trycount, boolean isAddTryCount) {
        // trycount is stored as given, not added to the current value, so the caller passes the
        // new count. Example: a photo with tryCount 2 that fails again is sent with trycount 3.
        String sql = "update tc_uploadPhoto set state=? where photoID=?";
        String sql2 = "update tc_uploadPhoto set state=?,tryCount=? where photoID=? ";
        try {
            // Waits until no other thread holds the database lock before opening the transaction;
            // the same pair precedes the writes below.
            getTransaction();
            db.beginTransaction();
            if (isAddTryCount) {
                db.execSQL(sql2, new Object[]{state, trycount, photoID});
            } else {
                db.execSQL(sql, new Object[]{state, photoID});
            }
            // Reached only if execSQL did not throw; endTransaction in finally then commits,
            // otherwise it rolls back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * 根据photoID更新uploadPhoto状态,宽高,大小
     */
    public void updateDbPhoto(DbPhoto p) {
        // Only state, height, width and size change; the other fields of p are ignored.
        String sql = "update tc_uploadPhoto set state=?,height=?,width=?,size=? where photoID=?";
        try {
            getTransaction();
            db.beginTransaction();
            db.execSQL(sql, new Object[]{p.getState(), p.getHeight(),
                    p.getWidth(), p.getSize(), p.getPhotoID()});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 将正在上传或上传失败的照片重置为未上传状态，尝试次数为0
     */
    public void updateDbPhotoState() {
        // Rows in state 1 were claimed by getUnUploadDbPhotoList or getTryDbPhotoList and rows in
        // 3 failed; both return to 0 with tryCount 0, so the next getUnUploadDbPhotoList call,
        // which asks for tryCount 0, picks them up again.
        String sql = "update tc_uploadPhoto set state=0,tryCount=0 where (state=1 or state=3) and userID='" + UTil.getUserId(context) + "'";

        try {
            getTransaction();
            db.beginTransaction();
            db.execSQL(sql, new Object[0]);
            Log.i("uploadPhoto", "更新成功");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 根据游记id和关键点id序号将照片状态更新为已删除(4)
     *
     * @param elements  所有已删除照片的关键点id序号
     * @param tripmapId 游记id
     */
    public void updateDbPhotoStateFromElementId(ArrayList<Integer> elements, String tripmapId) {
        // Joins the ids with commas for the IN list. Example: [3, 7, 9] becomes 3,7,9. An empty
        // list gives elementID in (), which SQLite accepts and which matches no row.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < elements.size(); i++) {
            sb.append(elements.get(i));
            if (i != elements.size() - 1) {
                sb.append(",");
            }
        }
        String sql = "update tc_uploadPhoto set state=4 where tripMapID=? and elementID in (" + sb.toString() + ") and userID='" + UTil.getUserId(context) + "'";
        try {
            getTransaction();
            db.beginTransaction();
            db.execSQL(sql, new Object[]{tripmapId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 插入多张照片数据
     */
    public void insertDbPhotos(ArrayList<DbPhoto> list) {
        // Values follow the column order of tc_uploadPhoto in onCreate, with the user id taken
        // from UTil.getUserId rather than from p. A duplicate photoID throws on the primary key,
        // and because setTransactionSuccessful is not reached, no photo of the list is stored.
        String sql = "insert into tc_uploadPhoto values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
        try {
            getTransaction();
            db.beginTransaction();
            for (DbPhoto p : list) {
                db.execSQL(sql, new Object[]{p.getPhotoID(), p.getFilePath(),
                        p.getTripMapID(), p.getElementID(), p.getState(),
                        p.getProgress(), p.getTryCount(), p.getExt(), p.getSize(),
                        p.getHeight(), p.getWidth(), p.getPhotoType(), UTil.getUserId(context)});
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * 插入record表照片到多张
     */
    public void insertRecordPhotos(ArrayList<DbPhoto> list) {
        // Each row gets type 0, which marks it as not yet read by getRecordPhotoToDbPhotoList.
        // filePath is the primary key, so one path already present rolls back the whole list.
        String sql = "insert into tc_recordPhoto values(?,?,?,?)";
        try {
            getTransaction();
            db.beginTransaction();
            for (DbPhoto p : list) {
                db.execSQL(sql, new Object[]{p.getFilePath(), p.getTime(), 0, UTil.getUserId(context)});
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * 将拍照的数据存放到表中
     */
    public void insertRecordPhoto(DbPhoto p) {
        // Single-row form of insertRecordPhotos, with the same type 0 and the same failure on a
        // repeated filePath, rolling back only this row.
        String sql = "insert into tc_recordPhoto values(?,?,?,?)";
        try {
            getTransaction();
            db.beginTransaction();
            System.out.println("插入的照片" + p.getFilePath());
            db.execSQL(sql, new Object[]{p.getFilePath(), p.getTime(), 0, UTil.getUserId(context)});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * 返回现在最新拍摄的一张数据
     */
    public DbPhoto getRecordPhotoToDbPhoto() {
        DbPhoto p = null;
        // The subquery finds this user's largest time, and the outer query keeps this user's rows
        // with that time.
        String sql = "select filePath,time,type,userID from tc_recordPhoto where time = (select max(time) from tc_recordPhoto where userID=?) and userID='" + UTil.getUserId(context) + "'";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{UTil.getUserId(context)});
            // If several rows share the largest time, each pass replaces p, so the last row read
            // is returned; with no rows p stays null. userID is read but not copied.
            while (cursor != null && cursor.moveToNext()) {
                p = new DbPhoto();
                p.setFilePath(cursor.getString(0));
                p.setTime(cursor.getLong(1));
                p.setPhotoType(cursor.getInt(2));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return p;
    }

    /**
     * 返回type为0的记录照片，并将该用户所有记录照片的type设为1
     */
    public ArrayList<DbPhoto> getRecordPhotoToDbPhotoList() {
        ArrayList<DbPhoto> list = new ArrayList<DbPhoto>();
        Cursor cursor = null;
        String sql = "SELECT filePath,time,type,userID FROM tc_recordPhoto where type=0 and userID='" + UTil.getUserId(context) + "'";
        // New record photos are always inserted with type 0. After the read, every row
        // of this user is set to 1, so the next call returns only photos inserted after this one.
        String sqlState = "update tc_recordPhoto set type=1 where userID='" + UTil.getUserId(context) + "'";
        try {
            cursor = db.rawQuery(sql, null);

            while (cursor != null && cursor.moveToNext()) {
                DbPhoto p = new DbPhoto();
                p.setFilePath(cursor.getString(0));
                p.setTime(cursor.getLong(1));
                p.setPhotoType(cursor.getInt(2));
                list.add(p);
            }

            // The update runs only after every row has been copied into the list, so a failure
            // while reading leaves type unchanged.
            getTransaction();
            db.beginTransaction();
            db.execSQL(sqlState, new Object[0]);
            db.setTransactionSuccessful();

        } catch (Exception ex) {

            ex.printStackTrace();
        } finally {
            db.endTransaction();
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 查询并返回数据库中的未上传的 DbPhoto 记录
     */
    public ArrayList<DbPhoto> getUnUploadDbPhotoList(int total) {
        ArrayList<DbPhoto> list = new ArrayList<DbPhoto>();
        Cursor cursor = null;
        // limit 0,total means offset 0 and at most total rows; total 0 returns nothing and a
        // negative total removes the cap under SQLite's LIMIT rules. Only fresh rows qualify:
        // state 0 with tryCount 0.
        String sql = "SELECT photoID,filePath,tripMapID,elementID,state,progress,"
                + "tryCount,ext,size,height,width,photoType,userID FROM tc_uploadPhoto where "
                + "state = 0 and userID= ? and tryCount = 0 limit 0," + total;
        String sql2 = "update tc_uploadPhoto set state=1 where photoID=?";

        // A local db shadows the field here, and getTransaction is not called before this
        // transaction.
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            cursor = db.rawQuery(sql, new String[]{UTil.getUserId(context)});
            while (cursor != null && cursor.moveToNext()) {
                DbPhoto p = new DbPhoto();
                p.setPhotoID(cursor.getString(0));
                p.setFilePath(cursor.getString(1));
                p.setTripMapID(cursor.getString(2));
                p.setElementID(cursor.getInt(3));
                p.setState(cursor.getInt(4));
                p.setProgress(cursor.getInt(5));
                p.setTryCount(cursor.getInt(6));
                p.setExt(cursor.getString(7));
                p.setSize(cursor.getInt(8));
                p.setHeight(cursor.getInt(9));
                p.setWidth(cursor.getInt(10));
                p.setPhotoType(cursor.getInt(11));
                list.add(p);
            }
            System.out.println("照片的数目:" + list.size());
            // Each returned photo is set to state 1 in one transaction, so a second call does not
            // hand out the same rows while they upload; if any update throws, no row changes
            // state, yet the list is still returned.
            db.beginTransaction();
            for (DbPhoto photo : list) {
                db.execSQL(sql2, new String[]{photo.getPhotoID()});
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 查询并返回数据库中的上传过但可上传的DbPhoto记录
     */
    public ArrayList<DbPhoto> getTryDbPhotoList(int total) {

        ArrayList<DbPhoto> list = new ArrayList<DbPhoto>();
        Cursor cursor = null;
        // Picks rows back in state 0 after at least one try, such as rows whose tryCount
        // updateDbPhoto set above 0; rows with tryCount 0 belong to getUnUploadDbPhotoList, so the
        // two lists never overlap.
        String sql = "SELECT photoID,filePath,tripMapID,elementID,state,progress,"
                + "tryCount,ext,size,height,width,photoType,userID FROM tc_uploadPhoto where "
                + "state=0 and userID=? and tryCount>0 limit 0," + total;
        String sql2 = "update tc_uploadPhoto set state=1 where photoID=? and userID='" + UTil.getUserId(context) + "'";
        getTransaction();
        // Unlike getUnUploadDbPhotoList, the transaction opens before the query and each row is
        // set to state 1 as it is read; a failure midway rolls back every claim made so far.
        db.beginTransaction();
        cursor = db.rawQuery(sql, new String[]{UTil.getUserId(context)});
        try {
            while (cursor.moveToNext()) {
                DbPhoto p = new DbPhoto();
                p.setPhotoID(cursor.getString(0));
                p.setFilePath(cursor.getString(1));
                p.setTripMapID(cursor.getString(2));
                p.setElementID(cursor.getInt(3));
                p.setState(cursor.getInt(4));
                p.setProgress(cursor.getInt(5));
                p.setTryCount(cursor.getInt(6));
                p.setExt(cursor.getString(7));
                p.setSize(cursor.getInt(8));
                p.setHeight(cursor.getInt(9));
                p.setWidth(cursor.getInt(10));
                p.setPhotoType(cursor.getInt(11));
                list.add(p);
                db.execSQL(sql2, new String[]{p.getPhotoID()});
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 获得游记中照片的情况
     *
     * @param tripmapId //游记id
     * @return 一个数组，[0]未上传/正在上传的照片数目,[1]当前该游记中未删除的照片总数，[2]上传失败的照片数目
     */
    public int[] getTripMapPhotos(String tripmapId) {

        // Example: a trip with one photo in each of states 0, 1, 2, 3 and 4 gives [2, 4, 1]:
        // states 0 and 1 for [0], all but the 4 for [1], and the 3 for [2]. Counts not reached
        // because of a failure stay 0.
        int result[] = new int[3];
        Cursor flagCursor = null;
        Cursor totalNumberCursor = null;
        Cursor failNumberCursor = null;
        String failNumberSql = "select count(*) as num from tc_uploadPhoto where state = 3 and tripMapID=? and userID='" + UTil.getUserId(context) + "'";
        String totalNumberSql = "select count(*) as num from tc_uploadPhoto where state < 4 and tripMapID=? and userID='" + UTil.getUserId(context) + "'";
        String flagSql = "select count(*) as num from tc_uploadPhoto where state  < 2 and tripMapID=? and userID='" + UTil.getUserId(context) + "'";
        try {
            flagCursor = db.rawQuery(flagSql, new String[]{tripmapId});

            if (flagCursor.moveToNext()) {
                result[0] = flagCursor.getInt(0);
            }
            totalNumberCursor = db.rawQuery(totalNumberSql, new String[]{tripmapId});

            if (totalNumberCursor.moveToNext()) {
                result[1] = totalNumberCursor.getInt(0);
            }

            failNumberCursor = db.rawQuery(failNumberSql, new String[]{tripmapId});

            if (failNumberCursor.moveToNext()) {
                result[2] = failNumberCursor.getInt(0);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (flagCursor != null) {
                flagCursor.close();
            }
            if (totalNumberCursor != null) {
                totalNumberCursor.close();
            }
            if (failNumberCursor != null) {
                failNumberCursor.close();
            }
        }
        return result;
    }

    /**
     * 更新游记中未上传成功的照片到未上传状态
     */
    public void updateTripMapPhotos(String tripmapId) {
        String sql = "update tc_uploadPhoto set state=0 where tripMapID=? and state==3 and userID='" + UTil.getUserId(context) + "'";
        String sql2 = "update tc_uploadPhoto set tryCount=0 where tripMapID=? and state==3 and userID='" + UTil.getUserId(context) + "'";
        try {
            getTransaction();
            db.beginTransaction();
            // Both statements filter on state 3, so sql2 must run first: once sql sets state to 0,
            // the tryCount reset would match no row. Afterwards the rows have state 0 and tryCount
            // 0, the set getUnUploadDbPhotoList selects.
            db.execSQL(sql2, new Object[]{tripmapId});
            db.execSQL(sql, new Object[]{tripmapId});
            db.setTransactionSuccessful();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * 游记照片都已上传时，返回游记中状态为2的照片，并删除tc_uploadPhoto表中相应的照片记录
     *
     */
    public DbTripMapPhoto getPhotos(String tripmapId) {
        Cursor flagCursor = null;
        Cursor cursor = null;
        DbTripMapPhoto photo = new DbTripMapPhoto();
        HashMap<String, DbPhoto> map = new HashMap<String, DbPhoto>();
        // state<2 counts photos waiting (0) or uploading (1); failed (3) and deleted (4) photos do
        // not block the trip.
        String flagSql = "select count(*) as num from tc_uploadPhoto where state<2 and tripMapID=? and userID='" + UTil.getUserId(context) + "'";
        String sql = "select photoID,filePath,tripMapID,elementID,state,progress,"
                + "tryCount,ext,size,height,width,photoType,userID FROM tc_uploadPhoto where tripMapID=? and state=2" +
                " and userID='" + UTil.getUserId(context) + "'";
        String sql2 = "delete from tc_uploadPhoto where  tripMapID=? and state=2 and userID='" + UTil.getUserId(context) + "'";
        try {
            //先判定游记照片是不是都已经上传了，若是有待上传或正在上传的，则游记提交失败
            flagCursor = db.rawQuery(flagSql, new String[]{tripmapId});
            if (flagCursor.moveToNext()) {
                int numbers = flagCursor.getInt(0);
                if (numbers > 0) {
                    //存在待上传或正在上传的照片
                    photo.setFlag(false);
                    Log.i("uploadPhoto", "游记无法提交,未上传/正在上传图片数目: " + numbers);
                } else {
                    photo.setFlag(true);
                    // Runs only when nothing is waiting or uploading, so the trip's other photos
                    // are all in state 3 or 4.
                    cursor = db.rawQuery(sql, new String[]{tripmapId});
                    while (cursor.moveToNext()) {
                        DbPhoto p = new DbPhoto();
                        p.setPhotoID(cursor.getString(0));
                        p.setFilePath(cursor.getString(1));
                        p.setTripMapID(cursor.getString(2));
                        p.setElementID(cursor.getInt(3));
                        p.setState(cursor.getInt(4));
                        p.setProgress(cursor.getInt(5));
                        p.setTryCount(cursor.getInt(6));
                        p.setExt(cursor.getString(7));
                        p.setSize(cursor.getInt(8));
                        p.setHeight(cursor.getInt(9));
                        p.setWidth(cursor.getInt(10));
                        p.setPhotoType(cursor.getInt(11));
                        // The map is keyed by file path, so two state 2 rows with the same path
                        // keep only the last one read.
                        map.put(p.getFilePath(), p);
                    }
                    // The rows are deleted only after the map holds them, so the caller receives
                    // each uploaded photo once; a second call finds no state 2 rows.
                    photo.setPhotoMap(map);
                    //删除目标游记中状态为2的照片
                    getTransaction();
                    db.beginTransaction();
                    db.execSQL(sql2, new String[]{tripmapId});
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }
            } else {
                //理论上来讲在获得游记照片时不会出现这个判定，如果有，说明有错误
                photo.setFlag(true);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (null != flagCursor) {
                flagCursor.close();
            }
            if (null != cursor) {
                cursor.close();
            }

        }
        return photo;
    }

    /**
     * 删除单张照片，将其状态标记为已删除
     */
    public void deleteOneDbPhoto(DbPhoto p) {
        if (p != null) {
            //将需要删除的照片插入到删除表中，再进行删除
            if (p.getPhotoID() != null) {
                // The delete record is written and committed in its own transaction before the
                // state update, with an empty file path and state 1 for a single-photo deletion.
                insertToDeleteTable(p.getPhotoID(), "", p.getExt(), 1);
            }
            // The row is kept with state 4 rather than removed, so getTripMapPhotos leaves it out
            // of its counts and getPhotos never returns it.
            String sql = "update tc_uploadPhoto set state=4 where photoID=? and userID=?";
            getTransaction();
            db.beginTransaction();
            //将该照片标记为已删除
            db.execSQL(sql, new Object[]{p.getPhotoID(), UTil.getUserId(context)});
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * 根据游记id删除游记中的所有照片,具体根据游记最后变成的状态
     */
    public void deleteAllTripMapDbPhoto(String tripmapId) {
        Cursor c = null;

        // A null tripmapId does nothing.
        if (tripmapId != null) {
            try {
                //将需要删除的每张照片的文件路径插入到删除表中，再进行删除
                String sql2 = "select photoID,filePath,ext,userID from tc_uploadPhoto where tripMapID=? and userID='" + UTil.getUserId(context) + "'";

                c = db.rawQuery(sql2, new String[]{tripmapId});
                // Every photo of the trip, whatever its state, gets a delete record with its path
                // and state 0. A photo already in tc_deletePhoto, for example from
                // deleteOneDbPhoto, hits the photoID primary key; insertToDeleteTable catches
                // that, so the earlier record stays and the loop goes on.
                while (c.moveToNext()) {
                    String photoId = c.getString(0);
                    String filePath = c.getString(1);
                    String ext = c.getString(2);
                    insertToDeleteTable(photoId, filePath, ext, 0);
                }

                // Here the user id is bound while most statements in this class put it into the
                // text; both compare the same value.
                String sql = "update tc_uploadPhoto set state=4 where tripMapID=? and userID=?";

                getTransaction();
                db.beginTransaction();
                //删除目标游记中所有的照片
                db.execSQL(sql, new Object[]{tripmapId, UTil.getUserId(context)});
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }


    /**
     * 将需要删除的照片插入到删除表中
     *
     * @param photoId  照片id
     * @param filePath 照片路径
     * @param ext      照片的后缀名
     * @param state    状态   0是删除整个游记的照片， 1是删除单张照片
     */
    public void insertToDeleteTable(String photoId, String filePath, String ext, int state) {
        // Values follow the column order of tc_deletePhoto, with the user id appended. Each call
        // commits on its own, so a caller looping over it gets one transaction per photo.
        String sql = "insert into tc_deletePhoto values(?,?,?,?,?)";
        try {
            getTransaction();
            db.beginTransaction();
            db.execSQL(sql, new Object[]{photoId, filePath, ext, state, UTil.getUserId(context)});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }


    /**
     * 返回要删除的照片数据对象数组列表，并清空删除表
     */
    public ArrayList<DbDeletePhoto> getDbDelete() {
        // Reads this user's pending deletions, then empties them in one step, so the returned list
        // is the only copy left; rows whose later handling fails are not put back. userID is read
        // but not copied.
        String sql = "select photoID,filePath,ext,state,userID from tc_deletePhoto where userID='" + UTil.getUserId(context) + "'";
        String sqlDeleteAll = "delete from tc_deletePhoto  where userID='" + UTil.getUserId(context) + "'";
        ArrayList<DbDeletePhoto> list = new ArrayList<DbDeletePhoto>();
        Cursor c = db.rawQuery(sql, null);
        try {
            while (c.moveToNext()) {
                DbDeletePhoto dbDeletePhoto = new DbDeletePhoto();
                dbDeletePhoto.setPhotoID(c.getString(0));
                dbDeletePhoto.setFilePath(c.getString(1));
                dbDeletePhoto.setExt(c.getString(2));
                dbDeletePhoto.setState(c.getInt(3));
                list.add(dbDeletePhoto);
            }
            getTransaction();
            db.beginTransaction();
            db.execSQL(sqlDeleteAll);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * 更新关键点的照片数目及照片起止时间
     */
    public void updateKeyPoints(SimpleKeypoint sk) {
        // keyPointID comes from sk.getId() and is written into the SQL text, while num and the two
        // photo times are bound; Date values bound this way are stored as text that
        // keyPointDateFormat reads back.
        String sql = "UPDATE tc_keyPoint SET num = ?,photoStart = ?,photoEnd = ? WHERE keyPointID = " + sk.getId() + " and userID='" + UTil.getUserId(context) + "'";
        try {
            getTransaction();
            db.beginTransaction();
            db.execSQL(sql, new Object[]{sk.getNum(), sk.getPhotoStart(), sk.getPhotoEnd()});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Printed in finally, so the message appears even when the update failed.
            System.out.println("向数据库更新成功");
            db.endTransaction();
        }
    }

    /**
     * 插入单个关键点数据
     */
    public void insertKeyPoints(KeyPoint k) {
        String sql = "insert into tc_keyPoint values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
        try {
            getTransaction();
            db.beginTransaction();
            // Passing null for keyPointID lets SQLite assign the next rowid, one past the largest
            // present, so later key points get larger ids, which getLastKeyPoint and
            // getLastKeyPointList rely on. isHaven is a boolean that Android binds as 1 or 0.
            db.execSQL(sql, new Object[]{null,
                    k.getName(),
                    k.getSpeed(), k.getAcceleration(),
                    k.getNum(), k.isHaven(),
                    k.getType(), k.getDate(),
                    k.getPosition().getLat(),
                    k.getPosition().getLng(),
                    UTil.getUserId(context), k.getPhotoStart(), k.getPhotoEnd()});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 插入多个关键点数据
     */
    public void insertKeyPoints(ArrayList<KeyPoint> list) {
        String sql = "insert into tc_keyPoint values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
        try {
            getTransaction();
            db.beginTransaction();
            for (KeyPoint k : list) {
                // A key point with a null position throws on getPosition(), rolling back the whole
                // list.
                db.execSQL(sql, new Object[]{null,
                        k.getName(),
                        k.getSpeed(), k.getAcceleration(),
                        k.getNum(), k.isHaven(),
                        k.getType(), k.getDate(),
                        k.getPosition().getLat(),
                        k.getPosition().getLng(),
                        UTil.getUserId(context), k.getPhotoStart(), k.getPhotoEnd()});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }


    /**
     * 获取数据库中所有的关键点数据
     */
    public ArrayList<KeyPoint> getKeyPointList() {
        // isHaven (column 5) and userID (column 10) are selected but never read back.
        String sql = "select keyPointID,name,speed,acceleration,num,isHaven,Type,Date,lat,lng,userID,photoStart,photoEnd from tc_keyPoint  where userID='" + UTil.getUserId(context) + "'";
        ArrayList<KeyPoint> list = new ArrayList<KeyPoint>();
        Cursor cursor = db.rawQuery(sql, null);
        Loc temLoc = null;
        SimpleDateFormat ssd;
        try {
            while (cursor.moveToNext()) {
                KeyPoint k = new KeyPoint();
                k.setId(cursor.getInt(0));
                k.setName(cursor.getString(1));
                k.setSpeed(cursor.getFloat(2));
                k.setAcceleration(cursor.getFloat(3));
                k.setNum(cursor.getInt(4));
                k.setType(cursor.getString(6));
                // Text that matches neither pattern makes parse throw, and the catch then returns
                // the rows read so far.
                ssd = keyPointDateFormat(cursor.getString(7));
                // photoStart and photoEnd are parsed with the same pattern chosen from this Date column.
                k.setDate(ssd.parse(cursor.getString(7)));
                // Loc receives column 9 (lng) first and column 8 (lat) second; every Loc built in
                // this class uses this order.
                temLoc = new Loc(cursor.getDouble(9), cursor.getDouble(8));
                k.setPosition(temLoc);
                // photoStart and photoEnd can be null, for example in rows that existed before
                // onUpgrade added the columns; those fields then stay unset.
                if (cursor.getString(11) != null)
                    k.setPhotoStart(ssd.parse(cursor.getString(11)));
                if (cursor.getString(12) != null)
                    k.setPhotoEnd(ssd.parse(cursor.getString(12)));
                list.add(k);
            }

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }


    /**
     * 获取数据库中最后20个关键点数据
     */
    public ArrayList<KeyPoint> getLastKeyPointList() {

        // Newest first: ids descend and at most 20 rows come back, so the caller gets the points
        // in reverse insertion order.
        String sql = "select keyPointID,name,speed,acceleration,num,isHaven,Type,Date,lat,lng,userID,photoStart,photoEnd from tc_keyPoint" +
                " where userID=? order by keyPointID desc limit 0,20";
        ArrayList<KeyPoint> list = new ArrayList<KeyPoint>();
        Cursor cursor = db.rawQuery(sql, new String[]{UTil.getUserId(context)});
        Loc temLoc = null;
        SimpleDateFormat ssd;
        try {
            while (cursor.moveToNext()) {
                KeyPoint k = new KeyPoint();
                k.setId(cursor.getInt(0));
                k.setName(cursor.getString(1));
                k.setSpeed(cursor.getFloat(2));
                k.setAcceleration(cursor.getFloat(3));
                k.setNum(cursor.getInt(4));
                k.setType(cursor.getString(6));
                ssd = keyPointDateFormat(cursor.getString(7));
                // A parse failure ends the loop, and the list holds only the newer points read
                // before it.
                k.setDate(ssd.parse(cursor.getString(7)));
                temLoc = new Loc(cursor.getDouble(9), cursor.getDouble(8));
                k.setPosition(temLoc);
                if (cursor.getString(11) != null)
                    k.setPhotoStart(ssd.parse(cursor.getString(11)));
                if (cursor.getString(12) != null)
                    k.setPhotoEnd(ssd.parse(cursor.getString(12)));
                list.add(k);
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Date values passed to execSQL are stored as their toString() text, so the Date column holds
     * text, not a number, with the writing device's zone label ("GMT+08:00", "CST", "UTC"...),
     * which the first pattern reads. Rows with the Chinese label and its +0800-style offset use
     * the second pattern. Both patterns read the zone from the text, so a date parses to the same
     * instant whatever the device's zone.
     */
    private static SimpleDateFormat keyPointDateFormat(String date) {
        // A null Date column makes contains throw NullPointerException, which every caller catches
        // just like a parse failure.
        if (!date.contains("格林尼治标准时间")) {
            // Locale.US fixes the English day names, month names and zone text, so parsing does
            // not depend on the device language.
            return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
        }
        return new SimpleDateFormat("EEE MMM dd HH:mm:ss '格林尼治标准时间'Z yyyy", Locale.US);
    }

    /**
     * 获取数据库中最后关键点的数据
     */
    public KeyPoint getLastKeyPoint() {
        // The user id is bound twice, once for the subquery and once for the outer filter, which
        // is why the argument array repeats it.
        String sql = "select keyPointID,name,speed,acceleration,num,isHaven,Type,Date,lat,lng,userID,photoStart,photoEnd from tc_keyPoint where userID=? and  keyPointID = (select max(keyPointID) from tc_keyPoint where userID=?)";
        KeyPoint k = null;
        Cursor c = db.rawQuery(sql, new String[]{UTil.getUserId(context), UTil.getUserId(context)});
        SimpleDateFormat ssd;
        try {

            if (c.moveToNext()) {
                k = new KeyPoint();
                k.setId(c.getInt(0));
                k.setName(c.getString(1));
                k.setSpeed(c.getFloat(2));
                k.setAcceleration(c.getFloat(3));
                k.setNum(c.getInt(4));
                k.setType(c.getString(6));
                ssd = keyPointDateFormat(c.getString(7));
                k.setDate(ssd.parse(c.getString(7)));
                Loc temLoc = new Loc(c.getDouble(9), c.getDouble(8));
                k.setPosition(temLoc);
                if (c.getString(11) != null)
                    k.setPhotoStart(ssd.parse(c.getString(11)));
                if (c.getString(12) != null)
                    k.setPhotoEnd(ssd.parse(c.getString(12)));
            } else {
                // k is still null here, since only the other branch assigns it, so the message
                // prints whenever this user has no key points.
                if (k == null)
                    System.out.println("无数据查询：" + sql);
            }
            return k;
        } catch (Exception e) {
            e.printStackTrace();
            // On a parse failure the partly filled key point is returned, not null.
            return k;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * 获取数据库中第一个关键点的数据
     */
    public KeyPoint getFirstKeyPoint() {
        // Looks up the key point whose Type is START; the query has no ORDER BY, so if several
        // exist, SQLite decides which comes first.
        String sql = "select keyPointID,name,speed,acceleration,num,isHaven,Type,Date,lat,lng,userID,photoStart,photoEnd from tc_keyPoint where Type = ? and userID='" + UTil.getUserId(context) + "'";
        // Created up front, so with no START row the caller gets an empty KeyPoint, never null.
        KeyPoint k = new KeyPoint();
        Cursor c = db.rawQuery(sql, new String[]{"START"});
        SimpleDateFormat ssd;
        try {
            if (c.moveToNext()) {
                k.setId(c.getInt(0));
                k.setName(c.getString(1));
                k.setSpeed(c.getFloat(2));
                k.setAcceleration(c.getFloat(3));
                k.setNum(c.getInt(4));
                k.setType(c.getString(6));
                ssd = keyPointDateFormat(c.getString(7));
                k.setDate(ssd.parse(c.getString(7)));
                Loc temLoc = new Loc(c.getDouble(9), c.getDouble(8));
                k.setPosition(temLoc);
                if (c.getString(11) != null)
                    k.setPhotoStart(ssd.parse(c.getString(11)));
                if (c.getString(12) != null)
                    k.setPhotoEnd(ssd.parse(c.getString(12)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }


        return k;
    }

    /**
     * 从某个id开始向后查询数据
     */
    public ArrayList<SimpleKeypoint> getKeyPointListFromId(int start) {
        // start is inclusive: start 5 returns ids 5, 6, 7 and onward for this user. Rows come
        // without ORDER BY.
        String sql = "select keyPointID,name,speed,acceleration,num,isHaven,Type,Date,lat,lng,userID,photoStart,photoEnd from tc_keyPoint where keyPointID >=" + start + " and userID='" + UTil.getUserId(context) + "'";
        ArrayList<SimpleKeypoint> list = new ArrayList<SimpleKeypoint>();
        Cursor c = db.rawQuery(sql, null);
        SimpleDateFormat ssd;
        try {
            while (c.moveToNext()) {
                // Only id, speed, num, date, position and photo times are copied; name and Type
                // are skipped.
                SimpleKeypoint k = new SimpleKeypoint();
                k.setId(c.getInt(0));

                k.setSpeed(c.getFloat(2));
                k.setNum(c.getInt(4));
                ssd = keyPointDateFormat(c.getString(7));
                k.setDate(ssd.parse(c.getString(7)));
                // Here lat and lng go to their own setters in column order, unlike the Loc built
                // by the other readers.
                k.setLat(c.getDouble(8));
                k.setLnt(c.getDouble(9));
                if (c.getString(11) != null)
                    k.setPhotoStart(ssd.parse(c.getString(11)));
                if (c.getString(12) != null)
                    k.setPhotoEnd(ssd.parse(c.getString(12)));
                list.add(k);
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }


        return list;
    }

    /**
     * 更新最后一个关键点的日期
     */
    public void updateLastKeyPointDateTime() {
        // The subquery picks this user's largest keyPointID, the point insertKeyPoints added last,
        // and only its Date changes.
        String sql = "update tc_keyPoint set Date = ? where keyPointID = (select max(keyPointID) from tc_keyPoint where userID=?) and userID='" + UTil.getUserId(context) + "'";
        try {
            getTransaction();
            db.beginTransaction();
            // new Date() is stored as its toString text in the device's current zone, the form
            // keyPointDateFormat parses back.
            db.execSQL(sql, new Object[]{new Date(), UTil.getUserId(context)});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * 清空数据库中的所有关键点数
     */
    public void deleteKeyPoints() {
        // Removes only this user's key points. Without AUTOINCREMENT, SQLite gives a new row one
        // more than the largest remaining keyPointID, so ids freed at the top can be issued again.
        String sql = "delete from tc_keyPoint  where userID='" + UTil.getUserId(context) + "'";
        try {
            getTransaction();
            db.beginTransaction();
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            System.out.println("数据库中的关键点被删掉了");
            db.endTransaction();
        }

    }

    /**
     * 清空数据库中当前用户的所有记录照片
     */
    public void deleteTc_RecordPhoto() {
        // Clears this user's record photos of every type, so getRecordPhotoToDbPhoto then returns
        // null and getRecordPhotoToDbPhotoList an empty list.
        String sql = "delete from tc_recordPhoto  where userID='" + UTil.getUserId(context) + "'";
        try {
            getTransaction();
            db.beginTransaction();
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * 获取数据库中所有的关键点的长度
     */
    public int getKeyPointList_size() {
        int num = 0;
        String flagSql = "select count(*) as num from tc_keyPoint  where userID='" + UTil.getUserId(context) + "'";
        Cursor flagCursor = null;
        try {
            // The user id is already in the SQL text, so an empty argument array is passed.
            // count(*) always yields one row, so num is 0 only when the user has no key points or
            // the query fails.
            flagCursor = db.rawQuery(flagSql, new String[]{});

            if (flagCursor.moveToNext()) {
                num = flagCursor.getInt(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (null != flagCursor) {
                flagCursor.close();
            }

        }
        return num;
    }

    @Override
    public void close() {
        // Closes the field's connection before the helper's own; mInstance still refers to this
        // object, so getInstance keeps handing it out after this call.
        db.close();
        super.close();
    }

    /**
     * 等待其他线程释放数据库锁
     */
    public void getTransaction() {
        // Polls every 10 ms, with no time limit, until no other thread holds the database lock. An
        // interrupt during sleep is printed and the wait continues, and sleep throwing clears the
        // thread's interrupt flag.
        while (db.isDbLockedByOtherThreads()) {
            Log.w("dblock", "db is locked by other threads!");
            try {

                Thread.sleep(10);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
