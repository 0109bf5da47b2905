/*
 * Fills a doctor profile screen from a Model.DoctorsData object. The constructor stores its
 * arguments, then IntiLayout replaces content_Main's children with a scrollview layout holding the
 * doctorinfo layout. GetPageControl looks up the profile views inside MainContain, so it must run
 * after IntiLayout. It writes the data fields into those views, picks a default face image from
 * Xb, and starts DownLoadImage when FaceImg is non-empty.
 */
package com.Dx.yjjk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

//绑定医生信息控件
public class BindDoctorInfoView {
    private Context context;
    private View view;
    RelativeLayout.LayoutParams LayoutParams;
    private RelativeLayout  MainContain =  null;
    /**
     * This default instance is replaced by the constructor argument before any field is read.
     */
    Model.DoctorsData DoctorsData = new  Model.DoctorsData();

    public BindDoctorInfoView(View view, Context context,  Model.DoctorsData DoctorsData) {
        this.context = context;
        this.view = view;

        this.DoctorsData = DoctorsData;
        LayoutParams =new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        IntiLayout();
        GetPageControl();
    }

    private void IntiLayout() {
        MainContain = (RelativeLayout)view.findViewById(R.id.content_Main);
        // Existing children are removed first, so building this view again on the same root
        // replaces the old content instead of stacking it.
        MainContain.removeAllViews();

        View Sroll_View = View.inflate(context, R.layout.scrollview, null);
        MainContain.addView(Sroll_View, LayoutParams);
        // Looked up only after the scroll layout is attached, because the lookup searches inside
        // MainContain.
        LinearLayout ScrollViewMain = (LinearLayout)MainContain.findViewById(R.id.ScrollViewMain);
        View  DoctorInfoView = View.inflate(context, R.layout.doctorinfo, null);
        ScrollViewMain.addView(DoctorInfoView);
    }

    private  void GetPageControl()
    {
        TextView TextView_DoctorName =(TextView) MainContain.findViewById(R.id.TextView_DoctorName);
        TextView TextView_zc =(TextView)MainContain.findViewById(R.id.TextView_zc);
        TextView TextView_ssyy =(TextView)MainContain.findViewById(R.id.TextView_ssyy);
        TextView TextView_ssks =(TextView)MainContain.findViewById(R.id.TextView_ssks);
        TextView TextView_info =(TextView)MainContain.findViewById(R.id.TextView_info);
        ImageView imageView_face =(ImageView)MainContain.findViewById(R.id.imageView_face);

        TextView_DoctorName.setText(DoctorsData.Ysxm);
        // Labels are written with their prefix even when the value is empty; the checks at the end
        // hide such views instead.
        TextView_zc.setText("职称："+DoctorsData.Zc);
        TextView_ssyy.setText("所属医院："+DoctorsData.Ssyy);
        TextView_ssks.setText("所属科室："+DoctorsData.Ssks);
        TextView_info.setText(DoctorsData.Jsfw);

        //设置图片
        if (DoctorsData.Xb.equals("男")) {
            // A default face drawable is set first and stays visible unless the download below
            // replaces it.
            imageView_face.setImageResource(R.drawable.doctor_man);
        } else {
            imageView_face.setImageResource(R.drawable.doctor_woman);
        }
        //读取图片地址donwloadiamge
        if (!DoctorsData.FaceImg.isEmpty()) {
            // The download is handed the ImageView itself, and execute is called with the FaceImg
            // string.
            com.Dx.yjjk.Class.DownLoadImage DownLoadImage = new com.Dx.yjjk.Class.DownLoadImage( imageView_face);
            DownLoadImage.execute(DoctorsData.FaceImg);
        }

        // Title and description are hidden when null or empty, so no label-only line is left
        // showing.
        if ( DoctorsData.Zc==null || DoctorsData.Zc.isEmpty()){TextView_zc.setVisibility(View.GONE);}
        if ( DoctorsData.Jsfw==null || DoctorsData.Jsfw.isEmpty()){TextView_info.setVisibility(View.GONE);}


    }
}
