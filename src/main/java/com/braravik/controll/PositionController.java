/*
 * Keeps a trip's running mileage and elapsed time, derived from the key points stored through
 * DBRawHelper, and formats both for display. getInstance creates one shared instance on first use,
 * and its constructor at once rebuilds both totals from the stored list. The list is read from the
 * database on each request and is never cached. Only the two totals live in memory. Adding a point
 * is a database insert followed by updataTravelStatus, or a full recompute with
 * updataTSWithKPList. restore drops the instance, so the next getInstance rebuilds the totals from
 * stored data.
 */
package com.braravik.controll;

import android.content.Context;

import com.braravik.db.DBRawHelper;
import com.braravik.entity.KeyPoint;
import com.braravik.entity.KeyPointList;
import com.braravik.entity.Loc;
import com.braravik.entity.SimpleKeypoint;
import com.braravik.util.UTil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/*
 * 位置控制类
 * 轨迹的更新功能
 * 关键点的信息相关
 */
public class PositionController {


	private Context context;
	// 旅程总用时
	private long travelTime = 0L;
	/**
	 * Set by getInstance and reset to null by restore.
	 */
	public static PositionController instance;
	// 数据库操作类
	private DBRawHelper dbRawHelper;

	private KeyPoint startkeypoint;

	/**
	 * Only the context from the first successful call is kept; later calls ignore their argument
	 * until restore clears the instance.
	 */
	public static PositionController getInstance(Context context) {
		if (instance == null) {
			synchronized (context) {
				if (instance == null) {
					instance = new PositionController(context);
				}
			}
		}
		return instance;
	}

	/**
	 * dbRawHelper must be assigned before updataTSWithKPList, because that method reads the key
	 * point list through it.
	 */
	private PositionController(Context context) {
		this.context = context;
		dbRawHelper = DBRawHelper.getInstance(context);
		updataTSWithKPList();
	}

	/**
	 * Running sum of distances between consecutive key points; reset to 0 by clearRecord and at
	 * the start of updataTSWithKPList.
	 */
	private double travelMileage = 0;//总里程数

	private PositionController() {
		this.travelMileage = 0;
		this.travelTime = 0;
	}

	/*
	 * 获得总里程数
	 */
	public String getTravelMileage() {
		// Mileage is divided by 1000 and cut, not rounded, to two decimals: 1234.5 gives "1.2345"
		// then "1.23"; 2000 gives "2.0", padded to "2.000", then "2.00"; 0.5 gives "0.00050"
		// (plain, not "5.0E-4"), then "0.00".
		String travelMileageString = BigDecimal.valueOf(this.travelMileage / 1000.00).toPlainString();
		// Without this padding a value like "2.0" would make indexOf(".") + 3 run past the end and
		// substring would throw.
		travelMileageString = travelMileageString + "00";
		// 如果要显示两位小数点，就直接使用 小数点的index+3截取
		travelMileageString = travelMileageString.substring(0,
				travelMileageString.indexOf(".") + 3);
		return travelMileageString;
	}

	/**
	 * The next getInstance builds a fresh controller, which recomputes mileage and time from the
	 * database.
	 */
	public void restore() {
		instance = null;
	}

	/*
	 * 设置总里程数
	 */
	public void setTravelMileage(double travelMileage) {
		this.travelMileage = travelMileage;
	}

	/*
	 * 返回总共用时
	 */
	public String[] getTravelTime() {
		// 此处返回的是 日、小时、分钟
		// 例如 12日8小时20分钟
		String[] travelTimeString = new String[] { "00", "00", "00" };
		// travelTime is in milliseconds. Example: 90,000,000 gives days 1 ("01"), hour 3,600,000 /
		// 3,600,000 = 1 ("01") and minute 0 ("00").
		long days = this.travelTime / (24 * 60 * 60 * 1000);
		// 用时超过一天使用：12日8小时20分钟，这种格式
		if (days > 0) {
			if (days < 10) {
				travelTimeString[0] = "0" + days;
			} else {
				travelTimeString[0] = String.valueOf(days);
			}
			long hour = this.travelTime % (24 * 60 * 60 * 1000)
					/ (60 * 60 * 1000);
			if (hour < 10) {
				travelTimeString[1] = "0" + hour;
			} else {
				travelTimeString[1] = String.valueOf(hour);
			}
			long minute = this.travelTime % (24 * 60 * 60 * 1000)
					% (60 * 60 * 1000) / (60 * 1000);
			if (minute < 10) {
				travelTimeString[2] = "0" + minute;
			} else {
				travelTimeString[2] = String.valueOf(minute);
			}
		}
		// 用时超过一个小时使用：8小时20分钟，这种格式
		else if ((this.travelTime / (60 * 60 * 1000)) > 0) {
			long hour = this.travelTime / (60 * 60 * 1000);
			if (hour < 10) {
				travelTimeString[1] = "0" + hour;
			} else {
				travelTimeString[1] = String.valueOf(hour);
			}
			long minute = this.travelTime % (60 * 60 * 1000) / (60 * 1000);
			if (minute < 10) {
				travelTimeString[2] = "0" + minute;
			} else {
				travelTimeString[2] = String.valueOf(minute);
			}
		}
		// 用时小于一个小时，直接显示：20分钟
		else if ((this.travelTime / (60 * 1000)) > 0) {
			long minute = this.travelTime / (60 * 1000);
			if (minute < 10) {
				travelTimeString[2] = "0" + minute;
			} else {
				travelTimeString[2] = String.valueOf(minute);
			}
		}

		return travelTimeString;
	}

	/**
	 * Despite the parameter name, the value is stored as the elapsed duration in milliseconds.
	 */
	public void setTravelTime(long startTimeLong) {
		this.travelTime = startTimeLong;
	}

	public KeyPoint getStartkeypoint() {
		return startkeypoint;
	}

	public void setStartkeypoint(KeyPoint startkeypoint) {
		this.startkeypoint = startkeypoint;
	}

	/*
	 * 获得整个KeyPointList
	 * 返回的，象征着一次旅行的记录
	 */
	public ArrayList<KeyPoint> getKeyPointList() {
		// Each call queries the database again, so methods that call it twice read the list twice.
		return dbRawHelper.getKeyPointList();
	}

	/*
	 * 获得最近的关键点列表
	 */
	public ArrayList<KeyPoint> getLastKeyPointList() {
		return dbRawHelper.getLastKeyPointList();
	}


	/*
	 * 获得最后一个轨迹点
	 * 提取数据不成功返回null
	 */
	public KeyPoint getLastKeyPoint() {
		// Returns null when the helper throws, and also whatever the helper itself returns when
		// there is no point.
		KeyPoint keypoint = null;
		try {
			keypoint = dbRawHelper.getLastKeyPoint();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return keypoint;
	}

	/*
	 * 获得第一个轨迹点
	 * 提取数据不成功返回null
	 */
	public KeyPoint getFirstKeyPoint() {
		KeyPoint keypoint = null;
		try {
			keypoint = dbRawHelper.getFirstKeyPoint();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return keypoint;
	}

	/**
	 * 返回第某个GPS位置
	 *
	 * @param index
	 *            某个GPS位置的下标
	 * @param keyPointList
	 *            关键点列表
	 * @return 某个GPS位置
	 */
	public Loc getPosition(int index, KeyPointList keyPointList) {
		Loc position = null;
		// An out-of-range index throws here; nothing is caught.
		KeyPoint keyPoint = keyPointList.getKeyPointList().get(index);
		position = keyPoint.getPosition();
		return position;
	}

	/**
	 * 从数据库中返回某旅程的路程点
	 *
	 * @param id 路程点的下标
	 * @return 该下标之后的路程点，出错时返回null
	 */
	public ArrayList<SimpleKeypoint> getMiddleKeyPointList(int id) {
		ArrayList<SimpleKeypoint> simplekplist = null;
		try {
			List<SimpleKeypoint> kelist = dbRawHelper.getKeyPointListFromId(id);
			System.out.println("first1" + kelist.size());
			// If the helper returns null or a List that is not an ArrayList, the exception is
			// caught and null is returned.
			simplekplist = (ArrayList<SimpleKeypoint>) kelist;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return simplekplist;
	}

	/*
	 * 保存最后一个点，就是保存当前KeyPoint
	 */
	public void saveKeyPointList() {
		System.out.println("\u4fdd\u5b58\u70b93");
		// On an empty list the index becomes -1, get throws, the exception is caught and nothing
		// is inserted.
		int lenth = this.getKeyPointList().size();
		// KeyPoint keyPoint为最近的一个地点
		KeyPoint keyPoint;
		try {
			keyPoint = this.getKeyPointList().get(lenth - 1);
			// 将最近的地点添加到数据库中
			dbRawHelper.insertKeyPoints(keyPoint);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * 开始记录
	 */
	public void startPositionRecord() {
	}

	/*
	 * 清除所有相关的旅程数据
	 */

	public void clearRecord() {
		// Totals are zeroed before the deletes, so they are zero even if a delete throws; a
		// failure deleting photos skips deleting key points.
		setTravelMileage(0) ;
		setTravelTime(0L);
		try{
		dbRawHelper.deleteTc_RecordPhoto();
		dbRawHelper.deleteKeyPoints();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/*
	 * 计算新增加的位置和原来的位置之间的距离
	 * 并累加到总里程
	 */
	public void addTravelMileage(KeyPoint startKeyPoint, KeyPoint endKeyPoint) {
		// 新增加的里程
		double newAddMileage = UTil.calculateLineDistancebyAMap(startKeyPoint.getPosition(),
				endKeyPoint.getPosition());

		// Adds the distance between the two points to the running total; nothing is stored in the
		// database.
		setTravelMileage((travelMileage + newAddMileage)) ;
	}

	/*
	 * 更新
	 */
	public void updataTravelStatus() {
		// Adds only the segment between the last two stored points, so the new point must already
		// be inserted. Calling it again without a new point adds that segment a second time.
		ArrayList<KeyPoint> keypointList = getKeyPointList() ;
		int lenth = keypointList.size() ;
		// 新增加的里程
		double newAddMileage = 0;
		if (lenth > 1) {
			// 需要保存的最近点
			KeyPoint saveKeyPoint = keypointList.get(lenth - 1);
			// 记录之前最后的一个点
			KeyPoint keyPoint = keypointList.get(lenth - 2) ;
			// 考虑到刚启动记录时，新点为空的情况
			if ((keyPoint != null) && (saveKeyPoint != null)) {

				newAddMileage = UTil.calculateLineDistancebyAMap(keyPoint.getPosition(),
						saveKeyPoint.getPosition());
			}
		}
		// With fewer than two points, or a null point, this adds 0.
		setTravelMileage((travelMileage + newAddMileage)) ;
	}

	/*
	 * 根据关键点列表更新数据
	 * 计算总里程和总时间
	 */
	public void updataTSWithKPList() {
		// 主要根据keyPointList更新里程和总时间
		setTravelMileage(0) ;
		// Mileage was zeroed just above, so the sum below replaces the old total rather than
		// adding to it. An empty list returns here and leaves travelTime unchanged.
		ArrayList<KeyPoint> keyPointList = getKeyPointList() ;
		if (keyPointList == null || keyPointList.size() <= 0){
			return;
		}
		// n points give n-1 segments. For 3 points the pairs are (0,1) and (1,2).
		int size = keyPointList.size() ;
		KeyPoint lastKeyPoint;
		// 循环开始
		for (int i = 1; i < size; i++) {
			KeyPoint start = keyPointList.get(i - 1) ;
			KeyPoint end = keyPointList.get(i) ;
			this.addTravelMileage(start, end);
		}
		// Elapsed time runs from the first stored point to this last one.
		lastKeyPoint = keyPointList.get(size - 1) ;
		// 完成总时间计算
		addTravelTime(lastKeyPoint);

	}

	/**
	 * 计算总共用的时间
	 */
	private void addTravelTime(KeyPoint endKeyPoint) {
		// Reads the list again for the first point's date; with a single stored point start equals
		// end and the time becomes 0.
		Date startTime = getKeyPointList().get(0).getDate() ;
		Date endTime = endKeyPoint .getDate();
		Calendar calStartTime = Calendar.getInstance();
		Calendar calEndTime = Calendar.getInstance();
		calStartTime.setTime(startTime);
		calEndTime.setTime(endTime);
		long start = calStartTime.getTimeInMillis();// 获得开始时间的毫秒数
		long end = calEndTime.getTimeInMillis();// 获得当前时间的毫秒数
		setTravelTime(end - start) ;
	}

	/*
	 * 添加关键点
	 * 只有判断为正确的点才保存到数据库
	 */

	private void addKeyPoint(KeyPoint keyPoint) {
			// The point is inserted only when isRightPoint accepts it against the current last
			// stored point.
			if (isRightPoint(keyPoint)) {
				dbRawHelper.insertKeyPoints(keyPoint);
			}

	}

	/*
	 * 判断新添加的点是否可用
	 * 主要判断速度大小
	 */
	public boolean isRightPoint(KeyPoint keyPoint) {
		// The distance from the last stored point to the candidate, divided by 30, is compared
		// with the candidate's own speed. Example: 600 / 30 = 20 against speed 15 is rejected;
		// equal values are accepted. An empty list accepts any point.
		ArrayList<KeyPoint> keyPointList= getKeyPointList() ;
		int lenth = keyPointList.size() ;
		// 计算两个点的速度
		if (lenth > 0) {
			// 记录之前最后的一个点
			KeyPoint saveKeyPoint = keyPointList.get(lenth - 1);
			// 临时变量，速度
			double tempSpeed = UTil.calculateLineDistancebyAMap(saveKeyPoint.getPosition(),
					keyPoint.getPosition()) / 30;
			// 获得设备给出的速度
			double standard = keyPoint.getSpeed();
			if (tempSpeed > standard) {
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * 直接插入的方法
	 */
	public void insertKeyPoints(KeyPoint keyPoint) {
			// Inserts without the isRightPoint check that addKeyPoint applies.
			dbRawHelper.insertKeyPoints(keyPoint);
	}

	/**
	 * 最后一个点数据时间更改为当前时间
	 */
	public void updateLastKeyPointDateTime() {
		dbRawHelper.updateLastKeyPointDateTime();
	}
}
