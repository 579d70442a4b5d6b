/*
 * Displays a centered message from the msg extra, or from setMsg, and tells AlertServer when it
 * stops.
 */
package com.zalrevo.userend.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.zalrevo.userend.R;

public class DialogActivity extends Activity {
    public String msg;

    public TextView remind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_common_dialog_nobtn);
        getWindow().getAttributes().gravity=Gravity.CENTER;
        remind=findViewById(R.id.remind);
        msg=getIntent().getStringExtra("msg");
        if(msg!=null)
            remind.setText(msg);
    }

    public void setMsg(String msg){
        this.msg=msg;
        // remind is null until onCreate runs, so an earlier setMsg only stores the text.
        if(remind!=null&&this.msg!=null)
            remind.setText(this.msg);
    }

    public void setMsg(int resId){
        msg=getString(resId);
        setMsg(msg);
    }

    @Override
    protected void onStop() {
        // Any stop, not only finishing, counts as a dismissal and fires the AlertServer listener.
        AlertServer.onDismiss();
        super.onStop();
    }
}
