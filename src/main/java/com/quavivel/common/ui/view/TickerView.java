/*
 * A SurfaceView that scrolls one line of ticker entries (name, value, time) from right to left, 2
 * pixels per frame. A DrawThread locks the surface canvas and calls onDraw in a loop; surface
 * callbacks and onPause/onResume stop it through a volatile flag and start new threads. setTicker
 * swaps the list and makes the next frame measure the full line width, which decides when the
 * scroll wraps back to the right edge.
 */
package com.quavivel.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.quavivel.R;
import com.quavivel.common.ui.LibraDefinitions;
import com.quavivel.common.ui.LibraMainActivity;
import com.quavivel.common.utils.xml.LTTickerParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ListIterator;
import java.util.Locale;

public class TickerView extends SurfaceView implements SurfaceHolder.Callback {

	private SurfaceHolder holder;
	private Context mContext;
	private Paint paint;
	private int screenWidth = 50;
	private int y = 15;
	private DrawThread drawThread;
	/**
	 * Left x of the line for the current frame; it starts at the screen's right edge, so the first
	 * entry slides in from there.
	 */
	int diffX;
	private Date today;
	private SimpleDateFormat hourformatter;
	private SimpleDateFormat dateformatter;
	int stringWidth;
	private ArrayList<Object> list;
	
	boolean hasToInitStrwidth =true;

	/**
	 * The context must be a LibraMainActivity, because it is cast to one to read the display
	 * width; any other context throws ClassCastException.
	 */
	public TickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((LibraMainActivity)context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		screenWidth = displaymetrics.widthPixels;
		diffX = screenWidth;
		holder = getHolder();
		holder.addCallback(this);
		paint = new Paint();
		paint.setTextSize(15);
		hourformatter = new SimpleDateFormat ("HH:mm", Locale.US);
		dateformatter = new SimpleDateFormat ("d/M/yy HH:mm", Locale.US);
		today = new Date();

	}
	
public void setTicker(ArrayList<Object> tickerData) {
	list = tickerData;
	// New data is measured again on the next frame.
	stringWidth = 0;
	hasToInitStrwidth = true;
}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A new thread for each surface, because a Thread cannot be started twice. One that resume
		// started stops first, so only one draws.
		if (drawThread != null)
			drawThread.setRunning(false);
		drawThread = new DrawThread(holder);
		drawThread.setRunning(true);
		drawThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (drawThread != null)
			drawThread.setRunning(false);
	}
	
	public void onPause() {
		if (drawThread != null)
			drawThread.setRunning(false);
	}
	/**
	 * Only restarts when a thread was made before, that is, after the surface has been created
	 * once.
	 */
	public void onResume() {
		if (drawThread != null){
			drawThread = new DrawThread(holder);
			drawThread.setRunning(true);
			drawThread.start();
		}
	}


	@Override
	protected void onDraw(Canvas canvas) {
		if (canvas ==null)
			return;
		canvas.save();
		// Clipped to 25 px high across the screen width, and painted white each frame so the last
		// frame's text is covered.
		canvas.clipRect(0, 0, screenWidth, 25);
		canvas.drawColor(Color.WHITE);
		super.onDraw(canvas);
		// Wraps once the whole line has left on the left side. With screenWidth 480 and
		// stringWidth 1000, diffX falls by 2 each frame and, once below -1000, restarts at 480.
		if ((diffX + stringWidth) < 0) {
			diffX = screenWidth;
		}
		diffX -= 2;
		int newX = diffX;

		if (list != null) {
			ListIterator<Object> lt = list.listIterator();
			paint.setTextSize(20);
			paint.setAntiAlias(true);
			boolean isFirst = true;
			int w;
			today = new Date();
			
			// Stops after the first entry that starts past the right edge, except on a measuring
			// frame, which walks the whole list so stringWidth covers every entry.
			while (lt.hasNext()  && ( newX <=screenWidth || hasToInitStrwidth)) {
				LTTickerParser.LTTickerData ticker = (LTTickerParser.LTTickerData)lt.next();
				if (!isFirst) {
					// Text past the right edge is not drawn, but its width still advances newX,
					// here and for each field below.
					if (newX <= screenWidth) 

						canvas.drawText(" | ", newX, y, paint);
					w = ((int) paint.measureText(" | ") + 1);
					if (hasToInitStrwidth) {
						stringWidth += w;

					}
					newX += w;

				}
				isFirst = false;
				
				
				// Read again for each entry; a non-numeric BrokerId makes Integer.valueOf throw.
				String brokerId = LibraDefinitions.getTextValue("BrokerId");
				int bId = Integer.valueOf(brokerId);

				if (bId == LibraDefinitions.OptionRallyBroker) {
					paint.setColor(mContext.getResources().getColor(R.color.kOptionRallyBlue));
				} else {
					paint.setColor(Color.BLACK);
				}
				paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

				if (newX <= screenWidth)
					canvas.drawText("" + ticker.name + " ", newX, y, paint);
				w = ( (int) paint.measureText("" + ticker.name + " ") + 1);
				if (hasToInitStrwidth) {
					stringWidth += w;
				}
				newX +=w;

				// Passed through a double, so the shown text is String.valueOf's form, such as 1.2
				// for 1.20; a non-numeric value throws.
				double value = Double.valueOf(ticker.value).doubleValue() ;
				String valueStr = String.valueOf(value);

				if (ticker.color ==  LibraDefinitions.TradeColorHigher) { //if trend up
					paint.setColor(mContext.getResources().getColor(R.color.kOptionRallyGreen));
				} else if (ticker.color ==  LibraDefinitions.TradeColorLower) {//if trend down
					paint.setColor(mContext.getResources().getColor(R.color.kOptionRallyRed));
				} else {//no change
					paint.setColor(Color.GRAY);
				}

				if (newX <= screenWidth)
					canvas.drawText("" + valueStr + " ", newX, y, paint);
				w = ( (int) (paint.measureText("" + valueStr + " ") + 1) );
				if (hasToInitStrwidth) {
					stringWidth += w;
				}
				newX +=w;

				paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				// Date.parse throws IllegalArgumentException on a string it cannot read.
				Date date = new Date(Date.parse(ticker.date));
				paint.setColor(Color.BLACK);
				// Same calendar day as today shows only the hour; other days show the date as
				// well. today is taken again on every frame, so it turns over at midnight.
				if (date.getDate() == today.getDate() && date.getMonth() == today.getMonth() && date.getYear() ==  today.getYear() ) {
					String h = hourformatter.format(date);
					if (newX <= screenWidth)
						canvas.drawText(h, newX, y, paint);
					w = (int) (paint.measureText(h) + 1);


				} else {
					String d = dateformatter.format(date);
					if (newX <= screenWidth)
						canvas.drawText(d, newX, y, paint);
					w = ((int) paint.measureText(d) + 1);
				}
				
				if (hasToInitStrwidth) {
					stringWidth += w;

				}
				newX +=w;
			}
			// stringWidth is measured on the first frame after each setTicker. Later frames reuse it.
			hasToInitStrwidth = false;

			canvas.restore();
		}
	}

	class DrawThread extends Thread {
		SurfaceHolder myHolder;
		/**
		 * Volatile so that a stop set from the UI thread is seen by the loop, which then ends
		 * after its current frame.
		 */
		volatile boolean running;

		public DrawThread(SurfaceHolder holder) {
			myHolder = holder;
		}

		public void setRunning(boolean running) {
			this.running = running;
		}

		@Override
		public void run() {
			Canvas canvas = null;
			// There is no sleep between frames, so the scroll speed follows how fast lockCanvas
			// hands out canvases.
			while (running) {
				try {

					// lockCanvas returns null when the surface is not ready; onDraw then returns
					// early, and the finally block skips the unlock.
					canvas = myHolder.lockCanvas(null);
					
					onDraw(canvas);



				} finally {
					
					if (canvas != null) {
						myHolder.unlockCanvasAndPost(canvas);
					}
					
				}
			}
		}
	}

}
