/*
 * Draws each boolean GraphInfo as a horizontal strip of one-pixel vertical strokes, one per
 * sample, coloured by whether the sample is positive, under a text label. Callers must run init
 * first, then addInfo for each series, then feed one value per series through setInfos. onDraw
 * waits until onSizeChanged reports a non-zero size, and that width also caps the samples a series
 * keeps. The window fields track a ring-like range over BackGroundServiceWorker.data in
 * NORMAL_MODE or over ext_data in STATIC_MODE.
 */
package com.ralronix.wally.src;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.util.ArrayList;

public class GraphInfos extends SurfaceView {

	

	// Colors
	int color_fill = Color.GREEN, color_nonfill = Color.CYAN, color_rect = Color.WHITE, color_text = Color.CYAN;

	// Sizes
	final int infoRectHeightDP = 10;
	final int spacingBtwRectsDP = 2;
	final int textSizeDP = 10;

	/**
	 * Pixel values used for layout; they start as defaults and init overwrites them with the dp
	 * constants above converted to pixels.
	 */
	int textSize = 15;
	int spacingBtwRects = 2;
	int infoRectHeight = 10;

	Paint textPainter, rectPainter, positivePainter, negativePainter;
	
	/**
	 * Last non-zero height and width from onSizeChanged; wt bounds the sample count per series in
	 * setInfos.
	 */
	private int ht ;
	private int wt ;
	
	int mode = NORMAL_MODE;
	final static int NORMAL_MODE = 0;
	final static int STATIC_MODE = 1;
	
	/**
	 * infos and paths are parallel lists: index i in paths holds the strokes for index i in infos,
	 * and addInfo keeps them in step.
	 */
	ArrayList<GraphInfo> infos;
	GraphInfo[] ext_data;
	
	
	ArrayList<CouplePath> paths;
	
	/**
	 * Set by onSizeChanged once the view has a real size; onDraw and setWindowWidth wait for it.
	 */
	boolean ready = false;
	private int counter = 0;
	private int velocity = 5;
	
	int windowWidth = 0;		  // size of window
	int startWindow = 0;		  // start window
	int stopWindow  = 0;		  // stop window
	
	/**
	 * Moves the window by velocity, where negative values move back. Indices wrap around the array
	 * as if it were a ring. In NORMAL_MODE the end is held at BackGroundServiceWorker.counter.
	 * wrapped marks a window that straddles the array end, and such a window skips the final start
	 * realignment.
	 */
	public void shift(int velocity){
		
		if (mode == NORMAL_MODE) {
			
			boolean wrapped = false;
			startWindow += velocity;
			stopWindow  += velocity;
			
			// check if startWindow is negative
			if (startWindow < 0) startWindow = BackGroundServiceWorker.data.length + startWindow;

			// check if stopWindow is negative
			if (stopWindow < 0) stopWindow = BackGroundServiceWorker.data.length + stopWindow;
			
			// check if stopWindow > data
			if (stopWindow >= BackGroundServiceWorker.data.length) { 
				// Example with 100 slots and windowWidth 20: stop moving from 95 by 10 reaches
				// 105, so stop wraps to 0 and start becomes 80.
				stopWindow = 0;
				startWindow = BackGroundServiceWorker.data.length - windowWidth;
				wrapped = true;
			}
			
			// check if stopWindow - windowWidth < 0
			if (stopWindow - windowWidth < 0) wrapped = true;
			
			// check if stopWindow does not go beyond data
			if (stopWindow > BackGroundServiceWorker.counter) {
				// The end may not pass the newest written index; counter 50 and stop 60 give stop
				// 50 and start 30, or a wrapped start if negative.
				stopWindow = BackGroundServiceWorker.counter;
				startWindow = stopWindow - windowWidth;
				if (startWindow < 0) {
					startWindow = BackGroundServiceWorker.data.length + startWindow;
					wrapped = true;
				} else wrapped = false;
			}
			
			if (!wrapped) {
				if (startWindow > stopWindow - windowWidth) { // se la fine della finestra è stata tirata il più possibile, tira anche l'inizio
					startWindow = stopWindow - windowWidth;
					
					// check if startWindow now is negative
					if (startWindow < 0) startWindow = BackGroundServiceWorker.data.length + startWindow;
				}
			}
		} else if (mode == STATIC_MODE) {
			
			
			// Same steps as NORMAL_MODE, but bounded by the length of ext_data instead of the live
			// counter.
			startWindow += velocity;
			stopWindow  += velocity;
			
			// check if startWindow is negative
			if (startWindow < 0) startWindow = ext_data.length + startWindow;

			// check if stopWindow is negative
			if (stopWindow < 0) stopWindow = ext_data.length + stopWindow;
			
			boolean wrapped = false;
			// check if stopWindow > data
			if (stopWindow >= ext_data.length) { 
				stopWindow = 0;
				startWindow = ext_data.length - windowWidth;
				wrapped = true;
			}
			
			// check if stopWindow - windowWidth < 0
			if (stopWindow - windowWidth < 0) wrapped = true;
			
			// check if stopWindow does not go beyond data
			if (stopWindow > ext_data.length - 1) {
				stopWindow = ext_data.length - 1;
				startWindow = stopWindow - windowWidth;
				if (startWindow < 0) {
					startWindow = ext_data.length + startWindow;
					wrapped = true;
				} else wrapped = false;
			}
			
			if (!wrapped) {
				if (startWindow > stopWindow - windowWidth) { // se la fine della finestra è stata tirata il più possibile, tira anche l'inizio
					startWindow = stopWindow - windowWidth;
					
					// check if startWindow now is negative
					if (startWindow < 0) startWindow = ext_data.length + startWindow;
				}
			}
		} 
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (ready == false) return;
		
		// Checks if infos view needs to be repositioned (height was increased)
		if (this.getTotalHeight() > this.ht) this.setHeight(this.getTotalHeight());
		
		// Paths are rebuilt every frame; without the reset, strokes from earlier frames would pile
		// up.
		for (CouplePath cp : paths) cp.reset();
		
		for (int i = 0; i < infos.size(); i++) {
			
			// prepare points
			if (infos.get(i).isBoolean()) {
				
				// Only boolean series are drawn. x is the sample index, so each sample takes one
				// pixel column, which is why setInfos caps a series at the view width.
				for (int z = 0; z < infos.get(i).size(); z++)
				{
					if (infos.get(i).get(z) > 0) {
						// Row i top is infoRectHeight*i + spacingBtwRects*i + (textSize+4)*(i+1);
						// with 10, 2 and 15 px, row 0 spans y 19 to 29 and row 1 spans 50 to 60.
						paths.get(i).p1.moveTo(z, infoRectHeight*i + spacingBtwRects*i + (textSize+4)*(i+1));
						paths.get(i).p1.lineTo(z, infoRectHeight*(i+1) + spacingBtwRects*i + (textSize+4)*(i+1));
					}
					else{
						paths.get(i).p2.moveTo(z, infoRectHeight*i + spacingBtwRects*i + (textSize+4)*(i+1));
						paths.get(i).p2.lineTo(z, infoRectHeight*(i+1) + spacingBtwRects*i + (textSize+4)*(i+1));
					}
				}
				
				canvas.drawText(infos.get(i).getName(), 10, infoRectHeight*i + spacingBtwRects*i + (textSize+4)*(i+1)-4, textPainter);
				canvas.drawPath(paths.get(i).p1, positivePainter);
				canvas.drawPath(paths.get(i).p2, negativePainter);
				canvas.drawRect(0, infoRectHeight*i + spacingBtwRects*i + (textSize+4)*(i+1), infos.get(i).size(), infoRectHeight*(i+1) + spacingBtwRects*i + (textSize+4)*(i+1), this.rectPainter);				
			} 
			
		}
	}
	
	 /**
	  * Holds the two stroke paths of one series: p1 for samples above zero, p2 for zero or
	  * negative ones, drawn with positivePainter and negativePainter.
	  */
	 private class CouplePath {
		 Path p1 = new Path();
	     Path p2 = new Path();

	     public void reset(){
	    	 p1.reset();
	    	 p2.reset();
	     }
	 }
	 
	 /**
	  * Keeps paths aligned with infos; a series added to infos any other way would make onDraw
	  * index past the end of paths.
	  */
	 public void addInfo(GraphInfo info){
		 this.infos.add(info);
		 this.paths.add(new CouplePath());
	 }
	 
	 public void reset(){
		 for (GraphInfo info: this.infos)
			 info.reset();
	 }
	 
	 public void setVelocity(int velocity){
		 this.velocity = velocity;
	 }
	 
	 public ArrayList<GraphInfo> getInfo(){
		 return this.infos;
	 }
	 
	 
	 /**
	  * Needs exactly one value per series. Until a series is full, each call appends the value
	  * velocity times, stopping at wt; once it holds wt samples later calls scroll it left by
	  * velocity and write the value into the freed tail. Example: wt 100 and velocity 5 fill a
	  * series in 20 calls.
	  */
	 public void setInfos(ArrayList<Integer> values) throws NotSameAsInfosSizeException{
		 if (values.size() != this.infos.size()) throw new NotSameAsInfosSizeException();
		 for(int i = 0; i < this.infos.size(); i++){
			
			 if (this.infos.get(i).isEndReached() == false){
				 for (int z = 0; z < velocity; z++)
					 if (this.infos.get(i).size() < wt)
						 this.infos.get(i).add(values.get(i));
			 }
			 else
			 {
				 this.infos.get(i).shiftAllValuesLeftByAndAdd(velocity, values.get(i)); // SHIFT
			 }
			 // if at the last point of canvas, pass to end mode
			 if (this.infos.get(i).size() >wt - 1) this.infos.get(i).setEndReached(true);
			 else this.infos.get(i).setEndReached(false);
					 
		 }
		 invalidate();
	 }
	 
	 public void clearInfo(int index){
		 this.infos.get(index).clear();
	 }
	 	 
	 public GraphInfos(Context context) {
		 super(context);
	 }

	 public GraphInfos(Context context, AttributeSet attrs) {
		 super(context, attrs);
	 }
	 
	 public GraphInfos(Context context, AttributeSet attrs, int defStyleAttr) {
		 super(context, attrs, defStyleAttr);
	 }
	 
	 /**
	  * Allocates the series lists, converts the dp sizes to pixels and builds the four paints;
	  * calling it again drops all added series.
	  */
	 public void init(Context context){
		this.infos = new ArrayList<GraphInfo>();
		this.paths = new ArrayList<CouplePath>();
		
		this.infoRectHeight = Utils.dpToPixels(context, this.infoRectHeightDP);
		this.spacingBtwRects = Utils.dpToPixels(context, this.spacingBtwRectsDP);
		this.textSize = Utils.dpToPixels(context, this.textSizeDP);
		
		this.textPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.textPainter.setStrokeWidth(6f);
		this.textPainter.setPathEffect(null);
		this.textPainter.setColor(Color.rgb(0, 255, 255));
		this.textPainter.setTextSize(textSize);
		this.textPainter.setAlpha(255);
		this.textPainter.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
		
		this.rectPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.rectPainter.setStyle(Paint.Style.STROKE);
		this.rectPainter.setStrokeWidth(3f);
		this.rectPainter.setPathEffect(null);
		this.rectPainter.setColor(this.color_rect);
		this.rectPainter.setAlpha(255);
		
		this.positivePainter = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.positivePainter.setStrokeWidth(1f);
		this.positivePainter.setStyle(Paint.Style.STROKE);
		this.positivePainter.setPathEffect(null);
		this.positivePainter.setColor(this.color_fill);
		this.positivePainter.setAlpha(255);
		
		this.negativePainter = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.negativePainter.setStrokeWidth(1f);
		this.negativePainter.setStyle(Paint.Style.STROKE);
		this.negativePainter.setPathEffect(null);
		this.negativePainter.setColor(this.color_nonfill);
		this.negativePainter.setAlpha(255);
	 }
	 
	 /**
	  * Each colour preset only stores four colours and relies on applyColors to push them into the
	  * paints, so init must already have run.
	  */
	 public void setDarkColors(){ 
		this.color_fill = Color.rgb(237, 101, 0);
		this.color_nonfill = Color.rgb(180, 180, 180);
		this.color_rect = Color.WHITE;
		this.color_text = Color.rgb(237, 101, 0);
		
		applyColors();
	 }
	 
	 public void setNormalColors(){
		this.color_fill = Color.CYAN;
		this.color_nonfill = Color.argb(80, 0, 0, 0);
		this.color_rect = Color.argb(160, 0, 0, 0);
		this.color_text = Color.rgb(0, 0, 0);
		
		applyColors();
	 }
	 
	 public void setBlackAndYellowColors(){
		 this.color_fill = Color.argb(150, 255, 255, 0); // YELLOW
		 this.color_nonfill = Color.rgb(0, 0, 0); // BLACK
		 this.color_rect = Color.WHITE; 
		 this.color_text = Color.WHITE;
			
		applyColors();
	 }
	 
	 public void setWhiteColors(){
		 this.color_fill = Color.argb(80, 0, 0, 0);
		 this.color_nonfill = Color.rgb(255, 255, 255); 
		 this.color_rect = Color.BLACK; 
		 this.color_text = Color.BLACK;
		 	
		applyColors();
	 }
	 
	 public void setProgrammerColors(){
		 this.color_fill = Color.argb(80, 0, 255, 0);
		 this.color_nonfill = Color.rgb(0, 0, 0); 
		 this.color_rect = Color.WHITE; 
		 this.color_text = Color.rgb(0, 255, 0);
		 	
		applyColors();
	 }
	 
	 /**
	  * setAlpha comes after setColor because setColor replaces the alpha too; the outline always
	  * ends up at alpha 80 whatever color_rect holds.
	  */
	 public void applyColors(){
		 this.positivePainter.setColor(this.color_fill);
		 this.negativePainter.setColor(this.color_nonfill);
		 this.rectPainter.setColor(this.color_rect);
		 this.textPainter.setColor(this.color_text);
		 this.rectPainter.setAlpha(80);
	 }
	 
	 /**
	  * Reserves one label band and one strip more than the series count; with two series and sizes
	  * 10, 2, 15 this is 3*10 + 2*2 + 3*19 = 91 px.
	  */
	 public int getTotalHeight(){
		 return (this.infos.size() + 1) * infoRectHeight +
				 this.infos.size() * spacingBtwRects +
				 (this.infos.size()+1) * (textSize+4); 
	 }
	 
	 public void setHeight(int height){
		 ViewGroup.LayoutParams lp = this.getLayoutParams();
		 lp.height = height;
		 this.setLayoutParams(lp);
	 }
	 
	 /**
	  * Switches to STATIC_MODE and copies the list entries into ext_data, which shift and
	  * setWindowWidth then use as the bounded data source.
	  */
	 public void setExternalData(ArrayList<GraphInfo> data){
		 this.mode = STATIC_MODE;
		 this.ext_data = new GraphInfo[data.size()];
		 
		 for (int i = 0; i < data.size(); i++)
			 this.ext_data[i] = data.get(i);
	 }
		 
	 public void prepare_points(){
	 }
	 
	 // the width is doubled once the view is ready, then the window is aligned to the data
	 private void setWindowWidth(int windowWidth){
		 this.windowWidth = windowWidth;
		 if (ready) {
			 this.windowWidth = windowWidth * 2;
			 if (mode == NORMAL_MODE) {
				 // Example: counter 300 and width 50 give windowWidth 100, stopWindow 299 and
				 // startWindow 199.
				 stopWindow = BackGroundServiceWorker.counter - 1;
				 startWindow = stopWindow - this.windowWidth;
			 } else if (mode == STATIC_MODE) {
				 stopWindow = ext_data.length - 1;
				 startWindow = 0;
				 this.windowWidth = stopWindow - startWindow;
			 }
		 }
	 }
	

	 @Override
	 protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		 // A zero width or height stops onDraw and leaves ht and wt at their last values.
		 if (this.getHeight() == 0 || this.getWidth() == 0)	 this.ready = false;
		 else{
			 this.ready = true;
			 this.ht = h; 	
			 this.wt = w;
		 }
	 }
	 
	 public class NotSameAsInfosSizeException extends Throwable{ }
}
