/*
 * Turns the body-map layout into a set of tappable regions that each start JKZCSymptomActivity
 * with the region's name as the search position. The constructor stores the root view and context,
 * then IntiLayout attaches one shared listener per region, once. Every region listener first calls
 * SetBodyTextViewDefultResBg to put every region back to its default drawables, then applies its
 * own pressed drawables, so only the latest tapped region looks pressed. Most regions call
 * GotoSearch directly. The head region instead opens a MyDialog_2 with four sub-part rows, held in
 * MD, and a tapped row cancels that dialog before calling GotoSearch.
 */
package com.Dx.yjjk;

import MyDialog.MyDialog_2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Dx.yjjk.Class.EventSign;

//绑定身体控件
public class BindBodyView {
    /**
     * Used to inflate dialog rows, build the dialog and start the activity; the head listener
     * casts it to Activity, so it must be an Activity instance.
     */
    private Context context;
    /**
     * Root that every findViewById here searches; each region id must exist under it, or the
     * setOnClickListener or setBackgroundResource call on the missing view throws
     * NullPointerException.
     */
    private View view;
    RelativeLayout.LayoutParams LayoutParams;
    private RelativeLayout  MainContain =  null;
    /**
     * Dialog from the most recent head tap; Head_sub rows cancel whatever dialog this holds when
     * they are tapped, which is the one they were added to because a new dialog is assigned here
     * before its rows are built.
     */
    MyDialog_2 MD;

    public BindBodyView(View view, Context context) {
        this.context = context;
        this.view = view;
        LayoutParams =new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        // Listeners are bound only here, at construction; each region method works on its own
        // views, so the call order inside IntiLayout has no effect on behaviour.
        IntiLayout();
    }
    //跳转
    private void GotoSearch(String positionCls) {
        Intent intent = new Intent();
        // The position string is passed through unchanged, e.g. a neck tap calls GotoSearch("颈部")
        // and the extra holds exactly 颈部.
        intent.putExtra("positionCls", positionCls);    //写入参数
        // Every navigation from this class uses the same query type, so only positionCls varies
        // between regions.
        intent.putExtra("SymptomSelectType",EventSign.SelectSymptomBypositionCls);       //症状查询查询类型
        intent.setClass(context, JKZCSymptomActivity.class);
        // Started from the stored context; with an Activity context the new screen opens on top of
        // the current one.
        context.startActivity(intent);
    }

    private void IntiLayout(){
        head();
        jinbu();
        pihu();
        shangzhileft();
        breath();
        fubu();
        shengzhi();
        xiazhi();
    }

    private void head()
    {
        final TextView body_head_text = (TextView) view.findViewById(R.id.body_head_text);
        final ImageView body_head = (ImageView) view.findViewById(R.id.body_head);
        // One LayoutParams object, full width and wrap-content height, is shared by all four
        // dialog rows added below.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        View.OnClickListener OCL = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset happens before the dialog is shown; the head's own pressed drawables are
                // applied after show() at the end of this listener.
                SetBodyTextViewDefultResBg();
                // A fresh dialog is built on every tap, so MD always points at the dialog now on
                // screen; the cast requires context to be an Activity.
                MD = new MyDialog_2(context,((Activity) context).getWindowManager());
                MD.setTitle("请选择部位");
                MD.SetMyDialogType(3);
                LinearLayout mydialog_content_main = (LinearLayout) MD.MyDialogMainView.findViewById(R.id.mydialog_content_main);
                // Clears whatever the dialog content area already holds so that it shows only the
                // four sub-part rows added next.
                mydialog_content_main.removeAllViews();
                mydialog_content_main.addView(Head_sub("眼"), params);
                mydialog_content_main.addView(Head_sub("耳"), params);
                mydialog_content_main.addView(Head_sub("口"), params);
                mydialog_content_main.addView(Head_sub("鼻"), params);
                MD.show();
                // The head stays highlighted after the dialog closes, because nothing in this
                // class resets it on cancel; the next region tap resets it.
                body_head_text.setBackgroundResource(R.drawable.body_head_text_press);
                body_head.setBackgroundResource(R.drawable.body_head_press);
            }
        };
        body_head_text.setOnClickListener(OCL);
        body_head.setOnClickListener(OCL);
    }


    //头部里的子项目
    private View Head_sub(final String Str)
    {
        // Each call inflates a new, unattached row; the caller adds it to the dialog with the
        // shared params.
        View  view =  View.inflate(context, R.layout.select_item_text3, null);
        TextView Name = (TextView) view.findViewById(R.id.Name);
        LinearLayout Row = (LinearLayout) view.findViewById(R.id.Row);
        Name.setText(Str);
        // The listener sits on the Row container rather than on the Name text, so a tap anywhere
        // in the row selects the sub-part.
        Row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed before navigating; Str is the label shown in the row, so
                // the search position equals the visible text.
                MD.cancel();
                GotoSearch(Str);
            }
        });
        return view;
    }

    private void jinbu()
    {
        final TextView body_jinbu_text = (TextView) view.findViewById(R.id.body_jinbu_text);
        final ImageView body_jinbu = (ImageView) view.findViewById(R.id.body_jinbu);
        View.OnClickListener OCL = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetBodyTextViewDefultResBg();
                // Pressed drawables are applied only after the reset call above; reversing the
                // order would clear this highlight at once.
                body_jinbu_text.setBackgroundResource(R.drawable.body_jinbu_text_press);
                body_jinbu.setBackgroundResource(R.drawable.body_jinbu_press);
                GotoSearch("颈部");
            }
        };
        body_jinbu_text.setOnClickListener(OCL);
        body_jinbu.setOnClickListener(OCL);
    }

    private void pihu()
    {
        // The skin region has a text label only and no image, so only one view gets the listener
        // and the pressed drawable.
        final TextView body_skin_text = (TextView) view.findViewById(R.id.body_skin_text);
        View.OnClickListener OCL = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetBodyTextViewDefultResBg();
                body_skin_text.setBackgroundResource(R.drawable.body_skin_text_press);
                GotoSearch("皮肤");
            }
        };
        body_skin_text.setOnClickListener(OCL);
    }
    private void shangzhileft()
    {
        final TextView body_shangzhileft_text = (TextView) view.findViewById(R.id.body_shangzhileft_text);
        final TextView body_shangzhiright_text = (TextView) view.findViewById(R.id.body_shangzhiright_text);
        final ImageView body_hand_left = (ImageView) view.findViewById(R.id.body_hand_left);
        final ImageView body_hand_right = (ImageView) view.findViewById(R.id.body_hand_right);
        // Both arms share one listener: tapping either side highlights all four arm views and
        // searches the same position, 上肢.
        View.OnClickListener OCL = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetBodyTextViewDefultResBg();
                body_shangzhileft_text.setBackgroundResource(R.drawable.body_shangzhileft_text_press);
                body_shangzhiright_text.setBackgroundResource(R.drawable.body_shangzhiright_text_press);
                body_hand_left.setBackgroundResource(R.drawable.body_hand_left_press);
                body_hand_right.setBackgroundResource(R.drawable.body_hand_right_press);
                GotoSearch("上肢");
            }
        };
        body_shangzhileft_text.setOnClickListener(OCL);
        body_shangzhiright_text.setOnClickListener(OCL);
        body_hand_left.setOnClickListener(OCL);
        body_hand_right.setOnClickListener(OCL);
    }

    private void breath() {
        final TextView body_breath_t_text =(TextView) view.findViewById(R.id.body_breath_t_text);
        final ImageView body_breath = (ImageView) view.findViewById(R.id.body_breath);
        View.OnClickListener OCL = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetBodyTextViewDefultResBg();
                // The chest label uses the same pressed drawable as the right leg label, and both
                // labels share one default drawable in the reset method.
                body_breath_t_text.setBackgroundResource(R.drawable.body_breath_xiazhiright_text_press);
                body_breath.setBackgroundResource(R.drawable.body_breath_press);
                GotoSearch("胸部");
            }
        };
        body_breath_t_text.setOnClickListener(OCL);
        body_breath.setOnClickListener(OCL);
    }


    private void fubu(){
        final TextView body_fubu_text =(TextView) view.findViewById(R.id.body_fubu_text);
        final ImageView body_fubu = (ImageView) view.findViewById(R.id.body_fubu);
        View.OnClickListener OCL = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetBodyTextViewDefultResBg();
                // The abdomen label shares its pressed and default drawables with the left leg
                // label.
                body_fubu_text.setBackgroundResource(R.drawable.body_fubu_xiazhi_text_press);
                body_fubu.setBackgroundResource(R.drawable.body_fubu_press);
                GotoSearch("腹部");
            }
        };
        body_fubu_text.setOnClickListener(OCL);
        body_fubu.setOnClickListener(OCL);
    }

    private void shengzhi(){
        final TextView body_shengzhi_text = (TextView) view.findViewById(R.id.body_shengzhi_text);
        final ImageView body_shengzhi = (ImageView) view.findViewById(R.id.body_shengzhi);
        View.OnClickListener OCL = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetBodyTextViewDefultResBg();
                body_shengzhi_text.setBackgroundResource(R.drawable.body_shengzhi_text_press);
                body_shengzhi.setBackgroundResource(R.drawable.body_shengzhi_press);
                GotoSearch("生殖");
            }
        };
        body_shengzhi_text.setOnClickListener(OCL);
        body_shengzhi.setOnClickListener(OCL);
    }

    private void xiazhi()
    {
        final TextView body_xiazhileft_text = (TextView) view.findViewById(R.id.body_xiazhileft_text);
        final TextView body_xiazhiright_text = (TextView) view.findViewById(R.id.body_xiazhiright_text);
        final ImageView body_foot = (ImageView) view.findViewById(R.id.body_foot);
        // Three views, the two leg labels and one foot image, share this listener, and each leg
        // label uses a drawable shared with the abdomen or chest label.
        View.OnClickListener OCL = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetBodyTextViewDefultResBg();
                body_xiazhileft_text.setBackgroundResource(R.drawable.body_fubu_xiazhi_text_press);
                body_xiazhiright_text.setBackgroundResource(R.drawable.body_breath_xiazhiright_text_press);
                body_foot.setBackgroundResource(R.drawable.body_foot_press);
                GotoSearch("下肢");
            }
        };
        body_xiazhileft_text.setOnClickListener(OCL);
        body_xiazhiright_text.setOnClickListener(OCL);
        body_foot.setOnClickListener(OCL);
    }

    /**
     * Looks up all ten region labels and eight region images again on each call and restores their
     * default drawables; any view a listener highlights must be reset here as well, or its pressed
     * look would remain after another region is tapped.
     */
    private void SetBodyTextViewDefultResBg(){
        TextView body_head_text = (TextView) view.findViewById(R.id.body_head_text);
        body_head_text.setBackgroundResource(R.drawable.body_head_text);
        TextView body_jinbu_text = (TextView) view.findViewById(R.id.body_jinbu_text);
        body_jinbu_text.setBackgroundResource(R.drawable.body_jinbu_text);
        TextView body_skin_text =(TextView) view.findViewById(R.id.body_skin_text);
        body_skin_text.setBackgroundResource(R.drawable.body_skin_text);
        TextView body_shangzhileft_text = (TextView) view.findViewById(R.id.body_shangzhileft_text);
        body_shangzhileft_text.setBackgroundResource(R.drawable.body_shangzhileft_text);
        TextView body_shangzhiright_text = (TextView) view.findViewById(R.id.body_shangzhiright_text);
        body_shangzhiright_text.setBackgroundResource(R.drawable.body_shangzhiright_text);
        TextView body_breath_t_text = (TextView) view.findViewById(R.id.body_breath_t_text);
        body_breath_t_text.setBackgroundResource(R.drawable.body_breath_xiazhiright_text);
        TextView body_fubu_text = (TextView) view.findViewById(R.id.body_fubu_text);
        body_fubu_text.setBackgroundResource(R.drawable.body_fubu_xiazhi_text);
        TextView body_shengzhi_text = (TextView) view.findViewById(R.id.body_shengzhi_text);
        body_shengzhi_text.setBackgroundResource(R.drawable.body_shengzhi_text);
        TextView body_xiazhileft_text =(TextView) view.findViewById(R.id.body_xiazhileft_text);
        body_xiazhileft_text.setBackgroundResource(R.drawable.body_fubu_xiazhi_text);
        TextView body_xiazhiright_text = (TextView) view.findViewById(R.id.body_xiazhiright_text);
        body_xiazhiright_text.setBackgroundResource(R.drawable.body_breath_xiazhiright_text);

        // Images are reset after the labels; the two groups are independent, so this order does
        // not matter.
        ImageView body_head =( ImageView) view.findViewById(R.id.body_head);
        body_head.setBackgroundResource(R.drawable.body_head);
        ImageView body_jinbu =(ImageView) view.findViewById(R.id.body_jinbu);
        body_jinbu.setBackgroundResource(R.drawable.body_jinbu);
        ImageView body_hand_left = (ImageView) view.findViewById(R.id.body_hand_left);
        body_hand_left.setBackgroundResource(R.drawable.body_hand_left);
        ImageView body_hand_right = (ImageView) view.findViewById(R.id.body_hand_right);
        body_hand_right.setBackgroundResource(R.drawable.body_hand_right);
        ImageView body_breath =(ImageView) view.findViewById(R.id.body_breath);
        body_breath.setBackgroundResource(R.drawable.body_breath);
        ImageView body_fubu = (ImageView) view.findViewById(R.id.body_fubu);
        body_fubu.setBackgroundResource(R.drawable.body_fubu);
        ImageView body_shengzhi = (ImageView) view.findViewById(R.id.body_shengzhi);
        body_shengzhi.setBackgroundResource(R.drawable.body_shengzhi);
        ImageView body_foot =(ImageView) view.findViewById(R.id.body_foot);
        body_foot.setBackgroundResource(R.drawable.body_foot);
    }
}
