/*
 * Lets the user pick items from eight equipment categories and send the edited selection back. An
 * EquiptmentRequest arrives in the intent, and a JSON snapshot of it is kept. The category grid
 * drives initdata, which points strings at that category's list inside the request and fills the
 * tag view from a string array. Tag clicks add or remove the item's English key in that live list,
 * so the request is edited in place. Submitting posts the request, and on success the new lists
 * are pushed into JourneyActivity's web view; Back compares against the snapshot to see whether
 * anything changed.
 */
package com.braravik.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braravik.entity.AbstractRequest;
import com.braravik.entity.EquiptmentRequest;
import com.braravik.entity.Internation;
import com.braravik.omapmobile.R;
import com.braravik.util.UTil;
import com.braravik.view.EditEquipmentOrSightView;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.mydevices)
public class EquiptmenActivity extends BaseActivity {
	@ViewInject(R.id.devices_grid)
	GridView devices_grid;
	@ViewInject(R.id.add_devices)
	LinearLayout add_devices;
	@ViewInject(R.id.tuku_sumbit)
	ImageView sumbit;
	@ViewInject(R.id.tukutitle)
	TextView tvtitle;
	MyAdapter adapter;
	EditEquipmentOrSightView editEquipmentOrSightView;
	EquiptmentRequest equiptmentRequest;
	/**
	 * JSON snapshot taken once in onCreate; onBackPressed compares the current request's JSON to
	 * it to tell whether the lists were changed.
	 */
	String cloneEquipments = null;
	/**
	 * Not a copy: initdata sets this to the list held inside equiptmentRequest for the selected
	 * category, so adding or removing here changes the request that gets submitted.
	 */
	ArrayList<String> strings;
	ArrayList<Internation> arrayList = new ArrayList<Internation>();
	/**
	 * Every known item with both names, parsed from R.string.device_string; initdata looks items
	 * up here so they carry an English key.
	 */
	ArrayList<Internation> internationsall = new ArrayList<Internation>();
	/**
	 * image_int, imageclick_int, text_string and detail_string are parallel by category index 0 to
	 * 7 and must keep the same length and order as the switch in initdata; the grid's cell count
	 * comes from image_int.
	 */
	int[] image_int = { R.drawable.devices_zj, R.drawable.devices_sw, R.drawable.devices_dzsb, R.drawable.devices_sh,
			R.drawable.devices_hw, R.drawable.devices_yp, R.drawable.devices_jt, R.drawable.devices_qx };
	int[] imageclick_int = { R.drawable.devices_zj_click, R.drawable.devices_sw_click, R.drawable.devices_dzsb_click, R.drawable.devices_sh_click,
			R.drawable.devices_hw_click, R.drawable.devices_yp_click, R.drawable.devices_jt_click, R.drawable.devices_qx_click };
	String[] text_string = { "证件", "食品", "电子", "生活", "户外", "药品", "汽车", "骑行" };
	int[] detail_string = { R.array.devices_cards, R.array.devices_foods, R.array.devices_eletrics, R.array.devices_lives, R.array.devices_outdoors,
			R.array.devices_drugs, R.array.devices_cars, R.array.devices_bicycles };
	/**
	 * Selected grid index; it starts at 0, so the first category is highlighted and loaded when
	 * the screen opens.
	 */
	private int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this comes ahead of
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		tvtitle.setText("我的装备");
		adapter = new MyAdapter();
		devices_grid.setAdapter(adapter);
		equiptmentRequest = (EquiptmentRequest) getIntent().getSerializableExtra("equiptmentRequest");
		if (equiptmentRequest != null) {
			cloneEquipments = JSON.toJSONString(equiptmentRequest);
			JSONArray jsonArray = JSONArray.parseArray(getResources().getString(R.string.device_string));
			for (Object object : jsonArray) {
				internationsall.add(JSONObject.toJavaObject((JSON) object, Internation.class));
			}
			// 加载数据
			editEquipmentOrSightView = new EditEquipmentOrSightView(this, add_devices, new EditEquipmentOrSightView.TextCLickListenser() {
				// 传递自定义标签的文本和整个view的引用
				@Override
				public void clicktext(View view, String type, Internation internation) {
					// "click" toggles the item's key in the current list and repaints the tag; any
					// other type only paints the tag to match whether the key is already selected.
					if (type.equals("click")) {
						if (strings.contains(internation.getEn())) {
							strings.remove(internation.getEn());
							((TextView) view).setTextColor(getResources().getColor(R.color.black));
							view.setBackgroundResource(R.drawable.editdevicestext);
						} else {
							strings.add(internation.getEn());
							((TextView) view).setTextColor(getResources().getColor(R.color.white));
							view.setBackgroundResource(R.drawable.editdevicestext_click);
						}
					} else {// 仅仅做初始化
						if (strings.contains(internation.getEn())) {
							((TextView) view).setTextColor(getResources().getColor(R.color.white));
							view.setBackgroundResource(R.drawable.editdevicestext_click);
						} else {
							((TextView) view).setTextColor(getResources().getColor(R.color.black));
							view.setBackgroundResource(R.drawable.editdevicestext);
						}
					}
				}
			});
			// Runs after the tag view is built, because initdata ends by calling initView on it.
			initdata(position);// 得到对应装备
		} else {
			// Without a request there is nothing to edit, so the screen closes at once.
			UTil.showToast(this, "数据异常，请稍后进入此界面！");
			finish();
		}
	}

	@Event(value = R.id.tuku_line_back, type = View.OnClickListener.class)
	private void clickline_back(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		String equiptmentRequestString = JSON.toJSONString(equiptmentRequest);
		// Equal JSON means every list matches the snapshot, so the screen simply closes; any
		// difference goes to UTil.Back instead.
		if (equiptmentRequestString != null && cloneEquipments != null && equiptmentRequestString.equals(cloneEquipments)) {
			finish();
		} else {
			UTil.Back(this);
		}
	}

	@Event(value = R.id.tuku_sumbit, type = View.OnClickListener.class)
	private void clicksumbit(View v) {
		// The user ID is set just before sending, and the whole request goes out as one JSON body
		// tagged "sumbit".
		equiptmentRequest.setUserID(UTil.getUserId(this));
		basehttpsendUtil.sendHttpPost("https://www.travelmap.example/tripMapAction!updateEquipList_mobile", JSON.toJSONString(equiptmentRequest), "sumbit", "appRequest");
	}

	@Event(value = R.id.devices_grid, type = AdapterView.OnItemClickListener.class)
	private void gridClick(AdapterView<?> parent, View view, int position, long id) {
		// Example: tapping the third cell sets position to 2, the adapter redraws that cell with
		// imageclick_int[2], and initdata(2) loads the electronics list and
		// R.array.devices_eletrics.
		this.position = position;
		adapter.notifyDataSetChanged();
		initdata(position);
	}

	private void initdata(int tag) {
		switch (tag) {
		case 0:
			strings = equiptmentRequest.getEquipList().getCards();
			break;
		case 1:
			strings = equiptmentRequest.getEquipList().getFoods();
			break;
		case 2:
			strings = equiptmentRequest.getEquipList().getEletrics();
			break;
		case 3:
			strings = equiptmentRequest.getEquipList().getLives();
			break;
		case 4:
			strings = equiptmentRequest.getEquipList().getOutdoors();
			break;
		case 5:
			strings = equiptmentRequest.getEquipList().getDrugs();
			break;
		case 6:
			strings = equiptmentRequest.getEquipList().getCars();
			break;
		case 7:
			strings = equiptmentRequest.getEquipList().getBicycles();
			break;
		}
		String[] arrays = getResources().getStringArray(detail_string[tag]);
		// The same list object is reused for every category, so it is emptied before refilling.
		if (arrayList != null && arrayList.size() > 0) {
			arrayList.clear();
		}
		for (String string : arrays) {
			Internation internation = new Internation();
			internation.setCn(string);

			// A new item carries only the Chinese name; when internationsall holds an equal entry
			// by Internation.equals, that full entry replaces it, otherwise the item keeps only
			// its Chinese name.
			if (internationsall.contains(internation)) {
				internation = internationsall.get(internationsall.indexOf(internation));
			}
			arrayList.add(internation);
		}
		editEquipmentOrSightView.initView(arrayList);
	}

	@Override
	public void handlerSuccessHttp(AbstractRequest abstractRequest) {
		// 要处理标签传值
		if (equiptmentRequest != null) {
			// Only the equipment lists are handed to the page script in JourneyActivity's static
			// web view, embedded as a JSON literal in the javascript: URL.
			String json = JSON.toJSONString(equiptmentRequest.getEquipList());
			System.out.println(json);
			JourneyActivity.chromeView.loadUrl("javascript:scenePlayer.infoPlayer.toChangeEquipInfoList(" + json + ")");
		}
		// 关闭当前页面
		finish();
	}

	@Override
	public void handlerFailHttp(AbstractRequest abstractRequest) {
	}

	/**** 九宫格界面的适配器，添加数据 ********/
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return image_int.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the drawable id, not a category object.
			return image_int[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			// Holder reuse: a row is inflated and its views looked up only when no recycled view
			// is passed in.
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = LayoutInflater.from(EquiptmenActivity.this).inflate(R.layout.girditem1, null);
				viewholder.image = (ImageView) convertView.findViewById(R.id.griditem1_image);
				viewholder.text = (TextView) convertView.findViewById(R.id.griditem1_text);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			viewholder.text.setText(text_string[position]);
			// Only the cell at the activity's selected position gets the highlighted drawable and
			// colour; notifyDataSetChanged in gridClick triggers this repaint.
			if (position != EquiptmenActivity.this.position) {
				viewholder.image.setBackgroundResource(image_int[position]);
				viewholder.text.setTextColor(getResources().getColor(R.color.editphoto_text));
			} else {
				viewholder.image.setBackgroundResource(imageclick_int[position]);
				viewholder.text.setTextColor(getResources().getColor(R.color.editdevice_text));
			}

			return convertView;
		}

		private class ViewHolder {
			ImageView image;
			TextView text;
		}
	}
}
