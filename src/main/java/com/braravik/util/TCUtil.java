/*
 * Static helpers that share no state: number and date formatting, a relative-time label for
 * timestamps, deep copy by serialization, ID creation, location and spot comparison, and
 * great-circle distance. Each call builds its own formatters and locals, so calls need no order.
 */
package com.braravik.util;

import com.braravik.entity.Element;
import com.braravik.entity.Loc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class TCUtil {
	public static String DecimalFormat(float value){
		// Keeps at most two fraction digits and drops trailing zeros: 3.14159f gives "3.14" and
		// 2.0f gives "2".
		DecimalFormat df=new DecimalFormat("0.##");
		return df.format(value);
	}
	
	public static String dateforMate(Date date){		
		SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sim.format(date);
	}
	
	/**
	 * Takes yyyy-MM-dd with an optional HH:mm:ss. When isturn is set, the time is shifted 8 hours
	 * first. Returns a label for the last ten minutes, tomorrow, yesterday or today, each followed
	 * by HH:mm, or else the full text without seconds. If parsing fails, the input comes back
	 * unchanged apart from any midnight time appended.
	 */
	public static String dateToChina(String dateText,boolean isturn){
		try {
			
			SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Text without a space-separated time part gets midnight appended so the full pattern
			// can parse it.
			if(dateText.split(" ").length<=1){
				dateText =dateText +" "+ "00:00:00";
			}
			// Has hours, minutes, seconds
			Date date = sim.parse(dateText);
			if(isturn){
				// The shifted value is written back into dateText because the label branches below
				// cut the time out of dateText, not out of date.
				date.setHours(date.getHours() + 8);
				// back to string
				dateText = sim.format(date);
			}
	        
	        // get now date
	        Date date_now=new Date();
	        // get today 00:00:00 and 23:59:59
	        
	        String date_now_min_string=new SimpleDateFormat("yyyy-MM-dd").format(date_now)+ " " + "00:00:00";
	        String date_now_max_string=new SimpleDateFormat("yyyy-MM-dd").format(date_now)+ " " + "23:59:59";
	        Date date_now_min=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date_now_min_string);
	        Date date_now_max=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date_now_max_string);
	        // tomorrow 23:59:59
	        date_now.setDate(date_now.getDate()+1);   
	        String date_tom_max_string=new SimpleDateFormat("yyyy-MM-dd").format(date_now)+ " " + "23:59:59";
	        Date date_tom_max=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date_tom_max_string);
	        
	        // yesterday 00:00:00
	        date_now.setDate(date_now.getDate()-2);
	        // date_now was moved to tomorrow above, so subtracting two lands on yesterday. Date
	        // rolls day overflow into the next or previous month.
	        String date_last_min_string=new SimpleDateFormat("yyyy-MM-dd").format(date_now)+ " " + "00:00:00";
	        Date date_last_min=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date_last_min_string);
	       
	        // within the last ten minutes
	        long elapsed = new Date().getTime() - date.getTime();
	        // 600000 ms is ten minutes. This test runs first, so a time a few minutes ago gets
	        // this label rather than today's. A future time gives a negative elapsed value and
	        // skips it.
	        if(elapsed >= 0 && elapsed<600000){
            	dateText = "刚刚";
            }           
			else if(date.after(date_now_max) && (date.before(date_tom_max))){
	        	/**
	        	 * tomorrow
	        	 */
	        	dateText = "明天" + dateText.split(" ")[1].substring(0, dateText.split(" ")[1].length()-3);
	        }else if(date.before(date_now_min)&&!date.before(date_last_min)){
	        	/**
	        	 * yesterday
	        	 */
	        	dateText = "昨天" + dateText.split(" ")[1].substring(0, dateText.split(" ")[1].length()-3);
	        }else if((date.before(date_now_max)&&!date.before(date_now_min))){
	        	/**
	        	 * today
	        	 */
	        	dateText = "今天" + dateText.split(" ")[1].substring(0, dateText.split(" ")[1].length()-3);
	        }else{
	        	// The label branches and this one each drop the trailing ":ss", so a time part of
	        	// 08:30:00 ends as 08:30.
	        	dateText=dateText.substring(0, dateText.length()-3);
	        }
		} catch (ParseException e) {
			e.printStackTrace();
		}
        return dateText;
	}
	
	public static String getCurrentTime(){
		Date date = new Date();
		// HH is the 24-hour clock, so 14:05 prints as 14:05.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return dateFormat.format(date);
	}
	
	public static Object depthClone(Object srcObj){
		Object cloneObj = null;
		   try {
		    ByteArrayOutputStream out = new ByteArrayOutputStream();
		    ObjectOutputStream oo = new ObjectOutputStream(out);
		    // Every object in the graph must be Serializable. Otherwise writeObject throws an
		    // IOException, which is caught, and null is returned.
		    oo.writeObject(srcObj);

		    ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
		    ObjectInputStream oi = new ObjectInputStream(in);
		    cloneObj = oi.readObject();
		   } catch (IOException e) {
		    e.printStackTrace();
		   } catch (ClassNotFoundException e) {
		    e.printStackTrace();
		   }
		   return cloneObj;
		}
	
	public static String getUUId(){
			// Removing the dashes leaves 32 hex digits, and only the first 24 are kept.
			return UUID.randomUUID().toString().replaceAll("-", "").substring(0, 24);
	}
	
	
	public static boolean positionEquals(Loc locA,Loc locB){
		boolean equal=false;
		if(locA==null||locB==null){
			return equal;
		}
		// Uses an exact == comparison with no tolerance, so coordinates that differ only by
		// rounding count as different.
		if(locA.getLng()==locB.getLng()&&locA.getLat()==locB.getLat()){
			equal=true;
		}
		return equal;
	}
	
	public static boolean spotEquals(Element linkSpot,Element spot){
		boolean equal=false;
		Loc linkLoc=new Loc(linkSpot.getX(),linkSpot.getY());
		Loc loc=new Loc(spot.getX(),spot.getY());
		String nameA=linkSpot.getName();
		String nameB=spot.getName();
		
		// A matching position or a matching name is enough. The name is compared only when the
		// positions differ.
		if(positionEquals(linkLoc, loc)){
			equal=true;
		}else if(nameA.equals(nameB)){
			equal=true;
		}
		return equal;
	}
	
	public static double getShortestDistanceBetweenTowCandidates(double lat1,double lon1,double lat2,double lon2) {
		// Haversine formula with this radius in kilometres, scaled to metres at the end. For
		// example, one degree of latitude apart at the same longitude gives about 0.017453 rad.
		// Times 6378.137 that is about 111.32 km, returned as about 111319 m.
		double EARTH_RADIUS = 6378.137;
		double radLat1 = Math.PI*lat1/180.0;  
		double radLat2 = Math.PI*lat2/180.0; 
		double a = radLat1 - radLat2;  
		double b = Math.PI*lon1/180.0 - Math.PI*lon2/180.0; 
		double s = 2*Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) +  								
		Math.cos(radLat1)*Math.cos(radLat2)* Math.pow(Math.sin(b/2),2))); 
		s = s * EARTH_RADIUS;
		s = s * 1000; 
		return s;
    }
}
