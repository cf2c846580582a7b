package com.cymevo.duyiguqin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.text.DecimalFormat;

/**
 * Draws the tuner's gauge for TunerView, in raw pixels like the pointer that TunerView draws on
 * top: a scale of ±15 around the top of a circle centred at (x, y), 66 degrees either side. It
 * publishes x, y and gaugeWidth for TunerView and hands the closest note on to the listener, by
 * its letter or, with USE_SCIENTIFIC_NOTATION off, its solfège name.
 */
public class CanvasPainter {
    static float x;
    static float y;
    static float gaugeWidth = 480;

    private static final int SCALE = 15;
    private static final float SCALE_ANGLE = 66;

    private final Context context;
    private final DecimalFormat df = new DecimalFormat("#.##");
    private ButtonActivity.UpdateDataListener updateDataListener;
    private PitchDifference pitchDifference;
    private double biaoZhunYin;
    private double dangQianYin;

    private CanvasPainter(Context context) {
        this.context = context;
    }

    public static CanvasPainter with(Context context) {
        return new CanvasPainter(context);
    }

    public void setUpdateDataListener(ButtonActivity.UpdateDataListener updateDataListener) {
        this.updateDataListener = updateDataListener;
    }

    public void setBiaoZhunYin(double biaoZhunYin) {
        this.biaoZhunYin = biaoZhunYin;
    }

    public void setDangQianYin(double dangQianYin) {
        this.dangQianYin = dangQianYin;
    }

    public CanvasPainter paint(PitchDifference pitchDifference) {
        this.pitchDifference = pitchDifference;
        return this;
    }

    public void on(Canvas canvas) {
        // The view's own area: a software canvas may be larger than the view.
        Rect bounds = canvas.getClipBounds();
        x = bounds.exactCenterX();
        y = bounds.exactCenterY();
        drawGauge(canvas, bounds);

        if (pitchDifference != null && updateDataListener != null) {
            Note closest = pitchDifference.closest;
            boolean scientific = context.getSharedPreferences(ButtonActivity.PREFS_FILE, Context.MODE_PRIVATE)
                    .getBoolean(ButtonActivity.USE_SCIENTIFIC_NOTATION, true);
            updateDataListener.updateZhongJian(closest.getSign(), String.valueOf(closest.getOctave()),
                    scientific ? closest.getName().getScientific() : closest.getName().getSol());
        }
    }

    private void drawGauge(Canvas canvas, Rect bounds) {
        float cy = y + 10;
        Paint back = new Paint(Paint.ANTI_ALIAS_FLAG);
        back.setColor(context.getResources().getColor(R.color.keyview_backRect));
        canvas.drawRoundRect(new RectF(bounds), 45, 45, back);

        float radius = gaugeWidth * 0.8f;
        Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(80);
        arc.setColor(0x33FFFFFF);
        canvas.drawArc(new RectF(x - radius, cy - radius, x + radius, cy + radius), 270 - SCALE_ANGLE, 2 * SCALE_ANGLE, false, arc);

        // 刻度：每格 1，0 和每 5 格为长刻度，0 用主题色
        Paint tick = new Paint(Paint.ANTI_ALIAS_FLAG);
        tick.setStrokeWidth(4);
        for (int i = -SCALE; i <= SCALE; i++) {
            tick.setColor(i == 0 ? 0xFFD3C390 : 0xFFBBBBBB);
            float inner = radius + (i % 5 == 0 ? 50 : 58);
            double angle = Math.toRadians(i * SCALE_ANGLE / SCALE);
            float sin = (float) Math.sin(angle);
            float cos = (float) Math.cos(angle);
            canvas.drawLine(x + inner * sin, cy - inner * cos, x + (radius + 70) * sin, cy - (radius + 70) * cos, tick);
        }

        // 当前频率和目标频率
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(0xFFFFFFFF);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(70);
        canvas.drawText(dangQianYin > 0 ? df.format(dangQianYin) + " Hz" : "-- Hz", x, cy + 150, text);
        text.setColor(0xFFD3C390);
        text.setTextSize(40);
        canvas.drawText("目标 " + (biaoZhunYin > 0 ? df.format(biaoZhunYin) + " Hz" : "--"), x, cy + 230, text);
    }
}
