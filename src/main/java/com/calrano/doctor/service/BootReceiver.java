/*
 * Starts the step counter service when this receiver gets a broadcast.
 */
package com.calrano.doctor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // 启动完成
        Intent statusService = new Intent("com.calrano.doctor.service.StepCounterService");
        // Limiting the intent to this package makes it explicit, which newer Android releases
        // require for starting a service.
        statusService.setPackage(context.getPackageName());
        context.startService(statusService);
    }

}
