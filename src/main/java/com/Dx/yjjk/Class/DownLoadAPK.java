/*
 * Opens an app by package name if it is installed; otherwise installs it from a cached APK,
 * downloading the APK first if needed. All the work starts in the constructor. It checks
 * installation through the package manager, then looks for APK_Directory/ClassName.apk, and starts
 * DownloadFileAsync only if that file is missing. The task shows a horizontal ProgressDialog and
 * streams the download into that file while publishing a percent. On success it returns the
 * package name, so onPostExecute starts the installer; on failure it returns an empty string.
 */
package com.Dx.yjjk.Class;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadAPK 
{
	private String url;								/**要下载的APK地址*/
	private String ClassName;						/**应用的包名 */
	private String ClientTitle;						/**应用的名称 */
	private String APK_Directory;
	private String FileName;
	
	private ProgressDialog mProgressDialog;
	
	/**
	 * Both fields hold the same Activity; context is used where Activity methods such as
	 * runOnUiThread are needed.
	 */
	private Context con;	
	private Activity context;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0; // 进度条对话框
	
	/**
	 * @param context		上下文
	 * @param url			服务器下载的网络地址
	 * @param ClassName		包名
	 * @param ClientTitle	APP名称
	 * @param APK_Directory本地保存的目录
	 */
	public DownLoadAPK(Activity _Context,String _url,String _ClassName,String _ClientTitle,String _APK_Directory)
	{
		
		this.context=_Context;
		this.con=_Context;
		this.url=_url;
		this.ClassName=_ClassName;
		this.ClientTitle=_ClientTitle;
		this.APK_Directory=_APK_Directory;
		// The file name comes from the package name, e.g. package a.b gives a.b.apk. It is the
		// same name the cache check, the download and InstallApk use.
		this.FileName=ClassName+".apk";
		
		
		if (isInstallByread(_ClassName))
		{
			Intent intent1 = context.getPackageManager().getLaunchIntentForPackage(ClassName);
			context.startActivity(intent1);
		}
		else
		{
			/** 本地文件是否存在 */
			String APKPath=APK_Directory+"/"+ClassName+".apk";
			File LocalFile=new File(APKPath);
			if(LocalFile.exists())
			{
				InstallApk(APK_Directory, FileName);
			}
			else{
				new DownloadFileAsync().execute();
			}
		}
	}
	
	/**下载文件*/
	class DownloadFileAsync extends AsyncTask<String, Integer, String>
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			onCreateDialog(DIALOG_DOWNLOAD_PROGRESS);
		}		
		
		@Override
		protected String doInBackground(String... Parms) 
		{
			HttpURLConnection conn=null;
			FileOutputStream output=null;
			InputStream input=null;
			try 
			{
				URL URL=new URL(DownLoadAPK.this.url);
				conn=(HttpURLConnection) URL.openConnection();
				conn.connect();
				// A status of 400 or above ends the task with an empty result, so no install
				// follows.
				if(conn.getResponseCode()>=400)
				{
					// Toast 只能在主线程中显示
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "连接超时", Toast.LENGTH_LONG).show();
						}
					});
					return "";
				}
								
				
				int lenghtOfFile = conn.getContentLength();
				Log.d("lenghtOfFile",String.valueOf(lenghtOfFile));
				output = new FileOutputStream(new File(
						APK_Directory, FileName));
				input = conn.getInputStream();
				
				byte data[] = new byte[1024];
				long total = 0;
				while (true) 
				{
					int len1 = input.read(data);
					if (len1 <= 0) 
					{
						break;
					}
					total += len1;
					// Percent = total*100/length, e.g. 300000 of 1200000 bytes gives 25. The
					// second value, the length, is ignored by onProgressUpdate.
					publishProgress((int) (total * 100 / lenghtOfFile),lenghtOfFile);//更新进度条
					Log.i("lenghtOfFile",String.valueOf(total)+"/"+String.valueOf(lenghtOfFile));
					output.write(data, 0, len1);
				}
				output.close();
			} 
			catch (Exception e) 
			{
				// Any failure reaches here, including a read error partway through the stream.
				Log.d("DownLoadApk",e.getMessage());
				// 下载不完整的文件删掉，不安装，下次重新下载
				new File(APK_Directory, FileName).delete();
				return "";
			}
			finally
			{
				// Runs on every path. The normal path has already closed output, and closing a
				// FileOutputStream a second time has no effect.
				try { if (output != null) output.close(); } catch (Exception e) { }
				try { if (input != null) input.close(); } catch (Exception e) { }
				if (conn != null) conn.disconnect();
			}
			
			// A non-empty result is what onPostExecute takes as success.
			return ClassName;
		}
		
		/**
		 * Method description：更新进度条
		 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
		 * @param progress			后台传递过来的进度
		 */
		@Override
		protected void onProgressUpdate(Integer... progress) 
		{
			// 当前任务执行返回数据的进度，此时将progress进度传过来进行更新操作
			mProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result)
		{
			mProgressDialog.cancel();// 关闭下载对话框
			// Screens out the literal empty string that the failure paths return.
			if(result != "")
			{
				InstallApk(APK_Directory, FileName);
			}
		}
	}
	
	
	/**安装apk*/
	private void InstallApk(String Path,String APKFileName)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Path, APKFileName)), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	
	/**判断APP是否安装*/
	private boolean isInstallByread(String packageName) 
	{
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
    }
	
	/**
	 * Method description：进度条对话框
	 * @param id
	 * @return
	 */
	protected Dialog onCreateDialog(int id) 
	{
		// Builds and shows the dialog directly instead of through the Activity's dialog
		// management. onPreExecute calls it, and it stores the dialog in mProgressDialog, which
		// the later callbacks use; the maximum of 100 matches the published percent.
		switch (id) 
		{
		// 得到进度条对话框
		case DIALOG_DOWNLOAD_PROGRESS: 
			mProgressDialog = new ProgressDialog(con);
			mProgressDialog.setMessage(ClientTitle+"下载中...");
			mProgressDialog.setIndeterminate(false);// 设置进度条是否为不明确
			mProgressDialog.setMax(100);// 进度条最大值
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置ProgressDialog 进度条风格
			mProgressDialog.setCancelable(true);// 设置ProgressDialog是否可以取消
			mProgressDialog.show();
			return mProgressDialog;
		default:
			return null;
		}

	}
}
