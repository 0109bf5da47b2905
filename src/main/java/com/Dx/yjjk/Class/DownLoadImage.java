/*
 * Loads a bitmap into an ImageView off the UI thread, with a disk cache keyed by function.MD5 of
 * the URL. doInBackground decodes the cached file if it exists. Otherwise it downloads and decodes
 * the image and writes it back to the cache as JPEG at quality 50. onPostExecute sets the result,
 * which is null when loading failed.
 */
package com.Dx.yjjk.Class;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class DownLoadImage extends AsyncTask<String,Void,Bitmap> 
{
	ImageView imageView=null;
	String ImgCacheDir=Share.AppPackagePath+"/cache/Images/";
	
	public DownLoadImage(ImageView imageView)
	{
		this.imageView = imageView;
		File dir = new File(ImgCacheDir);
        // mkdir creates only the last directory, so the parent path must already exist.
        if(!dir.exists())
            dir.mkdir();
	}
	@Override
	protected Bitmap doInBackground(String... urls) 
	{
		String url = urls[0];  
		Bitmap tmpBitmap=null;
		
		String FilePath=ImgCacheDir+function.MD5(url);
		
		/** 本地文件是否存在 */
		File LocalFile=new File(FilePath);
		if(LocalFile.exists())
		{
			tmpBitmap=BitmapFactory.decodeFile(FilePath);
		}
		else 
		{
			try 
			{
			    InputStream in = new URL(url).openStream(); 
			    tmpBitmap = BitmapFactory.decodeStream(in); 
			    in.close();
			    
			    FileOutputStream fos=new FileOutputStream(FilePath); 
			    try {
			    	tmpBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
			    	fos.flush();
			    } finally {
			    	fos.close();
			    }
			} 
			catch (Exception e) 
			{
				e.printStackTrace();  
		        Log.i("test", e.getMessage());
			}
		}	
        return tmpBitmap;  
	}

	 @Override 
	 protected void onPostExecute(Bitmap result) 
	 { 
		 imageView.setImageBitmap(result);
	 }
}
