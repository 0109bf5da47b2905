/*
 * Screen with three text fields and a search button. The button posts the field values as form
 * parameters icno, idnum and rand on a worker thread and logs the reply. onCreate must run
 * IntiLayout before GetPageControl, because the fields only exist after activity_ybcx is inflated
 * into the scroll container. GetPageControl also loads the verification image into
 * imageView_vaiCode through DownLoadImage.
 */
package com.Dx.yjjk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Dx.yjjk.Class.DownLoadImage;
import com.Dx.yjjk.Class.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class YbCxActivity extends Activity
{
	Activity Context=this;
	private RelativeLayout MainLayout=null;
	
	RelativeLayout.LayoutParams LayoutParams=null;
	
	
	EditText EditText_VailCode;
	EditText EditText_ybkh;
	EditText EditText_sfz;
	
	Button button_search;
	
	ImageView imageView_vaiCode;
	
	String VialImgUrl="http://www.kmlss.gov.cn/image.jsp";
	
	private View.OnClickListener OnClickListener=new View.OnClickListener() 
	{
			@Override
			public void onClick(View v) 
			{
				switch (v.getId()) {
				case R.id.button_search:
					
					// Read on the UI thread and captured as finals before the worker thread
					// starts, so the Runnable never touches the views.
					final String CardNo=EditText_ybkh.getText().toString();
					final String sfz=EditText_sfz.getText().toString();
					final String VailCode=EditText_VailCode.getText().toString();
					
					Runnable  runAble=new Runnable() {
						
						@Override
						public void run()
						{
							String url="http://www.kmlss.gov.cn/requ.jsp";
							
							Log.d("BeginPost","ok");
							Map<String, String> parmas = new HashMap<String, String>();
							parmas.put("icno", CardNo);
							parmas.put("idnum", sfz);
							parmas.put("rand", VailCode);
							
							// Runs on a separate thread because Android does not allow network
							// calls on the main thread; the reply is only logged.
							String PostResult=HttpUtil.HttpPost(url, "utf-8", parmas);
							
							Log.d("PostResult",PostResult);
						}
					};
					new Thread(runAble).start();
					
					
					
					break;

				default:
					break;
				}
			}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mastpage_1);
		LayoutParams=new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT
				);
		IntiLayout();
		GetPageControl();
	}
	
	private void IntiLayout()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		
		MainLayout=(RelativeLayout)findViewById(R.id.MastPage_1_Main);
		
		
		
		View Sroll_View=View.inflate(Context, R.layout.scrollview, null);
		MainLayout.addView(Sroll_View,LayoutParams);
		
		// Searching the whole activity finds the container inside the scrollview layout that was
		// just added.
		LinearLayout ScrollViewMain=(LinearLayout) Context.findViewById(R.id.ScrollViewMain); 
		
		View MeActivity = inflater.inflate(R.layout.activity_ybcx, null);
		ScrollViewMain.addView(MeActivity, LayoutParams);
		
		TextView ActivityTitle=(TextView)findViewById(R.id.ActivityTitle);
		ActivityTitle.setText(getString(R.string.ybcx));
		
		ImageView back_activity=(ImageView)findViewById(R.id.back_activity);
		back_activity.setVisibility(View.GONE);
		
	}
	
	private void GetPageControl()
	{
		EditText_VailCode=(EditText)findViewById(R.id.EditText_VailCode);
		EditText_ybkh=(EditText)findViewById(R.id.EditText_ybkh);
		EditText_sfz=(EditText)findViewById(R.id.EditText_sfz);
		button_search=(Button)findViewById(R.id.button_search);
		
		button_search.setOnClickListener(OnClickListener);
		
		imageView_vaiCode=(ImageView)findViewById(R.id.imageView_vaiCode);
		
		// Through DownLoadImage, a cached copy keyed by this URL's MD5 is shown whenever one
		// exists.
		new DownLoadImage(imageView_vaiCode).execute(VialImgUrl);
	}
}
