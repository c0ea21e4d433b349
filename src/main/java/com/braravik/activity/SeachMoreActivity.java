/*
 * Shows one kind of search result (sights, travel topics or users) as a paged list, with the kind
 * chosen by the "type" intent extra and the query taken from the "text" extra. onCreate sets the
 * title and requests page 1. handlerSuccessHttp parses each reply, appends its entries to the list
 * for that kind, and builds the adapter on the first reply or refreshes it on later ones. A footer
 * row asks for the next page by raising pagenum, and it is removed once a reply carries fewer than
 * 20 entries. Tapping a row opens the matching detail screen, and every row title shows the query
 * in a highlight colour.
 */
package com.braravik.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braravik.application.Myapplication;
import com.braravik.entity.AbstractRequest;
import com.braravik.entity.CreateJourneyList;
import com.braravik.entity.LocInfo;
import com.braravik.entity.UserInfo;
import com.braravik.omapmobile.R;
import com.braravik.util.UTil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.seachmore)
public class SeachMoreActivity extends BaseActivity {
	private ImageLoader imageLoader;
	private SharedPreferences preferences;
	@ViewInject(R.id.seachlist)
	ListView list;
	@ViewInject(R.id.tukutitle)
	TextView tukutitle;
	@ViewInject(R.id.setting)
	ImageView search;
	@ViewInject(R.id.tuku_sumbit)
	ImageView tuku_sumbit;
	/**
	 * Sent as pageNum and starting at 1, this grows by one per footer tap, so each reply's entries
	 * are appended after the ones already shown.
	 */
	private int pagenum = 1;
	/**
	 * Only the list selected by type is ever filled; the other two stay empty for the whole life
	 * of the screen.
	 */
	ArrayList<CreateJourneyList> trips = new ArrayList<CreateJourneyList>();
	ArrayList<LocInfo> sights = new ArrayList<LocInfo>();
	ArrayList<UserInfo> users = new ArrayList<UserInfo>();
	MyAdapter myAdapter;
	View footer;
	/**
	 * 0 means sights, 1 topics, 2 users; it picks the URL, JSON key, row layout and tap target
	 * everywhere below, and any other value leaves the title unset and the URL empty.
	 */
	int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns off automatic per-activity duration tracking so the onPageStart/onPageEnd pair in
		// onResume and onPause records this screen as a page instead.
		MobclickAgent.openActivityDurationTrack(false);
		list.setVerticalScrollBarEnabled(false);
		// A missing extra falls back to 0, the sight search.
		type = getIntent().getIntExtra("type", 0);
		switch (type) {
		case 0:
			tukutitle.setText("相关景区");
			break;
		case 1:
			tukutitle.setText("相关游记");
			break;
		case 2:
			tukutitle.setText("相关用户");
			break;
		}
		tuku_sumbit.setVisibility(View.INVISIBLE);
		imageLoader = ImageLoader.getInstance();
		// The first request carries the tag "init", while footer taps send "load", so the same
		// success handler serves both.
		loaddata("init");
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("p51001");
	};

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("p51001");
	}

	@Event(type = View.OnClickListener.class, value = R.id.back)
	private void click_back(View v) {
		this.finish();

	}

	@Event(type = AdapterView.OnItemClickListener.class, value = R.id.seachlist)
	private void listClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (type) {
		case 0:
			Intent intent = new Intent(this, SightDetailActivity.class);
			intent.putExtra("sightID", sights.get(position).getLocID());
			startActivity(intent);
			break;
		case 1:
			Intent intent2 = new Intent(this, JourneyActivity.class);
			intent2.putExtra("topicId", trips.get(position).getTopicID());
			startActivity(intent2);
			break;
		case 2:
			// A tap on the signed-in user's own entry does nothing, because the ID must differ
			// from UTil.getUserId before the zone screen opens.
			if (!users.get(position).getUserID()
					.equals(UTil.getUserId(this))) {
				Intent intent3 = new Intent(this, NewZoneActivity.class);
				intent3.putExtra("userID", users.get(position).getUserID());
				startActivity(intent3);
			}
			break;
		}

	}

	private void loaddata(String httptype) {
		// The three URLs differ only in the action name; the query is percent-encoded, so text
		// "old town" on page 2 gives ?spotName=old%20town&pageNum=2.
		String url = "";
		switch (type) {
		case 0:
			url = "http://www.travel-app.example/searchAction!"
					+ "searchAllSightInfoList_mobile" + "?spotName="
					+ Uri.encode(getIntent().getStringExtra("text")) + "&" + "pageNum="
					+ pagenum;
			break;
		case 1:
			url = "http://www.travel-app.example/searchAction!"
					+ "searchAllTopicInfoList_mobile" + "?spotName="
					+ Uri.encode(getIntent().getStringExtra("text")) + "&" + "pageNum="
					+ pagenum;
			break;
		case 2:
			url = "http://www.travel-app.example/searchAction!"
					+ "searchAllUserInfoList_mobile" + "?spotName="
					+ Uri.encode(getIntent().getStringExtra("text")) + "&" + "pageNum="
					+ pagenum;
			break;
		}
		basehttpsendUtil.sendHttpGet(url, httptype);// 请求网络
	}

	@Override
	public void handlerSuccessHttp(AbstractRequest abstractRequest) {
		// returnInfo is turned to text and parsed again, which yields a JSONObject whether the
		// field arrived as a nested object or as JSON text.
		Object json = ((JSONObject) abstractRequest.getObject())
				.get("returnInfo");
		JSONArray jsonarray = null;
		JSONObject returnInfo = (JSONObject) JSON.parse(json.toString());
		System.out.println(returnInfo.toString());
		switch (type) {
		case 0:
			jsonarray = returnInfo.getJSONArray("sightList");
			for (Object object : jsonarray) {
				JSONObject item = (JSONObject) object;
				sights.add(JSONObject.toJavaObject(item, LocInfo.class));
			}
			break;
		case 1:
			jsonarray = returnInfo.getJSONArray("topicList");
			for (Object object : jsonarray) {
				JSONObject item = (JSONObject) object;
				trips.add(JSONObject.toJavaObject(item,
						CreateJourneyList.class));
			}
			break;
		case 2:
			jsonarray = returnInfo.getJSONArray("userList");
			for (Object object : jsonarray) {
				JSONObject item = (JSONObject) object;
				users.add(JSONObject.toJavaObject(item, UserInfo.class));
			}
			break;
		}

		// Only the first reply builds the footer and adapter, and the footer is added before
		// setAdapter, which older ListView versions require; later pages only need a refresh.
		if (myAdapter == null) {
			footer = LayoutInflater.from(this).inflate(
					R.layout.listview_footer, null);
			// tapping the footer loads the next page
			footer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pagenum++;
					loaddata("load");
				}
			});
			list.addFooterView(footer);
			myAdapter = new MyAdapter();
			list.setAdapter(myAdapter);
		} else {
			myAdapter.notifyDataSetChanged();
		}
		// a short page means there is nothing more to load
		if (jsonarray.size() < 20) {
			if (list.getFooterViewsCount() != 0)
				list.removeFooterView(footer);
		}
	}

	@Override
	public void handlerFailHttp(AbstractRequest abstractRequest) {

	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int lenth = 0;
			switch (type) {
			case 0:
				lenth = sights.size();
				break;
			case 1:
				lenth = trips.size();
				break;
			case 2:
				lenth = users.size();
				break;
			}
			return lenth;
		}

		@Override
		public Object getItem(int position) {
			return trips.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			// A holder is made once per inflated row, and only the views of that type's layout are
			// set; since type is fixed for the activity, recycled rows always match.
			if (convertView == null) {
				viewholder = new ViewHolder();
				switch (type) {
				case 0:
					convertView = LayoutInflater.from(SeachMoreActivity.this)
							.inflate(
									R.layout.search_item_scenic,
									null);
					viewholder.text1 = (TextView) convertView
							.findViewById(R.id.tvscenic_name);
					viewholder.text2 = (TextView) convertView
							.findViewById(R.id.tvscenic_address);
					break;
				case 1:
					convertView = LayoutInflater.from(SeachMoreActivity.this)
							.inflate(R.layout.myzone_listitem, null);
					viewholder.text1 = (TextView) convertView
							.findViewById(R.id.jour_title);
					viewholder.text2 = (TextView) convertView
							.findViewById(R.id.jour_date);
					viewholder.text3 = (TextView) convertView
							.findViewById(R.id.jour_commentnum);
					viewholder.text4 = (TextView) convertView
							.findViewById(R.id.jour_likenum);
					viewholder.text5 = (TextView) convertView
							.findViewById(R.id.jour_looknum);
					viewholder.image = (ImageView) convertView
							.findViewById(R.id.jour_image);
					break;
				case 2:
					convertView = LayoutInflater.from(SeachMoreActivity.this)
							.inflate(R.layout.search_item_user, null);
					viewholder.image = (ImageView) convertView
							.findViewById(R.id.iv_face);
					viewholder.text1 = (TextView) convertView
							.findViewById(R.id.tv_name);
				}
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			switch (type) {
			case 0:
				// Sight rows use the first entry of the name list as the title and the extended
				// info's address as the second line.
				setSpanString(sights.get(position).getNameList().get(0)
						.getName(), viewholder.text1);
				viewholder.text2.setText(sights.get(position).getExtend()
						.getAddress());
				break;
			case 1:
				setSpanString(trips.get(position).getTopicName(),
						viewholder.text1);
				viewholder.text3.setTextColor(getResources().getColor(
						R.color.seachlight));
				viewholder.text4.setTextColor(getResources().getColor(
						R.color.seachlight));
				viewholder.text5.setTextColor(getResources().getColor(
						R.color.seachlight));
				// The raw time is split at "T" into date and time, the fraction after "." is
				// dropped, and the two parts are joined with a space before UTil.dateToChina
				// formats them.
				String[] dates = trips.get(position).getCreateTime().get$date()
						.split("T");
				viewholder.text2
						.setText(UTil.dateToChina(dates[0] + " "
								+ dates[1].split("\\.")[0], true));
				viewholder.text3.setText(trips.get(position).getRemarkNum()
						+ "");
				viewholder.text4.setText(trips.get(position).getSupportNum()
						+ "");
				viewholder.text5.setText(trips.get(position).getReadNum()
						+ "");
				// A cover URL is built only when a photo ID exists: base URL, ID, ".", the file
				// extension with "%5C" removed, then the first style suffix; otherwise an empty
				// string is passed to the loader.
				String imageurl = "";
				if (trips.get(position).getPhotoID() != null) {
					imageurl = Myapplication.ImageUrl
							+ trips.get(position).getPhotoID()
							+ "."
							+ trips.get(position).getFileExt()
									.replaceAll("%5C", "")
							+ Myapplication.ImgStyle_Qiniu[0];
				}
				imageLoader
						.displayImage(
								imageurl,
								viewholder.image,
								Myapplication.getSinstance().getOptions(
										0,
										R.drawable.tourbacksmall));
				break;
			case 2:
				setSpanString(users.get(position).getUserName(),
						viewholder.text1);
				imageLoader.displayImage(
						users.get(position).getIcon(),
						viewholder.image,
						Myapplication.getSinstance().getOptions(
								0,
								R.drawable.loadicon));
				break;
			}

			return convertView;
		}

		/**
		 * text1 is the title in every layout; text2 is the address or date; text3 to text5 are the
		 * comment, like and read counts; image is the topic cover or user avatar.
		 */
		private class ViewHolder {
			TextView text1;
			TextView text2;
			TextView text3;
			TextView text4;
			TextView text5;
			ImageView image;
		}

	}

	/**
	 * Colours the whole title seachlight and, when the query occurs in it, recolours only its
	 * first occurrence; title "Old Town Walk" with query "Town" gives indexfrom 4 and indexto 8,
	 * so characters 4 to 7 get mainbar_textcolor.
	 */
	private void setSpanString(String title, TextView text) {
		text.setTextColor(getResources().getColor(R.color.seachlight));
		String seachtext = getIntent().getStringExtra("text");
		Spannable WordtoSpan = new SpannableString(title);
		if (title.contains(seachtext)) {
			int indexfrom = title.indexOf(seachtext);
			int indexto = indexfrom + seachtext.length();
			WordtoSpan.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.mainbar_textcolor)), indexfrom, indexto,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			text.setText(WordtoSpan);
		} else {
			text.setText(title);
		}
	}

}
