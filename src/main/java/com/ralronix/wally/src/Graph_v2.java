/*
 * Draws a line chart of one measurement (the current, milliVolts, cpu, batteryPct or temp field of
 * AmpereData), reduced to ten averaged points. The samples come either from the static ring buffer
 * in BackGroundServiceWorker or from a list handed to setExternalData. init builds the paints and
 * stores a 60 second window, and onSizeChanged marks the view ready and turns that window into
 * start and stop sample indices. shift moves or re-anchors the window and refreshes the vertical
 * scale, prepare_points averages the window into means and maps them to pixel positions, and
 * onDraw paints axes, grid, labels, the connecting line and circles from those positions. onDraw
 * shows nothing until prepare_points has run once after the view is ready, and it keeps redrawing
 * the last prepared points until prepare_points runs again.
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

import java.util.ArrayList;

public class Graph_v2 extends SurfaceView {

    static final String TAG = "Graph_v2";

    /**
     * Type codes stored in type; getDataAt picks the matching AmpereData field for each code, and
     * setType picks the unit and scaling mode.
     */
    public static final int CURRENT = 0;
    public static final int TEMPERATURE = 1;
    public static final int CPU = 2;
    public static final int VOLTAGE = 3;
    public static final int PERC = 4;
    /**
     * Highest type code setType accepts.
     */
    public static final int maxtypes = 4;

    /**
     * Scaling mode codes read by prepare_points: 0 puts zero at the vertical middle with plus and
     * minus maxval at the plot edges, 1 spreads minval to maxval over the upper half, and 2
     * spreads zero to maxval over the full plot height.
     */
    public static final int NORMAL = 0;
    public static final int RANGE = 1;
    public static final int STATIC = 2;
    public static final int maxmodes = 2; // only 3 modes possible (NORMAL, RANGE, STATIC)

    /**
     * These share values with NORMAL and RANGE, so the STATIC_MODE that setType gives voltage and
     * temperature is mode 1, and prepare_points tests both sets of names against the same field.
     */
    static final int NORMAL_MODE = 0;
    static final int STATIC_MODE = 1;

    /**
     * Set by onSizeChanged once the view has a non-zero size; setTimeWindow stops before touching
     * the indices, prepare_points returns and onDraw draws nothing while it is false.
     */
    public boolean ready = false;
    int data_mode = 0; // 0 - data acquired by the background service worker, 1 - external AmpereData
    /**
     * Holds a copy of the list given to setExternalData; shift, setTimeWindow, prepare_points and
     * getDataAt index into it when data_mode is 1.
     */
    AmpereData[] ext_data; // if data_mode != 0 and some external data is being set.


    Paint circlePainterPos;
    Paint circlePainterNeg;
    Paint textPositivePainter;
    Paint textNegativePainter;
    Paint lineConnectPainter;
    Paint titlePainter;
    Paint zeroPainter;
    Paint minmaxLinePaint;
    Paint fillingPainter;
    Paint axisPainter;
    Paint gridPainter;
    Paint axisTextPainter;

    /**
     * Vertical scale bounds in the raw units of the selected field; setExternalData and shift set
     * them, and prepare_points and the axis labels divide by them.
     */
    int maxval = 1;
    int minval = 0;
    Path maxLine;
    Path minLine;

    int nowcurrent = 0;

    /**
     * Sizes converted from dp to pixels with the view's context when the view is constructed, so
     * they scale with screen density.
     */
    int graph_textsize = Utils.dpToPixels(getContext(), 9);
    int graph_titletextsize = Utils.dpToPixels(getContext(), 12);
    int graph_strokewidth = Utils.dpToPixels(getContext(),2);

    int color_circleneg = 0xffff0000; // red
    int color_circlepos = 0xff00ff00; // green;
    int color_connect_line = 0xff000000; // black
    int color_zeroline = Color.rgb(180 , 180 , 180);
    int color_textpos = 0xff0000ff; // blue
    int color_textneg = 0xffff0000; // red
    int color_filling = 0xff00ffff; // cyan
    int color_minmaxline = 0xffffffff; //white
    int color_axis = 0xffffffff; // white
    int color_grid = Color.rgb(100 , 100 , 100);
    int color_axisText = Color.rgb(100 , 100 , 100);
    int color_title = Color.WHITE;

    boolean realtimemode = false; // when true, no circles are drawn

    String unit =  "";

    boolean filled = false;
    /**
     * One running sum per circle, which becomes an average once its bucket is full; its ten
     * entries match numberOfCircles, and prepare_points clears and fills exactly that many.
     */
    long[] means = new long[10];
    public String title = "Nay";

    /**
     * Becomes true after the first prepare_points that passes the ready check and is not cleared
     * in this class, so onDraw skips drawing only before that first call.
     */
    private boolean points_ready = false;

    private int radius = Utils.dpToPixels(getContext(),4); //radius of draw circles


    /**
     * Theme names indexed by current_theme: each theme setter stores its own index, from 0 for
     * setNormalColors to 4 for setWhiteColors.
     */
    String[] themes =  new String[]{"Normal", "Dark", "Programmer", "Black And Yellow", "White"};
    int current_theme = 0;

    /**
     * View width and height in pixels and the margins around the plot, all set in onSizeChanged;
     * the plot area spans x from xoffset to wt and y from yoffset/2 to ht - yoffset/2.
     */
    int wt,ht, xoffset, yoffset;

    Path positivePath, negativePath,circlesPathPos,textPath,connectMeanPath,circlesPathNeg;
    Path fillingPos, fillingNeg;
    Path grid;
    /**
     * Number of plotted points; init sets it to 10, the length of means.
     */
    int numberOfCircles;
    /**
     * Six gaps between seven horizontal grid lines, each line carrying a value label.
     */
    int numberOfVerticalDivisions = 6;
    /**
     * startWindow and stopWindow are sample indices; the window runs from startWindow up to but
     * not including stopWindow, and when startWindow is the greater one it wraps past the end of
     * the buffer back to index 0. timeWindow is in seconds and labels the time axis; windowWidth
     * is the window length in samples.
     */
    int startWindow = 0;
    int stopWindow = 100;
    int timeWindow = 100;
    int windowWidth = 100;
    /**
     * Pixel position of each circle, rebuilt by prepare_points; onDraw adds xoffset to the x
     * values when drawing.
     */
    private int[] xpos;
    private int[] ypos;
    private int type = CURRENT;
    private int mode = NORMAL;

    public Graph_v2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // init runs during construction, before any size is known, so it can only store the window
        // length.
        init();
    }

    public Graph_v2(Context context) {
        super(context);
        init();
    }

    public Graph_v2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * This setter, setTextColors and setPathAndZeroColors change only the color fields; the paints
     * keep their old colors until applyColors runs, and every theme setter overwrites these fields
     * before calling it.
     */
    public void setcirclesColors(int color_pos, int color_neg) {
        this.color_circlepos = color_pos;
        this.color_circleneg = color_neg;

    }

    public void setTextColors(int color_pos, int color_neg) {
        this.color_textneg = color_neg;
        this.color_textpos = color_pos;

    }

    public void setPathAndZeroColors(int connect_line, int color_zero){
        this.color_connect_line = connect_line;
        this.color_zeroline = color_zero;

    }

    /**
     * Each theme setter records its index in current_theme, overwrites every color field, sets the
     * view background from resources and calls applyColors, so the paints change at once.
     */
    public void setDarkColors() {
        this.current_theme = 1;
        this.color_circleneg = 0xffff0000; // red
        this.color_circlepos = 0xff00ff00; // green;
        this.color_connect_line = Color.rgb(237 , 101 , 0); //orange
        this.color_zeroline = Color.rgb(180 ,180 ,180);
        this.color_textpos = 0xff00ff00; // green
        this.color_textneg = 0xffff0000; // red
        this.color_filling = Color.rgb(237 , 101 , 0); //orange
        this.color_minmaxline = 0xffffffff; //white
        this.color_axis = 0xffffffff; // white
        this.color_grid =  Color.rgb(100 , 100 , 100);
        this.color_axisText = Color.rgb(100 , 100 , 100);
        this.color_title = getResources().getColor(R.color.DARKtitlesColor);
        setBackgroundColor(getResources().getColor(R.color.DARKbackground));
        applyColors();
    }

    public void setProgrammerColors() {
        this.current_theme = 2;
        this.color_circleneg = 0xffff0000; // red
        this.color_circlepos = 0xff00ff00; // green;
        this.color_connect_line = 0xffffffff; //white
        this.color_zeroline = Color.rgb(180 ,180 ,180);
        this.color_textpos = 0xff00ff00; // green
        this.color_textneg = 0xffff0000; // red
        this.color_filling = 0xff00ff00; // green;
        this.color_minmaxline = 0xffffffff; //white
        this.color_axis = 0xffffffff; // white
        this.color_grid =  Color.rgb(100 , 100 , 100);
        this.color_axisText = Color.rgb(100 , 100 , 100);
        this.color_title = getResources().getColor(R.color.PROGRAMMERcolorAccent);
        setBackgroundColor(getResources().getColor(R.color.PROGRAMMERbackground));
        applyColors();
    }

    public void setBlackAndYellowColors() {
        this.current_theme = 3;
        this.color_circleneg = 0xffff0000; // red
        this.color_circlepos = 0xff00ff00; // green;
        this.color_connect_line = 0xffffff00; //yellow
        this.color_zeroline = Color.rgb(180 ,180 ,180);
        this.color_textpos = 0xff00ff00; // green
        this.color_textneg = 0xffff0000; // red
        this.color_filling = 0xffffff00; // yellow
        this.color_minmaxline = 0xffffffff; //white
        this.color_axis = 0xffffffff; // white
        this.color_grid =  Color.rgb(100 , 100 , 100);
        this.color_axisText = Color.rgb(100 , 100 , 100);
        this.color_title = getResources().getColor(R.color.YELLOWcolorAccent);
        setBackgroundColor(getResources().getColor(R.color.YELLOWbackground));
        applyColors();
    }

    public void setWhiteColors() {
        this.current_theme = 4;
        this.color_circleneg = 0xffff0000; // red
        this.color_circlepos = 0xff00ff00; // green;
        this.color_connect_line = 0xff000000; //black
        this.color_zeroline = Color.rgb(180 ,180 ,180);
        this.color_textpos = 0xff0000ff; // blue
        this.color_textneg = 0xffff0000; // red
        this.color_filling = 0xff000000; // black
        this.color_minmaxline = 0xff000000; //black
        this.color_axis = 0xff000000; // black
        this.color_grid =  0xff000000; //black
        this.color_axisText = 0xff000000; //black
        this.color_title = getResources().getColor(R.color.WHITEcolorAccent);
        setBackgroundColor(getResources().getColor(R.color.WHITEbackground));
        applyColors();
    }

    public void setNormalColors() {
        this.current_theme = 0;
        this.color_circleneg = 0xffff0000; // red
        this.color_circlepos = 0xff00ff00; // green;
        this.color_connect_line = 0xff888888; //gray
        this.color_zeroline = Color.rgb(180 ,180 ,180);
        this.color_textpos = 0xff0000ff; // blue
        this.color_textneg = 0xffff0000; // red
        this.color_filling = 0xff00ffff; // cyan
        this.color_minmaxline = 0xff000000; //black
        this.color_axis = 0xff000000; // black
        this.color_grid =  0xff000000; //black
        this.color_axisText = 0xff000000; //black
        this.color_title = getResources().getColor(R.color.titlesColor);
        setBackgroundColor(getResources().getColor(R.color.graphcolor));
        applyColors();
    }

    /**
     * Keeps the width last stored by onSizeChanged, which is 0 before the first layout, and needs
     * the view to have layout params, as it does once added to a parent; the new height takes
     * effect on the next layout pass.
     */
    public void setHeight(int height){
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.width = this.wt;
        params.height = height;
        this.setLayoutParams(params);
    }


    /**
     * Copies every color field into its paint. Alpha is set after setColor because setColor
     * replaces the alpha with the color's own, so filling ends at 80, the min and max lines at
     * 150, the axes at 128 and the grid at 64 out of 255.
     */
    public void applyColors(){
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
        axisPainter.setColor(color_axis);
        axisPainter.setAlpha(128);
        gridPainter.setColor(color_grid);
        gridPainter.setAlpha(64);
        axisTextPainter.setColor(color_axisText);
        titlePainter.setColor(color_title);
    }


    /**
     * Builds every path and paint once; onDraw reuses the paths and resets them each frame rather
     * than allocating new ones.
     */
    public void init() {
        this.ready = false; // only when we know about width and height!
        numberOfCircles = 10;

        positivePath = new Path();
        negativePath = new Path();
        circlesPathPos = new Path();
        textPath = new Path();
        connectMeanPath = new Path();
        circlesPathNeg = new Path();
        fillingPos = new Path();
        fillingNeg = new Path();

        maxLine = new Path();
        minLine = new Path();
        grid = new Path();

        // Axis strokes are 6 px wide at half alpha; grid strokes are 1 px wide at quarter alpha.
        axisPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPainter.setStrokeWidth(6);
        axisPainter.setStyle(Paint.Style.STROKE);
        axisPainter.setPathEffect(null);
        axisPainter.setColor(color_axis);
        axisPainter.setAlpha(128);

        gridPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPainter.setStrokeWidth(1);
        gridPainter.setStyle(Paint.Style.STROKE);
        gridPainter.setPathEffect(null);
        gridPainter.setColor(color_grid);
        gridPainter.setAlpha(64);


        circlePainterPos = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePainterPos.setStrokeWidth(6);
        circlePainterPos.setStyle(Paint.Style.FILL);
        circlePainterPos.setPathEffect(null);
        circlePainterPos.setColor(color_circlepos);
        circlePainterPos.setAlpha(255);


        circlePainterNeg = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePainterNeg.setStrokeWidth(6);
        circlePainterNeg.setStyle(Paint.Style.FILL);
        circlePainterNeg.setPathEffect(null);
        circlePainterNeg.setColor(color_circleneg);
        circlePainterNeg.setAlpha(255);


        // Value text paints use the 9 dp graph_textsize in bold; the axis text uses the same size
        // in normal weight and the title the 12 dp size.
        textPositivePainter = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPositivePainter.setStrokeWidth(6);
        textPositivePainter.setStyle(Paint.Style.FILL);
        textPositivePainter.setPathEffect(null);
        textPositivePainter.setColor(color_textpos);
        textPositivePainter.setTextSize(graph_textsize);
        textPositivePainter.setAlpha(255);
        textPositivePainter.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));


        axisTextPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisTextPainter.setStrokeWidth(3);
        axisTextPainter.setStyle(Paint.Style.FILL);
        axisTextPainter.setPathEffect(null);
        axisTextPainter.setColor(color_axisText);
        axisTextPainter.setTextSize(graph_textsize);
        axisTextPainter.setAlpha(255);
        axisTextPainter.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));

        titlePainter = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePainter.setStrokeWidth(3);
        titlePainter.setStyle(Paint.Style.FILL);
        titlePainter.setPathEffect(null);
        titlePainter.setColor(color_title);
        titlePainter.setTextSize(graph_titletextsize);
        titlePainter.setAlpha(255);
        titlePainter.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));


        textNegativePainter = new Paint(Paint.ANTI_ALIAS_FLAG);
        textNegativePainter.setStrokeWidth(6);
        textNegativePainter.setStyle(Paint.Style.FILL);
        textNegativePainter.setPathEffect(null);
        textNegativePainter.setColor(color_textneg);
        textNegativePainter.setTextSize(graph_textsize);
        textNegativePainter.setAlpha(255);
        textNegativePainter.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));



        // The connecting line uses the 2 dp stroke width converted to pixels.
        lineConnectPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
        lineConnectPainter.setStrokeWidth(graph_strokewidth);
        lineConnectPainter.setStyle(Paint.Style.STROKE);
        lineConnectPainter.setPathEffect(null);
        lineConnectPainter.setColor(color_connect_line);
        lineConnectPainter.setAlpha(255);

        zeroPainter  = new Paint(Paint.ANTI_ALIAS_FLAG);
        zeroPainter.setStrokeWidth(1);
        zeroPainter.setStyle(Paint.Style.STROKE);
        zeroPainter.setPathEffect(null);
        zeroPainter.setColor(color_zeroline);
        zeroPainter.setAlpha(255);

        minmaxLinePaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
        minmaxLinePaint.setStrokeWidth(3);
        minmaxLinePaint.setStyle(Paint.Style.STROKE);
        minmaxLinePaint.setPathEffect(null);
        minmaxLinePaint.setColor(color_connect_line);
        // alpha is set in applyColors();

        fillingPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillingPainter.setStyle(Paint.Style.FILL);
        // The filling color starts as the complement of the positive text color, but applyColors
        // replaces it with color_filling.
        fillingPainter.setColor(Utils.getComplementaryColor(color_textpos));
        fillingPainter.setAlpha(80);

        filled = false;

        // SurfaceView turns off ordinary drawing by default; without this call onDraw would not
        // run.
        this.setWillNotDraw(false);
        // Stores a 60 second window of 120 samples; the view is not ready yet, so the start and
        // stop indices wait for onSizeChanged.
        setTimeWindow(0,60);
    }


    /**
     * Switches the graph to a copy of the given samples, sets the vertical scale from them and
     * sets the window to cover them. The list must hold at least one entry, because ext_data[0] is
     * read for the time span and an empty list throws ArrayIndexOutOfBoundsException.
     */
    public void setExternalData(ArrayList<AmpereData> data, int type){
        // setType runs first, so the unit and scaling mode match the type before the scale is
        // computed.
        setType(type);
        this.ext_data = new AmpereData[data.size()];
        for (int i = 0; i < data.size(); i++) {
            this.ext_data[i] = data.get(i);
        }
        data_mode = 1; // external data mode

        if (type == CURRENT || type == TEMPERATURE || type == VOLTAGE){
            // Starting from the opposite extremes lets the first sample set both bounds.
            maxval = Integer.MIN_VALUE;
            minval = Integer.MAX_VALUE;
            if(type == CURRENT){
                // Current is scaled around zero, so only the largest magnitude matters: samples of
                // -300, 120 and 250 give maxval 300 and leave minval at 0.
                minval = 0;
                for (int i = 0; i < ext_data.length; i++) {
                    if (Math.abs(ext_data[i].current) > maxval){
                        maxval = Math.abs(ext_data[i].current);
                    }
                }
                long start_in_sec = ext_data[0].time.getTime();
                long stop_in_sec = ext_data[ext_data.length -1].time.getTime();
                // Window length in whole seconds between the first and last timestamps, whichever
                // is later: samples 90,500 ms apart give 90.
                int window = (int) (Math.abs(stop_in_sec - start_in_sec) / 1000);
                // Once the view is ready, setTimeWindow resets the indices to span the whole array
                // whatever this length is; the seconds then only label the time axis.
                setTimeWindow(0, window);
                return;
            }

            if(type == VOLTAGE){
                for (int i = 0; i < ext_data.length; i++) {
                    if (ext_data[i].milliVolts > maxval){
                        maxval = ext_data[i].milliVolts;
                    }
                    if (ext_data[i].milliVolts < minval){
                        minval = ext_data[i].milliVolts;
                    }
                }
                long start_in_sec = ext_data[0].time.getTime();
                long stop_in_sec = ext_data[ext_data.length -1].time.getTime();
                int window = (int) (Math.abs(stop_in_sec - start_in_sec) / 1000);
                setTimeWindow(0, window);
                return;
            }

            // Temperature leaves this branch without returning and gets its window from the shared
            // code below.
            if(type == TEMPERATURE){
                for (int i = 0; i < ext_data.length; i++) {
                    if (ext_data[i].temp > maxval){
                        maxval = ext_data[i].temp;
                    }
                    if (ext_data[i].temp < minval){
                        minval = ext_data[i].temp;
                    }
                }
            }
        } else if (type == PERC){
            // Percentage and CPU keep minval as it was and use fixed tops of 100 and 1000.
            maxval = 100;
        } else if (type == CPU){
            maxval = 1000;
        }

        long start_in_sec = ext_data[0].time.getTime();
        long stop_in_sec = ext_data[ext_data.length -1].time.getTime();
        int window = (int) (Math.abs(stop_in_sec - start_in_sec) / 1000);
        setTimeWindow(0, window);

    }


    /**
     * Moves the window by direction samples, negative to go back, and wraps the indices around the
     * ring buffer or the external array. Each index wraps by adding the length once, so direction
     * has to be smaller than the length. In data_mode 0 the scale is first refreshed from the
     * extremes kept in BackGroundServiceWorker.
     */
    public void shift(int direction){

        // changed marks a window that wraps on purpose, with startWindow past stopWindow, so the
        // realignment at the end leaves it alone.
        boolean changed = false;
        if (data_mode == 0) {
            if (type == CURRENT){
                maxval = BackGroundServiceWorker.maxabscurrent;
            }
            if (type == VOLTAGE){
                maxval = BackGroundServiceWorker.maxvoltage;
                minval = BackGroundServiceWorker.minvoltage;
            }
            if (type == TEMPERATURE){
                maxval = BackGroundServiceWorker.maxtemperature;
                minval = BackGroundServiceWorker.mintemperature;
            }
            if (type == PERC){
                maxval = 100;
            }
            if (type == CPU){
                maxval = 1000;
            }
            startWindow += direction;
            stopWindow += direction;

            // Example with a 1000 sample buffer and windowWidth 120: start 5 and stop 125 shifted
            // by -10 become start 995 and stop 115, a wrapped window of 5 + 115 = 120 samples.
            if (startWindow < 0){
                startWindow = BackGroundServiceWorker.data.length + startWindow;
            }

            if (stopWindow < 0){
                stopWindow = BackGroundServiceWorker.data.length + stopWindow;
            }

            // Reaching the end puts stopWindow at 0 and startWindow windowWidth samples before the
            // end, the same width ending at the buffer's last slot.
            if (stopWindow >= BackGroundServiceWorker.data.length){
                stopWindow = 0; // adjust start and stop, so that the window is the same but to the right
                startWindow = BackGroundServiceWorker.data.length - windowWidth;
                changed = true;
            }

            // A stop closer to index 0 than windowWidth means the window has to wrap, so
            // startWindow is not pulled down to a negative value below.
            if (stopWindow - windowWidth < 0){
                changed = true;

            }

            // Until the ring buffer has filled once, the window's end is pinned to the newest
            // sample written: it can't move past it, and a window left behind it catches up.
            if(stopWindow != BackGroundServiceWorker.counter && !filled){
                stopWindow = BackGroundServiceWorker.counter;
                startWindow = stopWindow - windowWidth;
                if (startWindow < 0){
                    startWindow = BackGroundServiceWorker.data.length + startWindow;
                    changed = true;
                } else {
                    changed = false;
                }

            }

            if (!changed) { // keep startWindow windowWidth points before stopWindow
                // Only a start that sits closer than windowWidth to the stop is moved back; a
                // start already far enough back is kept.
                if (startWindow > stopWindow - windowWidth){
                    startWindow = stopWindow - windowWidth;
                    if (startWindow < 0){
                        startWindow = BackGroundServiceWorker.data.length + startWindow;
                    }
                }
            }
        }

        // External data follows the same steps against ext_data.length but keeps the maxval and
        // minval that setExternalData computed.
        if (data_mode == 1){
            startWindow += direction;
            stopWindow += direction;

            if (startWindow < 0){
                startWindow = ext_data.length + startWindow;
            }

            if (stopWindow < 0){
                stopWindow = ext_data.length + stopWindow;
            }

            if (stopWindow >= ext_data.length){
                stopWindow = 0; // adjust start and stop, so that the window is the same but to the right
                startWindow = ext_data.length - windowWidth;
                changed = true;
            }

            if (stopWindow - windowWidth < 0){
                changed = true;

            }

            if(stopWindow > ext_data.length - 1 && !filled){
                stopWindow = ext_data.length - 1;
                startWindow = stopWindow - windowWidth;
                if (startWindow < 0){
                    startWindow = ext_data.length + startWindow;
                    changed = true;
                } else {
                    changed = false;
                }

            }

            if (!changed) { // keep startWindow windowWidth points before stopWindow
                if (startWindow > stopWindow - windowWidth){
                    startWindow = stopWindow - windowWidth;
                    if (startWindow < 0){
                        startWindow = ext_data.length + startWindow;
                    }
                }
            }


        }


    }


    /**
     * Clears filled, which makes shift pin the window end to the newest written sample again.
     */
    public void reset(){
        filled = false;
    }

    /**
     * Averages the samples in the current window into numberOfCircles buckets and converts each
     * average into a pixel position for onDraw. Does nothing until onSizeChanged has supplied a
     * size.
     */
    public void prepare_points() {

        if (!ready){
            Log.d(TAG, title + " not preparing points because graph not ready (w: "+wt+", h:"+ht+").");
            return;
        }


        if (data_mode == 0) {
            // fill means here + fill xpos & ypos
            //reset means

            for(int i = 0; i < numberOfCircles; i++){
                // The loops below add into these sums, so they have to start from zero.
                means[i] = 0;
            }

            // Each of the numberOfCircles buckets averages windowWidth / numberOfCircles samples,
            // and at least one; e.g. windowWidth 120 and 10 circles give 12 samples per bucket.
            // Integer division drops any remainder samples at the end of the window.
            int deltapoints = Math.max(1, windowWidth / numberOfCircles); // number of data points per circle

            // key is the bucket being filled and count the samples already in it.
            int key = 0;
            int count = 0;

            int seekHead = startWindow;

            // A wrapped window is read in two passes, from startWindow to the end of the buffer,
            // then from index 0 up to stopWindow: with a 1000 sample buffer, start 995 and stop
            // 115 read 5 and then 115 samples.
            if (seekHead > stopWindow){
                for (int i = seekHead; i <  BackGroundServiceWorker.data.length; i++) {
                    // Once all ten buckets are full the guard stops adding, so samples beyond
                    // numberOfCircles times deltapoints are ignored.
                    if (key < means.length) {
                        means[key] += getDataAt(i);
                        count++;
                        // A bucket is divided only when it is full, so a trailing partial bucket
                        // keeps its raw sum. A window narrower than numberOfCircles gives one
                        // sample per bucket.
                        if (count >= deltapoints){
                            key++;
                            means[key-1] /= deltapoints;
                            count = 0;
                        }
                    }
                }

                for (int i = 0; i < stopWindow; i++) { // then the left
                    if (key < means.length) {
                        means[key] += getDataAt(i);
                        count++;
                        if (count >= deltapoints){
                            key++;
                            means[key-1] /= deltapoints;
                            count = 0;
                        }
                    }
                }

            }else{ // seekHead <= stopWindow
                // stopWindow itself is excluded, so an unwrapped window reads stopWindow -
                // startWindow samples. A negative startWindow, which setTimeWindow can leave,
                // reads 0 from getDataAt for the indices below zero.
                for (int i = seekHead; i < stopWindow; i++) {
                    if (key < means.length) {
                        means[key] += getDataAt(i);
                        count++;
                        if (count >= deltapoints){
                            key++;
                            means[key-1] /= deltapoints;
                            count = 0;
                        }
                    }
                }

            }


            ypos = new int[numberOfCircles];
            xpos = new int[numberOfCircles];

            for(int i = 0; i < numberOfCircles; i++){
                // Points sit at the right edge of equal slices of the plot width: with wt 1080 and
                // xoffset 120 a slice is 96 px, so xpos runs 96, 192 up to 960, and onDraw's
                // xoffset shift puts the last one at 1080.
                xpos[i] = ((wt-xoffset) / numberOfCircles) * (i+1);
                int res = (int) means[i];

                // Mode 0 puts zero at ht/2 and plus or minus maxval at the top and bottom plot
                // edges. With ht 400, yoffset 100, maxval 500 and an average of 250: 300 - 150 =
                // 150, halved to 75, plus 50 gives y 125.
                if (this.mode == NORMAL_MODE) {
                    res = (ht - yoffset) - (res * (ht - yoffset) / maxval);
                    res = res / 2;
                    res = res + yoffset/2;
                }

                // Mode 1 maps minval to ht/2 and maxval to the top edge. A span under 100 is
                // widened by lowering minval, which also changes the axis labels drawn later. With
                // ht 400, yoffset 100, maxval 4200, minval 3800 and an average of 4000: 200 above
                // minval gives 300 - 150 = 150, halved to 75, plus 50 gives y 125.
                if (this.mode == STATIC_MODE) {
                    if ((maxval - minval) < 100 ){
                        minval = maxval - 100;
                    }
                    // Averages below minval are drawn on the minval line at the middle instead of
                    // below it.
                    if (res < minval){
                        res = minval;
                    }

                    res = res - minval;
                    res = (ht - yoffset) - (res * (ht - yoffset) / (maxval-minval));
                    res = res / 2;
                    res = res + yoffset/2;
                }

                // Mode 2 uses the full height with zero on the bottom axis: ht 400, yoffset 100,
                // maxval 1000 and an average of 500 give 300 - 150 = 150, plus 50 is y 200.
                if (this.mode == STATIC) {
                    res = (ht - yoffset) - (res * (ht - yoffset) / maxval);
                    res = res + yoffset/2;
                }

                ypos[i] = res;
            }

            points_ready = true;

        }

        // External data goes through the same bucketing and mapping, with ext_data.length as the
        // wrap point. After setTimeWindow spans the whole array, 500 samples give stop 499 and
        // windowWidth 499, so deltapoints is 49 and the ten buckets use the first 490 samples.
        if (data_mode == 1 /*external data*/){
            // fill means here + fill xpos & ypos
            //reset means

            for(int i = 0; i < numberOfCircles; i++){
                means[i] = 0;
            }

            int deltapoints = Math.max(1, windowWidth / numberOfCircles); // number of data points per circle

            int key = 0;
            int count = 0;

            int seekHead = startWindow;

            if (seekHead > stopWindow){
                for (int i = seekHead; i <  ext_data.length; i++) {
                    if (key < means.length) {
                        means[key] += getDataAt(i);
                        count++;
                        if (count >= deltapoints){
                            key++;
                            means[key-1] /= deltapoints;
                            count = 0;
                        }
                    }
                }

                for (int i = 0; i < stopWindow; i++) { // then the left
                    if (key < means.length) {
                        means[key] += getDataAt(i);
                        count++;
                        if (count >= deltapoints){
                            key++;
                            means[key-1] /= deltapoints;
                            count = 0;
                        }
                    }
                }

            }else{ // seekHead <= stopWindow
                for (int i = seekHead; i < stopWindow; i++) {
                    if (key < means.length) {
                        means[key] += getDataAt(i);
                        count++;
                        if (count >= deltapoints){
                            key++;
                            means[key-1] /= deltapoints;
                            count = 0;
                        }
                    }
                }

            }


            ypos = new int[numberOfCircles];
            xpos = new int[numberOfCircles];

            for(int i = 0; i < numberOfCircles; i++){
                xpos[i] = ((wt-xoffset) / numberOfCircles) * (i+1);
                int res = (int) means[i];

                if (this.mode == NORMAL_MODE) {
                    res = (ht - yoffset) - (res * (ht - yoffset) / maxval);
                    res = res / 2;
                    res = res + yoffset /2;
                }

                if (this.mode == STATIC_MODE) {
                    if ((maxval - minval) < 100 ){
                        minval = maxval - 100;
                    }
                    if (res < minval){
                        res = minval;
                    }

                    res = res - minval;
                    res = (ht - yoffset) - (res * (ht - yoffset) / (maxval-minval));
                    res = res / 2;
                    res = res + yoffset /2;
                }

                if (this.mode == STATIC) {
                    res = (ht - yoffset) - (res * (ht - yoffset) / maxval);
                    res = res + yoffset /2;
                }

                ypos[i] = res;
            }

            points_ready = true;



        }

    }





    /**
     * Paints one frame from xpos, ypos and means without reading the data source, so new values
     * appear only after prepare_points runs again.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!ready){
            return;
        }
        // The exception is thrown and caught here only to log a stack trace. Drawing is skipped
        // until prepare_points has run once; later frames redraw the points it prepared last.
        if (!points_ready){
            try {
                throw new PointsNotPreparedException("From "+unit+" "+title);
            } catch (PointsNotPreparedException e) {
                e.printStackTrace();
                return;
            }
        }

        //reset paths
        positivePath.reset();
        negativePath.reset();
        circlesPathNeg.reset();
        connectMeanPath.reset();

        circlesPathPos.reset();
        fillingPos.reset();


        //move paths points to starting points
        positivePath.moveTo(xoffset + 0,ht/2);
        // The paths start on the left axis at ht/2, so the connecting line begins from the
        // vertical middle.
        negativePath.moveTo(xoffset + 0,ht/2);
        connectMeanPath.moveTo(xoffset + 0,ht/2);

        //fill paths and draw
        for (int i = 0; i < numberOfCircles; i++) {

            // Circles are colored by the sign of the bucket average, not by their position on
            // screen.
            if (!realtimemode) {
                if (means[i] >= 0) {
                    circlesPathPos.addCircle(xpos[i] + xoffset, ypos[i], radius , Path.Direction.CW);
                } else {
                    circlesPathNeg.addCircle(xpos[i] + xoffset, ypos[i], radius , Path.Direction.CW);
                }
            }

            connectMeanPath.lineTo(xpos[i] + xoffset, ypos[i]);

            // The clamp keeps positive points at least 15 px below the top and negative points at
            // least 35 px above the bottom. It runs after this point's circle and line segment
            // were added and writes back into ypos, so it only changes frames drawn again before
            // the next prepare_points.
            if (means[i] >= 0) {
                if (ypos[i]-15 < 0){
                    ypos[i] = 15;
                }
            } else {
                if (ypos[i] + 35 >= ht){
                    ypos[i] = ht - 35;
                }
            }

            // Everything from the axes to the circle drawing sits inside the per-point loop, so it
            // runs numberOfCircles times a frame: each pass draws connectMeanPath as built so far,
            // and grid keeps gaining segments until it is reset after the loop.
            canvas.drawLine(xoffset-2 ,yoffset/2 ,xoffset-2 ,ht-yoffset/2 , axisPainter);
            canvas.drawLine(xoffset-2 , ht-yoffset/2 , wt , ht-yoffset/2 , axisPainter);

            int intervalWidth = (wt - xoffset) / numberOfCircles; // width of one interval
            int delta_yIndent = Utils.dpToPixels(getContext(),9);

            for (int j = 0; j < numberOfCircles; j++){
                grid.moveTo(xoffset + (intervalWidth * (j+1)), yoffset/2);
                grid.lineTo(xoffset + (intervalWidth * (j+1)), ht - yoffset/2);
                // Time labels count down from the full window at the left: with timeWindow 60 and
                // ten circles they read 60, 54, 48 down to 6 seconds.
                Integer time = (timeWindow - (timeWindow / numberOfCircles) * (j));
                // Alternate labels sit at two heights, 5 px and 9 dp above the bottom edge,
                // staggering neighbouring labels.
                if(j%2 == 0){
                    canvas.drawText(Utils.timeToString(time), xoffset + (intervalWidth * j) - 20 , ht-5 , axisTextPainter);
                }else{
                    canvas.drawText(Utils.timeToString(time), xoffset + (intervalWidth * j) - 20 , ht-delta_yIndent, axisTextPainter);
                }
            }


            // Vertical Division lines
            int deltaYdivisionsPXs = (ht - yoffset) / numberOfVerticalDivisions;
            // The labelled lines start at the plot top, yoffset/2, and step down by (ht - yoffset)
            // / 6.
            int positionY = yoffset/2;

            canvas.drawText(unit,  Utils.dpToPixels(getContext(),40), Utils.dpToPixels(getContext(),25)/2  , axisTextPainter);
            canvas.drawText(title,  5, Utils.dpToPixels(getContext(),25)/2   , titlePainter);


            for (int j = 0; j < numberOfVerticalDivisions + 1; j++){
                grid.moveTo(xoffset, positionY);
                grid.lineTo(wt, positionY);
                Integer axisValue = 0;
                String label = "";
                if (type == CURRENT){
                    // Current labels are symmetric around zero: maxval 900 gives 900, 600, 300, 0,
                    // -300, -600, -900. The middle line is forced to 0 because integer steps can
                    // miss it: maxval 1000 would give 1 there.
                    axisValue = maxval - (maxval / (numberOfVerticalDivisions / 2)) * (j);
                    if (j == numberOfVerticalDivisions/2){
                        axisValue = 0;
                    }
                    label = axisValue.toString();
                }
                if (type == TEMPERATURE){
                    // Temperature and voltage labels put minval on the middle line, matching mode
                    // 1 scaling: maxval 4000 and minval 2500 give 4000, 3500, 3000, 2500, 2000,
                    // 1500, 1000. Temperature shows these divided by 100, so 4000 reads 40.0.
                    axisValue = maxval - minval;
                    axisValue -= ( ((maxval - minval) / (numberOfVerticalDivisions / 2)) * (j));
                    axisValue += minval;
                    Double d = axisValue / 100.0;
                    label =  d.toString();
                }

                if (type == CPU){
                    double temp = maxval;
                    // CPU labels step by maxval / 6 and are divided by 10: maxval 1000 gives
                    // 100.0, 83.4, 66.8 and so on.
                    temp = temp - (maxval / numberOfVerticalDivisions)  * (j);
                    temp = temp / 10;

                    label =  Double.toString(temp)  ;
                }

                if (type == PERC){
                    double temp = maxval;
                    // With maxval 100 the integer step is 16, so labels read 100.0, 84.0, 68.0
                    // down to 4.0.
                    temp = temp - (maxval / numberOfVerticalDivisions)  * (j);
                    label =  temp + ""  ;
                }

                if (type == VOLTAGE){
                    axisValue = maxval - minval;
                    axisValue -= ( ((maxval - minval) / (numberOfVerticalDivisions / 2)) * (j));
                    axisValue += minval;
                    label =  axisValue.toString();
                }

                canvas.drawText(label, 5, positionY + 15 , axisTextPainter);
                positionY += deltaYdivisionsPXs;
            }

            // Border, grid and the zero line at ht/2 are drawn before the data, so the line and
            // circles are painted over the grid.
            canvas.drawRect(new Rect(1,1,wt-1,ht-1),gridPainter);
            canvas.drawPath(grid, gridPainter);
            canvas.drawLine(xoffset, ht/2, wt, ht/2, zeroPainter);


            canvas.drawPath(connectMeanPath,lineConnectPainter);
            canvas.drawPath(circlesPathPos, circlePainterPos);
            canvas.drawPath(circlesPathNeg, circlePainterNeg);
        }


        //reset paths
        grid.reset();
        // grid is cleared just above and the other paths here, so no frame inherits segments from
        // the one before.
        maxLine.reset();
        minLine.reset();
        positivePath.reset();
        negativePath.reset();
        circlesPathPos.reset();
        connectMeanPath.reset();
        circlesPathPos.reset();
        fillingPos.reset();


    }

    /**
     * windowWidth is twice the seconds given: 60 seconds give 120 samples.
     */
    public void setTimeWindow(int minutes, int seconds){
        this.timeWindow = seconds;
        int window = seconds * 2;
        windowWidth = window;
        // timeWindow and windowWidth are stored even before layout, but the indices are only set
        // once the size is known: onSizeChanged sets them from the stored window.
        if (!ready) {
            return;
        }

        // For the ring buffer the window ends just before the write position counter and reaches
        // windowWidth samples back; a smaller counter leaves startWindow negative, so counter 50
        // and width 120 give stop 49 and start -71.
        if (data_mode == 0) {
            stopWindow = BackGroundServiceWorker.counter - 1;
            startWindow = stopWindow - windowWidth; // seek window quantified in points
        }

        // For external data the window covers the whole array, overriding the width taken from
        // seconds, while timeWindow still labels the time axis.
        if (data_mode == 1){
            stopWindow = ext_data.length - 1;
            startWindow = 0; // seek window quantified in points
            windowWidth = stopWindow - startWindow;
        }
    }


    /**
     * Runs when layout assigns a size; a non-zero size makes the view ready and turns the stored
     * timeWindow into indices.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        if(getHeight() == 0 || getWidth() == 0 ){
            return;
        }

        this.ready = true;

        this.ht = h;
        this.wt = w;
        // 40 dp margins: the left one holds the value labels drawn at x 5, and yoffset is split,
        // half above the plot for title and unit and half below it for the time labels.
        this.xoffset = Utils.dpToPixels(getContext(),40);
        this.yoffset = Utils.dpToPixels(getContext(),40);
        // Recomputes windowWidth as twice timeWindow and then the indices, now that ready is true.
        setTimeWindow(0, timeWindow);

        Log.d(TAG, title+" ready with wt: "+wt+" ht: "+ht);
    }



    /**
     * Chooses scaling mode and unit per type: current uses mode 0 around zero, voltage and
     * temperature mode 1, CPU and percentage mode 2. The range check comes after the assignments,
     * so a rejected code is still stored in type.
     */
    public void setType(int mytype){
        this.type = mytype;

        if (type == CURRENT){
            this.mode = NORMAL_MODE;
            this.unit = "mA";
        }

        if (type == VOLTAGE){
            this.mode = STATIC_MODE;
            this.unit = "mV";
        }

        if (type == CPU || type == PERC){
            this.mode = STATIC;
            this.unit = "%";
        }
        if (type == TEMPERATURE){
            this.mode = STATIC_MODE;
            this.unit = "C";
        }
        if (type > maxtypes){
            throw new IllegalArgumentException("The type nr. "+type+" is not implemented.");
        }
    }


    /**
     * Overrides the mode chosen by setType until the next setType call; a value above maxmodes is
     * stored and then rejected with an exception.
     */
    public void setMode(int mymode){
        this.mode = mymode;
        if (mymode > maxmodes){
            throw new IllegalArgumentException("mode: "+mymode+" is not implemented yet.");
        }
    }


    /**
     * Reads the selected type's value at one index. In data_mode 0 any non-negative index goes to
     * the ring buffer and must be below its length; in data_mode 1 an index outside ext_data
     * returns 0. A negative index returns 0 in both modes.
     */
    public int getDataAt(int index) {
        if (data_mode == 0 && index >= 0) {
            if (type == CURRENT) {
                return BackGroundServiceWorker.data[index].current;
            } else if (type == VOLTAGE) {
                return BackGroundServiceWorker.data[index].milliVolts;
            } else if (type == CPU) {
                return BackGroundServiceWorker.data[index].cpu;
            } else if (type == PERC) {
                return BackGroundServiceWorker.data[index].batteryPct;
            } else if (type == TEMPERATURE) {
                return BackGroundServiceWorker.data[index].temp;
            } else {
                throw new IllegalArgumentException("type " + type + " not implemented yet.");
            }

        }else if (data_mode == 1 && index < ext_data.length && index >= 0){
            if (type == CURRENT) {
                return ext_data[index].current;
            } else if (type == VOLTAGE) {
                return ext_data[index].milliVolts;
            } else if (type == CPU) {
                return ext_data[index].cpu;
            } else if (type == PERC) {
                return ext_data[index].batteryPct;
            } else if (type == TEMPERATURE) {
                return ext_data[index].temp;
            } else {
                throw new IllegalArgumentException("type " + type + " not implemented yet.");
            }

        }

        // Reached with an out-of-range index or a data_mode other than 0 and 1; only an in-range
        // ext_data index under another data_mode is rejected, and anything else returns 0.
        if (ext_data != null && index < ext_data.length && index >= 0) {
            throw new IllegalArgumentException("type " + type + " not implemented yet in mode: "+data_mode+".");
        }

        return 0; // no data in the ext_data array

    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Thrown and caught only inside onDraw, to print a stack trace naming the graph's unit and
     * title when it is drawn before prepare_points.
     */
    private class PointsNotPreparedException extends Throwable {
        public PointsNotPreparedException(String s) {
            super(s);
        }
    }
}
