package com.cymevo.duyiguqin;

import android.content.Context;
import android.widget.TextView;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * The metronome's beat cells, one per beat; the current beat is highlighted, the others are plain.
 */
public class JieZhouAdapter extends CommonAdapter<String> {
    /**
     * -1 until the metronome starts, so no cell is highlighted.
     */
    int current = -1;

    public JieZhouAdapter(Context context, List<String> datas) {
        super(context, R.layout.item_jiepaiqi, datas);
    }

    public void setCurrent(int current) {
        this.current = current;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(ViewHolder holder, String data, int position) {
        TextView tv_num = holder.getView(R.id.tv_num);
        tv_num.setText(data);
        tv_num.setBackgroundResource(position == current ? R.drawable.shape_d3c390_12 : R.drawable.shape_f2f2f2_12);
    }
}
