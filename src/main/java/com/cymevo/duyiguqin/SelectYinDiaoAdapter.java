/*
 * RecyclerView adapter for strings of the form title-content. Each string is shown as two texts in
 * one row, with a divider between rows. The row whose string equals currenData gets a light grey
 * background. A click tells the listener, makes that row current and redraws the list, and
 * updateCurrenData changes the selection from outside.
 */
package com.cymevo.duyiguqin;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class SelectYinDiaoAdapter extends CommonAdapter<String> {

    Context context;
    String currenData;

    public SelectYinDiaoAdapter(Context context, List<String> datas, String currenData) {
        super(context, R.layout.item_yindiao, datas);
        this.context = context;
        this.currenData = currenData;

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
        View view_yindiao = holder.getView(R.id.view_yindiao);
        TextView tv_yindiao_title = holder.getView(R.id.tv_yindiao_title);
        TextView tv_yindiao_content = holder.getView(R.id.tv_yindiao_content);
        View tv_yindiao_xian = holder.getView(R.id.tv_yindiao_xian);
        // The divider under the last row is hidden, and shown again when the row is reused.
        if (position == getDatas().size() - 1) {
            tv_yindiao_xian.setVisibility(View.GONE);
        } else {
            tv_yindiao_xian.setVisibility(View.VISIBLE);
        }
        // Every item must contain a hyphen. The title is the part before the first hyphen and the
        // content is the next part, so A-B-C shows A and B. An item without a hyphen has no second
        // element.
        String[] dataas = data.split("-");


        tv_yindiao_title.setText(dataas[0]);
        tv_yindiao_content.setText(dataas[1]);

        //初始化 设置背景透明
        view_yindiao.setBackgroundColor(Color.TRANSPARENT);
        if (TextUtils.equals(currenData, data))
            view_yindiao.setBackgroundColor(context.getResources().getColor(R.color.f6f6f6));


        view_yindiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the click is ignored, and the selection stays where it was.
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
