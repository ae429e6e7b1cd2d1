/*
 * Shows up to three record images full screen in a swipeable pager. initPager reads a page index
 * and a TXRecordTimeData from the launching intent's extras. It builds one page for each image
 * field whose value is neither "null" nor "zzz", loads that image with Glide from the fixed server
 * base path joined with the field value, and passes the pages to TXRecordBigImgAdapter. Tapping
 * any image closes the screen.
 */
package com.jalvera.module.fetal.ui.record.time;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.utils.Logger;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.adapter.TXRecordBigImgAdapter;
import com.jalvera.module.fetal.data.TXRecordTimeData;
import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class TXRecordBigImageActivity extends BaseActivity {

    /**
     * Holds the full URL of each image that gets a page, in the same order as the pages.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_activity_tx_record_time_big_image);
        initPager();
    }

    private void initPager() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        LayoutInflater inflater = getLayoutInflater();
        // Three page views are inflated up front, one for each possible image. Only views whose
        // field holds an image are added to viewList, so pages keep tp1, tp2, tp3 order with empty
        // slots closed up.
        final View view1 = inflater.inflate(R.layout.bdk_item_tx_record_big_image, null);
        final View view2 = inflater.inflate(R.layout.bdk_item_tx_record_big_image, null);
        final View view3 = inflater.inflate(R.layout.bdk_item_tx_record_big_image, null);
        final ArrayList<View> viewList = new ArrayList<>();

        Bundle bundle = getIntent().getExtras();

        // getInt returns 0 when the extra is absent, so the pager then opens on the first page.
        int currentPage = bundle.getInt("currentPage");
        TXRecordTimeData data = (TXRecordTimeData) bundle.getSerializable("TXRecordTimeData");

        // Without record data there is nothing to show, so the screen closes before any page is
        // built.
        if (data == null) {
            finish();
            return;
        }

        String tp1 = data.getTp1();
        String tp2 = data.getTp2();
        String tp3 = data.getTp3();

        Logger.debug("图片地址：\n" + tp1 + "\n" + tp2 + "\n" + tp3);

        // The literal strings "null" and "zzz" count as an empty slot, so no page is made for
        // them; the same test guards tp2 and tp3 below.
        if (!tp1.equals("null") && !tp1.equals("zzz")) {
            imageUrls.add("http://www.monitor.example:8133/webs/app_jk" + tp1);

            final PhotoView photoView = (PhotoView) view1.findViewById(R.id.img);
            photoView.enable();
            Glide.with(TXRecordBigImageActivity.this)
                    .load("http://www.monitor.example:8133/webs/app_jk" + tp1)
                    .into(photoView);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            viewList.add(view1);
        }
        if (!tp2.equals("null") && !tp2.equals("zzz")) {
            imageUrls.add("http://www.monitor.example:8133/webs/app_jk" + tp2);

            final PhotoView photoView = (PhotoView) view2.findViewById(R.id.img);
            photoView.enable();
            Glide.with(TXRecordBigImageActivity.this)
                    .load("http://www.monitor.example:8133/webs/app_jk" + tp2)
                    .into(photoView);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            viewList.add(view2);
        }
        if (!tp3.equals("null") && !tp3.equals("zzz")) {
            imageUrls.add("http://www.monitor.example:8133/webs/app_jk" + tp3);

            final PhotoView photoView = (PhotoView) view3.findViewById(R.id.img);
            photoView.enable();
            Glide.with(TXRecordBigImageActivity.this)
                    .load("http://www.monitor.example:8133/webs/app_jk" + tp3)
                    .into(photoView);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            viewList.add(view3);
        }

        TXRecordBigImgAdapter adapter = new TXRecordBigImgAdapter(viewList);
        viewPager.setAdapter(adapter);
        // currentPage indexes the filtered list, not the tp fields. For example, if tp1 is empty
        // and currentPage is 1, the list holds tp2 and tp3, so index 1 shows tp3's image.
        viewPager.setCurrentItem(currentPage);
    }

}
