/*
 * Builds rows for a list of TXRecordTimeData, each with a two-line month and day, text content, up
 * to three images loaded by Glide and a more button. Taps are forwarded to a
 * TXRecordTimeItemListener. Row creation goes through createItemViewHolder, which also records the
 * parent ViewGroup in the container field, and bindData later hands that field to onMoreClick.
 * Images are built from a fixed server base address plus each tp path, and are hidden when the
 * path is missing. The class extends the raw BaseListAdapter, so list elements are cast to
 * TXRecordTimeData when bound.
 */
package com.jalvera.module.fetal.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.base.BaseListAdapter;
import com.jalvera.lib.common.base.BaseViewHolder;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.adapter.listener.TXRecordTimeItemListener;
import com.jalvera.module.fetal.data.TXRecordTimeData;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class TXRecordTimeAdapter extends BaseListAdapter{
    /**
     * Set on every createItemViewHolder call, so it holds the last parent a row was created in. It
     * stays null until the first row is created.
     */
    private ViewGroup container;
    /**
     * May be null, and each click handler checks it before calling.
     */
    private TXRecordTimeItemListener listener;

    public TXRecordTimeAdapter(BaseActivity context, TXRecordTimeItemListener listener){
        super(context);
        this.listener = listener;
    }

    @Override public int getLayoutId(){
        return R.layout.bdk_item_tx_record_time;
    }

    /**
     * Sends row creation through createItemViewHolder so that container is recorded before any row
     * is bound.
     */
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        return createItemViewHolder(parent, viewType);
    }

    @Override public BaseViewHolder createItemViewHolder(ViewGroup container, int viewType){
        this.container = container;

        // attachToRoot is false because the RecyclerView adds the row itself, while inflating
        // against container still applies its layout params.
        View itemView = LayoutInflater.from(context).inflate(getLayoutId(), container, false);
        return new BaseViewHolder(itemView);
    }

    @Override public void bindData(BaseViewHolder baseViewHolder, final int position){
        TextView tv_date = (TextView) baseViewHolder.getView(R.id.item_time_date);
        TextView tv_content = (TextView) baseViewHolder.getView(R.id.item_time_content);
        final ImageView iv_tp1 = (ImageView) baseViewHolder.getView(R.id.item_time_tp1);
        final ImageView iv_tp2 = (ImageView) baseViewHolder.getView(R.id.item_time_tp2);
        final ImageView iv_tp3 = (ImageView) baseViewHolder.getView(R.id.item_time_tp3);
        ImageView iv_more = (ImageView) baseViewHolder.getView(R.id.item_time_more);

        // The cast throws ClassCastException if the list holds an element of any other type.
        final TXRecordTimeData recordData = (TXRecordTimeData) list.get(position);
        if(recordData != null){
            String jlsj = recordData.getJlsj();
            if(TextUtils.isEmpty(jlsj)){
                tv_date.setText("");
            } else {
                // Month and day taken from the record date, on two lines
                tv_date.setText(jlsj.substring(5, 7) + "月" + "\n" + jlsj.substring(8, 10));
            }

            String lrnr = recordData.getLr();
            tv_content.setText(TextUtils.isEmpty(lrnr) ? "" : lrnr);

            // One options object is shared by all three images. centerCrop fills the view,
            // skipMemoryCache makes Glide load again instead of reusing its memory cache, and the
            // same drawable shows while loading and on failure.
            RequestOptions options = new RequestOptions().centerCrop()
                               .skipMemoryCache(true)
                               .placeholder(R.mipmap.bdk_tx_record_time_edit_default)
                               .error(R.mipmap.bdk_tx_record_time_edit_default);
            String tp1 = recordData.getTp1();
            // Visibility is set in both branches because rows are reused. A path that is null,
            // empty or contains zzz hides the image.
            if(TextUtils.isEmpty(tp1) || tp1.contains("zzz")){
                iv_tp1.setVisibility(View.GONE);
            } else {
                iv_tp1.setVisibility(View.VISIBLE);
                // thumbnail(0.3f) first shows the same image at 30 percent of its size while the
                // full one loads.
                Glide.with(context).load("http://www.fetal-records.example:8133/webs/app_jk" + tp1).thumbnail(0.3f).apply(options).into(iv_tp1);
            }

            String tp2 = recordData.getTp2();
            if(TextUtils.isEmpty(tp2) || tp2.contains("zzz")){
                iv_tp2.setVisibility(View.GONE);
            } else {
                iv_tp2.setVisibility(View.VISIBLE);
                Glide.with(context).load("http://www.fetal-records.example:8133/webs/app_jk" + tp2).thumbnail(0.3f).apply(options).into(iv_tp2);
            }

            String tp3 = recordData.getTp3();
            if(TextUtils.isEmpty(tp3) || tp3.contains("zzz")){
                iv_tp3.setVisibility(View.GONE);
            } else {
                iv_tp3.setVisibility(View.VISIBLE);
                Glide.with(context).load("http://www.fetal-records.example:8133/webs/app_jk" + tp3).thumbnail(0.3f).apply(options).into(iv_tp3);
            }

            // The index passed, 0, 1 or 2, tells which of tp1, tp2 or tp3 was tapped. The handler
            // is attached even when that image is hidden.
            iv_tp1.setOnClickListener(new View.OnClickListener(){
                @Override public void onClick(View v){
                    if(listener != null && recordData != null){
                        listener.onImageClick(0, recordData);
                    }
                }
            });
            iv_tp2.setOnClickListener(new View.OnClickListener(){
                @Override public void onClick(View v){
                    if(listener != null && recordData != null){
                        listener.onImageClick(1, recordData);
                    }
                }
            });
            iv_tp3.setOnClickListener(new View.OnClickListener(){
                @Override public void onClick(View v){
                    if(listener != null && recordData != null){
                        listener.onImageClick(2, recordData);
                    }
                }
            });

            // position is the value captured at this bind, not looked up again at click time.
            iv_more.setOnClickListener(new View.OnClickListener(){
                @Override public void onClick(View v){
                    if(listener != null){
                        listener.onMoreClick(container,position, recordData);
                    }
                }
            });
        }
    }
}
