// Stand-in for AMap's POI search (AMap's servers): searches the places file /backend/places.json on the
// class path by keyword (name, address, city) and city, and answers on the main thread like the SDK.
// Result code 0 is success (as the app's caller tests); 28 (can't reach the server) if the file can't be read.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PoiSearch {
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemSearched(PoiItem item, int rCode);
	}

	public static class Query {
		private final String keyword, city;
		private int pageSize = 20, pageNum;

		// category: AMap's POI type filter, not applied here.
		public Query(String keyword, String category, String city) {
			this.keyword = keyword == null ? "" : keyword;
			this.city = city == null ? "" : city;
		}

		public String getCity() {
			return city;
		}

		public int getPageSize() {
			return pageSize;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		// Pages count from 0.
		public int getPageNum() {
			return pageNum;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	private final Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				PoiResult result = null;
				int code = 0;
				// The places file is read and searched here on the main thread, whereas the SDK
				// searches on a worker thread and only calls back on the main thread.
				try {
					result = search();
				} catch (Exception e) {
					code = 28;
				}
				if (listener != null) {
					listener.onPoiSearched(result, code);
				}
			}
		});
	}

	private static boolean has(String text, String part) {
		return text != null && text.toLowerCase().contains(part.toLowerCase());
	}

	private PoiResult search() throws Exception {
		String text;
		try (InputStream in = PoiSearch.class.getResourceAsStream("/backend/places.json")) {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		List<PoiItem> found = new ArrayList<>();
		for (Object o : JSON.parseObject(text).getJSONArray("places")) {
			JSONObject p = (JSONObject) o;
			String city = p.getString("city");
			if ((has(p.getString("name"), query.keyword) || has(p.getString("address"), query.keyword) || has(city, query.keyword))
					&& (query.city.isEmpty() || city != null && (city.contains(query.city) || query.city.contains(city)))) {
				found.add(new PoiItem(new LatLonPoint(p.getDoubleValue("lat"), p.getDoubleValue("lng")), p.getString("name"),
						p.getString("address"), city));
			}
		}
		int from = Math.max(0, query.pageNum) * query.pageSize;
		ArrayList<PoiItem> page = new ArrayList<>(found.subList(Math.min(from, found.size()), Math.min(from + query.pageSize, found.size())));
		List<SuggestionCity> cities = new ArrayList<>();
		if (page.isEmpty()) {
			Map<String, Integer> counts = new LinkedHashMap<>();
			for (PoiItem item : found) {
				if (item.getCityName() != null && !item.getCityName().isEmpty()) {
					counts.merge(item.getCityName(), 1, Integer::sum);
				}
			}
			for (Map.Entry<String, Integer> e : counts.entrySet()) {
				cities.add(new SuggestionCity(e.getKey(), e.getValue()));
			}
		}
		return new PoiResult(query, page, cities);
	}
}
