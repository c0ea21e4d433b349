/*
 * Converts the backend's place detail for an id into the app's LocInfo through fastjson.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.braravik.entity.LocInfo;

/** The backend's places, read by the note editor's tests. */
public final class NoteData {
	public static LocInfo place(String id) {
		return JSON.toJavaObject(Places.detail(id), LocInfo.class);
	}
}
