/*
 * Lets the user write or edit a note of up to 200 counted characters, saves it to the server, and
 * deletes it when the text is cleared. onCreate loads the incoming TextInfo, fills the editor and
 * counter, and snapshots the object as JSON. Each keystroke updates textInfo and copies it into
 * EditTripChangeActivity.spotArrayList. The OK button sends a delete or update request, and the
 * reply goes through handlerSuccessHttp into the handler chain, which returns result code 5 and
 * closes the screen.
 */
package com.braravik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braravik.entity.AbstractHandlerFactory;
import com.braravik.entity.AbstractRequest;
import com.braravik.entity.Photo;
import com.braravik.entity.TextInfo;
import com.braravik.inter.AbstractHandler;
import com.braravik.inter.Functionhandle;
import com.braravik.omapmobile.R;
import com.braravik.util.HttpSendUtil;
import com.braravik.util.UTil;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.editmessage)
public class EditMessageActivity extends BaseActivity{
    public static ArrayList<Photo> photolist;
    @ViewInject(R.id.editmessage)
    EditText editmessage;
    @ViewInject(R.id.messtext)
    TextView editmesstext;
    @ViewInject(R.id.setok)
    TextView setok;
    @ViewInject(R.id.tukutitle)
    TextView tukutitle;
    HttpSendUtil httpSendUtil;
    private TextInfo textInfo;
    CountDownTimer updateDraftTimer;
    /**
     * JSON of textInfo taken at the end of onCreate; onBackPressed compares against it to detect
     * edits.
     */
    String cloneTextInfo = "";


    /**
     * Runs after a successful update. It reads the textID from the response's returnInfo field,
     * clears refExtend and loc on the note, and returns the note under the extra "textInfo" with
     * result code 5.
     */
    AbstractHandler updateTextHandler = AbstractHandlerFactory.getInstance().getAbstractHandler("updatetext", new Functionhandle() {
        @Override
        public void functionhandle(Object object) {
            Intent intent = new Intent();
            JSONObject json_returninfo = (JSONObject)JSON.parse(httpSendUtil.getJson().get("returnInfo").toString());
            textInfo.setTextID(json_returninfo.getString("textID"));
            textInfo.setRefExtend(null);
            textInfo.setLoc(null);
            intent.putExtra("textInfo",textInfo);
            setResult(5, intent);
            EditMessageActivity.this.finish();
        }
    },null);
    /**
     * Receives updateTextHandler as its last argument, so updateTextHandler must be declared above
     * it. Field initializers run in textual order, so a later declaration would still be null
     * here.
     */
    AbstractHandler deleteTextHandler = AbstractHandlerFactory.getInstance().getAbstractHandler("deletetext", new Functionhandle() {
        @Override
        public void functionhandle(Object object) {
            Intent intent = new Intent();
            setResult(5, intent);
            EditMessageActivity.this.finish();
        }
    },updateTextHandler);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tukutitle.setText("写心情");
        textInfo = (TextInfo) this.getIntent().getSerializableExtra("TextInfo");
        if (textInfo == null){
            textInfo = new TextInfo();
        } else {
            // An existing note must have non-null text. For example, 195 characters leaves a
            // remaining count of 5, which is below 10 and so gets the red span.
            editmessage.setText(textInfo.getText().toCharArray(),0,textInfo.getText().length());
            String message = "还可以输入"+(200 - textInfo.getText().length())+"个字";
            // The five-character prefix ends at index 4, so span 5 to 6 colours the single digit
            // when 0 to 9 remain.
            if(200 - textInfo.getText().length() < 10){
                //创建一个 SpannableString对象
                Spannable WordtoSpan = new SpannableString(message);
                //设置字体颜色
                WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.redcolor)), 5, 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                editmesstext.setText(WordtoSpan);
            } else {
                editmesstext.setText(message);
            }
            editmessage.setSelection(editmessage.getText().length());
        }
        editmessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes the counter from the untrimmed current text on every change, using
                // the same red-digit rule as onCreate.
                int length = s.toString().length();
                String message = "还可以输入"+ (200-length) + "个字";
                if((200-length) < 10){
                    System.out.println("改变");
                    //创建一个 SpannableString对象
                    Spannable WordtoSpan = new SpannableString(message);
                    //设置字体颜色
                    WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.redcolor)), 5, 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    editmesstext.setText(WordtoSpan);
                } else {
                    editmesstext.setText(message);
                }
                // The stored text is trimmed, so typing only leading or trailing spaces leaves the
                // JSON unchanged and does not count as an edit on back. Writing into the shared
                // list requires spotArrayList to hold an entry at CurrentPosition.
                textInfo.setText(editmessage.getText().toString().trim());
                EditTripChangeActivity.spotArrayList.get(EditTripChangeActivity.CurrentPosition).setTextInfo(textInfo);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        cloneTextInfo = JSON.toJSONString(textInfo);
        httpSendUtil = new HttpSendUtil(EditMessageActivity.this, handler);
    }

    @Event(value = R.id.title_back_btn_id,type = View.OnClickListener.class)
    private void clickBack(View v){
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        String textInfoString = JSON.toJSONString(textInfo);
        if(textInfoString != null && cloneTextInfo != null && textInfoString.equals(cloneTextInfo)){
            this.finish();
        } else {
            UTil.Back(this);
        }
    }

    @Event(value = R.id.setok,type = View.OnClickListener.class)
    private void clicktuku_sumbit(View v){
        // Blank text means delete, but a request is sent only when the note already has a
        // non-blank textID. Otherwise the tap does nothing and the screen stays open.
        if(editmessage.getText().toString().trim().equals("")){
            if(textInfo.getTextID() != null && !textInfo.getTextID().trim().equals("")){
                httpSendUtil.sendHttpGet("http://www.tripmaps.example/tripMapAction!deleteTextInfo_mobile?textID=" + textInfo.getTextID() +"&userID=" + UTil.getUserId(this) , "deletetext");
            }
        }else{
            // json and key are parallel lists: index 0 pairs the serialized textInfo with
            // "textInfo", and index 1 pairs the user id with "userID".
            ArrayList<String>json = new ArrayList<>();
            json.add(JSONObject.toJSONString(textInfo));
            json.add(UTil.getUserId(this));
            ArrayList<String> key = new ArrayList<>();
            key.add("textInfo");
            key.add("userID");
            httpSendUtil.sendHttpPost("http://www.tripmaps.example/tripMapAction!updateTextInfo_mobile", json, "updatetext",key);
        }

    }


    @Override
    public void handlerSuccessHttp(AbstractRequest abstractRequest) {
        // Every successful response enters the chain at deleteTextHandler. The tags "deletetext"
        // and "updatetext" match those passed to sendHttpGet and sendHttpPost.
        deleteTextHandler.handleRequest(abstractRequest);
    }

    @Override
    public void handlerFailHttp(AbstractRequest abstractRequest) {
    }
}
