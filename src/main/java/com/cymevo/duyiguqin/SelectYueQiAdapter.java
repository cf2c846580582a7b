/*
 * RecyclerView adapter that lists YueQiBean items by file name, using the same cell layout as the
 * beat selector. The item whose id equals the current bean's id gets the highlight background. A
 * click reports the bean to the listener, stores it as current and redraws every row, and
 * updateCurrenData does the same from outside.
 */
package com.cymevo.duyiguqin;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class SelectYueQiAdapter extends CommonAdapter<YueQiBean> {
    Context context;
    YueQiBean currenData;
    boolean isDefaltBg;//默认选中bg，手动为空

    public SelectYueQiAdapter(Context context, List<YueQiBean> datas, YueQiBean currenData, boolean isDefaltBg) {
        super(context, R.layout.item_jiepaiqi, datas);
        this.context = context;
        this.currenData = currenData;
        this.isDefaltBg = isDefaltBg;
    }

    ClickListener clickListener;

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void updateCurrenData(YueQiBean currenData) {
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
    protected void convert(ViewHolder holder, YueQiBean data, final int position) {
        TextView tv_num = holder.getView(R.id.tv_num);
        // The base background is set on every bind so that a reused cell never keeps a previous
        // highlight.
        if (isDefaltBg) {
            tv_num.setBackgroundResource(R.drawable.shape_f2f2f2_12);
        } else {
            tv_num.setBackgroundResource(0);

        }

        tv_num.setText(data.getFilename());
        // Matching is by id, so a different bean object with the same id still counts as current.
        // currenData must be non-null, because getId is called on it.
        if (TextUtils.equals(currenData.getId(), data.getId())) {
            tv_num.setBackgroundResource(R.drawable.shape_d3c390_12);
        }


        tv_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens without a listener. The listener is called before the selection
                // moves, so at that moment currenData still holds the previous bean.
                if (clickListener != null) {
                    clickListener.click(data, position);
                    currenData = data;
                    notifyDataSetChanged();
                }
            }
        });


    }


    public interface ClickListener {
        void click(YueQiBean data, int position);
    }


}
