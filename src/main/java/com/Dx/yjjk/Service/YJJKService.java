/*
 * A bound Service whose Timer polls for the logged-in user's messages at once and then every
 * MsgPeriod. GetUserMsg reads the highest message id already asked for from MyPreferences, fetches
 * newer messages, inserts those not yet in the local UserMsg table and stores the new highest id.
 * onDestroy cancels the timer, so polling stops with the service.
 */
package com.Dx.yjjk.Service;

import Model.UserMsg;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.Dx.yjjk.Class.NetWorkState;
import com.Dx.yjjk.Class.function;
import com.Dx.yjjk.MyPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import CacheDb.UserMsgDbManage;

/**
 * 后台服务：用户登录后，启动时及之后每分钟获取一次该用户的新消息，存入本地 UserMsg 表（消息页面读取）
 */
public class YJJKService extends Service {

	/** 获取消息的间隔（毫秒） */
	private static final long MsgPeriod = 60 * 1000;

	/**
	 * LocalBinder hands this service instance to clients in the same process.
	 */
	private final IBinder binder = new LocalBinder();
	private Timer timer;

	public class LocalBinder extends Binder {
		public YJJKService getService() {
			return YJJKService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		timer = new Timer();
		// A delay of 0 runs the first fetch at once; schedule with a period is fixed-delay, so a
		// slow fetch pushes the next one back.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					// Runs on the Timer's own thread, which keeps the blocking network and
					// database calls off the main thread.
					GetUserMsg();
				} catch (Exception e) {
					//出错时等下一次再取，不让计时器停止
					Log.e("YJJKService", String.valueOf(e));
				}
			}
		}, 0, MsgPeriod);
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * 以已取到的该用户最大消息ID（没有时为 0）向服务器取新消息，本地没有的存入 UserMsg 表；
	 * 该ID存在偏好里，用户删除的消息不会再取回
	 */
	private void GetUserMsg() {
		// Skips the round when logged out or offline; the next tick tries again.
		if (!function.CheackLogin(this) || !NetWorkState.isNetworkConnected(this))
			return;
		int CurUserID = MyPreferences.GetCurUserID(this, 0);
		// Asked is the id sent to the server and Zntz tracks the largest id seen; for example,
		// Asked 12 with replies 13 and 15 stores 15.
		int Asked = MyPreferences.GetMaxZntzID(this, CurUserID, 0), Zntz = Asked;
		UserMsgDbManage UserMsgDb = new UserMsgDbManage(this);
		try {
			Set<Integer> IDs = new HashSet<Integer>();
			// Ids already stored are collected first, so a reply that overlaps the local table is
			// not inserted twice.
			for (UserMsg msg : UserMsgDb.SelectAll()) {
				IDs.add(msg.zntzid);
			}
			List<UserMsg> NewList = new ArrayList<UserMsg>();
			for (UserMsg msg : DataBaseAccess.UserMsg.GetUserMsg(CurUserID, Asked)) {
				Zntz = Math.max(Zntz, msg.zntzid);
				// Set.add returns false for a duplicate, which also covers repeats within one
				// reply.
				if (IDs.add(msg.zntzid))
					NewList.add(msg);
			}
			if (NewList.size() > 0)
				UserMsgDb.InsertList(NewList);
			// The preference is written only when the id grows.
			if (Zntz > Asked)
				MyPreferences.PutMaxZntzID(this, CurUserID, Zntz);
		} finally {
			// Closes the database even when the fetch throws; the exception then reaches the
			// TimerTask's catch.
			UserMsgDb.CloseDB();
		}
	}
}
