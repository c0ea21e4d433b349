/*
 * Writes a list of key points to a stream as a GPX 1.1 document. First comes one waypoint for each
 * point whose type is non-null, named by that type. Then comes a single track with one segment
 * holding every point in list order, including untyped ones. Elevation is always written as 0, and
 * times are rendered in UTC. The method ends the document, then flushes and closes the stream, so
 * the caller cannot write to it afterwards.
 */
package com.braravik.util;

import android.util.Xml;

import com.braravik.entity.KeyPoint;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.xmlpull.v1.XmlSerializer;

public class XMLUtil {
	public static void saveKeyPointList2GPX(ArrayList<KeyPoint> keyPointList,
			OutputStream os) throws Exception {
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(os, "UTF-8");
		// Emits the XML declaration with UTF-8 encoding, matching setOutput, and standalone set to
		// yes.
		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, "gpx");
		serializer.attribute(null, "creator", "www.mapapp.example");
		serializer.attribute(null, "version", "1.1");
		serializer.attribute(null, "xmlns", "http://www.topografix.com/GPX/1/1");
		serializer.attribute(null, "xsi:schemaLocation", 
				"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd");
		
		//spot list
		for (KeyPoint keyPoint : keyPointList) {
			// Untyped points are skipped only here; the track loop below still includes them.
			// Every point needs a non-null position and date, or the calls below throw.
			if(keyPoint.getType()==null) continue;
			serializer.startTag(null, "wpt");
			double lat = keyPoint.getPosition().getLat();
			String latString = Double.toString(lat);
			serializer.attribute(null, "lat", latString);
			double lon = keyPoint.getPosition().getLng();
			String lonString = Double.toString(lon);
			serializer.attribute(null, "lon", lonString);
				serializer.startTag(null, "ele");
				serializer.text("0");
				serializer.endTag(null, "ele");
				serializer.startTag(null, "time");
				Date currentTimeDate = keyPoint.getDate();
				// Date and time are formatted separately in UTC and joined with T and Z into an
				// ISO 8601 timestamp. For example, a Date at epoch millisecond 0 becomes
				// 1970-01-01T00:00:00Z.
				SimpleDateFormat formatterDate = new SimpleDateFormat ("yyyy-MM-dd");
				SimpleDateFormat formatterTime = new SimpleDateFormat ("HH:mm:ss");
				formatterDate.setTimeZone(TimeZone.getTimeZone("UTC"));
				formatterTime.setTimeZone(TimeZone.getTimeZone("UTC"));
				String dateString = formatterDate.format(currentTimeDate);
				String timeString = formatterTime.format(currentTimeDate);
				String dateTimeString = dateString + "T" + timeString + "Z";
				serializer.text(dateTimeString);
				serializer.endTag(null, "time");
				serializer.startTag(null, "name");
				// The type string fills name, cmt and desc alike.
				serializer.text(keyPoint.getType());
				serializer.endTag(null, "name");
				serializer.startTag(null, "cmt");
				serializer.text(keyPoint.getType());
				serializer.endTag(null, "cmt");
				serializer.startTag(null, "desc");
				serializer.text(keyPoint.getType());
				serializer.endTag(null, "desc");
			serializer.endTag(null, "wpt");
		}
		
		// The track's name, cmt and desc all use this fixed string, never anything taken from the
		// points.
		String topicNameStr = "未名之旅";
		//trk
		serializer.startTag(null, "trk");
		serializer.startTag(null, "name");
		serializer.text(topicNameStr);
		serializer.endTag(null, "name");
		serializer.startTag(null, "cmt");
		serializer.text(topicNameStr);
		serializer.endTag(null, "cmt");
		serializer.startTag(null, "desc");
		serializer.text(topicNameStr);
		serializer.endTag(null, "desc");
			serializer.startTag(null, "trkseg");
			// Track points carry only position, elevation 0 and time, and appear in list order.
			for(KeyPoint keyPoint : keyPointList){
				serializer.startTag(null, "trkpt");
				double lat = keyPoint.getPosition().getLat();
				String latString = Double.toString(lat);
				serializer.attribute(null, "lat", latString);
				double lon = keyPoint.getPosition().getLng();
				String lonString = Double.toString(lon);
				serializer.attribute(null, "lon", lonString);
				serializer.startTag(null, "ele");
				serializer.text("0");
				serializer.endTag(null, "ele");
				serializer.startTag(null, "time");
				Date currentTimeDate = keyPoint.getDate();
				SimpleDateFormat formatterDate = new SimpleDateFormat ("yyyy-MM-dd");
				SimpleDateFormat formatterTime = new SimpleDateFormat ("HH:mm:ss");
				formatterDate.setTimeZone(TimeZone.getTimeZone("UTC"));
				formatterTime.setTimeZone(TimeZone.getTimeZone("UTC"));
				String dateString = formatterDate.format(currentTimeDate);
				String timeString = formatterTime.format(currentTimeDate);
				String dateTimeString = dateString + "T" + timeString + "Z";
				serializer.text(dateTimeString);
				serializer.endTag(null, "time");
				serializer.endTag(null, "trkpt");
			}
			serializer.endTag(null, "trkseg");
		serializer.endTag(null, "trk");
		
		serializer.endTag(null, "gpx");
		serializer.endDocument();
		// The caller's stream is closed only when every earlier step succeeded; an exception
		// thrown before this point leaves it open.
		os.flush();
		os.close();
	}
}
