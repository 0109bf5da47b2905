/*
 * Shows a paged list of article titles found by keyword or by class code, and opens a tapped title
 * in JKZXWebViewActivity. LoadingData runs each page query on a new thread. That thread reaches
 * the UI only by posting messages to mHandler: IsLoading first, then either LoadComplete followed
 * by one LoadSuccess per article, or one of NoRecord, LoadFail or NotNetworkConnected. The handler
 * swaps MainLayout between a spinner, the scroll view and the empty or no-network screens. It also
 * keeps a footer row (LoadingView) at the bottom of the list, and tapping that row asks for the
 * next page.
 */
package com.Dx.yjjk;

import DataBaseAccess.JKZX;

import Model.JKZX_Article;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Dx.yjjk.Class.EventSign;
import com.Dx.yjjk.Class.NetWorkState;

import java.util.ArrayList;
import java.util.List;

public class JKZXListActivity extends Activity {

	Activity Context = this;
	private RelativeLayout MainLayout = null;
	ScrollView Sroll_View = null;
	LinearLayout ScrollViewMain = null;
	RelativeLayout.LayoutParams LayoutParams;
	View LoadingView = null;
	/**
	 * Pages are numbered from 1; onCreate asks for the first page and only the footer tap asks for
	 * later ones.
	 */
	int CurPage = 1;
	/**
	 * A page with fewer rows than this is taken as the last one.
	 */
	int PageSize = 10;
	// True from a footer tap until the handler has that page's last message.
	boolean IsLoading = false;
	// SelectJKZXByKeyWord: search by keyword, otherwise by class code
	private int SelectType = EventSign.SelectJKZXByKeyWord;
	private String PageTitle = "";
	private String KeyWord = "";
	private String ClaCode = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// KeyWord is also used as the page title, so IntiLayout needs it even when searching by
		// class code.
		KeyWord = getIntent().getStringExtra("KeyWord");
		ClaCode = getIntent().getStringExtra("ClaCode");
		// The intent value replaces the field's initial value, and 0 is used when the extra is
		// absent.
		SelectType = getIntent().getIntExtra("SelectType", 0);
		setContentView(R.layout.mastpage_1);
		// One fill-parent params object is shared by every view this activity adds.
		LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		// IntiLayout must run before LoadingData so that MainLayout and LoadingView exist when the
		// first handler message arrives.
		IntiLayout();
		LoadingData(1);
	}

	private void IntiLayout() {
		LayoutInflater inflater = LayoutInflater.from(this);
		MainLayout = (RelativeLayout) findViewById(R.id.MastPage_1_Main);
		View LoadingActivity = inflater.inflate(R.layout.myprogressbar_big,
				null);
		// The big spinner fills the screen until LoadComplete or an empty or failure screen clears
		// MainLayout with removeAllViews.
		MainLayout.addView(LoadingActivity, LayoutParams);
		// 设置标题
		TextView ActivityTitle = (TextView) findViewById(R.id.ActivityTitle);
		PageTitle = KeyWord;
		// Titles over 10 characters get a smaller text size.
		if (PageTitle.length() > 10) {
			ActivityTitle.setTextSize(15);
		}
		ActivityTitle.setText(PageTitle);

		ImageView BackActivity = (ImageView) findViewById(R.id.back_activity);
		BackActivity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Context.setResult(RESULT_CANCELED);
				Context.finish();
			}
		});
		// 设置右上方的按钮
		ImageView Top_Right_Btn = (ImageView) findViewById(R.id.top_right_btn);
		Top_Right_Btn.setImageResource(R.drawable.getmap2);
		Top_Right_Btn.setVisibility(View.GONE);
		// Inflated once and reused as the list footer; the handler moves it rather than recreating
		// it, and a lookup of ListRowLoadingContain tells whether it is attached.
		LoadingView = View.inflate(Context, R.layout.list_row_loading, null);
	}

	/**
	 * Runs on the worker thread and sleeps 80 ms between rows, so rows appear one by one; a full
	 * page of 10 takes about 0.8 s.
	 */
	private void SendFillViewMsg(List<JKZX_Article> ItemList) {
		Message msg;
		for (int i = 0; i < ItemList.size(); i++) {
			msg = Message.obtain();
			msg.what = EventSign.LoadSuccess;
			msg.obj = ItemList.get(i);
			mHandler.sendMessage(msg);
			try {
				Thread.sleep(80);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// 如果实际返回少于要求的每页数量，默认是没有更多数据了
		if (ItemList.size() < PageSize)
			mHandler.sendEmptyMessage(EventSign.NoRecord);
		// 200 always follows the rows. With 10 rows it attaches the footer with the "more" text
		// and the tap listener. With 7 rows, NoRecord has already attached the footer with the "no
		// more" text, so 200 finds it and only clears IsLoading.
		mHandler.sendEmptyMessage(200);
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread,
	 * which is the only place views are changed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				IsLoading = false;
				String loadMore = getString(R.string.morers);
				// LoadSuccess detaches the footer before each row, so after a page of rows it is
				// absent here and is re-attached at the end of the list.
				if (findViewById(R.id.ListRowLoadingContain) == null) {
					ScrollViewMain.addView(LoadingView, LayoutParams);
					TextView Name = (TextView) LoadingView
							.findViewById(R.id.Name);
					Name.setText(loadMore);
					LinearLayout Row = (LinearLayout) LoadingView
							.findViewById(R.id.Row);
					Row.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// A failed page takes the page number back.
							if (IsLoading)
								return;
							IsLoading = true;
							// The page number goes up before the request; the failure cases below
							// take it back down.
							CurPage++;
							LoadingData(CurPage);
						}
					});
					LoadingView.findViewById(R.id.progressBar1).setVisibility(
							View.GONE);
				}
				break;
			case EventSign.IsLoading:
				// The footer is shown as a loading row only once a list exists; on the first page
				// the big spinner covers this.
				if (IsHasList()) {
					View ListRowLoadingContain = findViewById(R.id.ListRowLoadingContain);
					if (ListRowLoadingContain == null) {
						ScrollViewMain.addView(LoadingView, LayoutParams);
					} else {
						// Removing and re-adding moves the footer to the end of the list.
						ScrollViewMain.removeViewInLayout(LoadingView);
						ScrollViewMain.addView(LoadingView, LayoutParams);
					}
				}
				break;
			case EventSign.NoRecord:
				IsLoading = false;
				// Zero rows on the first page: the empty screen replaces the spinner.
				if (!IsHasList()) {
					MainLayout.removeAllViews();
					View NoRecordView = View.inflate(Context,
							R.layout.no_record, null);
					MainLayout.addView(NoRecordView, LayoutParams);
				} else {
					if (findViewById(R.id.ListRowLoadingContain) == null) {
						ScrollViewMain.addView(LoadingView, LayoutParams);
					}
					TextView Name = (TextView) LoadingView
							.findViewById(R.id.Name);
					Name.setText(getString(R.string.nomorers));
					LoadingView.findViewById(R.id.progressBar1).setVisibility(
							View.GONE);
				}
				break;
			case EventSign.LoadSuccess:
				// The footer comes off before each row so that new rows append above where it is
				// re-attached later.
				if (findViewById(R.id.ListRowLoadingContain) != null) {
					ScrollViewMain.removeViewInLayout(LoadingView);
				}
				// Looked up here because the scroll view layout exists only after LoadComplete has
				// inflated it.
				ScrollViewMain = (LinearLayout) Context
						.findViewById(R.id.ScrollViewMain);
				JKZX_Article article = (JKZX_Article) msg.obj;
				ScrollViewMain.addView(GetRowView(article));
				break;
			case EventSign.LoadFail:
				IsLoading = false;
				String FailStr = msg.obj.toString();
				// On a later page a null result means the list is finished. For example, a null
				// result for page 3 shows "no more" and puts CurPage back to 2.
				if (FailStr.contains("查询不到数据") && CurPage > 1) {
					FailStr = getString(R.string.nomorers);
				}
				if (!IsHasList()) {
					MainLayout.removeAllViews();
					View NoRecordView = View.inflate(Context,
							R.layout.no_record, null);
					TextView noRecordText = (TextView) NoRecordView
							.findViewById(R.id.textView1);
					noRecordText.setText(FailStr);
					MainLayout.addView(NoRecordView, LayoutParams);
				} else {
					if (findViewById(R.id.ListRowLoadingContain) == null) {
						ScrollViewMain.addView(LoadingView, LayoutParams);
					}
					TextView Name = (TextView) LoadingView
							.findViewById(R.id.Name);
					Name.setText(FailStr);
					LoadingView.findViewById(R.id.progressBar1).setVisibility(
							View.GONE);
					// A retry tap then asks for the same page again.
					CurPage--;
				}
				break;
			case EventSign.LoadComplete:
				// The first page replaces the spinner with the scroll view; later pages find the
				// existing one and keep it.
				Sroll_View = (ScrollView) MainLayout
						.findViewById(R.id.ScrollView);
				if (Sroll_View == null) {
					MainLayout.removeAllViews();
					Sroll_View = (ScrollView) View.inflate(Context,
							R.layout.scroll_view, null);
					MainLayout.addView(Sroll_View, LayoutParams);
				}
				break;
			case EventSign.NotNetworkConnected:
				IsLoading = false;
				if (!IsHasList()) {
					MainLayout.removeAllViews();
					View NotNetWorkView = View.inflate(Context,
							R.layout.no_network, null);
					MainLayout.addView(NotNetWorkView, LayoutParams);
				} else {
					if (findViewById(R.id.ListRowLoadingContain) == null) {
						ScrollViewMain.addView(LoadingView, LayoutParams);
					}
					TextView Name = (TextView) LoadingView
							.findViewById(R.id.Name);
					Name.setText(getString(R.string.not_network_connected));
					LoadingView.findViewById(R.id.progressBar1).setVisibility(
							View.GONE);
					CurPage--;
				}
				break;
			}
		}
	};

	private void LoadingData(final int Page) {

		Runnable runAble = new Runnable() {
			public void run() {
				mHandler.sendEmptyMessage(EventSign.IsLoading);
				try {
					// Gives the IsLoading message 200 ms to be shown before the query blocks.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (NetWorkState.isNetworkConnected(Context) == false) {
					mHandler.sendEmptyMessage(EventSign.NotNetworkConnected);
				} else {
					List<JKZX_Article> JKZX_ArticleList = new ArrayList<JKZX_Article>();
					// Page is passed in rather than read from CurPage.
					if (SelectType == EventSign.SelectJKZXByKeyWord) {
						JKZX_ArticleList = JKZX.SelectByKeyWord(KeyWord,
								PageSize, Page);
					} else {
						JKZX_ArticleList = JKZX.SelectByCls(
								ClaCode, PageSize, Page);
					}
					// A null list becomes LoadFail with a "no data" text, and an empty list
					// becomes NoRecord.
					if (JKZX_ArticleList != null) {
						if (JKZX_ArticleList.size() > 0) {
							// Sent before the rows so that, in the handler's queue order, the
							// scroll view exists when the first LoadSuccess arrives.
							mHandler.sendEmptyMessage(EventSign.LoadComplete);
							SendFillViewMsg(JKZX_ArticleList);
						} else {
							mHandler.sendEmptyMessage(EventSign.NoRecord);
						}
					} else {
						Message Msg = Message.obtain();
						Msg.what = EventSign.LoadFail;
						Msg.obj = "查询不到数据";
						mHandler.sendMessage(Msg);
					}
				}
			}
		};
		new Thread(runAble).start();
	}

	/**
	 * Only LoadComplete assigns Sroll_View, so this turns true after the first non-empty page and
	 * stays true.
	 */
	private boolean IsHasList() {
		return Sroll_View != null;
	}

	/**
	 * Builds one title row with a fade-in. Tapping it opens the web view activity with a Url made
	 * from a fixed address plus the article Id, along with the Id and Title.
	 */
	private View GetRowView(final JKZX_Article jKZX_Article) {
		View RowView = View.inflate(Context, R.layout.list_row_only_text, null);
		TextView TextView_Name = (TextView) RowView.findViewById(R.id.Name);
		TextView_Name.setText(jKZX_Article.Title);
		LinearLayout Row = (LinearLayout) RowView.findViewById(R.id.Row);
		Row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String Url = "http://apps.familydoctor.com.cn/Article3g/ArticleHteml?id="
						+ jKZX_Article.Id;
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("Url", Url);
				bundle.putInt("Id", jKZX_Article.Id);
				bundle.putString("PageTitle", jKZX_Article.Title);
				intent.putExtras(bundle);
				intent.setClass(Context, JKZXWebViewActivity.class);
				startActivity(intent);
			}
		});

		Animation translateAnimation = AnimationUtils.loadAnimation(Context,
				android.R.anim.fade_in);
		RowView.startAnimation(translateAnimation);
		return RowView;
	}
}
