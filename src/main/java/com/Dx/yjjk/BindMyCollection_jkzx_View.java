/*
 * Shows the symptoms or articles the user saved, here articles read from JKZX_ArticleDbManage, as
 * a list of tappable rows that can be picked and removed. LoadData reads all records on a
 * background thread and posts messages to mHandler, which on the Looper thread installs a scroll
 * view or a no-record notice and appends one row per message built by FillRowView. A long press on
 * a row calls GotoManageState, after which taps toggle ids in Select_IDList instead of opening the
 * article. The delete button removes the chosen records, returns to normal through GotoNomalState
 * and reloads; LoadNo tags every message so rows from an outdated load are ignored.
 */
package com.Dx.yjjk;

import Model.JKZX_Article;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Dx.yjjk.Class.EventSign;

import java.util.ArrayList;
import java.util.List;

import HealthDb.JKZX_ArticleDbManage;

/**
 * 绑定我的收藏列表
 */
public class BindMyCollection_jkzx_View {

    /**
     * Must be an Activity, because the constructor casts it to look up the screen-level bars and
     * buttons.
     */
    private Context context;
    private Activity activity;
    private View view;
    /**
     * These four are looked up in the activity, not in view, so they belong to the hosting screen
     * rather than to this list.
     */
    private LinearLayout TopLayout;
    private LinearLayout SelectCtrlLayout;
    private Button button_cancel;
    private Button Button_SelectAll;
    /**
     * t1 and t4 slide the delete button in and out, t2 fades in and t3 fades out; the same
     * instances are reused for every view they animate.
     */
    private Animation t1, t2, t3, t4;
    /**
     * Holds either the scroll_view layout or the no_record layout, swapped by mHandler.
     */
    private RelativeLayout MainContain = null;
    private Button button_bottom_1;
    /**
     * Ids of selected rows as strings, matching the row tags set in FillRowView, so tag lookups
     * and list checks compare equal strings; GotoNomalState empties it.
     */
    private List<String> Select_IDList = new ArrayList<String>();
    private int IsSelectState = 0;  //0=普通状态；1=选择管理状态
    private int LoadNo = 0;  //最近一次加载的序号，较早加载发来的消息丢弃

    /**
     * Field initializers, including mHandler, run before this body, so the handler exists when
     * IntiLayout starts the first load; the no-argument Handler binds to the calling thread's
     * Looper, so this must be constructed on the UI thread.
     */
    public BindMyCollection_jkzx_View(View _view, Context _context) {
        this.context = _context;
        this.activity = (Activity) context;
        this.view = _view;
        this.TopLayout = (LinearLayout) this.activity.findViewById(R.id.TopLayout);
        this.SelectCtrlLayout = (LinearLayout) this.activity.findViewById(R.id.SelectCtrlLayout);
        this.button_cancel = (Button) this.activity.findViewById(R.id.button_cancel);
        this.Button_SelectAll = (Button) this.activity.findViewById(R.id.Button_SelectAll);

        t1 = AnimationUtils.loadAnimation(context, R.anim.dialog_bottom_in);
        t2 = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        t3 = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        t4 = AnimationUtils.loadAnimation(context, R.anim.dialog_bottom_out);


        // One shared MATCH_PARENT params object is passed to every addView in mHandler, both for
        // the container's child and for each row.
        LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        IntiLayout();
    }

    /**
     * Empties content_Main, hides the delete button until manage state and wires its click
     * handler, then starts the first load.
     */
    private void IntiLayout() {
        MainContain = (RelativeLayout) (view.findViewById(R.id.content_Main));
        MainContain.removeAllViews();


        button_bottom_1 = (Button) view.findViewById(R.id.button_bottom_1);
        button_bottom_1.setVisibility(View.GONE);
        button_bottom_1.setText("清除选中的收藏");
        button_bottom_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JKZX_ArticleDbManage JKZX_ArticleDb = new JKZX_ArticleDbManage(context);
                // Each selected string parses back to the record id because tags are
                // String.valueOf(Id); the matching row is hidden at once so it vanishes before the
                // reload rebuilds the list.
                for (String ID : Select_IDList) {
                    JKZX_ArticleDb.Del(Integer.parseInt(ID));
                    View v3 = view.findViewWithTag(ID);
                    if (v3 != null) {
                        v3.setVisibility(View.GONE);
                    }
                }
                JKZX_ArticleDb.CloseDB();
                // GotoNomalState must come after the loop, since it clears Select_IDList; LoadData
                // then bumps LoadNo so rows still queued from the old load are dropped.
                GotoNomalState();
                LoadData();
            }
        });
        LoadData();
    }

    private void LoadData() {
        // Example: the first load takes No=1; a delete starts a second load with No=2, and any
        // LoadSuccess with arg1=1 still in the queue is then ignored by mHandler.
        final int No = ++LoadNo;
        Runnable runAble = new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs off the UI thread and touches no views; all layout work happens in
                    // mHandler.
                    JKZX_ArticleDbManage JKZX_ArticleDb = new JKZX_ArticleDbManage(context);
                    List<JKZX_Article> JKZX_ArticleList = JKZX_ArticleDb.SelectAll();
                    JKZX_ArticleDb.CloseDB();

                    // An empty result sends only NoRecord. Otherwise LoadComplete goes first so ScrollViewMain
                    // exists before any LoadSuccess row message, because the handler processes messages
                    // in send order.
                    if (JKZX_ArticleList.size() == 0) {
                        //显示暂时没有记录
                        mHandler.sendMessage(mHandler.obtainMessage(EventSign.NoRecord, No, 0));
                    } else {
                        //显示ScrollView
                        mHandler.sendMessage(mHandler.obtainMessage(EventSign.LoadComplete, No, 0));
                        //逐项加载
                        for (JKZX_Article JKZX_Article : JKZX_ArticleList) {
                            Message msg = Message.obtain();
                            msg.what = EventSign.LoadSuccess;
                            msg.arg1 = No;
                            msg.obj = JKZX_Article;
                            mHandler.sendMessage(msg);
                            // The 80 ms pause spaces out rows so each fades in on its own; 10
                            // articles arrive over about 800 ms. An interrupt or database failure
                            // ends the load in the catch below, leaving whatever was already
                            // shown.
                            Thread.sleep(80);
                        }
                    }
                } catch (Exception e) {
                    Log.d("BindMyCollection_jkzx_View.java - FillView", e.getMessage());
                }
            }
        };
        new Thread(runAble).start();
    }

    /**
     * Builds one row with the title, a hidden selection mark and the article id as a string tag
     * that delete and select-all read back; the row is returned with a fade-in started and
     * mHandler appends it.
     */
    private View FillRowView(final JKZX_Article JKZX_Article) {
        View RowView = View.inflate(context, R.layout.list_row_only_text, null);
        TextView TextView_Name = (TextView) RowView.findViewById(R.id.Name);
        TextView_Name.setText(JKZX_Article.Title);

        final ImageView image_radio = (ImageView) RowView.findViewById(R.id.image_radio);

        LinearLayout Row = (LinearLayout) RowView.findViewById(R.id.Row);

        RowView.setTag(String.valueOf(JKZX_Article.Id));

        Row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In normal state a tap opens JKZXWebViewActivity with a page URL built from the
                // id, plus the id and title; in manage state it toggles the id in Select_IDList
                // and swaps the mark between bg6 (selected) and bg5 (not).
                if (IsSelectState == 0) {
                    String Url = "http://apps.familydoctor.com.cn/Article3g/ArticleHteml?id=" + JKZX_Article.Id;
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("Url", Url);
                    //记录id
                    bundle.putInt("Id", JKZX_Article.Id);
                    //标题
                    bundle.putString("PageTitle", JKZX_Article.Title);
                    intent.putExtras(bundle);
                    intent.setClass(context, JKZXWebViewActivity.class);
                    context.startActivity(intent);
                } else {//处理点选情况
                    if (Select_IDList.contains(String.valueOf(JKZX_Article.Id))) {
                        image_radio.setBackgroundResource(R.drawable.bg5);
                        Select_IDList.remove(String.valueOf(JKZX_Article.Id));
                    } else {
                        image_radio.setBackgroundResource(R.drawable.bg6);
                        Select_IDList.add(String.valueOf(JKZX_Article.Id));
                    }
                }
            }
        });
        Row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only the first long press enters manage state and binds the cancel and
                // select-all listeners; later long presses in manage state do nothing.
                if (IsSelectState != 1) {
                    GotoManageState();
                    button_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GotoNomalState();
                        }
                    });
                    Button_SelectAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LinearLayout ScrollViewMain = (LinearLayout) MainContain.findViewById(R.id.ScrollViewMain);

                            //全选
                            if (Button_SelectAll.getText().toString().contains("全选")) {

                                for (int i = 0; i < ScrollViewMain.getChildCount(); i++) {
                                    View v2 = ScrollViewMain.getChildAt(i);
                                    ImageView image_radio = (ImageView) v2.findViewById(R.id.image_radio);
                                    image_radio.setBackgroundResource(R.drawable.bg6);

                                    String ID = v2.getTag().toString();
                                    Log.d("ID", ID);
                                    // The contains check keeps ids unique when some rows were
                                    // already tapped before select-all.
                                    if (!Select_IDList.contains(ID)) {
                                        Select_IDList.add(ID);
                                    }


                                    Button_SelectAll.setText("全不选");
                                }
                            }
                            //全不选
                            else {
                                for (int i = 0; i < ScrollViewMain.getChildCount(); i++) {
                                    View v2 = ScrollViewMain.getChildAt(i);
                                    ImageView image_radio = (ImageView) v2.findViewById(R.id.image_radio);
                                    image_radio.setBackgroundResource(R.drawable.bg5);

                                    Select_IDList.clear();
                                }
                                Button_SelectAll.setText("全选");
                            }
                        }
                    });
                }
                // Returning false leaves the long press unconsumed, so the framework still
                // delivers the click on release; with IsSelectState already 1, that click selects
                // the pressed row.
                return false;
            }
        });

        //平滑动画
        Animation translateAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        RowView.startAnimation(translateAnimation);

        return RowView;
    }

    /**
     * Switches to manage state, in which taps select rows, the delete button and selection bar
     * show and view consumes its own touch events.
     */
    private void GotoManageState() {
        IsSelectState = 1;

        //编辑底部弹出按钮动画
        button_bottom_1.startAnimation(t1);
        button_bottom_1.setVisibility(View.VISIBLE);

        // ScrollViewMain exists here because this is only reached from a row's long press, and
        // rows are only added after LoadComplete installed it.
        LinearLayout ScrollViewMain = (LinearLayout) MainContain.findViewById(R.id.ScrollViewMain);
        //view逐条显示radio选择框
        for (int i = 0; i < ScrollViewMain.getChildCount(); i++) {
            View v2 = ScrollViewMain.getChildAt(i);
            ImageView image_radio = (ImageView) v2.findViewById(R.id.image_radio);
            //图片入场动画
            image_radio.startAnimation(t2);
            image_radio.setVisibility(View.VISIBLE);
        }

        TopLayout.setVisibility(View.GONE);

        SelectCtrlLayout.setAnimation(t2);
        SelectCtrlLayout.setVisibility(View.VISIBLE);

        //阻止点击导航
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

    }


    /**
     * Reverses GotoManageState and also resets every mark to bg5, the select-all label and
     * Select_IDList, so the next manage session starts with nothing selected; called from cancel
     * and after a delete.
     */
    public void GotoNomalState() {
        IsSelectState = 0;

        //编辑底部弹出按钮动画
        button_bottom_1.startAnimation(t4);
        button_bottom_1.setVisibility(View.GONE);

        LinearLayout ScrollViewMain = (LinearLayout) MainContain.findViewById(R.id.ScrollViewMain);
        //逐条隐藏
        for (int i = 0; i < ScrollViewMain.getChildCount(); i++) {
            View v2 = ScrollViewMain.getChildAt(i);
            ImageView image_radio = (ImageView) v2.findViewById(R.id.image_radio);
            image_radio.setBackgroundResource(R.drawable.bg5);
            //图片出场动画
            image_radio.startAnimation(t3);
            image_radio.setVisibility(View.GONE);
        }
        TopLayout.setAnimation(t2);
        TopLayout.setVisibility(View.VISIBLE);

        SelectCtrlLayout.setVisibility(View.GONE);
        Button_SelectAll.setText("全选");

        Select_IDList.clear();

        //解除阻止点击导航
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // LoadComplete swaps in an empty scroll view, LoadSuccess appends one row, and NoRecord shows the no-record
        // notice.
        public void handleMessage(Message msg) {
            // Rows of a load that a later LoadData replaced are dropped.
            if (msg.arg1 != LoadNo) return;
            switch (msg.what) {
                //显示空数据，等待加载
                case EventSign.LoadComplete:
                    // removeAllViews also discards a no-record notice or rows from an earlier load
                    // before the fresh scroll view goes in.
                    MainContain.removeAllViews();
                    final View Sroll_View = View.inflate(context, R.layout.scroll_view, null);
                    MainContain.addView(Sroll_View, LayoutParams);
                    break;
                //往scroll_view添加一条记录
                case EventSign.LoadSuccess:
                    // Looked up on each message, so rows always go into the scroll view installed
                    // by this load's LoadComplete.
                    LinearLayout ScrollViewMain = (LinearLayout) MainContain.findViewById(R.id.ScrollViewMain);
                    JKZX_Article JKZX_Article = (JKZX_Article) msg.obj;
                    ScrollViewMain.addView(FillRowView(JKZX_Article), LayoutParams);
                    break;
                //显示暂无记录
                case EventSign.NoRecord:
                    MainContain.removeAllViews();
                    final View NoRecordView = View.inflate(context, R.layout.no_record, null);
                    MainContain.addView(NoRecordView, LayoutParams);
                    ((TextView) MainContain.findViewById(R.id.textView1)).setText("您还没有收藏任何资讯");
                    break;
            }
        }
    };

    /**
     * Declared after mHandler but assigned in the constructor, before any message can reach the
     * handler.
     */
    RelativeLayout.LayoutParams LayoutParams;
}
