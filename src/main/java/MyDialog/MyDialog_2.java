/*
 * A Dialog wrapper with two setups. The first constructor inflates the shared mydialog layout,
 * looks up its title, content and button views, and starts as type 1 with every button cancelling.
 * The second inflates the caller's layout and leaves those view fields null, so with it only
 * GetDialogView, setTitle, SetGravity, the animation setters and show apply. setContent swaps the
 * body between the HTML TextView and an inflated layout, SetMyDialogType toggles the button
 * groups, and show plays the stored in-animation on the root view.
 */
package MyDialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Dx.yjjk.R;

/**
 * 自定义对话框：标题 + 内容（文字或布局）+ 按钮
 * 类型 1 为"确定/取消"两个按钮，2 为一个"确定"按钮（由 SetYesBtn_ClickListener 设置事件），3 为没有按钮
 * 对话框显示后仍可更改类型、标题和内容
 */
public class MyDialog_2 extends Dialog {

	private Context context;
	/** 对话框的整个视图，其中有 page_progressbar（默认隐藏）和按钮区 mydialog_btncontian */
	public View MyDialogMainView;

	private LinearLayout TitleContain, ContentMain, BtnContain, BtnContain_YesNo, BtnContain_Yes;
	private TextView TextView_Title, TextView_Content;
	private Button Button_Yes, Button_No, Button_Ok;

	/**
	 * 0 stands for no animation in both fields.
	 */
	private int AnimationInResID = 0, AnimationOutResID = 0;

	public MyDialog_2(Context context, WindowManager windowManager) {
		super(context, R.style.my_dialog);
		this.context = context;
		// requestWindowFeature has to come before setContentView, because the platform rejects
		// feature requests once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyDialogMainView = LayoutInflater.from(context).inflate(R.layout.mydialog, null);
		setContentView(MyDialogMainView);

		TitleContain = (LinearLayout) MyDialogMainView.findViewById(R.id.MyDialogTitleContain);
		TextView_Title = (TextView) MyDialogMainView.findViewById(R.id.title);
		ContentMain = (LinearLayout) MyDialogMainView.findViewById(R.id.mydialog_content_main);
		TextView_Content = (TextView) MyDialogMainView.findViewById(R.id.msgcontent);
		BtnContain = (LinearLayout) MyDialogMainView.findViewById(R.id.mydialog_btncontian);
		BtnContain_YesNo = (LinearLayout) MyDialogMainView.findViewById(R.id.mydialog_btncontian_yes_no);
		BtnContain_Yes = (LinearLayout) MyDialogMainView.findViewById(R.id.mydialog_btncontian_yes);
		Button_Yes = (Button) MyDialogMainView.findViewById(R.id.mydialog_button_yes);
		Button_No = (Button) MyDialogMainView.findViewById(R.id.mydialog_button_no);
		Button_Ok = (Button) MyDialogMainView.findViewById(R.id.mydialog_button_ok);

		//没有设置事件的按钮点击后关闭对话框
		View.OnClickListener CancelListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		};
		// SetYesBtn_ClickListener sets Button_Yes and Button_Ok together, so one listener covers
		// both type 1 and type 2.
		SetYesBtn_ClickListener(CancelListener);
		SetNoBtn_ClickListener(CancelListener);
		// Type 1 stays in effect until SetMyDialogType is called again.
		SetMyDialogType(1);
		//宽度为屏幕的90%
		getWindow().setLayout((int) (windowManager.getDefaultDisplay().getWidth() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 使用自己的样式和布局（布局中的控件通过 GetDialogView 获取），宽度占满屏幕
	 */
	public MyDialog_2(Context context, int theme, int layoutResID, WindowManager windowManager) {
		// The given theme replaces R.style.my_dialog, and this path sets no default button
		// listeners or type.
		super(context, theme);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyDialogMainView = LayoutInflater.from(context).inflate(layoutResID, null);
		setContentView(MyDialogMainView);
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public View GetDialogView() {
		return MyDialogMainView;
	}

	@Override
	public void setTitle(CharSequence title) {
		// super.setTitle always runs, and the TextView is updated only when TextView_Title exists,
		// which it does not with the custom-layout constructor.
		super.setTitle(title);
		if (TextView_Title != null)
			TextView_Title.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		// Resolves the resource and goes through the CharSequence overload so that the TextView is
		// updated as well.
		setTitle(context.getText(titleId));
	}

	public void SetIsShowTitle(boolean IsShow) {
		TitleContain.setVisibility(IsShow ? View.VISIBLE : View.GONE);
	}

	/** 内容为文字，支持 HTML（如 font、br） */
	public void setContent(String content) {
		// removeAllViews also detaches TextView_Content, so it is added back before its text is
		// set; this lets text replace a layout set earlier.
		ContentMain.removeAllViews();
		ContentMain.addView(TextView_Content);
		// Html.fromHtml parses the string, so a literal < or & has to be escaped; for example,
		// "a<br>b" shows two lines.
		TextView_Content.setText(Html.fromHtml(content));
	}

	/** 内容为布局 */
	public void setContent(int layoutResID) {
		ContentMain.removeAllViews();
		// Inflating with ContentMain as the root attaches the new views to it directly.
		LayoutInflater.from(context).inflate(layoutResID, ContentMain);
	}

	/** 1:确定和取消按钮 2:只有确定按钮 3:没有按钮 */
	public void SetMyDialogType(int Type) {
		// Any value other than 1, 2 or 3 shows the button bar with neither group in it; for
		// example, type 4 leaves an empty bar.
		BtnContain.setVisibility(Type == 3 ? View.GONE : View.VISIBLE);
		BtnContain_YesNo.setVisibility(Type == 1 ? View.VISIBLE : View.GONE);
		BtnContain_Yes.setVisibility(Type == 2 ? View.VISIBLE : View.GONE);
	}

	public void SetYesBtnText(String text) {
		// Both yes buttons share one text, so switching type later keeps the label.
		Button_Yes.setText(text);
		Button_Ok.setText(text);
	}

	public void SetNoBtnText(String text) {
		Button_No.setText(text);
	}

	/** 类型 1 的"确定"和类型 2 的唯一按钮 */
	public void SetYesBtn_ClickListener(View.OnClickListener listener) {
		Button_Yes.setOnClickListener(listener);
		Button_Ok.setOnClickListener(listener);
	}

	public void SetNoBtn_ClickListener(View.OnClickListener listener) {
		Button_No.setOnClickListener(listener);
	}

	/** 显示时的动画 */
	public void SetAnimationInResID(int ResID) {
		// Left at 0, show plays nothing.
		AnimationInResID = ResID;
	}

	/** 隐藏或关闭时的动画（只记录：窗口在 hide/dismiss 时立即关闭，不等动画播放） */
	public void SetAnimationOutResID(int ResID) {
		AnimationOutResID = ResID;
	}

	/** 对话框在屏幕中的位置，如 Gravity.TOP */
	public void SetGravity(int gravity) {
		getWindow().setGravity(gravity);
	}

	@Override
	public void show() {
		// Runs on every show, including a re-show after hide, and only when an in-animation id has
		// been set.
		super.show();
		if (AnimationInResID != 0)
			MyDialogMainView.startAnimation(AnimationUtils.loadAnimation(context, AnimationInResID));
	}
}
