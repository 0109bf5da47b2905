/*
 * Runs a change-password screen whose form is inflated into a scroll view inside the shared page
 * layout. A click on save checks the three fields, then EditPwd posts the old and new password on
 * a worker thread. The worker reports each stage through mHandler, which shows and hides the
 * progress dialog on the UI thread and shows toasts. On success the activity finishes with
 * RESULT_OK; the back icon finishes it with RESULT_CANCELED.
 */
package com.Dx.yjjk;

import MyDialog.MyDialog_2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Dx.yjjk.Class.EventSign;
import com.Dx.yjjk.Class.HttpUtil;
import com.Dx.yjjk.Class.NetWorkState;
import com.Dx.yjjk.Class.function;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditPwdActivity extends Activity {
    Activity Context = this;
    EditText EditText_oldpwd;
    EditText EditText_newpwd;
    EditText EditText_renewpwd;
    Button button_Save;

    RelativeLayout.LayoutParams LayoutParams;
    /**
     * Progress dialog, created only when EditPwd_Begin is handled; the OK and Error branches
     * dismiss it, so they rely on Begin having been handled first.
     */
    private MyDialog_2 MD;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mastpage_1);
        LayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        IntiLayout();

    }

    private RelativeLayout MainLayout = null;

    private void IntiLayout() {
        LayoutInflater inflater = LayoutInflater.from(this);

        //找到主布局文件
        MainLayout = (RelativeLayout) findViewById(R.id.MastPage_1_Main);
        //填充scrollview
        View Sroll_View = View.inflate(Context, R.layout.scrollview, null);
        //把scrollview填充到主布局中
        MainLayout.addView(Sroll_View, LayoutParams);

        // Only works after the scroll view has been added to MainLayout above, since this searches
        // the activity's own view tree.
        LinearLayout ScrollViewMain = (LinearLayout) Context
                .findViewById(R.id.ScrollViewMain);

        View LoginActivity = inflater.inflate(R.layout.activity_pwd_edit, null);
        ScrollViewMain.addView(LoginActivity, LayoutParams);
        // Must run after the inflate, because the form fields are looked up inside this inflated
        // view, not in the activity tree.
        GetPageControl(LoginActivity);

        TextView ActivityTitle = (TextView) this
                .findViewById(R.id.ActivityTitle);
        ActivityTitle.setText(getString(R.string.title_activity_PwdEdit));
        ImageView BackActivity = (ImageView) this
                .findViewById(R.id.back_activity);
        BackActivity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back tells the caller that nothing changed.
                Context.setResult(RESULT_CANCELED);
                Context.finish();
            }
        });
    }

    private void GetPageControl(View view) {

        button_Save = (Button) view.findViewById(R.id.button_save);
        button_Save.setOnClickListener(ViewOnClickListener);
        EditText_oldpwd = (EditText) view.findViewById(R.id.EditText_oldpwd);
        EditText_newpwd = (EditText) view.findViewById(R.id.EditText_newpwd);
        EditText_renewpwd = (EditText) view.findViewById(R.id.EditText_renewpwd);

    }

    private View.OnClickListener ViewOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {

                case R.id.button_save:
                    String OldPwd = EditText_oldpwd.getText().toString().trim();
                    String NewPwd = EditText_newpwd.getText().toString().trim();
                    String ReNewPwd = EditText_renewpwd.getText().toString()
                            .trim();
                    // Checks run in order and only the first failure is shown; every value is
                    // trimmed, so a field holding only spaces counts as empty.
                    if (OldPwd.isEmpty()) {
                        function.makeText(Context, "请输入旧密码");
                    } else if (NewPwd.isEmpty()) {
                        function.makeText(Context, "请输入新密码");
                    } else if (ReNewPwd.isEmpty()) {
                        function.makeText(Context, "请重新输入新密码");
                    } else {
                        // Compared after trimming, so "abc " and "abc" match and the request is
                        // sent.
                        if (!NewPwd.equals(ReNewPwd)) {
                            function.makeText(Context, "两次密码输入不一致");
                        } else {
                            EditPwd(OldPwd, NewPwd);
                        }
                    }
                    break;

            }
        }

        ;
    };

    /**
     * Created on the UI thread, so all dialog and toast work from the worker is posted back here.
     * Messages sent from one thread to this handler are handled in the order sent, so Begin is
     * always handled before OK or Error.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case EventSign.EditPwd_OK:

                    MD.dismiss();
                    function.makeText(Context,
                            Context.getString(R.string.Save_ok));
                    Context.setResult(RESULT_OK);
                    Context.finish();
                    break;
                // msg.obj holds either the server's RegisterMessage or the generic http_error text
                // set in the catch block.
                case EventSign.EditPwd_Error:
                    MD.dismiss();
                    String ReturnMessage = msg.obj.toString();
                    function.makeText(Context, ReturnMessage);
                    break;
                // Sent before any dialog exists, so nothing is dismissed here.
                case EventSign.NotNetworkConnected:
                    function.makeText(Context,
                            Context.getString(R.string.not_network_connected));
                    break;
                case EventSign.EditPwd_Begin:
                    MD = new MyDialog_2(Context, getWindowManager());
                    MD.SetIsShowTitle(false);
                    MD.setContent(R.layout.myprogressbar_big);
                    MD.SetMyDialogType(3);
                    MD.show();
                    break;
            }
        }

        ;
    };

    /**
     * Starts a new thread on every valid save click.
     */
    private void EditPwd(final String OldPwd, final String NewPwd) {
        Runnable runAble;
        runAble = new Runnable() {

            @Override
            public void run() {
                // Without a connection only a toast is shown, and no request or dialog is made.
                if (!NetWorkState.isNetworkConnected(Context)) {
                    mHandler.sendEmptyMessage(EventSign.NotNetworkConnected);
                } else {
                    String EditPwdResult = "";
                    try {
                        mHandler.sendEmptyMessage(EventSign.EditPwd_Begin);
                        // The half-second pause happens after Begin is queued, so the dialog is up
                        // before the request is sent.
                        Thread.sleep(500);
                        Map<String, String> parmas = new HashMap<String, String>();
                        parmas.put("PortalUserID",
                                String.valueOf(MyPreferences.GetCurUserID(Context, 0)));
                        parmas.put("PortalPwd",
                                OldPwd);
                        parmas.put("PortalNewPwd",
                                NewPwd);
                        EditPwdResult = HttpUtil.HttpPost(
                                "http://203.0.113.10/interface/difxgmm.aspx", "utf-8",
                                parmas);

                        Log.d("EditPwdResult", EditPwdResult);
                        JSONArray jsonObjs;

                        String ReturnMessage = "";
                        // Defaults to 1 so that an empty XgmmData array counts as a failure; for
                        // {"XgmmData":[]} the Error message carries an empty string.
                        int ReturnValue = 1;
                        jsonObjs = new JSONObject(EditPwdResult)
                                .getJSONArray("XgmmData");
                        // Only the first element of the array is read.
                        if (jsonObjs.length() > 0) {
                            JSONObject jsonObj = (JSONObject) jsonObjs.opt(0);
                            ReturnValue = jsonObj.getInt("ReturnValue");
                            ReturnMessage = jsonObj.getString("RegisterMessage");
                        }
                        // Zero is the only value treated as success; any other ReturnValue goes to
                        // the Error branch with the server text.
                        if (ReturnValue == 0) {
                            //修改密码成功
                            mHandler.sendEmptyMessage(EventSign.EditPwd_OK);
                        } else {

                            Message msg = Message.obtain();
                            msg.what = EventSign.EditPwd_Error;
                            msg.obj = ReturnMessage;
                            mHandler.sendMessage(msg);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Network failures, bad JSON and missing keys all land here and show the
                        // same generic http_error text.
                        mHandler.sendMessage(mHandler.obtainMessage(EventSign.EditPwd_Error, Context.getString(R.string.http_error)));
                    }
                }
            }
        };
        new Thread(runAble).start();
    }
}
