/*
 * Draws a metronome face: a rounded background, a pyramid-shaped body, a pendulum turned by
 * current_angle, and two boxes showing the tempo and the beats/subdivision values. All of these
 * come from public static fields that other code writes. onDraw ends with postInvalidate, so the
 * view redraws every frame and picks up new field values without further calls. Shapes sit at
 * fixed pixel offsets from the centre (x, y) set in onMeasure.
 */
package com.cymevo.duyiguqin.metro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cymevo.duyiguqin.R;

public class MetroView extends View {


	private float x;
	private float y;
	private Canvas canvas;
	public static int show_tempo;
	/**
	 * In degrees, as passed to Matrix.postRotate.
	 */
	public static float current_angle;
	public static int show_beats;
	public static int show_subdiv;

	public MetroView(Context context) {
		super(context);
	}
	public MetroView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		this.setMeasuredDimension(width, height);
		// Integer division happens before widening, so an odd width of 1081 puts x at 540.0.
		x = width/2;
		y = height/2;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Kept so the helpers can draw; it is only valid during this call.
		this.canvas = canvas;
		drawRect();
		drawMetro();
		drawPendl();
		drawNum();
		// Schedules the next draw at once, so the view keeps animating while it is attached.
		postInvalidate();
	}

	private void drawNum() {

		//画byb小块背景
		Paint paint0 = new Paint();
		paint0.setColor(getResources().getColor(R.color.metro_rrecf2));
		paint0.setAntiAlias(true);
		paint0.setStyle(Paint.Style.FILL);
		// Two boxes 120 px tall, 180 to 300 px below the centre, hold the tempo on the left and
		// beats/subdivision on the right.
		RectF ibpm = new RectF(x-360, y+180, x-60, y+300);
		canvas.drawRoundRect(ibpm, 45, 45, paint0);
		RectF ibt = new RectF(x+25, y+180, x+360, y+300);
		canvas.drawRoundRect(ibt, 45, 45, paint0);

		//数字及字体
		Paint paint1 = new Paint();
		paint1.setColor(getResources().getColor(R.color.theme_blue));
		paint1.setAntiAlias(true);
		paint1.setTextSize(70);
		Paint paint2 = new Paint();
		paint2.setColor(getResources().getColor(R.color.theme_orange));
		paint2.setAntiAlias(true);
		paint2.setTextSize(40);

		canvas.drawText("BPM", x - 325, y + 255, paint2);
		canvas.drawText(String.valueOf(show_tempo), x - 220, y + 265, paint1);
		canvas.drawText("节奏", x + 60, y + 255, paint2);
		canvas.drawText(String.valueOf(show_beats), x + 170, y + 265, paint1);
		canvas.drawText("/", x + 230, y + 265, paint1);
		canvas.drawText(String.valueOf(show_subdiv), x + 280, y + 265, paint1);
	}

	private void drawRect() {
		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.metro_rrecf));
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		// A 900 px square centred 50 px above the view centre.
		RectF rf = new RectF(x-450, y-500, x+450, y+400);
		canvas.drawRoundRect(rf, 45, 45, paint);
	}
	// 画节拍摆
	private void drawPendl(){
		Paint linep = new Paint();
		linep.setColor(getResources().getColor(R.color.white));
		linep.setAntiAlias(true);
		linep.setStyle(Paint.Style.STROKE);
		linep.setStrokeWidth(8);

		// Same numbers as drawMetro, so the pendulum lines up with the body: top_w is 66, bot_w is
		// 148, arm is (1 - 148/185) * 700 = 140, and invisible_arm is about 450.27.
		int top_w = (int)(60 * 1.1);
		int bot_w = (int)(185 * 0.8);

		//两个缩放比例不同，钟摆长两侧差不多有这么多
		int move = 10;

		float arm = (1 - (float)bot_w/185) * 700;
		float invisible_arm = (1 - (float)top_w/185) * 700;

		float pointy = y+100;
		Path line = new Path();
		// The rod runs from a pivot 140 px above the base line up to about 440.27 px above it.
		// Rotating about its lower end swings it like an inverted pendulum.
		line.moveTo(x ,pointy-arm);
		line.lineTo(x, pointy-invisible_arm + move);
		Matrix rotateMatrix = new Matrix();
		// Because the y axis points down, a positive angle turns the rod clockwise on screen.
		rotateMatrix.postRotate(current_angle, x, pointy-arm);
		line.transform(rotateMatrix);
		canvas.drawPath(line, linep);

		Paint stopp = new Paint();
		stopp.setColor(getResources().getColor(R.color.metro_pendl));
		stopp.setAntiAlias(true);
		stopp.setStyle(Paint.Style.FILL);
		Path rect = new Path();
		rect.moveTo(x-14, pointy-invisible_arm + 30);
		rect.lineTo(x+14, pointy-invisible_arm + 30);
		rect.lineTo(x+14, pointy-invisible_arm + 65);
		rect.lineTo(x-14, pointy-invisible_arm + 65);
		// The weight, a 28 by 35 px block on the rod, gets the same rotation so it stays attached.
		rect.transform(rotateMatrix);
		canvas.drawPath(rect, stopp);

	}

	// 画节拍器
	private void drawMetro(){

		Paint top = new Paint();
		top.setColor(getResources().getColor(R.color.theme_blue));
		top.setAntiAlias(true);
		top.setStyle(Paint.Style.FILL);

		Paint side = new Paint();
		side.setColor(getResources().getColor(R.color.metro_shalow_black));
		side.setAntiAlias(true);
		side.setStyle(Paint.Style.FILL);

		Paint strip = new Paint();
		strip.setColor(getResources().getColor(R.color.metro_baby_grey));
		strip.setAntiAlias(true);
		strip.setStyle(Paint.Style.FILL);

		// These widths put the side panel's corners on the outer slopes. The slope from (60,
		// -472.973) to (185, 0) reaches x = 185 - 450.27 / 472.973 * 125 ≈ 66 at the top height
		// and 185 - 140 / 472.973 * 125 ≈ 148 at the bottom.
		int top_w = (int)(60 * 1.1);
		int bot_w = (int)(185 * 0.8);

		float pointy = y+100;
		float arm = (1 - (float)bot_w/185) * 700;
		float invisible_arm = (1 - (float)top_w/185) * 700;

		//整个上边缘
		Path p = new Path();
		// The outer body peaks 502.973 px above the base line pointy and widens to 370 px at the
		// base.
		p.moveTo(x,pointy-502.973f);
		p.lineTo(x+60,pointy-472.973f);
		p.lineTo(x+185,pointy);
		p.lineTo(x-185,pointy);
		p.lineTo(x-60,pointy-472.973f);
		p.close();
		canvas.drawPath(p, top);

		//侧边缘
		Path pf = new Path();
		pf.moveTo(x-top_w,pointy-invisible_arm);
		pf.lineTo(x+top_w,pointy-invisible_arm);
		pf.lineTo(x+bot_w,pointy-arm);
		pf.lineTo(x-bot_w,pointy-arm);
		pf.close();
		canvas.drawPath(pf, side);

		//镂空
		Path x_hole = new Path();
		// Two 15 px slots, 2 to 17 px either side of the centre, span the same height as the side
		// panel.
		x_hole.moveTo(x-17, pointy-invisible_arm);
		x_hole.lineTo(x-2, pointy-invisible_arm);
		x_hole.lineTo(x-2, pointy-arm);
		x_hole.lineTo(x-17, pointy-arm);
		x_hole.close();
		canvas.drawPath(x_hole, strip);
		x_hole.reset();
		x_hole.moveTo(x+17, pointy-invisible_arm);
		x_hole.lineTo(x+2, pointy-invisible_arm);
		x_hole.lineTo(x+2, pointy-arm);
		x_hole.lineTo(x+17, pointy-arm);
		x_hole.close();
		canvas.drawPath(x_hole, strip);

		Paint border = new Paint();
		border.setColor(getResources().getColor(R.color.metro_margin));
		border.setAntiAlias(true);
		border.setStyle(Paint.Style.FILL);

		// These open paths are filled as if closed, giving 15 px strips along the panel's slanted
		// edges.
		Path m = new Path();
		//边缘
		m.moveTo(x-top_w,pointy-invisible_arm);
		m.lineTo(x-top_w+15,pointy-invisible_arm);
		m.lineTo(x-bot_w+15,pointy-arm);
		m.lineTo(x-bot_w,pointy-arm);
		canvas.drawPath(m,border);
		m.reset();
		m.moveTo(x+top_w,pointy-invisible_arm);
		m.lineTo(x+top_w-15,pointy-invisible_arm);
		m.lineTo(x+bot_w-15,pointy-arm);
		m.lineTo(x+bot_w,pointy-arm);
		canvas.drawPath(m, border);


		Paint inner = new Paint();
		inner.setColor(getResources().getColor(R.color.metro_shade));
		inner.setAntiAlias(true);
		inner.setStyle(Paint.Style.FILL);
		//钟摆相应处的阴影
		Path s = new Path();
		s.moveTo(x+top_w,pointy-invisible_arm);
		s.lineTo(x-top_w,pointy-invisible_arm);
		s.lineTo(x-100,pointy-321.62164f);
		canvas.drawPath(s,inner);

	}

}
