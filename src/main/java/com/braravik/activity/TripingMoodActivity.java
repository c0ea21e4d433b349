/*
 * Shows the tripingeditmood layout titled 编辑心情 and leaves through onBackPressed. The submit icon
 * is injected but given no handler here, and the HTTP callbacks are empty.
 */
package com.braravik.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braravik.entity.AbstractRequest;
import com.braravik.omapmobile.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.tripingeditmood)
public class TripingMoodActivity extends BaseActivity{

    @ViewInject(R.id.tukutitle)
    TextView tvtitle;
    @ViewInject(R.id.tuku_sumbit)
    ImageView sumbit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       tvtitle.setText("编辑心情");
    };


    /**
     * Going through onBackPressed makes the on-screen back control behave like the system back
     * key, including any override of it.
     */
    @Event(value = R.id.line_back, type = View.OnClickListener.class)
    private void clickline_back(View v) {
        this.onBackPressed();
    }


    @Override
    public void handlerSuccessHttp(AbstractRequest arg0) {

    }
    @Override
    public void handlerFailHttp(AbstractRequest arg0) {

    }

}
