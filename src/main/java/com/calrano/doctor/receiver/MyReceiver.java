/*
 * Handles a reminder broadcast carrying code and name extras. It plays the default sound through
 * an empty notification, then shows a system-level dialog if App's status for that code is false.
 * The code is marked true just before the dialog appears, so further broadcasts for it open no
 * second dialog. 推迟提醒 passes false to App for the code, while 知道了 cancels the alarm.
 */
package com.calrano.doctor.receiver;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;

import com.calrano.doctor.App;

public class MyReceiver extends BroadcastReceiver {
	private boolean isShow;
    /**
     * One fixed id, so every reminder reuses, and either button clears, the same notification
     * slot.
     */
    public static final int NOTIFICATION_ID = 1;
	@Override
	public void onReceive(final Context context, final Intent intent) {		
		final String code = intent.getStringExtra("code");	
		final String name = intent.getStringExtra("name");	
		isShow = App.getInstance().getStatusForAlarm(code);
		final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification();
		n.defaults = Notification.DEFAULT_SOUND;
        nm.notify(NOTIFICATION_ID, n);  
		
		if(!isShow){
		      AlertDialog.Builder builder = new AlertDialog.Builder(context);
		            builder.setMessage("顾客-"+name+"的预约时间快到了。")
			       .setTitle("好医帮提醒")
			       .setCancelable(false)
			       .setPositiveButton("知道了",
				    new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog, int id) {
					        // Rebuilds the PendingIntent with the same request code (code parsed
					        // as an int) and the received intent so AlarmManager.cancel matches
					        // the scheduled alarm; extras take no part in that match.
					        PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), Integer.parseInt(code), intent,
					                PendingIntent.FLAG_UPDATE_CURRENT);
					        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					        am.cancel(pi);		
							nm.cancel(NOTIFICATION_ID); 
				            dialog.cancel();
				                    }
				   })
			       .setNegativeButton("推迟提醒",
				    new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog, int id) {
				    	 nm.cancel(NOTIFICATION_ID); 
				      App.getInstance().editStatusForAlarm(code, false);
				      dialog.cancel();
				     }
				    });
		      AlertDialog alert = builder.create();
		      // A receiver's context has no activity window, so the dialog needs the system alert
		      // window type to be shown at all.
		      alert.getWindow().setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
                App.getInstance().saveStatusForAlarm(code, true);
		      
		      alert.show();
		}
	}

}
