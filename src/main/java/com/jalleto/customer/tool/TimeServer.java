/*
 * Schedules a repeating wake-up alarm that broadcasts Action.TimeAlarm to TimeReceiver, first
 * right away and then every minute * 60 * 1000 = 180000 ms, which is three minutes.
 */
package com.jalleto.customer.tool;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jalleto.customer.push.TimeReceiver;

public class TimeServer {
	private static final int minute = 3;
	private static AlarmManager alarmManager;
	static Intent intent;
	static PendingIntent pi;
	

	//开始广播
	public static void sendTimeBroadCast(Context context){
		alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		intent = new Intent(context, TimeReceiver.class);
		intent.setAction("Action.TimeAlarm");
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so
		// setRepeating replaces the earlier alarm instead of adding another.
		pi = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis(), minute * 60 * 1000,
				pi);
	}
	
}
