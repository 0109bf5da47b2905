/*
 * Collects a rating-and-comment evaluation and posts it to a remote interface. onCreate wires
 * three rating bars, a comment box, a submit button and a back image, and reads two ids from the
 * launching Intent. After confirmation, saveData snapshots the inputs into a form map, shows a
 * progress dialog and runs conn on a new thread. conn answers with a single status message to
 * FucHandler, which toasts the outcome and dismisses the dialog.
 */
package com.Dx.yjjk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.Dx.yjjk.Class.HttpUtil;
import com.Dx.yjjk.Class.NetWorkState;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppraiseActivity extends Activity {

	// 评分
		private RatingBar rbPf;
		private RatingBar pfXcry;
		private RatingBar pfHwy;
		// 评论
		private EditText edContent;// 意见
		private Button btnComit;
		private ImageView imgBack;

		private Context context;
		private String yhid,ysid;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.item_appraise);
			context=this;
			findViews();
			rbPf.setOnRatingBarChangeListener(rabarlr);
			pfHwy.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				public void onRatingChanged(RatingBar ratingBar, float rating,
						boolean fromUser) {
					pfHwy.setRating(rating);
				}
			});
			pfXcry.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				public void onRatingChanged(RatingBar ratingBar, float rating,
						boolean fromUser) {
					pfXcry.setRating(rating);
				}
			});
			btnComit.setOnClickListener(lr);
			imgBack.setOnClickListener(lr);
			Intent intent=getIntent();
			// Requires the launching Intent to carry extras; yhid and ysid are sent unchanged as
			// the two id fields of the post.
			yhid=intent.getExtras().getString("yhid");
			ysid=intent.getExtras().getString("ysid");
		}

		private void findViews() {
			rbPf = (RatingBar) findViewById(R.id.pl_ratingbar_ys);
			pfHwy = (RatingBar) findViewById(R.id.pl_ratingbar_hwy);
			pfXcry = (RatingBar) findViewById(R.id.pl_ratingbar_xcry);
			edContent = (EditText) findViewById(R.id.personal_center_pl);
			btnComit = (Button) findViewById(R.id.btn_plComit);
			imgBack=(ImageView)findViewById(R.id.img_back);
		}

		/**
		 * Used only by rbPf; the other two bars get inline listeners of the same shape.
		 */
		private RatingBar.OnRatingBarChangeListener rabarlr = new RatingBar.OnRatingBarChangeListener() {

			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				rbPf.setRating(rating);
			}
		};

		/**
		 * A single listener serves both the submit button and the back image, dispatching on the
		 * clicked view's id.
		 */
		private View.OnClickListener lr = new View.OnClickListener() {

			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_plComit:
					// Nothing is sent until the confirm button is pressed; the cancel button just
					// closes the dialog.
					new AlertDialog.Builder(context).setTitle("提示！")
							.setMessage("确认提交评论？")
							.setPositiveButton("确认", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											saveData();
										}
									}).setNegativeButton("取消", null).show();
					break;
				case R.id.img_back:
					((Activity)context).finish();
					break;
				}
			}
		};

		// 获取数据并提交
		private void saveData() {
			ProgressDialog pd = progressDialog(this.context, "提交数据中…");
			pd.show();
			String content = this.edContent.getText().toString();
			float nums = this.rbPf.getRating();
			// The cast truncates toward zero, so a rating of 3.5 is sent as 3 and 0.5 as 0.
			int fs = (int) nums;
			float numsHwy = this.pfHwy.getRating();
			int fsHwy = (int) numsHwy;
			float numsXcry = this.pfXcry.getRating();
			int fsXcry = (int) numsXcry;
			// Uses the device's default time zone, so the submitted date is the local calendar
			// day.
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String date = dateFormat.format(new Date());//提交日期
			Map<String, String> parmas = new HashMap<String, String>();
			parmas.put("yyghdpyhid", this.yhid);
			parmas.put("yyghdpysid", this.ysid);
			parmas.put("yyghdpfs", String.valueOf(fs));
			parmas.put("yyghhwyfs", String.valueOf(fsHwy));
			parmas.put("yyghxcfs", String.valueOf(fsXcry));
			parmas.put("yyghdpnr", content);
			parmas.put("yyghdprq", date);

			// The handler is created here on the UI thread, so messages that conn sends from the
			// worker are handled there.
			final Handler hr=new FucHandler(this.context,pd);
			new Thread(new Runnable() {
				public void run() {
					// The Runnable can capture parmas because that variable is never reassigned.
					conn(hr,parmas);
				}
			}).start();
		}

		public static ProgressDialog progressDialog(Context context, String msg) {
			ProgressDialog loadDialog = new ProgressDialog(context);
			loadDialog.setTitle("");
			loadDialog.setMessage(msg);
			return loadDialog;
		}

		// 回调函数
		static class FucHandler extends Handler {

			/**
			 * The context for toasts and the dialog to close are passed in explicitly, because a
			 * static nested class has no outer instance to reach them through.
			 */
			private Context context;
			private ProgressDialog pd;

			public FucHandler(Context context, ProgressDialog pd) {
				this.context = context;
				this.pd = pd;
			}

			public FucHandler(View.OnClickListener onClickListener) {
			}

			@Override
			public void handleMessage(Message msg) {
				// Codes: 500 no network, 200 accepted, 501 server text carried in obj, and 502 or
				// anything else an unknown error.
				switch (msg.what) {
				case 500:
					Toast.makeText(this.context, "连接失败：请检查网络连接！",
							Toast.LENGTH_LONG).show();
					break;
				case 200:
					Toast.makeText(this.context, "评论提交成功 ！",
							Toast.LENGTH_LONG).show();
					break;
				case 501:
					String info = (String) msg.obj;
					Toast.makeText(this.context, "提示：" + info,
							Toast.LENGTH_LONG).show();
					break;
				case 502:
					Toast.makeText(this.context, "未知错误",
							Toast.LENGTH_LONG).show();
					break;
				default:
					Toast.makeText(this.context, "未知错误",
							Toast.LENGTH_LONG).show();
					break;
				}
				// Runs after every branch, so the progress dialog closes once per reply whatever
				// the outcome.
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
			}
		}

		private void conn(Handler hr, Map<String, String> params) {
			Message msg;
			// Each call sends exactly one message on every path, and FucHandler relies on that to
			// close the dialog.
			if(!NetWorkState.isNetworkConnected(this.context)){
				msg=hr.obtainMessage(500);
				hr.sendMessage(msg);
			}else{
				try {
					String PostResult = HttpUtil.HttpPost("http://203.0.113.10/interface/addYsdp.aspx",
							"utf-8", params);
					Log.v("PostResult", PostResult);
					// An empty reply or an empty YsplData array sends 502, as a failure does.
					if(!PostResult.equals("")){
						// Only the first YsplData element is read; its returninfo must equal the
						// exact success text to give 200, and any other text reaches the user as
						// 501.
						JSONArray jsonObjs = new JSONObject(PostResult).getJSONArray("YsplData");
					if (jsonObjs.length() > 0) {
						JSONObject jsonObj = (JSONObject) jsonObjs.opt(0);
						String ReturnMessage = jsonObj.getString("returninfo");
						if (ReturnMessage.equals("添加成功！")) {
							msg = hr.obtainMessage(200);
							hr.sendMessage(msg);
							
							
						} else {
							msg = hr.obtainMessage(501, ReturnMessage);
							hr.sendMessage(msg);
						}
					} else {
						hr.sendMessage(hr.obtainMessage(502));
					}
				} else {
					hr.sendMessage(hr.obtainMessage(502));
				}
				} catch (Exception e) {
					e.printStackTrace();
					msg = hr.obtainMessage(502);
					hr.sendMessage(msg);
				}
			}
	}
}
