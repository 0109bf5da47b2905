/*
 * Fetches the comments for doctor ysid on a background thread and shows them in content_Main.
 * LoadData parses the first YsplData entry into the yszpf and dpnrArray fields, then posts
 * LoadSuccess or NoRecord to mHandler. The handler builds the views with FillRowView, which
 * creates either a summary row with a rating bar (all three row values null) or a single comment
 * row. The fields are written on the worker thread before the message is sent and read on the
 * handler's thread.
 */
package com.Dx.yjjk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Dx.yjjk.Class.EventSign;
import com.Dx.yjjk.Class.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

//绑定医生评论
public class BindDoctorPLView {
    private Context context;
    private View view;
    /**
     * Comment records from dpjl; written by the worker thread and read by the handler after
     * LoadSuccess.
     */
    private JSONArray dpnrArray;
    RelativeLayout.LayoutParams LayoutParams;
    /**
     * Overall score kept as the raw dpzfs string; the value "0" leads to NoRecord instead of a
     * list.
     */
    private String yszpf;
    /**
     * Doctor id sent as the ysid query parameter, e.g. 12 gives ysid=12.
     */
    private int ysid =0;

    private RelativeLayout  MainContain =  null;

    public BindDoctorPLView(View view, Context context, int ysid ) {
        this.context = context;
        this.view = view;
        this.ysid = ysid;
        LayoutParams =new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        IntiLayout();
        LoadData();
    }
    private void IntiLayout() {
        MainContain = (RelativeLayout)view.findViewById(R.id.content_Main);
        // The area stays empty until mHandler gets a result. If YsplData has no items, nothing is
        // ever added; a failed request or parse shows the no-record view.
        MainContain.removeAllViews();
    }
    //加载数据
    private void LoadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The response is decoded as UTF-8.
                    String res = HttpUtil.HttpGet("http://203.0.113.10/interface/Getyspl.aspx?ysid="+ysid,"utf-8");
                    // An empty response is treated as no record.
                    if (!res.equals("")) {
                        JSONObject json = new JSONObject(res);
                        JSONArray yspl  = json.getJSONArray("YsplData");
                        if (yspl.length()>0) {
                            // Only the first YsplData element is read; any later elements are
                            // ignored.
                            JSONObject yszpfjson = (JSONObject) yspl.opt(0);
                            yszpf = yszpfjson.getString("dpzfs");
                            // getJSONArray and getString throw JSONException when a key is
                            // missing, which the catch below turns into NoRecord.
                            dpnrArray = yszpfjson.getJSONArray("dpjl");
                            //总评分为0时显示无记录
                            if (yszpf.equals("0")) {
                                // LoadSuccess and NoRecord go only to this class's own handler.
                                mHandler.sendEmptyMessage(EventSign.NoRecord);
                            }
                            else {  mHandler.sendEmptyMessage(EventSign.LoadSuccess);}
                        }
                    } else {
                        mHandler.sendEmptyMessage(EventSign.NoRecord);
                    }
                } catch (Exception e) {
                    // Any exception from the request or the parsing is reported as NoRecord, so a
                    // failure shows the same view as an empty result.
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(EventSign.NoRecord);
                }
            }
        }).start();
    }
    /**
     * A Handler made with no arguments is bound to the Looper of the thread that constructs this
     * object, so view work in handleMessage runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EventSign.LoadSuccess:
                    // Removes any earlier content before adding the scroll container, so a
                    // repeated message replaces the list instead of appending to it.
                    MainContain.removeAllViews();
                    View Sroll_View = View.inflate(context, R.layout.scrollview, null);
                    MainContain.addView(Sroll_View, LayoutParams);
                    LinearLayout ScrollViewMain = (LinearLayout)MainContain.findViewById(R.id.ScrollViewMain);
                    //显示数据 综合评分
                    try {
                        if (dpnrArray.length()>0)
                        {
                            // The summary row comes first, then one row per record, e.g. three
                            // records give four rows.
                            ScrollViewMain.addView(FillRowView(null,null,null,yszpf),LayoutParams);
                            for (int i=0;i<dpnrArray.length();i++)
                            {
                                // A record missing dpnr, dprq or dpfs throws inside this loop, and
                                // the catch keeps only the rows already added.
                                ScrollViewMain.addView(FillRowView(dpnrArray.getJSONObject(i).getString("dpnr"),dpnrArray.getJSONObject(i).getString("dprq"),dpnrArray.getJSONObject(i).getString("dpfs"),yszpf),LayoutParams);
                            }
                        } else {
                            // With an empty dpjl array, only the summary row is shown.
                            ScrollViewMain.addView(FillRowView(null,null,null,yszpf),LayoutParams);
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                case EventSign.NoRecord:
                    MainContain.removeAllViews();
                    View NoRecordView = View.inflate(context, R.layout.no_record, null);
                    MainContain.addView(NoRecordView, LayoutParams);
                    // textView1 belongs to the no_record layout just added, so its text is set
                    // after the view is attached.
                    TextView TV = (TextView) MainContain.findViewById(R.id.textView1);
                    TV.setText("没有任何相关评论！");
                    break;
            }
        }
    };

    //填充行view
    private View FillRowView(String dpnr,String dprq,String dpfs,String yspf)
    {
        View  RowView =  View.inflate(context, R.layout.list_row_doctor_pl, null);
        TextView dpnrTV = (TextView) RowView.findViewById(R.id.txt_dpnr);
        TextView dpTimeAndNums = (TextView) RowView.findViewById(R.id.txt_time_nums);
        RatingBar rbpf = (RatingBar) RowView.findViewById(R.id.ratingbar_pl);
        // If any one value is null the summary branch runs; the handler passes all three as null
        // only for the summary row.
        if (dpnr!=null&&dprq!=null&&dpfs!=null)
        {
            dpnrTV.setText(dpnr);
            // For example, dprq "d" and dpfs "4" give 日期：d  评分：4分.
            dpTimeAndNums.setText("日期："+dprq+"  评分："+dpfs+"分");
        }
        else
        {
            dpnrTV.setText("综合评分：   "+yspf+"分");
            // The date and score line is hidden and the rating bar is made visible only for the
            // summary row; comment rows keep whatever visibility the layout gives the bar.
            dpTimeAndNums.setVisibility(View.GONE);
            rbpf.setVisibility(View.VISIBLE);
            // A non-numeric yspf makes Float.valueOf throw NumberFormatException, which the try in
            // case LoadSuccess catches.
            rbpf.setRating(Float.valueOf(yspf));
        }
        // Each row fades in as it is created, so the whole list animates in together.
        Animation translateAnimation = AnimationUtils.loadAnimation (context, android.R.anim.fade_in); //透明渐入动画
        RowView.startAnimation(translateAnimation);
        return RowView;
    }
}
