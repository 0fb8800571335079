/*
 * Draws a scrolling chart of incoming readings on a SurfaceView. Each setValue variant removes the
 * offset, widens the vertical scale when needed, writes the reading into a buffer with one slot
 * per pixel column (shifting older samples left once it is full) and requests a redraw. onDraw
 * then averages the buffer in fixed-width groups and draws each mean as a dot, a connecting line,
 * a filled band down to the zero line and a text label. Nothing is stored or drawn until
 * onSizeChanged has given the view a non-zero size and allocated the buffer.
 */
package com.ralronix.wally.src;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.util.Random;

public class Graph extends SurfaceView {

    /**
     * When true, every setValue variant discards its argument and uses a random integer from -1500
     * to 1499 instead.
     */
    boolean testing= false;
    boolean filling = true;
    /**
     * Next buffer index to write. It advances by velocity per reading and is pulled back by
     * velocity when the buffer is full, so it ends up near current_values.length.
     */
    int counter = 0;
    /**
     * Set by onSizeChanged once the view has a non-zero size. Until then, setValue calls and
     * onDraw do nothing, because current_values has not been allocated yet.
     */
    boolean ready = false;
    Paint circlePainterPos;
    Paint circlePainterNeg;
    Paint lineConnectPainter;
    Paint textPositivePainter;
    Paint textNegativePainter;

    Paint zeroPainter;
    Paint minmaxLinePaint;

    /**
     * Reading magnitude that maps to the top and bottom edges. It starts at 1 and, in auto mode,
     * only grows until reset.
     */
    int maxval=1;

    /**
     * Latest reading after the offset is removed, keeping its sign. This is the value stored in
     * the buffer.
     */
    int nowcurrent=0;
    int velocity= 5; //points per update

    int graph_textsize=30;

    int color_circleneg=Color.RED;
    int color_circlepos=Color.GREEN;
    int color_connect_line=Color.BLACK;
    int color_zeroline= Color.rgb(180,180,180);
    int color_textpos =Color.BLUE;
    int color_textneg =Color.RED;
    int color_filling=Color.CYAN;
    int color_minmaxline=Color.WHITE;

    /**
     * View height and width in px, set by onSizeChanged. Both stay 0 until then.
     */
    int ht, wt;
    Path positivePath;
    Path negativePath;
    Path circlesPathPos;
    Path circlesPathNeg;
    Path textPath;
    Path connectMeanPath;
    Path fillingPos;
    Path fillingNeg;
    Path maxLine;
    Path minLine;
    /**
     * x and y of the last mean point drawn. Being fields, they carry over between loop iterations
     * and also between frames.
     */
    int exy=0,exx=0;

    /**
     * Signed samples with the offset removed, one per pixel column, so a sample's index is also
     * its x coordinate.
     */
    int[] current_values;

    /**
     * Number of groups across the width. Each group is wt/numberOfCircles samples wide, e.g. 100
     * samples for a width of 1000.
     */
    int numberOfCircles ;
    boolean realtimemode=false;
    boolean negative =false;
    /**
     * Lowest and highest buffered samples, recomputed on each real-time frame. Both start from 0,
     * so the max is never below 0 and the min never above 0.
     */
    int maxValAmp= 0, minValAmp =0;
    Paint fillingPainter;
    /**
     * Subtracted from each reading before it is stored, and added back to every label, so labels
     * show the original value.
     */
    private int offset;
    /**
     * Fixed scale used instead of automatic scaling. It is active only when autoDelta is false,
     * i.e. when it was set to a non-zero value.
     */
    private int delta;
    /**
     * Headroom ratio for auto scaling: a reading is kept within 60% of maxval, leaving room above
     * the largest point for its label.
     */
    double factor=0.6;

    String unit="";
    /**
     * scaling marks that stored samples are readings multiplied by 10 (digit2 false) or by 100
     * (digit2 true), so labels divide back to show decimals.
     */
    boolean scaling=false;
    boolean digit2=false;
    boolean autoDelta = true;

    public Graph(Context context) {
        super(context);
        init();
    }

    public Graph(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Graph(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * This and the next two setters only store colours. The paints change when applyColors runs.
     */
    public void setcirclesColors( int pos, int neg){
        color_circlepos =pos;
        color_circleneg=neg;
    }
    public void setTextColors(int pos, int neg){
        color_textneg= neg;
        color_textpos= pos;
    }
    public void setPathAndZeroColors( int path, int zero){


        color_connect_line =path;
        color_zeroline=zero;
    }

    /**
     * Each theme method overwrites every stored colour and then calls applyColors, so it takes
     * effect on the next draw.
     */
    public void setDarkColors(){
        color_circleneg=Color.RED;
        color_circlepos=Color.GREEN;
        color_connect_line=Color.rgb(237,101,0);
        color_zeroline= Color.rgb(180,180,180);
        color_textpos=Color.GREEN;
        color_textneg=Color.RED;
        color_filling=Color.rgb(237,101,0);
        color_minmaxline=Color.WHITE;
        applyColors();
    }
    public void setProgrammerColors(){
        color_circleneg=Color.RED;
        color_circlepos=Color.GREEN;
        color_connect_line=Color.WHITE;
        color_zeroline= Color.rgb(180,180,180);
        color_textpos=Color.GREEN;
        color_textneg=Color.RED;
        color_filling=Color.GREEN;
        color_minmaxline=Color.WHITE;
        applyColors();
    }
    public void setBlackAndYellowColors(){
        color_circleneg=Color.RED;
        color_circlepos=Color.GREEN;
        color_connect_line=Color.YELLOW;
        color_zeroline= Color.rgb(180,180,180);
        color_textpos=Color.GREEN;
        color_textneg=Color.RED;
        color_filling=Color.YELLOW;
        color_minmaxline=Color.WHITE;
        applyColors();
    }

    public void setWhiteColors(){
        color_circleneg=Color.RED;
        color_circlepos=Color.GREEN;
        color_connect_line=Color.BLACK;
        color_zeroline= Color.rgb(180,180,180);
        color_textpos=Color.BLUE;
        color_textneg=Color.RED;
        color_filling=Color.BLACK;
        color_minmaxline=Color.BLACK;
        applyColors();
    }

    public void setNormalColors(){
        color_circleneg=Color.RED;
        color_circlepos=Color.GREEN;
        color_connect_line=Color.GRAY;
        color_zeroline= Color.rgb(180,180,180);
        color_textpos=Color.BLUE;
        color_textneg=Color.RED;
        color_filling=Color.CYAN;
        color_minmaxline=Color.BLACK;
        applyColors();
    }



    /**
     * Keeps the width at the last measured wt, which is still 0 before the first onSizeChanged.
     * Needs layout params, so the view must already be in a layout.
     */
    public void setHeight(int h){
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        layoutParams.width=this.wt;
        layoutParams.height=h;
        this.setLayoutParams(layoutParams);
    }

    /**
     * Alpha is set again after setColor because setColor replaces the alpha along with the RGB,
     * which would make the filling and min/max lines opaque.
     */
    public void applyColors() {

        circlePainterPos.setColor(color_circlepos);
        circlePainterNeg.setColor(color_circleneg);
        textPositivePainter.setColor(color_textpos);
        textNegativePainter.setColor(color_textneg);
        lineConnectPainter.setColor(color_connect_line);
        zeroPainter.setColor(color_zeroline);
        fillingPainter.setColor(color_filling);
        fillingPainter.setAlpha(80);
        minmaxLinePaint.setColor(color_minmaxline);
        minmaxLinePaint.setAlpha(150);

    }

    /**
     * Takes effect for later readings only. Samples already in the buffer keep the offset they
     * were stored with, but labels use the current one.
     */
    public void setOffset(int offset) {
        this.offset=offset;
    }
    /**
     * 0 selects automatic scaling. Any other value fixes maxval to delta on the next reading or
     * reset.
     */
    public void setDelta(int delta) {

        if(delta==0){
            autoDelta=true;
        }
        else{
            autoDelta=false;
        }
        this.delta=delta;
    }

    /**
     * Creates every Path and Paint that onDraw reuses on each frame. It must run before
     * applyColors or onDraw, which every constructor ensures.
     */
    public void init(){
        ready=false;
        counter=0;
        numberOfCircles=10;

        positivePath= new Path();
        negativePath= new Path();
        circlesPathPos= new Path();
        textPath= new Path();
        connectMeanPath= new Path();
        circlesPathNeg= new Path();
        fillingPos= new Path();
        fillingNeg= new Path();

        maxLine=new Path();
        minLine= new Path();

        circlePainterPos= new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePainterPos.setStrokeWidth(6);
        circlePainterPos.setStyle(Paint.Style.FILL);
        circlePainterPos.setPathEffect(null);
        circlePainterPos.setColor(color_circlepos);
        circlePainterPos.setAlpha(255);

        circlePainterNeg= new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePainterNeg.setStrokeWidth(6);
        circlePainterNeg.setStyle(Paint.Style.FILL);
        circlePainterNeg.setPathEffect(null);
        circlePainterNeg.setColor(color_circleneg);
        circlePainterNeg.setAlpha(255);

        textPositivePainter= new Paint(Paint.ANTI_ALIAS_FLAG);
        textPositivePainter.setStrokeWidth(6);
        textPositivePainter.setStyle(Paint.Style.FILL);
        textPositivePainter.setPathEffect(null);
        textPositivePainter.setColor(color_textpos);
        textPositivePainter.setTextSize(graph_textsize);
        textPositivePainter.setAlpha(255);
        textPositivePainter.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));

        textNegativePainter= new Paint(Paint.ANTI_ALIAS_FLAG);
        textNegativePainter.setStrokeWidth(6);
        textNegativePainter.setStyle(Paint.Style.FILL);
        textNegativePainter.setPathEffect(null);
        textNegativePainter.setColor(color_textneg);
        textNegativePainter.setTextSize(graph_textsize);
        textNegativePainter.setAlpha(255);
        textNegativePainter.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));

        lineConnectPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
        lineConnectPainter.setStrokeWidth(6);
        lineConnectPainter.setStyle(Paint.Style.STROKE);
        lineConnectPainter.setPathEffect(null);
        lineConnectPainter.setColor(color_connect_line);
        lineConnectPainter.setAlpha(255);

        zeroPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
        zeroPainter.setStrokeWidth(1);
        zeroPainter.setStyle(Paint.Style.STROKE);
        zeroPainter.setPathEffect(null);
        zeroPainter.setColor(color_zeroline);
        zeroPainter.setAlpha(255);

        minmaxLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        minmaxLinePaint.setStrokeWidth(3);
        minmaxLinePaint.setStyle(Paint.Style.STROKE);
        minmaxLinePaint.setPathEffect(null);
        minmaxLinePaint.setColor(color_connect_line);


        fillingPainter = new Paint(Paint.ANTI_ALIAS_FLAG);

        fillingPainter.setStyle(Paint.Style.FILL);
        fillingPainter.setColor(Utils.getComplementaryColor(color_textpos));
        fillingPainter.setAlpha(80);

        // SurfaceView skips onDraw by default; this turns onDraw back on so the chart is actually
        // drawn.
        setWillNotDraw(false);

    }

    /**
     * Stores an integer reading. The offset is subtracted first and the sign is dropped only for
     * the scale check.
     */
    public void setValue(int valor){
        valor-=offset;
        scaling=false;
        if(testing){
            valor=((new Random()).nextInt(3000))-1500;
        }
        nowcurrent=valor;
        if(valor<0){
            valor=-valor;
        }
        if(ready){

            // Growing to valor/factor keeps the reading at 60% of the range. For example, a
            // reading of 300 with maxval 1 gives maxval 500.
            if(valor> (maxval * (factor))){
                maxval= (int) (valor/(factor));
            }
            // A fixed delta overrides the auto growth just computed.
            if(autoDelta==false){
                maxval=delta;
            }
            // When the buffer is full, everything shifts left by velocity slots and the write
            // position moves back, making the chart scroll.
            if(counter>= current_values.length){

                counter= counter-velocity;
                for(int i=0; i< (current_values.length- velocity);i++){
                    current_values[i]= current_values[i+ velocity];
                }
            }
            // The reading fills velocity consecutive slots, so one reading spans velocity pixels.
            // Slots past the end are skipped.
            for(int i=0; i< velocity; i++){
                if(counter+i < current_values.length){
                    current_values[counter +i]= nowcurrent;
                }
            }
            counter += velocity;
            invalidate();

        }
    }

    /**
     * Same flow as setValue, but for a decimal reading kept to one decimal place. Here the offset
     * is in tenths and is subtracted after scaling.
     */
    public void setValue1digit(double valor){
        digit2=false;
        scaling=true;
        if(testing){
            valor=((new Random()).nextInt(3000))-1500.0;
        }
        // Truncates toward zero, e.g. 12.34 becomes 123 and -0.57 becomes -5.
        int scaled=(int)(valor*10.0);
        nowcurrent=scaled;
        nowcurrent-=offset;
        scaled=nowcurrent;
        if(scaled<0){
            scaled=-scaled;
        }
        if(ready){

            if(scaled> (maxval * (factor))){
                maxval= (int) (scaled/(factor));
            }
            if(autoDelta==false){
                maxval=delta;
            }
            if(counter>= current_values.length){

                counter= counter-velocity;
                for(int i=0; i< (current_values.length- velocity);i++){
                    current_values[i]= current_values[i+ velocity];
                }
            }
            for(int i=0; i< velocity; i++){
                if(counter+i < current_values.length){
                    current_values[counter +i]= nowcurrent;
                }
            }
            counter += velocity;
            invalidate();

        }
    }
    /**
     * Same as setValue1digit, but keeps two decimal places (12.345 becomes 1234). The offset is in
     * hundredths.
     */
    public void setValue2digit(double valor){
        digit2=true;
        scaling=true;
        if(testing){
            valor=((new Random()).nextInt(3000))-1500.0;
        }
        int scaled=(int)(valor*100.0);
        nowcurrent=scaled;
        nowcurrent-=offset;
        scaled=nowcurrent;
        if(scaled<0){
            scaled=-scaled;
        }
        if(ready){

            if(scaled> (maxval * (factor))){
                maxval= (int) (scaled/(factor));
            }
            if(autoDelta==false){
                maxval=delta;
            }
            if(counter>= current_values.length){

                counter= counter-velocity;
                for(int i=0; i< (current_values.length- velocity);i++){
                    current_values[i]= current_values[i+ velocity];
                }
            }
            for(int i=0; i< velocity; i++){
                if(counter+i < current_values.length){
                    current_values[counter +i]= nowcurrent;
                }
            }
            counter += velocity;
            invalidate();

        }
    }

    /**
     * Empties the chart so new readings start at the left edge again, and restores the scale to 1
     * or the fixed delta.
     */
    public void reset(){
        if(current_values != null){
            for(int i=0; i< current_values.length; i++){
                current_values[i]=0;
            }

        }
        counter=0;
        maxval=1;
        if(autoDelta==false){
            maxval=delta;
        }
    }

    public void setUnit(String unit){
        this.unit=unit;
    }

    /**
     * Walks the buffer once, summing samples per group. At each group boundary it turns the mean
     * into a point, dot, band segment and label, then draws the zero line, the accumulated paths
     * and, in real-time mode, the min/max lines.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(ready){
            positivePath.reset();
            negativePath.reset();
            circlesPathNeg.reset();
            connectMeanPath.reset();
            circlesPathPos.reset();
            fillingPos.reset();
            // Every path starts at the zero line on the left edge, which is at ht/2.
            positivePath.moveTo(0, ht/2);
            negativePath.moveTo(0, ht/2);
            connectMeanPath.moveTo(0, ht/2);
            int sum=0;
            int y,x;
            if(realtimemode){
                // In real-time mode the group width becomes 1, so every sample is its own point
                // and no dots or group labels are drawn.
                numberOfCircles=wt;
            }
            for(int i=0; i< current_values.length-1; i++){
                sum+=current_values[i];
                // Maps a sample v in [-maxval, maxval] to y in [ht, 0]. For example, with ht 400,
                // maxval 500 and v 250, y = (400 - 200) / 2 = 100.
                y=(ht - (current_values[i] * ht /maxval)) /2;
                // A point is made at each group boundary and at the last index. Boundaries more
                // than one group past counter are skipped, so unfilled slots do not draw a
                // trailing line at zero.
                if((i%(wt/numberOfCircles)==0 || i==(current_values.length-2))&& i<(counter+(wt/numberOfCircles))){
                    // The mean uses integer division by the group width. At i = 0 the sum holds
                    // only one sample, so the first point sits near zero.
                    y=(ht - ((sum/(wt/numberOfCircles)) * ht /maxval)) /2;

                    if(i==(current_values.length-2)){

                        // The final group is usually partial, so its mean divides by the samples
                        // since the previous point. For example, with i = 998 and exx = 900, the
                        // divisor is 98.
                        y=(ht - ((sum/(i-exx)) * ht /maxval)) /2;
                    }
                    else{
                        // The dot is green or red according to the sign of the group sum, and
                        // therefore of its mean.
                        if(realtimemode==false){
                            if(sum>=0)
                                circlesPathPos.addCircle(i, y, 10, Path.Direction.CW);
                            else
                                circlesPathNeg.addCircle(i, y, 10, Path.Direction.CW);
                        }
                    }
                    Integer write;
                    if((i==(current_values.length-2))){
                        // write is the label value in the same units as the mean, with the offset
                        // restored.
                        write=(sum/(i-exx))+offset;
                    }
                    else
                        write=(sum/(wt/numberOfCircles))+offset;
                    connectMeanPath.lineTo(i, y);
                    // x is the start of the group. Band segments begin only once a full group lies
                    // to the left.
                    x=i-(wt/numberOfCircles);
                    if(x>=0){
                        // height of the previous mean point
                        int prevY=exy;
                        // A previous y of 0 is treated as missing and replaced by the zero line,
                        // so the first band starts flat.
                        if(exy==0) prevY=ht/2;
                        // The first band segment also starts from the zero line, since the point
                        // at i = 0 holds a single-sample mean.
                        if(i==(wt/numberOfCircles))prevY=ht/2;
                        // The final partial group starts at the previous point rather than a whole
                        // group back.
                        if(i== (current_values.length-2))
                            x=exx;



                        // Closed quadrilateral: down the left edge from the zero line to the
                        // previous point, along the mean line, then back down the right edge to
                        // the zero line.
                        fillingPos.moveTo(x, ht/2);
                        fillingPos.lineTo(x, prevY);
                        fillingPos.lineTo(i, y);
                        fillingPos.lineTo(i,ht/2);
                        fillingPos.lineTo(x,ht/2);


                        exx=i;
                        exy=y;

                    }

                    // No label is drawn at the last index, at the first point, or in real-time
                    // mode. The sum is still cleared so the next group starts fresh.
                    if(i==(current_values.length-2)|| realtimemode ||i<=0) {
                        sum = 0;
                        continue;
                    }
                    if(scaling){
                        Double valueWrite;
                        if(digit2){
                            valueWrite= write/100.0;
                        }
                        else{
                            valueWrite= write/10.0;
                        }

                        if(sum>=0){
                            // The baseline of a label above a positive point is kept at least
                            // 15 px below the top edge, so the label stays on the canvas.
                            if((y-30)<0)y=30;
                            // Text is sized to fit the group width minus 5 px and the space above
                            // the point, then drawn left of the point by 25 px.
                            setTextSizeForWidth(textPositivePainter , (float) ((wt/numberOfCircles)-5),(float)(y-15) , valueWrite.toString()+ " " +unit);
                            canvas.drawText((valueWrite.toString() + " " + unit), i-25, y-15, textPositivePainter);
                        }
                        else{
                            // A label below a negative point is kept 35 px above the bottom edge.
                            // This changes y only for the label, because the line and band already
                            // used it.
                            if((y+35)>=ht)y=ht-35;
                            setTextSizeForWidth(textNegativePainter , (float) ((wt/numberOfCircles)-5),(float)(ht-y-10) , valueWrite.toString()+ " " +unit);   // 10 px for padding;
                            canvas.drawText((valueWrite.toString() + " " + unit), i-25, y+30, textNegativePainter);
                        }

                    }
                    else{
                        if(sum>=0){
                            if((y-30)<0)y=30;
                            setTextSizeForWidth(textPositivePainter , (float) ((wt/numberOfCircles)-5),(float)(y-15) , write.toString()+ " " +unit);
                            canvas.drawText((write.toString() + " " + unit), i-25, y-15, textPositivePainter);
                        }
                        else{
                            if((y+35)>=ht)y=ht-35;
                            setTextSizeForWidth(textNegativePainter , (float) ((wt/numberOfCircles)-5),(float)(ht-y-10) , write.toString()+ " " +unit);   // 10 px for padding;
                            canvas.drawText((write.toString() + " " + unit), i-25, y+30, textNegativePainter);
                        }
                    }

                    sum=0;
                }
            }

            // Drawn first of these, so dots, line and band are painted over it.
            canvas.drawLine(0,(ht/2),wt,(ht/2), zeroPainter); //zero line


            canvas.drawPath(circlesPathPos, circlePainterPos);
            canvas.drawPath(circlesPathNeg, circlePainterNeg);

            canvas.drawPath(connectMeanPath, this.lineConnectPainter);
            canvas.drawPath(fillingPos, this.fillingPainter);

            canvas.drawPath(maxLine, minmaxLinePaint);

            // Real-time mode adds horizontal lines at the highest and lowest buffered samples,
            // each labelled at x = 25 in a 100 px wide box.
            if(realtimemode){
                maxValAmp=0;
                minValAmp=0;
                for(int i=0;i< current_values.length; i++){
                    if(current_values[i]<minValAmp){
                        minValAmp=current_values[i];
                    }
                    if(current_values[i]>maxValAmp){
                        maxValAmp=current_values[i];
                    }
                }
                // A max or min of 0 means no sample lies on that side of zero, so that line is
                // skipped.
                if(maxValAmp!=0){
                    y=(ht - ((maxValAmp) * ht /maxval)) /2;
                    canvas.drawLine(0,y,wt-2,y, minmaxLinePaint);
                    // The offset is added back so the label shows the reading as received.
                    Integer max=maxValAmp+offset;
                    if(scaling){
                        Double write;
                        if(digit2){
                            write= max/100.0;
                        }
                        else{
                            write= max/10.0;
                        }
                        setTextSizeForWidth(textPositivePainter , (float) (100),(float)(y-15) , write.toString()+ " " +unit );
                        canvas.drawText(write.toString()+" "+unit, 25, y-15, textPositivePainter);
                    }
                    else{
                        setTextSizeForWidth(textPositivePainter , (float) (100),(float)(y-15) , max.toString()+ " " +unit);
                        canvas.drawText(max.toString()+" "+unit, 25, y-15, textPositivePainter);
                    }

                }
                if(minValAmp!=0){
                    y=(ht - ((minValAmp) * ht /maxval)) /2;
                    canvas.drawLine(0,y,wt-2,y, minmaxLinePaint);
                    Integer min=minValAmp+offset;
                    if(scaling){
                        Double write;
                        if(digit2){
                            write= min/100.0;
                        }
                        else{
                            write= min/10.0;
                        }
                        setTextSizeForWidth(textNegativePainter , (float) (100),(float)(ht-y-10) , write.toString()+ " " +unit);   // 10 px for padding;
                        canvas.drawText(write.toString()+" "+unit, 25, y+30, textNegativePainter);
                    }
                    else{
                        setTextSizeForWidth(textNegativePainter , (float) (100),(float)(ht-y-10) , min.toString()+ " " +unit);   // 10 px for padding;
                        canvas.drawText(min.toString()+" "+unit, 25, y+30, textNegativePainter);
                    }
                }
            }

            maxLine.reset(); minLine.reset();
            positivePath.reset();
            negativePath.reset();
            circlesPathPos.reset();
            connectMeanPath.reset();
            circlesPathPos.reset();
            fillingPos.reset();

        }
    }

    /**
     * Switching the mode off restores 10 groups. Switching it on takes effect when onDraw sets the
     * group count to the width.
     */
    public void setRealTimeMode(boolean realTime){
        this.realtimemode=realTime;
        if(realTime==false){
                numberOfCircles=10;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Drawing is enabled only once the view has a real size. The buffer is reallocated, and so
        // emptied and written again from its start, only when the width changes, so a height-only
        // change keeps the samples.
        if(this.getHeight()!=0 && this.getWidth()!=0){
            ready=true;
            if(oldw!=w){
                current_values=new int[w];
                counter=0;
            }
            ht=h; wt=w;
        }
    }

    /**
     * Number of buffer slots, and thus pixels, that each reading fills. A higher value scrolls
     * faster.
     */
    public void setVelocity(int vel){
        velocity=vel;
    }

    private int backgroundColor;
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        backgroundColor=color;
    }

    /**
     * Measures the text at size 32 and scales that size to fit both limits, clamped to 10..32. For
     * example, text 160 px wide with a 95 px limit gives 32 * 95 / 160 = 19. If the height allows
     * 266, the minimum is 19, which already lies within 10..32.
     */
    private  static void setTextSizeForWidth(Paint paint, float desiredWidth,
                                             float desiredHeight, String text) {

        // Pick a reasonably large value for the test.
        final float testTextSize = 32f;
        paint.setTextSize(testTextSize);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        // Calculate the desired size as a proportion of our testTextSize.
        float desiredTextSize = Math.max(Math.min(Math.min(testTextSize * desiredWidth / bounds.width(), testTextSize * desiredHeight / bounds.height()),testTextSize),10);

        // Set the paint for that size.
        paint.setTextSize(desiredTextSize);
    }

}
