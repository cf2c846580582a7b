/*
 * Draws a tuner gauge: CanvasPainter paints the dial, and this view adds an animated pointer, a
 * sweep arc and the deviation readout. The deviation is the whole-number difference between the
 * current and standard values set through setDangQianYin and setBiaoZhunYin, clamped to ±15 and
 * mapped to ±66 degrees. When that angle changes, onDraw starts 450 ms ValueAnimators whose
 * updates call postInvalidate, so onDraw runs again each frame at the animated angle. drawPointer
 * and drawDevia draw on the canvas stored by onDraw and are only called from it.
 */
package com.cymevo.duyiguqin;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Nullable;

public class TunerView extends View {
    private PitchDifference pitchDifference;
    private Canvas canvas;
    ButtonActivity.UpdateDataListener updateDataListener;
    private boolean openup = false;
    /**
     * back_angle is the target angle of the last draw, and back_angle2 accumulates where earlier
     * animations left the pointer. current_angle is the pointer animation's offset from
     * back_angle2, and current_angle2 is the arc sweep used when the sign flips.
     */
    private float back_angle = 0, back_angle2 = 0, angle, current_angle, current_angle2;
    /**
     * Set to 1 when a new angle arrives, so the animations start once per change rather than on
     * every animation frame.
     */
    private int counter = 0;
    // The running pointer and arc animations, cancelled when a new reading starts new ones.
    private ValueAnimator pointerAnim, arcAnim;

    public TunerView(Context context) {
        super(context);
    }

    public TunerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Field initialisers run after the super constructor, so getContext() is already set here.
     */
    private CanvasPainter canvasPainter = CanvasPainter.with(getContext());

    public void setUpdateDataListener(final ButtonActivity.UpdateDataListener updateDataListener) {
        this.updateDataListener = updateDataListener;
        canvasPainter.setUpdateDataListener(updateDataListener);
    }

    private double biaoZhunYin;
    private double dangQianYin;

    public void setBiaoZhunYin(double biaoZhunYin) {
        this.biaoZhunYin = biaoZhunYin;
        canvasPainter.setBiaoZhunYin(biaoZhunYin);
    }

    public void setDangQianYin(double dangQianYin) {
        this.dangQianYin = dangQianYin;
        canvasPainter.setDangQianYin(dangQianYin);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvasPainter
                .paint(pitchDifference)
                .on(canvas);
        this.canvas = canvas;

        if (pitchDifference != null) {
            int dev = Math.abs(getNearestDeviation());
            if ((dev <= 15) || ((dev <= 30) && !ButtonActivity.isAutoModeEnabled())) {
                // This is integer arithmetic: a deviation of 7 gives 7*66/15 = 462/15 = 30
                // degrees, and ±15 gives the full ±66.
                angle = getNearestDeviation() * 66 / 15;
                if (angle != back_angle) {
                    counter = 1;
                }
                if (counter == 1) {
                    // The new animation starts where the pointer is drawn, also mid-animation.
                    back_angle2 += current_angle;
                    // A sign change between the pointer's last position and the new angle also
                    // runs the arc animation through zero.
                    if ((back_angle2 > 0 && angle < 0) || (back_angle2 < 0 && angle > 0)) {
                        anim2();
                    }
                    anim();
                    counter = 0;
                }
                drawPointer();
                // Remembering the target means the animation's own redraws see no change and do
                // not restart it.
                back_angle = angle;
            }
        }
    }

    public void setPitchDifference(PitchDifference pitchDifference) {
        this.pitchDifference = pitchDifference;
    }

    private void drawDevia() {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(40);
        Paint pt = new Paint();
        pt.setColor(Color.WHITE);
        pt.setTextSize(110);
        String dev = "";
        // deviation is an int, so the 2.5 bounds split it into 3..15 shown as "+7", 1..2 shown
        // with a space as "+ 2", and 0 shown as "  0". Negative values mirror these as "-7" and "-
        // 2". Only the 3..15 case uses the smaller x offset.
        int deviation = getNearestDeviation();
        float y = CanvasPainter.y + 10;
        if ((deviation <= 15) && (deviation >= 2.5)) {
            dev = "+" + String.valueOf(deviation);
            canvas.drawText(dev, CanvasPainter.x + 255, y + 430, pt);

        }
        if ((deviation > 0) && (deviation < 2.5)) {
            dev = "+ " + String.valueOf(deviation);
            canvas.drawText(dev, CanvasPainter.x + 265, y + 430, pt);

        }

        if (deviation == 0) {
            dev = "  " + String.valueOf(deviation);
            canvas.drawText(dev, CanvasPainter.x + 265, y + 430, pt);

        }
        if ((deviation <= -2.5) && (deviation >= -15)) {
            dev = "-" + String.valueOf(Math.abs(deviation));
            canvas.drawText(dev, CanvasPainter.x + 265, y + 430, pt);
        }
        if ((deviation < 0) && (deviation > -2.5)) {
            dev = "- " + String.valueOf(Math.abs(deviation));
            canvas.drawText(dev, CanvasPainter.x + 265, y + 430, pt);
        }
        canvas.drawText("音准偏差", CanvasPainter.x + 265, y + 300, paint);

        // The formatted string is also passed to the listener's updateYinZhun.
        if (updateDataListener != null) {
            updateDataListener.updateYinZhun(dev);
        }
    }

    /**
     * Animates current_angle from 0 to angle - back_angle2, so at the end back_angle2 +
     * current_angle equals angle. For example, moving from 20 to 44 runs 0→24. Any running pointer
     * animation is cancelled first.
     */
    private void anim() {
        if (pointerAnim != null) {
            pointerAnim.cancel();
        }
        ValueAnimator anim = pointerAnim = ValueAnimator.ofFloat(0, angle - back_angle2);
        anim.setDuration(450);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                current_angle = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        anim.start();
    }

    private void anim2() {
        if (arcAnim != null) {
            arcAnim.cancel();
        }
        // Three keyframes make the sweep run from the old side back through 0 to the new angle.
        ValueAnimator anim = arcAnim = ValueAnimator.ofFloat(back_angle2, 0, angle);
        anim.setDuration(450);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                current_angle2 = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        anim.start();
    }

    private void drawPointer() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFFD3C390);
        Paint wid = new Paint();
        wid.setAntiAlias(true);
        wid.setStrokeWidth(80);
        wid.setStyle(Paint.Style.STROKE);
        wid.setColor(Color.WHITE);
        float x = CanvasPainter.x;
        float y = CanvasPainter.y + 10;
        Path path = new Path();
        // The pointer is a 20 px wide spike, 420 px long, pointing up from the pivot and closed by
        // a half circle of radius 10 below it.
        path.moveTo(x + 10, y);
        path.lineTo(x, y - 420);
        path.lineTo(x - 10, y);
        path.addArc(new RectF(x - 10, y - 10, x + 10, y + 10), 0, 180);
        // Rotating by back_angle2 and then by current_angle about the pivot places the pointer at
        // their sum.
        Matrix mat = new Matrix();
        mat.postRotate(back_angle2, x, y);
        path.transform(mat);
        mat.reset();
        mat.postRotate(current_angle, x, y);
        path.transform(mat);
        canvas.drawPath(path, paint);
        // The arc is centred on the pivot with a radius of 0.8 of CanvasPainter.gaugeWidth. It
        // starts at 270°, straight up, and sweeps clockwise for positive values.
        float radius = (float) (CanvasPainter.gaugeWidth * 0.8);
        RectF r = new RectF(x - radius, y - radius, x + radius, y + radius); //圆的外接矩形
        // During a sign flip the arc follows current_angle2; otherwise it follows the pointer's
        // own angle.
        if ((back_angle2 > 0 && angle < 0) || (back_angle2 < 0 && angle > 0)) {
            canvas.drawArc(r, 270, current_angle2, false, wid);
        } else if ((back_angle2 > 0 && angle > 0) || (back_angle2 < 0 && angle < 0) || (back_angle2 == 0) || (angle == 0)) {
            canvas.drawArc(r, 270, back_angle2 + current_angle, false, wid);
        }
        drawDevia();
    }

    private int getNearestDeviation() {
        // The difference is truncated toward zero, so 3.9 becomes 3 and -3.9 becomes -3, and the
        // result is then clamped to -15..15.
        int i = (int) (dangQianYin - biaoZhunYin);
        if (i > 15) {
            i = 15;
        } else if (i < -15) {
            i = -15;
        }
        return i;
    }
}
