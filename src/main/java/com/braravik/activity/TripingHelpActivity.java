/*
 * Displays the travel-help layout titled 旅行求助. The submit icon and the back control both close the
 * screen, and the submit icon sets a result before it does. The HTTP callbacks are empty because
 * nothing is requested here.
 */
package com.braravik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braravik.entity.AbstractRequest;
import com.braravik.omapmobile.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.tripinghelp)
public class TripingHelpActivity extends BaseActivity{

    @ViewInject(R.id.tukutitle)
    TextView title;
    @ViewInject(R.id.tuku_sumbit)
    ImageView tuku_sumbit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("旅行求助");
    };
    /**
     * Result code 0 equals Activity.RESULT_CANCELED, so a caller checking for RESULT_OK does not
     * see success; the intent carries no extras.
     */
    @Event(value = R.id.tuku_sumbit,type = View.OnClickListener.class)
    private void clicktuku_sumbit(View v){

        Intent intent=new Intent();
        setResult(0,intent);
        finish();

    }
    /**
     * Closes without calling setResult, which leaves the default canceled result for any caller.
     */
    @Event(value = R.id.line_back, type = View.OnClickListener.class)
    private void clickline_back(View v) {
        finish();
    }

    @Override
    public void handlerSuccessHttp(AbstractRequest arg0) {

    }
    @Override
    public void handlerFailHttp(AbstractRequest arg0) {

    }

}
