/*
 * Logs any uncaught exception with the thread name and package name, then passes it to the handler
 * that was the default when this one was constructed.
 */
package com.jalleto.customer.main;

import android.content.Context;
import android.util.Log;

/**
 * 全局未捕获异常：记录日志后交给系统默认处理
 * 注意：构造时 MainApp.getAppInstance() 尚未赋值，这里不能使用
 */
public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Context context;
	private final Thread.UncaughtExceptionHandler defaultHandler;

	public MyUncaughtExceptionHandler(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
		// 重复安装时不层层嵌套
		if (h instanceof MyUncaughtExceptionHandler)
			h = ((MyUncaughtExceptionHandler) h).defaultHandler;
		this.defaultHandler = h;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("MyUncaughtException", "crash in " + thread.getName() + " (" + context.getPackageName() + ")", ex);
		// With no previous handler, the exception is only logged.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
