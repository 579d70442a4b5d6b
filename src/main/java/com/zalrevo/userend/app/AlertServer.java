/*
 * Shows a message in DialogActivity and reports its dismissal to one listener. onCreate keeps the
 * running service in a static field that the static show and onDismiss calls go through.
 */
package com.zalrevo.userend.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class AlertServer extends Service{


    private static AlertServer instance;

    private OnDismissListener listener;

    @Override
    public void onCreate() {
        super.onCreate();
        instance=this;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent){
        return null;
    }


    private void showActivity(String msg){
        Intent intent=new Intent(this, DialogActivity.class);
        // Starting an activity from a Service context needs a new task flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("msg", msg);
        startActivity(intent);
    }

    public static synchronized AlertServer show(String msg){
        instance.showActivity(msg);
        return instance;
    }

    public static synchronized AlertServer show(int resId){
        return show(instance.getString(resId));
    }

    /**
     * Replaces any earlier listener.
     */
    public void addOndissmissListener(OnDismissListener listener){
        this.listener=listener;
    }

    public static void onDismiss(){
        if(instance.listener!=null) {
            instance.listener.onDismiss();
            // Cleared after firing, so each listener is notified once.
            instance.listener=null;
        }
    }

    public interface OnDismissListener{
        void onDismiss();
    }
}
