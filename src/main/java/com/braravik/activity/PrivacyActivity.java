/*
 * Shows the user privacy agreement layout and sets its title in onCreate. The back button closes
 * the screen through the normal back behaviour. The screen makes no HTTP requests, so both
 * callbacks are empty.
 */
package com.braravik.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.braravik.entity.AbstractRequest;
import com.braravik.omapmobile.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.privacy)
public class PrivacyActivity extends BaseActivity{
    @ViewInject(R.id.privacytext)
    TextView privacytext;
    @ViewInject(R.id.tukutitle)
    TextView tvtitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvtitle.setText("用户隐私协议");
    }
    /**返回**/
    @Event(type=View.OnClickListener.class,value={R.id.tuku_back})
    private void clickBack(View v) {
        // Going through onBackPressed means the on-screen button and the system back key close the
        // screen the same way.
        onBackPressed();
    }
    @Override
    public void handlerSuccessHttp(AbstractRequest abstractRequest) {

    }

    @Override
    public void handlerFailHttp(AbstractRequest abstractRequest) {

    }
}
