/*
 * Shows a grid of character images from the stored collection data, laid out by a chosen
 * orientation, column count and row count. onCreate wires the views, then draws the grid once if
 * LcxUtils holds data. The header controls open a three-column LinkagePicker; its pick is written
 * into three labels and triggers a redraw, and showJZPicView reads the layout back from those
 * labels. Tapping an image opens ZidianKantuActivity with that entry's fields as extras.
 */
package com.alvevex.lcx.zidian;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.addapp.pickers.listeners.OnMoreItemPickListener;
import cn.addapp.pickers.picker.LinkagePicker;

import com.alvevex.lcx.Model.JIZIModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.alvevex.lcx.utils.LcxUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ShowWordsActivity extends AppCompatActivity implements View.OnClickListener {

    private FrameLayout bt_back;
    private TextView bt_px;
    private TextView txt_hang;
    private TextView txt_lie;
    private TextView txt_px;
    private RelativeLayout myLayout;
    private LinearLayout linearLayout;
    private LinkagePicker picker;
    /**
     * Collection data taken from LcxUtils in initData; while it is null no grid is drawn.
     */
    private JIZIModel.DatBean myModelData =null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_words);
        initUI();
        initData();
    }
    @Override
    protected void onResume(){
        super.onResume();
    }
    private void initUI(){
        bt_back = (FrameLayout) findViewById(R.id.jz_bt_back);
        bt_px = (TextView) findViewById(R.id.jz_bt_paixu);
        txt_hang = (TextView) findViewById(R.id.jz_txt_hang);
        txt_lie = (TextView) findViewById(R.id.jz_txt_lie);
        txt_px = (TextView) findViewById(R.id.jz_txt_px);
        myLayout = (RelativeLayout) findViewById(R.id.jz_relative);
        linearLayout = (LinearLayout) findViewById(R.id.jz_xs_linear);

        linearLayout.setOnClickListener(this);
        bt_back.setOnClickListener(this);
        bt_px.setOnClickListener(this);
    }

    private void initData(){
        myModelData = LcxUtils.getData().getJzModleData();
        if (myModelData !=null){
            showJZPicView();
        }
    }
    /**
     * The layout settings are read back from the label texts. The labels are the only place the
     * chosen layout is kept. Without stored data the grid stays empty.
     */
    private void showJZPicView(){
        if (myLayout!= null && myModelData != null){
            // Clearing first makes each redraw replace the previous grid rather than stack on it.
            myLayout.removeAllViews();
            String typestr = txt_px.getText().toString();
            String liestr = txt_lie.getText().toString();
            String hangstr = txt_hang.getText().toString();
            // Defaults match the picker's first selection: type 0 for any text other than 横排, four
            // columns and four rows.
            int type=0;
            int lie=4;
            int hang=4;
            if ("横排".equals(typestr)){
                type=1;
            }
            // Digits are pulled out of texts like 3列. If a label has no digits the parse throws
            // and the value keeps its default; the column count is assigned before the row count,
            // so a failing row label still leaves a parsed column count.
            try {
                lie = stringtoInt(liestr);
                hang = stringtoInt(hangstr);
            }catch (Exception ex){}


            // Cells are squares sharing the phone width minus 40 px; for example a 1080 px width
            // with 4 columns gives 1040 / 4 = 260 px per cell.
            int width = (LcxUtils.getData().getPhoneWidth()-40)/lie;
            int sum = lie * hang;
            // Fewer entries than cells leave the remaining cells empty instead of reading past the
            // list.
            if (sum> myModelData.list.size()){
                sum = myModelData.list.size();
            }
            for (int i =0; i<sum; i++){
                final JIZIModel.DatBean.ListBean imgMolde = myModelData.list.get(i);
                final ImageView imgview = new ImageView(getBaseContext());
                RelativeLayout.LayoutParams btParams = new RelativeLayout.LayoutParams(width, width);
                // Type 0 fills columns from right to left, going down each column first: with 4
                // columns and 4 rows, i = 5 lands in column 4-1-1 = 2, row 1. Type 1 fills rows
                // left to right: i = 5 with 4 columns is column 1, row 1. Both add a 20 px left
                // offset.
                if (type==0)
                    btParams.setMargins((lie-1-i/hang)*width+20, (i%hang)*width, 0, 0);
                else
                    btParams.setMargins((i%lie)*width+20, (i/lie)*width, 0, 0);
                // The view id is the list index; the click handler reads it back to pick the
                // entry.
                imgview.setId(i);
                imgview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int n = view.getId();
                            if (n<myModelData.list.size()){
                                JIZIModel.DatBean.ListBean listmodel = myModelData.list.get(n);
                            if (listmodel!=null){
                                Intent intent = new Intent();
                                intent.setClass(ShowWordsActivity.this,ZidianKantuActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("word",listmodel.word);
                                bundle.putString("sid",listmodel.sid);
                                bundle.putString("wid",listmodel.wid);
                                bundle.putString("fid",listmodel.fid);
                                bundle.putString("name",listmodel.name);
                                bundle.putString("au_name",listmodel.au_name);
                                bundle.putString("dy_name",listmodel.dy_name);
                                bundle.putString("wvid",listmodel.wvid);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    }
                });
                String Serurl = PublicData.getServerUrl();
                // The thumbnail is fetched by file id from the server and cropped to the square
                // cell, with a white placeholder while loading and a fallback drawable on error.
                Picasso.with(getBaseContext()).load(Serurl+"/api/file/get?thum=0&fid="+imgMolde.fid).placeholder(R.color.white).error(R.drawable.l_click).resize(width,width).centerCrop().into(imgview);
                myLayout.addView(imgview, btParams);
                }

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.jz_bt_back:
                finish();
                break;
            case R.id.jz_bt_paixu:
            case R.id.jz_xs_linear:
                showPicker();
                break;
        }
    }
    /**
     * Supplies the three picker columns; the second and third lists ignore the earlier indexes, so
     * every orientation offers 1 to 4 columns and 1 to 7 rows.
     */
    LinkagePicker.DataProvider provider = new LinkagePicker.DataProvider() {

        @Override
        public boolean isOnlyTwo() {
            return false;
        }

        @Override
        public List<String> provideFirstData() {
            ArrayList<String> firstList = new ArrayList<>();
            firstList.add("竖排");
            firstList.add("横排");
            return firstList;
        }

        @Override
        public List<String> provideSecondData(int firstIndex) {
            ArrayList<String> secondList = new ArrayList<>();
            String str;
            for (int i = 1; i < 5; i++) {
                str = i + "列";
                secondList.add(str);
            }
            return secondList;
        }

        @Override
        public List<String> provideThirdData(int firstIndex, int secondIndex) {
            ArrayList<String> thirdList = new ArrayList<>();
            String str;
            for (int i = 1; i < 8; i++) {
                str = i + "行";
                thirdList.add(str);
            }
            return thirdList;
        }

    };


    private void showPicker(){
        // Built once and reused; index 3 in the second and third columns is 4列 and 4行, the same as
        // the grid defaults.
        if (picker == null) {
            picker = new LinkagePicker(this, provider);
            picker.setCanLoop(true);
            picker.setSelectedIndex(0, 3, 3);
        }
        // The listener is set again on each call. Picking writes the three labels and then
        // redraws, because the labels are what showJZPicView reads.
        picker.setOnMoreItemPickListener(new OnMoreItemPickListener<String>() {
            @Override
            public void onItemPicked(String first, String second, String third) {
                txt_px.setText(first);
                txt_lie.setText(second);
                txt_hang.setText(third);
                showJZPicView();
            }

        });
        picker.show();
    }
    /**
     * Keeps only digits, so 4列 becomes 4; text with no digits makes Integer.valueOf throw
     * NumberFormatException, which showJZPicView catches.
     */
    private int stringtoInt(String str){
        String regEx="[^0-9]";
        Pattern p = Pattern.compile(regEx);
        return Integer.valueOf(p.matcher(str).replaceAll("").trim());
    }
    private void showToast(String msg){
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }
}
