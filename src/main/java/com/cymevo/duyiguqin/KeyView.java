/*
 * Draws a seven-key piano octave centred in the view and lights the key that matches the note held
 * in pitchDifference. setPitchDifference stores the note, and onDraw saves the canvas into a
 * field. drawKeyBoard then paints a rounded background through drawRoundRect, the seven white
 * keys, and finally five black keys on top. All geometry is derived from keyboard_w and keyboard_h
 * around the centre point x, y set in onMeasure. Several keys reuse one Path that is moved in
 * place by successive translations, so the drawing order matters.
 */
package com.cymevo.duyiguqin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class KeyView extends View {


    /**
     * Holds the canvas from the latest onDraw; drawKeyBoard and drawRoundRect draw into it, so
     * they are only meaningful when called from onDraw.
     */
    private Canvas canvas;
    /**
     * Half the total keyboard width: seven white keys of keyboard_w / 3.5 each span 2 *
     * keyboard_w, so 385 gives keys 110 wide and 770 overall. keyboard_h is the full white-key
     * height.
     */
    private float keyboard_w = 385;
    private float keyboard_h = 330;
    ButtonActivity.UpdateDataListener updateDataListener;
    /**
     * Centre of the view, set in onMeasure; every key coordinate is an offset from this point.
     */
    private float x;
    private float y;

    public KeyView(Context context) {
        super(context);
    }

    public KeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUpdateDataListener(ButtonActivity.UpdateDataListener updateDataListener) {
        this.updateDataListener = updateDataListener;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas=canvas;

        drawKeyBoard();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are accepted whatever the spec mode, so the view takes exactly the space
        // the parent passes in.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        this.setMeasuredDimension(widthSize, heightSize);
        // Integer division happens before the float conversion, so a width of 1081 gives x = 540.
        x = widthSize / 2;
        y = heightSize / 2;
    }

    private void drawKeyBoard() {
        drawRoundRect();
        //白键
        double white_x = keyboard_w / 3.5;
        float white_y = keyboard_h;

        //黑键
        float black_x = (float) (0.6 * white_x);
        float black_y = (float) (0.6 * keyboard_h);
        // Each flag is 1 when its key is lit and 0 otherwise; a _B flag is the black key to the
        // right of the named white key, so C_B marks C#. Java requires definite assignment before
        // use, which is why every branch below sets all twelve flags.
        int C;
        int D;
        int D_B;
        int A_B;
        int G_B;
        int F_B;
        int E;
        int F;
        int G;
        int A;
        int B;
        int C_B;


        // With no note set, the else branch leaves every key unlit.
        if (pitchDifference!=null){
            String sign = pitchDifference.closest.getSign();

        String name = pitchDifference.closest.getName().getScientific();

        Log.v("TAG",name);
        // Only a sign equal to "#" selects the black key; any other sign lights the white key. The
        // E and B cases ignore the sign, and any name outside C to B falls to default and lights
        // nothing.
        switch (name) {
            case "C":
                if (sign.equals("#")){
                    C=0;
                    C_B=1;
                }else {
                    C=1;
                    C_B=0;
                }
                D=0;
                D_B=0;
                A_B=0;
                G_B=0;
                F_B=0;
                E=0;
                F=0;
                G=0;
                A=0;
                B=0;
                break;
            case "D":
                if (sign.equals("#")){
                    D=0;
                    D_B=1;
                }else {
                    D=1;
                    D_B=0;
                }
                C=0;
                C_B=0;
                A_B=0;
                G_B=0;
                F_B=0;
                E=0;
                F=0;
                G=0;
                A=0;
                B=0;
                break;
            case "E":
                C=0;
                C_B=0;
                D=0;
                D_B=0;
                A_B=0;
                G_B=0;
                F_B=0;
                E=1;
                F=0;
                G=0;
                A=0;
                B=0;
                break;

            case "F":
                if (sign.equals("#")){
                    F=0;
                    F_B=1;
                }else {
                    F=1;
                    F_B=0;
                }
                C=0;
                C_B=0;
                D=0;
                D_B=0;
                A_B=0;
                G_B=0;
                E=0;
                G=0;
                A=0;
                B=0;
                break;
            case "G":
                if (sign.equals("#")){
                    G=0;
                    G_B=1;
                }else {
                    G=1;
                    G_B=0;
                }
                C=0;
                C_B=0;
                D=0;
                D_B=0;
                A_B=0;
                F_B=0;
                E=0;
                F=0;
                A=0;
                B=0;
                break;
            case "A":
                if (sign.equals("#")){
                    A=0;
                    A_B=1;
                }else {
                    A=1;
                    A_B=0;
                }
                C=0;
                C_B=0;
                D=0;
                D_B=0;
                G_B=0;
                F_B=0;
                E=0;
                F=0;
                G=0;
                B=0;
                break;

            case "B":

                C=0;
                C_B=0;
                D=0;
                D_B=0;
                A_B=0;
                G_B=0;
                F_B=0;
                E=0;
                F=0;
                G=0;
                A=0;
                B=1;
                break;

            default:
                Log.v("TAG","无");
                C=0;
                C_B=0;
                D=0;
                D_B=0;
                A_B=0;
                G_B=0;
                F_B=0;
                E=0;
                F=0;
                G=0;
                A=0;
                B=0;
            break;
        }
        }else{

            C=0;
            C_B=0;
            D=0;
            D_B=0;
            A_B=0;
            G_B=0;
            F_B=0;
            E=0;
            F=0;
            G=0;
            A=0;
            B=0;
        }

        // White-key paints: the unlit outline is 7 wide and the lit outline is 5 wide.
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.keyboard));//默认
        paint.setAntiAlias(true);

        Paint paint_s = new Paint();
        paint_s.setStyle(Paint.Style.STROKE);
        paint_s.setColor(getResources().getColor(R.color.keyboard_stro));//默认
        paint_s.setStrokeWidth(7);
        paint_s.setAntiAlias(true);


        Paint paint_light = new Paint();
        paint_light.setStyle(Paint.Style.FILL);
        paint_light.setColor(getResources().getColor(R.color.lightkey_b));
        paint_light.setAntiAlias(true);

        Paint paint_light_s = new Paint();
        paint_light_s.setStyle(Paint.Style.STROKE);
        paint_light_s.setColor(getResources().getColor(R.color.lightkey_stro));
        paint_light_s.setStrokeWidth(5);
        paint_light_s.setAntiAlias(true);


        //C
        Path path_C = new Path();
        // With the defaults, C spans x-385 to x-275, with a notch 198 deep cut from its top right
        // between x-317.9 and x-275, where C# sits.
        path_C.moveTo((float) (x - 3.5 * white_x), (float) (y - 0.5 * white_y));
        path_C.lineTo((float) (x - 3.5 * white_x + (white_x - 0.65 * black_x)), (float) (y - 0.5 * white_y));
        path_C.lineTo((float) (x - 3.5 * white_x + (white_x - 0.65 * black_x)), (float) (y - 0.5 * white_y + black_y));
        path_C.lineTo((float) (x - 3.5 * white_x + white_x), (float) (y - 0.5 * white_y + black_y));
        path_C.lineTo((float) (x - 3.5 * white_x + white_x), (float) (y + 0.5 * white_y));
        path_C.lineTo((float) (x - 3.5 * white_x), (float) (y + 0.5 * white_y));
        path_C.close();
        if (C==1) {
             canvas.drawPath(path_C, paint_light);
             canvas.drawPath(path_C, paint_light_s);
        }else{
             canvas.drawPath(path_C, paint);
             canvas.drawPath(path_C, paint_s);
        }


        //D
        Path path_D = new Path();
        // D is notched on both top corners by 0.35 * black_x (23.1) and spans x-275 to x-165.
        path_D.moveTo((float) (x - 2.5 * white_x + 0.35 * black_x), (float) (y - 0.5 * white_y));
        path_D.lineTo((float) (x - 2.5 * white_x + (white_x - 0.35 * black_x)), (float) (y - 0.5 * white_y));
        path_D.lineTo((float) (x - 2.5 * white_x + (white_x - 0.35 * black_x)), (float) (y - 0.5 * white_y + black_y));
        path_D.lineTo((float) (x - 2.5 * white_x + white_x), (float) (y - 0.5 * white_y + black_y));
        path_D.lineTo((float) (x - 2.5 * white_x + white_x), (float) (y + 0.5 * white_y));
        path_D.lineTo((float) (x - 2.5 * white_x), (float) (y + 0.5 * white_y));
        path_D.lineTo((float) (x - 2.5 * white_x), (float) (y - 0.5 * white_y + black_y));
        path_D.lineTo((float) (x - 2.5 * white_x + 0.35 * black_x), (float) (y - 0.5 * white_y + black_y));
        path_D.close();

        if (D==1) {
            canvas.drawPath(path_D, paint_light);
            canvas.drawPath(path_D, paint_light_s);
        }else{
            canvas.drawPath(path_D, paint);
            canvas.drawPath(path_D, paint_s);
        }

        //E
        Path path_E = new Path();
        // E is notched only on its top left, by 0.65 * black_x (42.9), and spans x-165 to x-55.
        path_E.moveTo((float) (x - 1.5 * white_x + 0.65 * black_x), (float) (y - 0.5 * white_y));
        path_E.lineTo((float) (x - 1.5 * white_x + white_x), (float) (y - 0.5 * white_y));
        path_E.lineTo((float) (x - 1.5 * white_x + white_x), (float) (y + 0.5 * white_y));
        path_E.lineTo((float) (x - 1.5 * white_x), (float) (y + 0.5 * white_y));
        path_E.lineTo((float) (x - 1.5 * white_x), (float) (y - 0.5 * white_y + black_y));
        path_E.lineTo((float) (x - 1.5 * white_x + 0.65 * black_x), (float) (y - 0.5 * white_y + black_y));
        path_E.close();
        if (E==1) {
            canvas.drawPath(path_E, paint_light);
            canvas.drawPath(path_E, paint_light_s);
        }else{
            canvas.drawPath(path_E, paint);
            canvas.drawPath(path_E, paint_s);
        }

        //F
        Matrix matrix_F = new Matrix();
        // transform moves path_C itself, so after this step path_C outlines F (x-55 to x+55) and
        // no longer outlines C.
        matrix_F.postTranslate((float) (white_x * 3), 0);
        path_C.transform(matrix_F);
        if (F==1){
           canvas.drawPath(path_C, paint_light);
           canvas.drawPath(path_C, paint_light_s);
        }else {
           canvas.drawPath(path_C, paint);
           canvas.drawPath(path_C, paint_s);
        }

        //G
        Matrix matrix_G = new Matrix();
        matrix_G.postTranslate((float) (white_x * 3), 0);
        // Shifting the D outline by 330 gives G at x+55 to x+165.
        path_D.transform(matrix_G);
        if (G==1){
            canvas.drawPath(path_D, paint_light);
            canvas.drawPath(path_D, paint_light_s);
        }else {
            canvas.drawPath(path_D, paint);
            canvas.drawPath(path_D, paint_s);
        }

        //A
        Matrix matrix_A = new Matrix();
        matrix_A.postTranslate((float) white_x, 0);
        // The shift adds to the earlier 330, giving 440 from D's position, so A lands at x+165 to
        // x+275; this relies on the G step having run first.
        path_D.transform(matrix_A);
        if (A==1){
            canvas.drawPath(path_D, paint_light);
            canvas.drawPath(path_D, paint_light_s);
        }else {
            canvas.drawPath(path_D, paint);
            canvas.drawPath(path_D, paint_s);
        }

        //B
        Matrix matrix_B = new Matrix();
        matrix_B.postTranslate((float) (white_x * 4), 0);
        // The E outline shifted by 440 gives B at x+275 to x+385, the right edge of the keyboard.
        path_E.transform(matrix_B);
        if (B==1){
            canvas.drawPath(path_E, paint_light);
            canvas.drawPath(path_E, paint_light_s);
        }else {
            canvas.drawPath(path_E, paint);
            canvas.drawPath(path_E, paint_s);
        }

        // Black-key paints: these are drawn after all white keys so they cover the notches. The
        // unlit outline is 5 wide and the lit outline is 7 wide.
        Paint paint_b = new Paint();
        paint_b.setStyle(Paint.Style.FILL);
        paint_b.setColor(getResources().getColor(R.color.keyboard_black));//默认
        paint_b.setAntiAlias(true);

        Paint paint_b_s = new Paint();
        paint_b_s.setStyle(Paint.Style.STROKE);
        paint_b_s.setColor(getResources().getColor(R.color.keyboard_stro));//默认
        paint_b_s.setStrokeWidth(5);
        paint_b_s.setAntiAlias(true);

        Paint paint_light_b = new Paint();
        paint_light_b.setStyle(Paint.Style.FILL);
        paint_light_b.setColor(getResources().getColor(R.color.lightkey_b));
        paint_light_b.setAntiAlias(true);

        Paint paint_light_b_s = new Paint();
        paint_light_b_s.setStyle(Paint.Style.STROKE);
        paint_light_b_s.setColor(getResources().getColor(R.color.lightkey_stro));
        paint_light_b_s.setStrokeWidth(7);
        paint_light_b_s.setAntiAlias(true);

        Path path_b = new Path();
        // The C# rectangle starts 0.65 * black_x left of the C/D boundary, so it runs from x-317.9
        // to x-251.9: 42.9 over C and 23.1 over D.
        path_b.moveTo((float) (x - 2.5 * white_x - 0.65 * black_x), (float) (y - 0.5 * white_y));
        path_b.lineTo((float) (x - 2.5 * white_x - 0.65 * black_x + black_x), (float) (y - 0.5 * white_y));
        path_b.lineTo((float) (x - 2.5 * white_x - 0.65 * black_x + black_x), (float) (y - 0.5 * white_y + black_y));
        path_b.lineTo((float) (x - 2.5 * white_x - 0.65 * black_x), (float) (y - 0.5 * white_y + black_y));
        path_b.close();
        if (C_B==1){
            canvas.drawPath(path_b, paint_light_b);
            canvas.drawPath(path_b, paint_light_b_s);
        }else {
            canvas.drawPath(path_b, paint_b);
            canvas.drawPath(path_b, paint_b_s);
        }

        Matrix matrix = new Matrix();
        // The move of 110 + 23.1 = 133.1 places D# at x-184.8 to x-118.8.
        matrix.postTranslate((float) (white_x + 0.35 * black_x), 0);
        path_b.transform(matrix);

        if (D_B==1){
            canvas.drawPath(path_b, paint_light_b);
            canvas.drawPath(path_b, paint_light_b_s);
        }else {
            canvas.drawPath(path_b, paint_b);
            canvas.drawPath(path_b, paint_b_s);
        }

        // The reset is needed because postTranslate accumulates on the matrix; without it this
        // shift would add to the previous 133.1.
        matrix.reset();
        // With the default white_x of 110, 220 equals 2 * white_x; the shift of 196.9 places F# at
        // x+12.1 to x+78.1, matching the notch in F.
        matrix.postTranslate((float) (220 - 0.35 * black_x), 0);
        path_b.transform(matrix);
        if (F_B==1){
            canvas.drawPath(path_b, paint_light_b);
            canvas.drawPath(path_b, paint_light_b_s);
        }else {
            canvas.drawPath(path_b, paint_b);
            canvas.drawPath(path_b, paint_b_s);
        }

        matrix.reset();
        // The move of 119.9 places G# at x+132 to x+198, across the G/A boundary at x+165.
        matrix.postTranslate((float) (white_x + 0.15 * black_x), 0);
        path_b.transform(matrix);
        if (G_B==1){
            canvas.drawPath(path_b, paint_light_b);
            canvas.drawPath(path_b, paint_light_b_s);
        }else {
            canvas.drawPath(path_b, paint_b);
            canvas.drawPath(path_b, paint_b_s);
        }
        matrix.reset();
        // A further 119.9 places A# at x+251.9 to x+317.9, across the A/B boundary at x+275.
        matrix.postTranslate((float) (white_x + 0.15 * black_x), 0);
        path_b.transform(matrix);
        if (A_B==1){
            canvas.drawPath(path_b, paint_light_b);
            canvas.drawPath(path_b, paint_light_b_s);
        }else {
            canvas.drawPath(path_b, paint_b);
            canvas.drawPath(path_b, paint_b_s);
        }


    }

    private void drawRoundRect() {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.keyview_backRect));//默认
        paint.setAntiAlias(true);
        // The margin is 70 on each side and 40 on top and bottom: 910 by 410 with the defaults.
        // Horizontally it uses the whole keyboard_w because the keys span x ± keyboard_w, while
        // vertically they span only y ± keyboard_h / 2.
        RectF rectF = new RectF(x - keyboard_w - 70, y - keyboard_h / 2 - 40, x + keyboard_w + 70, y + keyboard_h / 2 + 40);
        canvas.drawRoundRect(rectF, 45, 45, paint);


    }
    private PitchDifference pitchDifference;

    /**
     * Only stores the note and does not request a redraw; the lit key changes on the next onDraw.
     */
    public void setPitchDifference(PitchDifference pitchDifference) {
        this.pitchDifference = pitchDifference;
    }
    /**
     * Math.round on a float rounds half up, so 2.5 gives 3 and -2.5 gives -2. A null
     * pitchDifference throws NullPointerException.
     */
    private int getNearestDeviation(){
        return Math.round((float) pitchDifference.deviation);
    }
}
