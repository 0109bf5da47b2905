/*
 * Lets the user add a patient record, or edit and delete an existing one, by sending each change
 * to a remote service on a worker thread. A successful result is mirrored into a local cache
 * before the activity returns to its caller. onCreate decides the mode from an optional JSON
 * extra, builds the screen, then fills the form, and one shared click listener handles sex
 * selection, saving and deletion. Worker threads never touch views: they post numbered messages to
 * mHandler, which drives the dialog MD, shows toasts, writes the cache and finishes with a result.
 * PatientModel is the shared state: the form writes into it, the worker sends it, and the handler
 * returns it as JSON.
 */
package com.Dx.yjjk;

import DataBaseAccess.Patient;

import MyDialog.MyDialog_2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Dx.yjjk.Class.NetWorkState;
import com.Dx.yjjk.Class.function;
import com.Dx.yjjk.function.IdcardValidator;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import CacheDb.PatientDbManage;

@SuppressLint("NewApi") @TargetApi(9)
public class PatientEditActivity extends Activity {	
	/**
	 * Alias of the activity itself, so the anonymous listeners, runnables and handler below can
	 * reach it without a qualified this.
	 */
	Activity Context = this;
	Button Button_man;
	Button Button_woman;
	EditText EditText_Name;
	EditText EditText_age;
	EditText EditText_hzidcard;
	EditText EditText_jzcard;
	EditText EditText_hzphone;
	EditText EditText_adress;
	Button Button_bottom_1;
	TextView TextView_Action;
	/**
	 * One MATCH_PARENT parameter object, reused for both views added in IntiLayout; onCreate must
	 * create it before calling IntiLayout.
	 */
	RelativeLayout.LayoutParams LayoutParams;
	private RelativeLayout MainLayout = null;

	/**
	 * Confirmation or progress dialog; it is replaced by each delete confirmation or
	 * Dialog_Progrss message and dismissed by the result messages.
	 */
	private MyDialog_2 MD;
	/**
	 * Non-null after onCreate: either a blank model (otherHzid 0) or one parsed from the caller's
	 * JSON.
	 */
	private Model.Patient PatientModel;

	String Title;
	/**
	 * Either "Add" or "Edit"; it picks the title, whether the delete button appears, which JSON
	 * array Edit() reads and the Moden extra returned on success.
	 */
	String Moden;
    /**
     * Holds the man or woman string from resources and is copied into PatientModel.sex on save.
     */
    String Sex;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // A present "Patient" extra means edit mode; without it the form starts blank with man
	    // preselected.
	    String PatientJson = getIntent().getStringExtra("Patient");
	    PatientModel = new Model.Patient();
	    if (PatientJson != null) {
    		Gson gson = new Gson();
	        PatientModel = gson.fromJson(PatientJson, Model.Patient.class);
	        Title = getString(R.string.title_activity_PatientEdit);
	        Moden = "Edit";
	    }
	    else {
	        Title = getString(R.string.title_activity_addpatient);
	        Sex = Context.getString(R.string.man);
	        Moden = "Add";
	    }    
	    setContentView(R.layout.mastpage_2);

        LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT); 
	    IntiLayout();
	    FillControlValue();
	}
	
	/**
	 * Copies the model into the form only for a record that already has a server id, so a blank
	 * model leaves the form empty. Any sex value other than the literal 男 selects the woman
	 * button.
	 */
	private void FillControlValue() {
		if (PatientModel.otherHzid != 0) {
			EditText_Name.setText(PatientModel.name);
			EditText_age.setText(PatientModel.age);
            if (PatientModel.sex.equals("男")) {
            	Button_man.setBackgroundResource(R.drawable.wp8_checkbox_1);
            	Button_woman.setBackgroundResource(R.drawable.wp8_checkbox_0);
            	Sex = Context.getString(R.string.man);
            }
            else {
            	Button_man.setBackgroundResource(R.drawable.wp8_checkbox_0);
            	Button_woman.setBackgroundResource(R.drawable.wp8_checkbox_1);
            	Sex = Context.getString(R.string.woman);
            }
            EditText_hzidcard.setText(PatientModel.idNum);
            EditText_hzphone.setText(PatientModel.phone);
            EditText_adress.setText(PatientModel.address);
            EditText_jzcard.setText(PatientModel.jzCard);
		}
	}



	private void IntiLayout() {
		//主界面
		LayoutInflater inflater = LayoutInflater.from(PatientEditActivity.this);
		MainLayout = (RelativeLayout) this.findViewById(R.id.MastPage_1_Main);   
        // 添加一滚动条
        View Sroll_View = android.view.View.inflate(Context, R.layout.scroll_view, null);
        // The scroll view is attached first because ScrollViewMain is then looked up through the
        // activity's view tree, where it only appears once this view has been added.
        MainLayout.addView(Sroll_View, LayoutParams);
        // 加入其他界面上
        LinearLayout ScrollViewMain = (LinearLayout)Context.findViewById(R.id.ScrollViewMain);
        View patient_edit_Activity = inflater.inflate(R.layout.activity_patient_edit, null);
        ScrollViewMain.addView(patient_edit_Activity, LayoutParams);
        // Binds the form fields from the inflated form view, so they exist before FillControlValue
        // runs in onCreate.
        GetPageControl(patient_edit_Activity);
        // Button_bottom_1
		Button_bottom_1 = (Button) this.findViewById(R.id.button_bottom_1);
		// The bottom button reuses the title, so its label follows the add or edit mode.
		Button_bottom_1.setText(Title);
		Button_bottom_1.setOnClickListener(ViewOnClickListener); 
        // TextView_Action
		TextView_Action = (TextView) this.findViewById(R.id.textView_action);
		// The HTML marks the name, ID number and phone wording in red; Html.fromHtml turns it into
		// styled text.
		String Action = "注意：<br/>请正确填写就诊者的<font color='red'>姓名，身份证号码，手机号，"
				+ "</font>将用于取号时的<font color='red'>身份认证</font>";
		TextView_Action.setText(Html.fromHtml(Action));
		//顶部分控件

        TextView ActivityTitle= (TextView)findViewById(R.id.ActivityTitle);
        ActivityTitle.setText(Title);
		//返回按钮
		ImageView BackActivity = (ImageView)findViewById(R.id.back_activity); 
		BackActivity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back returns RESULT_CANCELED with no data, so the caller receives no patient.
				Context.setResult(RESULT_CANCELED);
				Context.finish();
			}
		});
        // Top_Right_btn
		if (Moden.equals("Edit")) {
	    	// The delete button is set up only in edit mode; in add mode it gets no image,
	    	// visibility change or listener here.
	    	ImageView Top_Right_btn = (ImageView)findViewById(R.id.top_right_btn);
	    	Top_Right_btn.setImageResource(R.drawable.lj);
	    	Top_Right_btn.setVisibility(View.VISIBLE);
	    	Top_Right_btn.setOnClickListener(ViewOnClickListener);
		}
	}
	private void GetPageControl(View view) {
		Button_man = (Button) view.findViewById(R.id.button_man);
		Button_man.setOnClickListener(ViewOnClickListener); 
		Button_woman = (Button) view.findViewById(R.id.button_woman);
		Button_woman.setOnClickListener(ViewOnClickListener); 
		EditText_Name = (EditText) view.findViewById(R.id.EditText_Name);
		EditText_age = (EditText) view.findViewById(R.id.EditText_age);
		EditText_hzidcard = (EditText) view.findViewById(R.id.EditText_hzidcard);
		EditText_jzcard = (EditText) view.findViewById(R.id.EditText_jzcard);
		EditText_hzphone = (EditText) view.findViewById(R.id.EditText_hzphone);
		EditText_adress = (EditText) view.findViewById(R.id.EditText_adress); 		
	}

	/**
	 * Shared by the two sex buttons, the delete button and the save button, told apart by view id.
	 * As a field initializer it already exists when IntiLayout wires it to those views.
	 */
	private OnClickListener ViewOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.button_man:
                Button_man.setBackgroundResource(R.drawable.wp8_checkbox_1);
                Button_woman.setBackgroundResource(R.drawable.wp8_checkbox_0);
                Sex = Context.getString(R.string.man);
                break;
            case R.id.button_woman:
                Button_man.setBackgroundResource(R.drawable.wp8_checkbox_0);
                Button_woman.setBackgroundResource(R.drawable.wp8_checkbox_1);
                Sex = Context.getString(R.string.woman);
                break;
            case R.id.top_right_btn://删除就诊者            	
				// Deletion first asks for confirmation; only the yes button starts the worker, and
				// no just cancels the dialog.
				MD = new MyDialog_2(Context,getWindowManager());
				MD.setTitle("删除提示");
				MD.setContent("确定要删除此就诊者吗？");
				MD.SetMyDialogType(1);
				MD.SetYesBtn_ClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Runnable runAble = new Runnable(){
							@Override  
							public void run() {  
								// Runs off the UI thread, so results go back only as messages to
								// mHandler.
								if(NetWorkState.isNetworkConnected(Context) == false) {
									mHandler.sendEmptyMessage(Msg_NetErr);  
								}
								else {
									try {
										// Turns the open confirmation dialog into a progress
										// display before the call; the handler processes messages
										// in order, so this happens before any result message
										// dismisses MD.
										mHandler.sendEmptyMessage(Dialog_Progrss_1);
										Thread.sleep(500);  
										Patient Patient = new Patient();
										int Hzid = 0;
										String ReturnMessage = "";
										String PostResult;
										PostResult = Patient.DelPatient(PatientModel.otherHzid,PatientModel.yygh_hz_UserID);
										// Success means the first element of DelHzxxData has an
										// Hzid above zero. An empty array leaves Hzid 0 and an
										// empty message, which reaches Msg_NoInfo as an empty
										// toast.
										JSONArray jsonObjs = new JSONObject(PostResult).getJSONArray("DelHzxxData");
										if (jsonObjs .length() > 0){
											JSONObject jsonObj = ((JSONObject) jsonObjs.opt(0));
											Hzid = jsonObj.getInt("Hzid");
	        								ReturnMessage = jsonObj.getString("ReturnMessage");			
										}
										if (Hzid > 0)
											mHandler.sendEmptyMessage(Msg_YesInfo);
										else {
											Message msg = Message.obtain();
											msg.what = Msg_NoInfo;
											msg.obj = ReturnMessage;
											mHandler.sendMessage(msg);
										}
									} catch (Exception e) {
										e.printStackTrace();
										// Any failure, including a reply that is not JSON, is
										// reported with the generic http_error text.
										mHandler.sendMessage(mHandler.obtainMessage(Msg_NoInfo, getString(R.string.http_error)));
									}
								}
							}  
						};  
						new Thread(runAble).start();
					}
				});
				MD.SetNoBtn_ClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
				    	MD.cancel();
					}
				});
				MD.show();
                break;
            case R.id.button_bottom_1://保存，修改
	            // Saving needs a current user id; a result of 0 stops here with a toast before the
	            // model is touched.
	            int UserID = MyPreferences.GetCurUserID(Context, 0);     
	            if (UserID == 0) {
	            	function.makeText(Context, "您还没有登录，请先登录");
	            	return;
	            }
	            PatientModel.name = EditText_Name.getText().toString().trim();
	            PatientModel.age = EditText_age.getText().toString().trim();
	            // The ID number and phone are stored untrimmed, unlike the other fields.
	            PatientModel.idNum = EditText_hzidcard.getText().toString();
	            PatientModel.phone = EditText_hzphone.getText().toString();
	            PatientModel.address = EditText_adress.getText().toString().trim();
	            PatientModel.yygh_hz_UserID = MyPreferences.GetCurUserID(Context, 0);
                PatientModel.phoneA = "";
                PatientModel.sex = Sex;
                PatientModel.jzCard = EditText_jzcard.getText().toString().trim();
                //验证
	            Pattern pattern = Pattern.compile("^\\s*$");
	            if(PatientModel.name.isEmpty()){
	            	function.makeText(Context, "请正确填写姓名");
	            	return;
	            }
                Matcher idIsNull = pattern.matcher(PatientModel.idNum);
                if(idIsNull.matches()) {
                	function.makeText(Context, "请填写身份证号码");
                	return;
                }
                // Checks run in the order name, ID present, ID valid; the first failure shows a
                // toast and ends the save before any network call.
                IdcardValidator iv = new IdcardValidator();
                if(!iv.isValidate18Idcard(PatientModel.idNum)){
                	function.makeText(Context, "请正确填写身份证号码");
                	return;
                }
                if (PatientModel.age.isEmpty()) {
                	// derive the age from the birth date in the ID card number
            		String birthday = EditText_hzidcard.getText().toString().trim().substring(6, 14);
        	        // Characters 6 through 13 of the ID number (substring(6,14)) are read as a
        	        // yyyyMMdd birth date.
        	        SimpleDateFormat dfs = new SimpleDateFormat("yyyyMMdd");
        	        Date dayOfBirth;
        			try {
        				dayOfBirth = dfs.parse(birthday);
        	            // The age is the difference in calendar years, minus one if this year's
        	            // birthday has not yet passed. For example, a birth year 40 years before
        	            // the current year with a birthday later in the year than today gives 39.
        	            GregorianCalendar cal=new GregorianCalendar();
        	            int year=cal.get(Calendar.YEAR);
        	            cal.setTime(dayOfBirth);
        	            int birthYear=cal.get(Calendar.YEAR);
        	            int age=year-birthYear;
        	            // Moves the birth date into the current year so that it can be compared
        	            // with the present moment.
        	            cal.set(Calendar.YEAR,year );
        	            Date birthday1=cal.getTime();
        	            Date today=new Date();
        	            if(today.compareTo(birthday1)<0){
        	                age--;
        	            }
        	            // The derived age is written back into the field, and then into the model
        	            // from the field.
        	            EditText_age.setText(String.valueOf(age));
        	            PatientModel.age = EditText_age.getText().toString().trim();
        			} catch (ParseException e) {
        				e.printStackTrace();
        			}            		
                }
                Edit();
                break;
            }
        }
    };

	/**
	 * Sends the model to the server on a worker thread. The call chosen depends on otherHzid: 0
	 * adds a patient, any other value edits one.
	 */
	private void Edit() {
		Runnable runAble = new Runnable(){
    		@Override  
    		public void run() {  
    			if(NetWorkState.isNetworkConnected(Context) == false){
    				mHandler.sendEmptyMessage(Msg_NetErr); 
    			}
    			else {
    				try {
						// Creates and shows a fresh progress dialog through the handler; it is
						// queued ahead of the result message, so MD exists when the result
						// dismisses it.
						mHandler.sendEmptyMessage(Dialog_Progrss);
						Thread.sleep(500);
						Patient PatientAcc = new Patient();
						String PostResult;
						// otherHzid chooses the service call, while Moden chooses the reply array
						// read below.
						if (PatientModel.otherHzid == 0)
							PostResult = PatientAcc.AddPatient(PatientModel);
						else
							PostResult = PatientAcc.EditPatient(PatientModel);
    					JSONArray jsonObjs;
    					// These defaults make an empty reply a failure: Hzid stays -1 and the
    					// message stays http_error.
    					int Hzid = -1;
    					String ReturnMessage = getString(R.string.http_error);
						if (!PostResult.equals("")){
	    					// Add replies are read from AddHzxxData and edit replies from
	    					// XgHzxxData; only the first element is used.
	    					if (Moden.contains("Add"))
	    						jsonObjs = new JSONObject(PostResult).getJSONArray("AddHzxxData");
	    					else
	    						jsonObjs = new JSONObject(PostResult).getJSONArray("XgHzxxData");
		    				if (jsonObjs.length() >0){
		    					JSONObject jsonObj  = ((JSONObject) jsonObjs.opt(0));
		    					if (Moden.contains("Add"))
		    						jsonObj.getInt("Userid");
		    					Hzid = jsonObj.getInt("Hzid");
		    					ReturnMessage = jsonObj.getString("ReturnMessage");
		    				}
						}
						if (Hzid > 0) {
								// Stores the server id in the model before the handler serializes
								// it, so an added patient goes back to the caller with its new id.
								PatientModel.otherHzid = Hzid;
		    					mHandler.sendEmptyMessage(Msg_YesEdit);
		    			}
		    			else {
			  	      		Message msg = Message.obtain();
			    			msg.what = Msg_NoEdit;
			    			msg.obj = ReturnMessage;
			    			mHandler.sendMessage(msg);
			    		}
			    	} catch (Exception e) {
			    		e.printStackTrace();
			    		mHandler.sendMessage(mHandler.obtainMessage(Msg_NoEdit, getString(R.string.http_error)));
			    	}
    		    }	
    		} 
    	};  
		new Thread(runAble).start();
	}

	/**
	 * Message codes for mHandler; they only need to be distinct from each other.
	 */
	private static final int Dialog_Progrss = 2012;
	private static final int Msg_YesEdit = 2010,Msg_NoEdit = 2011; 
	private static final int Msg_NetErr = 4001,Msg_YesInfo = 2013,Msg_NoInfo = 2014,Dialog_Progrss_1 = 2015;  

    /**
     * Created with the activity on the UI thread, so handleMessage runs there and may update views
     * and the dialog.
     */
    private Handler mHandler = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case Msg_YesEdit:{
            	MD.dismiss();
            	function.makeText(Context, Title + "成功");
        		// A successful save is mirrored into the local cache, inserted in add mode and
        		// updated in edit mode. The caller then receives the model as PatientJson along
        		// with the mode.
        		PatientDbManage PatientDb = new PatientDbManage(Context);
        		if (Moden.equals("Add"))
	            	PatientDb.Insert(PatientModel);
	            else
	            	PatientDb.Update(PatientModel);

	                   Intent intent = new Intent();
	                   Gson gson = new Gson();
	                   String PatientJson = gson.toJson(PatientModel);
	                   intent.putExtra("PatientJson", PatientJson);
	                   intent.putExtra("Moden", Moden);
	                PatientDb.CloseDB();
	            	Context.setResult(RESULT_OK, intent);
	                Context.finish();  	
	                break;  
	        }  
            case Msg_YesInfo:{
	            	MD.dismiss();
	            	function.makeText(Context, "删除成功");
            		// After a server delete, the cached record with the same otherHzid is removed
            		// and the caller receives Moden "Del".
            		PatientDbManage PatientDb = new PatientDbManage(Context);
    	            	PatientDb.Del(PatientModel.otherHzid);
                   Intent intent = new Intent();
                   Gson gson = new Gson();
                   String PatientJson = gson.toJson(PatientModel);
                   intent.putExtra("PatientJson", PatientJson);
                   intent.putExtra("Moden", "Del");
                PatientDb.CloseDB();
            	Context.setResult(RESULT_OK, intent);
                Context.finish();  	
            	break;  
            } 
            case Msg_NoEdit:{
	            	MD.dismiss();
	            	// msg.obj carries either the server's ReturnMessage or the http_error text set
	            	// by the worker.
	            	String ReturnMessage = msg.obj.toString();
	    		    function.makeText(Context, ReturnMessage);
	            	break;  
	        }  
            case Msg_NoInfo:{
	            	MD.dismiss();
	            	String ReturnMessage = msg.obj.toString();
	    		    function.makeText(Context, ReturnMessage);
	            	break;  
	        }  
            case Dialog_Progrss_1:{
      		   	    // Reuses the confirmation dialog already on screen and swaps its content for a
      		   	    // progress bar.
      		   	    MD.setContent(R.layout.myprogressbar_big);
      			    MD.SetMyDialogType(3);
      			    break;
      	        }
            case Dialog_Progrss:{
    		   	    // Saving has no dialog open yet, so a new untitled progress dialog is created
    		   	    // here.
    		   	    MD = new MyDialog_2(Context,getWindowManager());
    		   	    MD.SetIsShowTitle(false);
    		   	    MD.setContent(R.layout.myprogressbar_big);
    		   	    MD.SetMyDialogType(3);
		   	    	MD.show();
    			    break;
    	        }
            // Shows only a toast, because no dialog has been opened on this path.
            case Msg_NetErr:
                function.makeText(Context, getString(R.string.not_network_connected));  
                break;  
            default:  
                break;  
	        }  
        }  
    };	

}
