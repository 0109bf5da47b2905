/*
 * Starts YJJKService when a broadcast reaches it, after first waiting two seconds on the receiving
 * thread; if that wait is interrupted, the service is not started.
 */
package com.Dx.yjjk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.Dx.yjjk.Service.YJJKService;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	    //开机时候启动服务
		  try {
			Thread.sleep(2000);
			 Log.d("Boot_Receive", "Boot_Receive");
		       Intent ServiceIntent = new Intent(context,YJJKService.class);
		       context.startService(ServiceIntent); 
		} catch (InterruptedException e) {
		} 
	}
}
