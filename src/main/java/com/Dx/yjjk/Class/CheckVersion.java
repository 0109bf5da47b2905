/*
 * Checks a server for a newer app version and, if the user accepts, downloads the APK and opens
 * the system installer. Excute starts a background task that fetches JSON, parses it with Gson
 * into Model.CheckVersion, and compares its Ver with the installed versionName read as a float.
 * The worker thread and the UI thread share state through fields. The worker publishes
 * Waiting_Dialog to get the new-version dialog shown, then polls IsCancel and IsBeginDown, which
 * that dialog's buttons set. Download progress drives page_progressbar, and onPostExecute turns
 * the integer result into a toast or the installer.
 */
package com.Dx.yjjk.Class;

import MyDialog.MyDialog_2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.Dx.yjjk.R;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CheckVersion 
{
	
	/** 等待的对话框 */
	public static final int Waiting_Dialog=0;
	/** 下载执行对话框 */
	public static final int DownLoad_Dialog=1;
	/** 显示新版本信息 */
	public static final int ShowNewVerInfo=2;
	
	/**
	 * Download target. It is overwritten on each download and passed to InstallApk when the task
	 * returns 2.
	 */
	private String LocalAPKPath=Share.DownLoadPath+"/YJJK.apk";
	
	/**
	 * Filled on the worker thread and read on the UI thread by GetMyDialog for Ver and VerInfo;
	 * its FilePath is used as the download URL.
	 */
	private Model.CheckVersion CV;
	/**
	 * Versions are compared as floats, so a versionName such as 1.10 parses as 1.1.
	 */
	private float CurVersion;
	private float NewVersion;

	private String  PackAgeName;
	private Context context;
	
	/**
	 * Assigned only in the update button's handler, before IsBeginDown lets download progress
	 * start.
	 */
	private ProgressBar page_progressbar;
	private MyDialog_2 MD;
	
	/** 是否开始下载 */
	private boolean IsBeginDown=false;
	/** 是否取消 */
	private boolean IsCancel=false;
	
	/**
	 * When true, the waiting dialog and the failure and up-to-date toasts are skipped; the timeout
	 * toast and the installer still appear.
	 */
	private boolean IsSilentCheck=false;
	/**
	 * 
	 * @ClassName: CheckVersion 
	 * @param: @param _PackageName		要检测的APK包名
	 * @param: @param _context
	 * @param: @param _IsSilentCheck		是否是静默更新
	 */
	public CheckVersion(String _PackageName,Context _context,boolean _IsSilentCheck)
	{
		this.PackAgeName=_PackageName;
		this.context=_context;
		this.IsSilentCheck=_IsSilentCheck;
		// The cast means the context must be an Activity, or a ClassCastException is thrown here.
		MD=new MyDialog_2(this.context,((Activity) this.context).getWindowManager());
	}
	
	/** 
	 * Excute: 执行检测
	 */
	public void Excute()
	{
		// Each call starts a new task but does not reset IsBeginDown or IsCancel, so a cancelled
		// instance stays cancelled.
		new CheckVersionAsync().execute();
	}
	
	class CheckVersionAsync extends AsyncTask<String, Integer, Integer>
	{
		/**
		 * -1表示失败，0表示已是最新版本，1表示连接超时，2表示下载完成，3表示已取消
		 * 
		 */
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			/** 如果不是静默模式，显示检测等待对话框 */
			if(!IsSilentCheck)
			{
				GetMyDialog(Waiting_Dialog);
			}
		}

		@Override
		protected Integer doInBackground(String... params) 
		{	
			try 
			{
				CV=new Model.CheckVersion();
				Gson gson=new Gson();
				String NewVerJson=GetUrlJsonData("http://203.0.113.10:90/api/Version/GetNewVer","UTF-8");
				
				Log.d("NewVerJson",NewVerJson);
				
				if(NewVerJson=="")
				{
					return -1;
				}
				CV=gson.fromJson(NewVerJson, Model.CheckVersion.class);
				
				/** 远程最新APK版本号 */
				NewVersion=CV.Ver;
				/** 当前使用版本号 */
				CurVersion=Float.parseFloat(function.GetPackageInfo(context).versionName);
				// Example: installed versionName 1.2 and server Ver 1.3 gives 1.3 > 1.2, so the
				// update path runs; an equal or lower version returns 0.
				if (NewVersion>CurVersion) 
				{
					/** 有最新版本执行更新操作 */
					publishProgress(Waiting_Dialog);
					
					// Polls once a second until a dialog button sets IsCancel (result 3) or
					// IsBeginDown. There is no timeout, so the thread waits for as long as the
					// dialog is open.
					while(true)
					{
						Thread.sleep(1000);
						if(IsCancel)			/** 按下了取消按钮 */
							return 3;
						/** 等待对话框显示后，更换对话框*/
						if(IsBeginDown)
							break;
					}
					URL url=new URL(CV.FilePath);
					HttpURLConnection conn=(HttpURLConnection)url.openConnection();
					conn.connect();
					// Statuses above 400 give result 1, which onPostExecute shows as a connection
					// timeout.
					if(conn.getResponseCode()>400)
					{
						return 1;
					}
					int lenghtOfFile=conn.getContentLength();
					FileOutputStream output=new FileOutputStream(new File(LocalAPKPath));
					InputStream input=conn.getInputStream();
					
					byte data[]=new byte[1024];
					long total=0;
					while (true) 
					{
						int len1=input.read(data);
						if(len1<=0)
						{
							break;
						}
						if(IsCancel)
							return 3;
						total+=len1;
						// Percent = total*100/length, e.g. 51200 of 204800 bytes gives 25; the
						// long product keeps large files from overflowing int.
						publishProgress(DownLoad_Dialog,(int)(total*100/lenghtOfFile),lenghtOfFile);
						output.write(data, 0, len1);
					}
					output.close();
					return 2;
				}
				return 0;
			} 
			catch (Exception e) 
			{
				// Any exception ends as -1, including a Gson parse error or a versionName that is
				// not a number.
				Log.d("CheckVer",e.getMessage());
				return -1;
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) 
		{
			// values[0] picks the update kind; for downloads values[1] is the percent and
			// values[2] the total length, which is not used here.
			int Type=values[0];
			if(Type==Waiting_Dialog)
			{
				GetMyDialog(CheckVersion.ShowNewVerInfo);
			}
			if(Type==DownLoad_Dialog)
			{
				int progress=values[1];
				page_progressbar.setProgress(progress);
			}
		}
		
		@Override
		protected void onPostExecute(Integer result) 
		{
			switch (result) 
			{
			// Silent mode hides only outcomes -1 and 0. Outcome 3 needs nothing here because the
			// No button has already closed the dialog.
			case -1:
				if(!IsSilentCheck)
				{
					MD.cancel();
					Toast.makeText(context, "检测版本失败", Toast.LENGTH_LONG).show();
				}
				break;
			case 0:
				if(!IsSilentCheck)
				{
					MD.cancel();				
					Toast.makeText(context, "已经是最新版本", Toast.LENGTH_LONG).show();
				}
				break;
			case 1:
				MD.cancel();
				Toast.makeText(context, "更新失败，连接超时...", Toast.LENGTH_LONG).show();
				break;
			case 2:
				MD.cancel();
				InstallApk(LocalAPKPath);
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * Reconfigures the single shared MD dialog. ShowNewVerInfo replaces the waiting content in
	 * place and calls show only if the dialog is not already visible.
	 */
	public void GetMyDialog(int state)
	{
		switch (state) 
		{
		case Waiting_Dialog:
			MD.setTitle("正在获取版本信息，请稍等");
			MD.setContent(R.layout.myprogressbar_big);
			
			MD.SetMyDialogType(3);
			
			MD.show();
			break;

		case ShowNewVerInfo:
			MD.setTitle("发现新版本-V"+CV.Ver);
			MD.SetMyDialogType(1);
			// CRLF line breaks in the server text become HTML breaks for the dialog content.
			String VerInfo=CV.VerInfo.replace("\r\n", "<br/>");
			MD.setContent(VerInfo);
			if(!MD.isShowing())
				MD.show();
			
			MD.SetYesBtnText("立即更新");
			MD.SetNoBtnText("稍后更新");
			MD.SetYesBtn_ClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Releases the worker's wait loop. This handler also assigns page_progressbar,
					// which onProgressUpdate needs once download progress arrives.
					IsBeginDown=true;
					MD.setTitle("正在下载...-V"+CV.Ver);
					page_progressbar=(ProgressBar)MD.MyDialogMainView.findViewById(R.id.page_progressbar);
					page_progressbar.setVisibility(View.VISIBLE);
					MD.MyDialogMainView.findViewById(R.id.mydialog_btncontian).setVisibility(View.GONE);
					
				}
			});
			
			MD.SetNoBtn_ClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The worker sees this flag at its next one-second poll or its next read
					// chunk.
					IsCancel=true;
					MD.cancel();
				}
			});
			break;
		}
	}
	
	
	
	
	/**
	 * 
	 * @Title: InstallApk 
	 * @Description: 安装APK文件
	 * @param: @param APKPath		完整文件路径
	 * @return: void    
	 */
	private void InstallApk(String APKPath)
	{
		// Passes the file to the system package installer through an ACTION_VIEW intent with the
		// APK MIME type.
		Intent intent =new Intent(Intent.ACTION_VIEW);  
		intent.setDataAndType(Uri.fromFile(new File(APKPath)),"application/vnd.android.package-archive");  
		context.startActivity(intent);
	}
	
	
	/**
	 * Description:  获取版本号
	 * Input:  packageName
	 * Output:  versionCode
	 */
	protected int GetCurVer() 
	{
		// Scans every installed package for PackAgeName and returns its versionCode, or 0 when no
		// package matches.
		int Ver=0;
		PackageManager pm=context.getPackageManager();
		List<PackageInfo> packages=pm.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) 
		{
			PackageInfo packageInfo=packages.get(i);
			if(PackAgeName.equals(packageInfo.packageName))
			{
				Ver=packageInfo.versionCode;
				break;
			}
		}
		return Ver;
	}
	
	
	
	/**
	 * 
	 * @Title: GetUrlJsonData 
	 * @Description: 获取URL的内容
	 * @param: @param Url
	 * @param: @param Ecoding
	 * @param: @return
	 * @return: String    
	 */
	protected String GetUrlJsonData(String Url,String Ecoding)
	{
		// Joins the body's lines without separators, so line breaks in the reply are dropped; a
		// non-200 status or any exception gives the empty string.
		String result="";
		try 
		{
			HttpClient client=new DefaultHttpClient();
			StringBuilder sb = new StringBuilder();
			HttpGet myget=new HttpGet(Url);
			
			
			HttpResponse response=client.execute(myget); 
			
			if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent())); 
				
				String line = reader.readLine(); 
				while (line != null) 
				{ 
					sb.append(line); 
					line=reader.readLine();
				} 
				return sb.toString(); 
			}
		} 
		catch (Exception e) 
		{
			
		}
		return result;
	}
}
