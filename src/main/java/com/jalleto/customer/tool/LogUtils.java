/*
 * Writes plain-text logs to files. init must run first: it builds a logs folder under the app's
 * internal files directory and fixes the target file. Each d, i, w or e call then goes through
 * info, which opens that file for append, writes one entry and closes it again. saveErrorLog needs
 * no init: it appends a throwable's stack trace to an error file, on external storage when mounted
 * and internally otherwise. Both stamp entries with the shared yyyy-MM-dd HH:mm:ss formatter.
 */
package com.jalleto.customer.tool;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Description: 日志工具类
 */

public class LogUtils {

	private static final int LOGDEBUG = 0;
	private static final int LOGINFO = 1;
	private static final int LOGWARN = 2;
	private static final int LOGERROR = 3;
	
	private static FileOutputStream outputStream;
	private static String path;
	private static File file;
	
	private static Context mContext;
	private static String dateFormat="yyyy-MM-dd HH:mm:ss";
	private static SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
	
	public static void init(Context context){
		mContext = context;
		path = mContext.getFilesDir() +"/logs/";
		File directory = new File(path);
		if (!directory.exists()) {
			directory.mkdirs();
		}
		// Only fixes the path; the file itself is created by the first append in info.
		file = new File(path + "mkflog.txt");
	}
	
	public static void info(Class cls,String msg,int type){
		try {
			// A new append stream per call, closed below, so no handle stays open between entries.
			outputStream = new FileOutputStream(file,true);
		} catch (FileNotFoundException e) {
		}
		String time = sdf.format(new Date());
		if (outputStream != null) {
			try {
				outputStream.write(time.getBytes());
				
				String className = "";
				if(cls!=null){
					className = cls.getSimpleName();
				}
				// Entry layout: timestamp, then -->, the class's simple name (empty for a null
				// class), CRLF, then the message and CRLF.
				outputStream.write(("-->"+className+"\r\n").getBytes());
				outputStream.write(msg.getBytes());
				outputStream.write("\r\n".getBytes());
				outputStream.flush();
				outputStream.close();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * 保存错误信息log
	 * 
	 * @param ex
	 */
	static public  void saveErrorLog(Context mContext,Throwable ex) {
		// 判断是否挂载了SD卡
		String path = "";
		FileWriter fw = null;
		PrintWriter pw =null;
		try {
			// External storage is used whenever mounted; otherwise the same internal logs folder
			// as init, computed here because init may not have run.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				path = Environment.getExternalStorageDirectory() + "/mkf_error_logs/";
			} else{
				path = mContext.getFilesDir() +"/logs/";
			}

			File directory = new File(path);
			if (!directory.exists()) {
				directory.mkdirs();
			}
			File logFile = new File(path+ "error_log.txt");
			if (!logFile.exists()) {
				logFile.createNewFile();
			}
			fw = new FileWriter(logFile,true);
			pw = new PrintWriter(fw);
			
			String nowTime=sdf.format(new Date());
			
			// Each saved error gets a dashed separator line carrying the time, followed by the
			// full stack trace.
			pw.println("--------------------"+nowTime+"---------------------");
			ex.printStackTrace(pw);
		} catch (IOException e) {
			
		} finally {
			// Closed in finally so the file is released even when writing fails; IOExceptions are
			// swallowed, so a failed save is silent.
			if (pw != null) {
				pw.close();
			}
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
				}
			}
		}
	}

	
	/**
	 * d, i, w and e differ only in the level constant they pass to info.
	 */
	public static void d(Class cls,String msg){
		info(cls,msg,LOGDEBUG);
	}
	
	public static void i(Class cls,String msg){
		info(cls,msg,LOGINFO);
	}
	 
	public static void w(Class cls,String msg){
		info(cls,msg,LOGWARN);
	}
	
	public static void e(Class cls,String msg){
		info(cls,msg,LOGERROR);
	}
	
}
