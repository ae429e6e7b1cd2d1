/*
 * Shows a record's images full screen in a pager. The record and the starting page come from the
 * extras put by the fragment's onImageClick. Each of the three image fields gets a page only when
 * its value is neither "null" nor "zzz". That page loads the base URL plus the field's value into
 * a PhotoView with Glide, and tapping any image closes the activity.
 */
package com.jalvera.module.fetal.ui.record.time;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.adapter.BDKFetalRecordBigImgAdapter;
import com.jalvera.module.fetal.data.BDKFetalRecordTimeData;
import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class BDKFetalRecordTimeImageActivity extends BaseActivity {

    /**
     * Collects the absolute URL of each image shown, in pager order.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();

    private void initPager() {
        ViewPager pager = (ViewPager)findViewById(R.id.viewpager);
        LayoutInflater inflater = getLayoutInflater();
        // All three item views are inflated up front, but only those with a usable image are added
        // to tabViews.
        View tab1 = inflater.inflate(R.layout.bdk_fetal_record_time_image_item, null);
        View tab2 = inflater.inflate(R.layout.bdk_fetal_record_time_image_item, null);
        View tab3 = inflater.inflate(R.layout.bdk_fetal_record_time_image_item, null);
        ArrayList<View> tabViews = new ArrayList<>();

        Bundle bundle = getIntent().getExtras();
        // Falls back to 0 when the extra is missing.
        int currentPage = bundle.getInt("currentPage");

        BDKFetalRecordTimeData data = (BDKFetalRecordTimeData)bundle.getSerializable("BDKFetalRecordTimeData");
        // Without a record the activity closes before the pager gets an adapter.
        if (data == null) {
            finish();
            return;
        }

        String img01 = data.getTp1();
        String img02 = data.getTp2();
        String img03 = data.getTp3();

        LogUtils.log("图片地址：\n" + img01 + "\n" + img02 + "\n" + img03);

        // Each field is a path appended to the same base URL. The same test and setup are repeated
        // for tp2 and tp3.
        if (!img01.equals("null") && !img01.equals("zzz")) {
            imageUrls.add("http://www.service.example:8133/webs/app_jk" + img01);
            PhotoView img = (PhotoView)tab1.findViewById(R.id.img);
            // Turns on the PhotoView's gesture zoom for this page.
            img.enable();
            Glide.with(this).load("http://www.service.example:8133/webs/app_jk" + img01).into(img);
            img.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    finish();
                }
            });
            tabViews.add(tab1);
        }
        if (!img02.equals("null") && !img02.equals("zzz")) {
            imageUrls.add("http://www.service.example:8133/webs/app_jk" + img02);
            PhotoView img = (PhotoView)tab2.findViewById(R.id.img);
            img.enable();
            Glide.with(this).load("http://www.service.example:8133/webs/app_jk" + img02).into(img);
            img.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    finish();
                }
            });
            tabViews.add(tab2);
        }
        if (!img03.equals("null") && !img03.equals("zzz")) {
            imageUrls.add("http://www.service.example:8133/webs/app_jk" + img03);
            PhotoView img = (PhotoView)tab3.findViewById(R.id.img);
            img.enable();
            Glide.with(this).load("http://www.service.example:8133/webs/app_jk" + img03).into(img);
            img.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    finish();
                }
            });
            tabViews.add(tab3);
        }
        pager.setAdapter(new BDKFetalRecordBigImgAdapter(tabViews));
        // Opens on the page index that onImageClick passed as currentPage.
        pager.setCurrentItem(currentPage);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_fetal_record_time_image_activity);
        initPager();
    }
}
