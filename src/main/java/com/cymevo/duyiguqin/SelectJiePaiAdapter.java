/*
 * RecyclerView adapter that shows each string in a tv_num cell and gives the one equal to
 * currenData a highlight background. A click reports the item to the listener, makes it the
 * current item and redraws every row. updateCurrenData lets the owner change the selection from
 * outside in the same way.
 */
package com.cymevo.duyiguqin;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class SelectJiePaiAdapter extends CommonAdapter<String> {
    Context context;
    String currenData;
    boolean isDefaltBg;//默认选中节拍bg，手动为空

    public SelectJiePaiAdapter(Context context, List<String> datas, String currenData, boolean isDefaltBg) {
        super(context, R.layout.item_jiepaiqi, datas);
        this.context = context;
        this.currenData = currenData;
        this.isDefaltBg = isDefaltBg;
    }

    ClickListener clickListener;

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void updateCurrenData(String currenData) {
        this.currenData = currenData;
        notifyDataSetChanged();
    }


    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

    }


    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

    }


    @Override
    protected void convert(ViewHolder holder, String data, final int position) {
        TextView tv_num = holder.getView(R.id.tv_num);
        // The base background is set on every bind because holders are reused. Without this, a
        // recycled cell could keep the highlight of an earlier item.
        if (isDefaltBg) {
            tv_num.setBackgroundResource(R.drawable.shape_f2f2f2_12);
        } else {
            tv_num.setBackgroundResource(0);

        }

        tv_num.setText(data);
        // TextUtils.equals compares content and accepts null, so a null currenData highlights no
        // non-null item.
        if (TextUtils.equals(currenData, data)) {
            tv_num.setBackgroundResource(R.drawable.shape_d3c390_12);
        }


        tv_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the click does nothing, and the highlight does not move
                // either.
                if (clickListener != null) {
                    clickListener.click(data, position);
                    currenData = data;
                    notifyDataSetChanged();
                }
            }
        });


    }


    public interface ClickListener {
        void click(String data, int position);
    }


}
