/*
 * Shows the signed-in user's message inbox in a paged pull-to-refresh list and keeps it in step
 * with the server. initdata sends a GET tagged "init", "refresh" or "load". handlerSuccessHttp
 * parses the reply into Message objects, putting them at the front for init and refresh or at the
 * end for load, then uses the reply's size to decide whether older messages can still be loaded.
 * ListStateChanged and addlistlistenser then add or remove the list's header and footer and attach
 * the listeners that start the next refresh or load from the first or last message's createTime.
 * MyAdapter renders each message, and its reply button opens a reply screen whose result triggers
 * another refresh.
 */
package com.braravik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braravik.application.Myapplication;
import com.braravik.entity.AbstractRequest;
import com.braravik.entity.Message;
import com.braravik.inter.Functionhandle;
import com.braravik.omapmobile.R;
import com.braravik.util.UTil;
import com.braravik.view.AutoListView;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.messagelayout)
public class MessageListActivity extends BaseActivity {

	@ViewInject(R.id.messagelistView)
	AutoListView messagelistView;
	
	
	
	private MyAdapter adapter;	
	ImageLoader imageLoader;
	/**
	 * Time stamp sent as latestDate; it starts empty for the first request and is set from the
	 * first message before a refresh or from the last message before a load.
	 */
	private String lastupdate="";
	
	/**
	 * Newest messages sit at index 0, because refreshed results are inserted at the front and
	 * loaded ones are added at the end.
	 */
	ArrayList<Message> messagelist=new ArrayList<>();

	@ViewInject(R.id.tukutitle)
	TextView tukutitle;
	
	@ViewInject(R.id.tutitle1back)
	ImageView tutitle1back;
	
	@ViewInject(R.id.tuku_sumbit)
	ImageView tuku_sumbit;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tukutitle.setText("消息中心");
		tuku_sumbit.setVisibility(View.INVISIBLE);
		imageLoader=ImageLoader.getInstance();
		//基类属性设置
		basehttpsendUtil.setIsshowWindow(false);
		basehttpsendUtil.setSendFail(true);
		
		// 请求最新数据。
		initdata("init","PAGE_DOWN");	
		
		
	}
	
	
	/**
	 * 加载数据的方法。
	 * 
	 * @param type
	 *            类型，加载更多还是刷新。load代表加载更多，refresh代表刷新。
	 * @param pagetype
	 *            页面状态
	 *            PAGE_UP表示更新条目，PAGE_DOWN表示更多条目。所有刷新用PAGE_UP，其它用DOWN
	 */
	private void initdata(String type, String pagetype) {
		
		// A refresh clears the new-message flag on every message already shown before asking for
		// newer ones, so only the newly inserted rows keep their marker once the adapter redraws.
		if(type.equals("refresh")){
			//刷新时，所有的列表消息置为已读
			for (Message message:messagelist) {
				 message.setIfNew(false);
			}
		}
		
		// The type string goes out with the request, and handlerSuccessHttp branches on getType()
		// against the same "load" and "refresh" values to decide where results are placed.
		if(basehttpsendUtil!=null){
			basehttpsendUtil
					.sendHttpGet("http://www.braravik.com/messageAction!returnReceiveMessageListByUpOrDown?" +
							"pageType=" + pagetype + "&" +
							"userID=" +
							UTil.getUserId(this) + "&" +
							"latestDate=" +
							lastupdate, type);
		}
	
	}

	/**
	 * 根据加载的状态改变顶部以及底部的状态，如果没有更多数据，隐藏底部的加载视图
	 *            
	 */
	private void ListStateChanged(boolean isnodata) {
		
		//如果集合为0个元素。则隐藏下拉更新视图，隐藏加载更多的视图。
		if (messagelist.size() == 0) {
			// An empty list has nothing to refresh from or page after, so both the pull-down
			// header and the loading footer are taken away.
			messagelistView.removeHeaderView(messagelistView.getHeader());
			messagelistView.setIsaddLoading(false);
		} else {
			// 没有顶部视图时添加下拉更新视图
			if (messagelistView.getHeaderViewsCount() == 0) {
				// The header is added only while the list has none, that is when the first
				// messages arrive; passing false makes it unselectable.
				messagelistView.addHeaderView(messagelistView.getHeader(),null,false);
				addlistlistenser(1);
			}
			//没有更多数据时移除底部加载视图
			if (isnodata) {
					// With no older page left, the footer is removed and mode 1 leaves only the
					// refresh listener attached.
					messagelistView.removeFooterView(messagelistView.getFooter());
				addlistlistenser(1);
			} else {
				// Loading is re-enabled only while the list has no footer view, so repeated full
				// pages do not stack footers.
				if (messagelistView.getFooterViewsCount() == 0) {
					messagelistView.setIsaddLoading(true);
				}
				// Mode 2 attaches the load-more listener, so reaching the end of the list asks for
				// the page after the last message.
				addlistlistenser(2);
			}
			
		}
		
	}
	
	/**
	 * The refresh listener is installed in every mode; mode 2 also installs the load-more
	 * listener, and any other mode removes it.
	 */
	private void addlistlistenser(int mode){
		messagelistView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// 下拉更新时，以第一个数据的时间请求更新
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						
						// The first entry is the newest message, so its createTime asks the
						// server, with PAGE_UP, for anything after it; this runs two seconds after
						// the pull through the posted Runnable.
						lastupdate = messagelist.get(0).getCreateTime();
						initdata("refresh","PAGE_UP");
					}
				}, 2000);

			}
		});
		
		if(mode==2){
			messagelistView.setOnLoadListener(new AutoListView.OnLoadListener() {
				
				@Override
				public void onLoad() {
					//加载更多时。获取最晚的那个数据
					lastupdate = messagelist.get(messagelist.size()-1).getCreateTime();
					// lastupdate was just set from the last, oldest entry, so PAGE_DOWN fetches
					// the page that continues below it.
					initdata("load","PAGE_DOWN");
					
				}
			});
		}else{
			messagelistView.setOnLoadListener(null);
		}
		
	}
	

	/**
	 * Binds messagelist to the rows; it is created on the first successful reply and only notified
	 * afterwards.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messagelist.size();
		}

		@Override
		public Object getItem(int position) {
			return messagelist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder = null;
			final Message message = messagelist.get(position);
			// Rows are recycled, so their views are looked up once and kept in a ViewHolder stored
			// as the row's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(MessageListActivity.this).inflate(R.layout.messagelist, null);
				viewholder = new ViewHolder();
				viewholder.messagename = (TextView) convertView
						.findViewById(R.id.messagename);
				viewholder.messagetime = (TextView) convertView
						.findViewById(R.id.messagetime);
				viewholder.messageicon = (ImageView) convertView
						.findViewById(R.id.messageicon);
				viewholder.messagecontent = (TextView) convertView
						.findViewById(R.id.messagecontent);
				viewholder.newmessage = (ImageView) convertView
						.findViewById(R.id.newmessage);
				
				viewholder.messagereplay=(TextView) convertView.findViewById(R.id.messagereplay);
                
				// 记录标签
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			
			viewholder.messagename.setText(message.getUserName());
			//非管理员且非系统通知的消息
			if(!(message.getUserName().trim().equals("Admin"))&&(!message.getSubMessageType().equals("SYSTEM_INFORM"))){
				// User messages other than system notices get gray text with a clickable topic
				// name; Admin and SYSTEM_INFORM messages take the else branch with plain black
				// text.
				viewholder.messagecontent.setTextColor(getResources().getColor(R.color.gr));
				
				/**
				 * 时间的处理，去掉末尾三位再显示
				 */
				int currentdatelength=message.getCreateTime().length();
				// The last three characters of createTime are dropped for display; a 19-character
				// time string shows its first 16 characters.
				viewholder.messagetime.setText(message.getCreateTime().substring(0,currentdatelength-3));
				
				String content="";
			   // Each known subtype builds text that begins with a five-character prefix ending in
			   // an opening quote, which is why the clickable span below starts at index 5.
			   switch(message.getSubMessageType()){
				case "JOURNEY_REMARK":
					//评论游记
					content="评论游记“"+message.getTopicName()+"”:"+message.getShortContents();
					// Visibility is set in each case because a recycled row may still carry the
					// previous message's state.
					viewholder.messagereplay.setVisibility(View.VISIBLE);
					break;
				case "JOURNEY_REREMARK":
					content="回复游记“"+message.getTopicName()+"”中您的评论("+message.getTargetRemark()+"):"+message.getShortContents();
					viewholder.messagereplay.setVisibility(View.VISIBLE);
					break;
				case "JOURNEY_UPVOTE":
					content="赞了游记“"+message.getTopicName()+"”";
					viewholder.messagereplay.setVisibility(View.INVISIBLE);
					break;
				}
				// Length of the trailing short content, which ShowSpannable colors black at the
				// end of the text; it stays 0 when there is none.
				int searchendl=0;
				if(message.getShortContents()!=null){
					searchendl=message.getShortContents().length();
				}
				// The span covers exactly the topic name: a 4-character name gives the range 5 to
				// 9. Tapping it opens the journey through the message's target ID.
				ShowSpannable(5,5+message.getTopicName().length(), viewholder.messagecontent, content, new Functionhandle() {
					
					@Override
					public void functionhandle(Object obj) {
						Intent intent =new Intent(MessageListActivity.this,JourneyActivity.class);
						intent.putExtra("topicId",message.getTargetID());
						startActivity(intent);
					}
				}, searchendl);
		            

			
			}else{
				//管理员消息处理
				viewholder.messagereplay.setVisibility(View.INVISIBLE);
				/**
				 * 时间的处理，去掉末尾三位再显示
				 */
				int currentdatelength=message.getCreateTime().length();
				// Same trimming as in the branch above: the last three characters of the time are
				// dropped.
				viewholder.messagetime.setText(message.getCreateTime().substring(0,currentdatelength-3));
			
			viewholder.messagecontent.setTextColor(getResources().getColor(R.color.black));
			// Plain text replaces any span left over from a recycled row, and no link is attached.
			viewholder.messagecontent.setText(message.getShortContents());
		}
			//自己发出的消息，屏蔽回复按钮
			if(message.getFromID()!=null){
				// A message sent by the current user gets no reply button, whatever the branch
				// above set.
				if((message.getFromID().equals(UTil.getUserId(MessageListActivity.this)))){
					viewholder.messagereplay.setVisibility(View.INVISIBLE);
				}
			}
			// 加载头像
			imageLoader.displayImage(
					message.getIcon(),
							viewholder.messageicon,
					Myapplication.getSinstance().getOptions(42,R.drawable.loadicon));
			
            //回复按钮监听
			viewholder.messagereplay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Listeners are reassigned on every bind so a recycled row acts on its current
					// message; request code 0 is what onActivityResult checks to refresh the list
					// after replying.
					Intent intent =new Intent(MessageListActivity.this,ReMarkActivity.class);
					intent.putExtra("reMarkID",message.getSecondTargetID());
		            intent.putExtra("topicID",message.getTargetID());
					startActivityForResult(intent, 0);
					
				}
			});
			
			//头像点击。进入个人主页
			viewholder.messageicon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only another user's avatar opens a profile; a null sender or the current
					// user does nothing.
					if(message.getFromID()!=null){
						if(!(message.getFromID().equals(UTil.getUserId(MessageListActivity.this)))){
					Intent intent = new Intent(MessageListActivity.this,NewZoneActivity.class);
					intent.putExtra("userID", message.getFromID());
					startActivity(intent);
						}
				}
				}
			});	
			
			//新消息标记，根据message对象的isnew属性判断。
			if(message.isIfNew()){
				// Both states are set explicitly, since a recycled row would otherwise keep the
				// previous marker.
				viewholder.newmessage.setVisibility(View.VISIBLE);
			}else{
				viewholder.newmessage.setVisibility(View.INVISIBLE);
			}
			
			
			return convertView;
		}

		private class ViewHolder {

			TextView messagename;

			TextView messagetime;

			ImageView messageicon;

			TextView messagecontent;

			ImageView newmessage;
			
			TextView messagereplay;
			

		}

	}
		
	
	

	
	/**
	 * 将指定范围的文字染色,通过clickablespan事件传递进来执行方法
	 */
	@SuppressWarnings("deprecation")
	public   void ShowSpannable(final int indexfrom,final int indexto,final View text,String content,final Functionhandle functionhandle,final int length) {
		// The range from indexfrom to indexto becomes a link in the main bar color, and the last
		// length characters of content are colored black.
		Spannable WordtoSpan = new SpannableString(content);
		WordtoSpan.setSpan( new ClickableSpan() {
        
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The underline is removed so the link shows as colored text only.
                ds.setUnderlineText(false);
            }
            @Override
            public void onClick(View arg0) {
				// The click is forwarded to the caller's Functionhandle with a null argument.
				functionhandle.functionhandle(null);
				
            }
            
        }, indexfrom, indexto,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mainbar_textcolor)), indexfrom, indexto, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        //末尾的消息内容显示为黑色。
        WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), content.length()-length, content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is what makes the ClickableSpan respond to taps in the TextView.
        if(text instanceof TextView){
            TextView v = ( TextView ) text;
            v.setText(WordtoSpan);
            v.setMovementMethod(LinkMovementMethod.getInstance());
        }
    } 

	/** 返回按钮监听
	 * @param view
	 */
	@Event(value=R.id.tutitle1back,type=View.OnClickListener.class)
	private void clickback(View view){
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		// When the intentFlag extra is missing or false, the screen simply closes; when true, the
		// main activity is brought to the front and the activities above it in the task are
		// cleared.
		if(getIntent().getBooleanExtra("intentFlag",false)==false){
		this.finish();
		Log.i("MessageList:","intentFlag");
		}else{
			Intent intent = new Intent(this,BraravikMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(intent);
		}
	}
	
	
	
	/**
	 * 回复评论后的刷新界面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 comes from the reply button; whatever the result code, the list refreshes
		// from its newest message.
		if (requestCode == 0) {
			lastupdate = messagelist.get(0).getCreateTime();
			initdata("refresh","PAGE_UP");
		}
	}
	
	
	
	
	@Override
	public void handlerSuccessHttp(AbstractRequest abstractRequest) {
		// returnInfo arrives as a JSON string inside the response, so it is parsed a second time.
		JSONObject jsonObject = (JSONObject) abstractRequest.getObject();
		JSONObject returnInfo = JSON.parseObject(jsonObject.getString("returnInfo"));
		
		/**
		 * 对list集合进行解析
		 */
		JSONArray messageArray = returnInfo.getJSONArray("messageList");

		ArrayList<Message> arrayList = new ArrayList<Message>();
		// A missing or empty messageList leaves arrayList empty, and null entries are skipped.
		if(messageArray!=null){
			if(messageArray.size()>0){
		for (Object object : messageArray) {
			JSONObject messageJson = (JSONObject) object;

			if (messageJson != null) {
				Message message = JSON.toJavaObject(messageJson, Message.class);
				arrayList.add(message);
			}
		}
	  }
	}
		// "load" appends older messages; "init" and "refresh" insert newer ones at the front.
		if (abstractRequest.getType().equals("load")) {
			messagelist.addAll(arrayList);
		} else {
			messagelist.addAll(0, arrayList);
		}

		// 刷新数据 当请求的数据为零的时候，和请求的集合不能被5整除都到达最后一组数据，隐藏加载视图
		messagelistView.onRefreshComplete();
		// Both indicators are ended whichever kind of request finished.
		messagelistView.onLoadComplete();
		if(abstractRequest.getType().equals("refresh")){
			// Newer messages tell nothing of older pages: paging stays as it was.
		}else if(messageArray!=null){
			// A count that is a multiple of 5 is taken as a full page that may have more behind
			// it: 5 or 10 keeps loading on, while 3 or 0 means the last page was reached.
			if ((messageArray.size() % 5 != 0) || messageArray.size() == 0) {
				ListStateChanged(true);
			} else {
				ListStateChanged(false);
			}
		}else{
			// A reply without a messageList leaves loading possible.
			ListStateChanged(false);
		}
		// The adapter is created lazily, so the list is bound only once messages have been parsed.
		if (adapter == null) {
			adapter = new MyAdapter();
			messagelistView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

	}


	@Override
	public void handlerFailHttp(AbstractRequest abstractRequest) {
		// 结束刷新和加载状态
				messagelistView.onRefreshComplete();
				// Ending both states lets the user pull or scroll again after a failed request.
				messagelistView.onLoadComplete();
	}
}
