/*
 * Builds a two-level expandable category list from the raw XML resource jkzx_classlist. A
 * background thread parses the file and posts one message per Cla1 element to a handler, pausing
 * 80 ms between posts. On the handler's thread, the loading view is swapped for a scroll view, and
 * then each group row and its Cla2 child rows are built through FillRow. Tapping a group row
 * toggles its child container. Tapping a child row opens JKZXListActivity for that child. Every
 * addView in the class reuses the single full-size LayoutParams instance.
 */
package com.Dx.yjjk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Dx.yjjk.Class.EventSign;
import com.Dx.yjjk.Class.function;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BindJKZXClassView
{
	private View view;
	private Context context;
	/**
	 * Root container found in the given view. The loading view, the scroll view and the no-record
	 * view are each swapped into it in turn.
	 */
	private RelativeLayout MainContain = null;
	private String PoiLocal = "";

	public BindJKZXClassView(View view, Context _context)
	{
		context = _context;
		this.view = view;
		// MATCH_PARENT in both dimensions. The MATCH_PARENT constants are resolved through the
		// field's type, so reading them before the field is assigned is fine.
		LayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		IntiLayout();
	}

	private void IntiLayout()
	{

		// Must be set before LoadData starts, because every handler branch reads MainContain.
		MainContain = (RelativeLayout) view.findViewById(R.id.content_Main);

		// 添加加载进度条
		View LoadingActivity = View.inflate(context, R.layout.myprogressbar_big, null);
		// Message LoadComplete is the only thing that removes this view. If parsing throws, or the file
		// holds no Cla1 element, it stays on screen.
		MainContain.addView(LoadingActivity, LayoutParams);

		LoadData();


	}

	/**
	 * Only parsing and message posting run on the new thread. All view changes happen in mHandler.
	 */
	private void LoadData()
	{

		Runnable runAble = new Runnable()
				{
					@Override
					public void run()
					{
						try
						{

							InputStream is = context.getResources().openRawResource(R.raw.jkzx_classlist);
							DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
							DocumentBuilder builder = factory.newDocumentBuilder();
							Document doc;
							try
							{
								// The finally block closes the raw stream whether parse returns or
								// throws.
								doc = builder.parse(is);
							}
							finally
							{
								is.close();
							}

							// 查询Cla1的数据是否存在
							NodeList Cla1List = doc.getDocumentElement().getElementsByTagName("Cla1");

							// 如果存在节点
							if (Cla1List.getLength() > 0)
							{
								// 移除加载进度条
								mHandler.sendEmptyMessage(EventSign.LoadComplete);

								Message msg;
								Node Cla1;
								// Message LoadComplete is queued before any LoadSuccess, and the handler runs
								// them in order, so ScrollViewMain exists before the first row is
								// filled.
								for (int i = 0; i < Cla1List.getLength(); i++)
								{
									Cla1 = Cla1List.item(i);
									msg = Message.obtain();
									msg.what = EventSign.LoadSuccess;
									msg.obj = Cla1;
									mHandler.sendMessage(msg);
									// Spaces the posts so rows appear one at a time. With 10 Cla1
									// elements the loop takes roughly 800 ms.
									Thread.sleep(80);
								}

							}
						}
						catch (Exception e)
						{
							// Any failure ends the load, and the message is only written to the
							// debug log.
							Log.d("BindPoiClassView.java - FillView", e.getMessage());
						}

					}

				};
		new Thread(runAble).start();
	}

	RelativeLayout.LayoutParams LayoutParams;

	/**
	 * Handler() with no Looper binds to the thread that constructs this object. Construction must
	 * therefore happen on the UI thread for the view calls below to be legal.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case EventSign.LoadComplete:
				{
					MainContain.removeAllViews();
					View Sroll_View = View.inflate(context, R.layout.scroll_view, null);
					MainContain.addView(Sroll_View, LayoutParams);
					break;
				}
				case EventSign.LoadSuccess:
				{
					Node Cla1 = (Node) msg.obj;
					FillRow(Cla1);
					break;

				}
				case EventSign.NoRecord:
				{
					// Swaps whatever is shown for the no_record layout. Unlike the history view,
					// its text is left as the layout defines it.
					MainContain.removeAllViews();
					View NoRecordView = View.inflate(context, R.layout.no_record, null);
					MainContain.addView(NoRecordView, LayoutParams);
					
					
					break;
				}

			}
		}
	};

	/**
	 * Appends one group row to ScrollViewMain and returns it, so FillRow can add Cla2 rows into
	 * its ChildrenViewContain. The row's tag holds the group code, and the icon is loaded from the
	 * asset path given by IconPath.
	 */
	private View FillView_Cla1(String Name, String Code, String IconPath)
	{

		LinearLayout ScrollViewMain = (LinearLayout) MainContain.findViewById(R.id.ScrollViewMain);
		View Cla1View = View.inflate(context, R.layout.list_row_icon, null);
		ScrollViewMain.addView(Cla1View, LayoutParams);

		final ImageView ImageView_Icon = (ImageView) Cla1View.findViewById(R.id.ImageView_Icon);
		final ImageView ImageView_Group = (ImageView) Cla1View.findViewById(R.id.imageView_Group);
		TextView TextView_Name = (TextView) Cla1View.findViewById(R.id.Name);
		LinearLayout Row = (LinearLayout) Cla1View.findViewById(R.id.Row);
		final LinearLayout ChildrenViewContain = (LinearLayout) Cla1View.findViewById(R.id.ChildrenViewContain);

		Bitmap Icon = function.getImageFromAssetFile(context, IconPath);

		ImageView_Icon.setImageBitmap(Icon);
		TextView_Name.setText(Name.toString());
		Cla1View.setTag(Code);
		Row.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					View ParentView = (View) v.getParent();

					String Code = ParentView.getTag().toString();
					// 如果没有展开
					if (ChildrenViewContain.getVisibility() != View.VISIBLE)
					{

						ChildrenViewContain.setVisibility(View.VISIBLE);
						ImageView_Group.setBackgroundResource(R.drawable.lt_expandable_list_group_open);

					}
					else
					{
						ChildrenViewContain.setVisibility(View.GONE);
						ImageView_Group.setBackgroundResource(R.drawable.lt_expandable_list_group_normal);

					}
				}
			});

		return Cla1View;

	}

	/**
	 * Child rows reuse the list_row_icon layout. INVISIBLE hides the icon but keeps its space, so
	 * child names stay aligned, and the arrow drawable replaces the group indicator.
	 */
	private void FillView_Cla2(View ParentView, String Cla2Name, final String Cla2Code)
	{
		LinearLayout ChildrenViewContain = (LinearLayout) ParentView.findViewById(R.id.ChildrenViewContain);
		View Cla2View = View.inflate(context, R.layout.list_row_icon, null);
		ChildrenViewContain.addView(Cla2View, LayoutParams);

		ImageView ImageView_Icon = (ImageView) Cla2View.findViewById(R.id.ImageView_Icon);
		ImageView ImageView_Group = (ImageView) Cla2View.findViewById(R.id.imageView_Group);
		TextView TextView_Name = (TextView) Cla2View.findViewById(R.id.Name);
		LinearLayout Row = (LinearLayout) Cla2View.findViewById(R.id.Row);
		LinearLayout layout = (LinearLayout) Cla2View.findViewById(R.id.ChildrenViewContain);

		ImageView_Icon.setVisibility(View.INVISIBLE);

		ImageView_Group.setBackgroundResource(R.drawable.preference_right_jt);

		TextView_Name.setText(Cla2Name.toString());
		Cla2View.setTag(Cla2Code);

		Row.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					// 打开资讯列表
					Intent intent = new Intent();

					intent.putExtra("KeyWord", Cla2Name);
					intent.putExtra("ClaCode", Cla2Code);
					// JKZXListActivity gets the name, the code and SelectType SelectJKZXByCls. The history
					// view sends SelectJKZXByKeyWord with a keyword only.
					intent.putExtra("SelectType", EventSign.SelectJKZXByCls);
					// The context is used directly to start the activity, so it must be able to
					// launch activities.
					intent.setClass(context, JKZXListActivity.class);
					context.startActivity(intent);

				}
			});

	}

	/**
	 * Reads the group's attributes by exact, case-sensitive name; any that are missing stay empty
	 * strings. For example, a Cla1 element with name "A", Code "01" and Icon "a.png" yields those
	 * three values, and one without Icon passes an empty path.
	 */
	private void FillRow(Node Cla1)
	{
		String Cla1Name = "";
		String Cla1Code = "";
		String Cla1Icon = "";

		// 循环获取属性
		NamedNodeMap Attrs = Cla1.getAttributes();
		for (int j = 0; j < Attrs.getLength(); j++)
		{
			Node attr = Attrs.item(j);
			if (attr.getNodeName().equals("name"))
			{
				Cla1Name = attr.getNodeValue();
			}
			if (attr.getNodeName().equals("Code"))
			{
				Cla1Code = attr.getNodeValue();
			}
			if (attr.getNodeName().equals("Icon"))
			{
				Cla1Icon = attr.getNodeValue();
			}

		}

		View Cla1View = FillView_Cla1(Cla1Name, Cla1Code, Cla1Icon);

		// 开始循环Cla2
		NodeList Cla2List = Cla1.getChildNodes();

		Node Cla2;

		for (int k = 0; k < Cla2List.getLength(); k++)
		{
			Cla2 = Cla2List.item(k);

			String Cla2Name = "";
			String Cla2Code = "";

			// 如果是数据节点
			if (Cla2.getNodeName().equals("Cla2"))
			{

				NamedNodeMap Attrs_2 = Cla2.getAttributes();
				for (int j = 0; j < Attrs_2.getLength(); j++)
				{
					Node attr = Attrs_2.item(j);
					if (attr.getNodeName().equals("name"))
					{
						Cla2Name = attr.getNodeValue();
					}
					if (attr.getNodeName().equals("Code"))
					{
						Cla2Code = attr.getNodeValue();
					}
				}

				FillView_Cla2(Cla1View, Cla2Name, Cla2Code);

			}
		}

	}
}
