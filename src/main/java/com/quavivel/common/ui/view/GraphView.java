package com.quavivel.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quavivel.R;
import com.quavivel.common.ui.LibraDefinitions;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

public class GraphView extends View {

    /**
     * Top space
     */
    private static final float TOP = 10;

    /**
     * Bottom space
     */
    private static final float BORDER = 30;

    /**
     * Left space
     */
    private static final float BORDER_LEFT = 5;

    /**
     * Prints the delta between the two highlighted points
     */
    private static final String TWO_POINTS_DELTA_BOX_FORMAT = "%+.4f (%.2f%%)";

    private static final float FONT_SIZE = 16f;

    /**
     * Width it takes the labels on the right. Right borders.
     */
    private static final float VERTICAL_LABEL_WIDTH = 80f;

    private static final String TIME_FORMAT = "HH:mm:ss";

    private static final String DATE_FORMAT = "MM/dd";

    /**
     * Chart intervals are in milliseconds. For example, one day is 1000*60*60*24 = 86,400,000.
     */
    public static final long kChartInterval1m = 1000*60;
    public static final long kChartInterval5m = 1000*60*5;
    public static final long kChartInterval15m = 1000*60*15;
    public static final long kChartInterval1h = 1000*60*60;
    public static final long kChartInterval3h = 1000*60*60*3;
    public static final long kChartInterval1d = 1000*60*60*24;
    public static final long kChartInterval3M = 1000L*60*60*24*90;
    public static final long kChartInterval6M = 1000L*60*60*24*180;
    public static final long kChartInterval1Y = 1000L*60*60*24*360;
    public static final long kChartInterval1M = 1000L*60*60*24*30;
    
    /**
     * The max size of points to hold. Default 100 points.
     */
    private int d_historyArrMaxSize;

    /**
     * The points currently held on memory.
     */
    private ArrayList<GraphData> d_historyArr;

    /**
     * Counter for the points on memory.
     */
    private int numberOfPoints;

    /**
     * Max time in milliseconds represented in the layout.
     */
    private long d_maxTimeInterval;

    /**
     * Drawn points array.
     */
    private PointF[] d_historyArrPoints;

    /**
     * The index where to put the next point.
     */
    private int nextIndex;

    /**
     * The vertical labels shown on the graph.
     */
    private String[] labelsArray;

    private String[] d_horizontalLabelsArray;

    private long[] d_horizontalDates;
    private int d_horizontalDatesCurrIndex; // Index of the latest horizontal date
    private int d_horizontalDatesMax;
    private int d_horizontalDatesCount;
    private long d_horizontalDatesTimeDiff;

    /**
     * The maximum Y value in the points. Used for setting the y-point of the
     * lines.
     */
    private float maxY;

    /**
     * The minimum Y value
     */
    private float minY;

    /**
     * The width and height of the graph without the borders. Just the
     * information.
     */
    private float graphwidth, graphheight;

    /**
     * Number of horizontal lines to be displayed
     */
    private int maxHorizontalLines;

    /**
     * Should we use the multi-touch features?
     */
    private boolean multipleTouchEnabled;

    /**
     * Drawing assets
     */
    protected final TextPaint labelPaint;

    protected TextPaint quotePaint;

    protected final Paint paint;

    private int d_dataColor;

    private float lineWidth;

    private int lineColor;
    private int secondLineColor;

    private boolean drawCurrentPriceLine = true;
    private boolean _drawUpdateLabel = true;
    
    private int d_intermediateLineColor = Color.BLACK;

    /** Facilities to manage touch events */
    private float d_xCoorToHighlight = -1; // -1 is the default value, do not
                                           // change
    private float d_xCoorToHighlight2 = -1;

    private boolean showLegend = false;

    /** Facilities to manage messages on the top */
    private Bitmap d_quoteLabel, d_ballPoint1;
    private float centerBallWidth, centerBallHeight;

    private TextView mDateLabel;

    private ViewFlipper mFlipper;
    
    /** Format to use when showing x*/
    private SimpleDateFormat _formatter;

    // This class will contain points in long format shifted and float format
    public static class GraphData {
        // Time in milliseconds relative to the sync date
        public final long valueX;
        public final float valueY;

        public GraphData(long valueX, float valueY) {
            this.valueX = valueX;
            this.valueY = valueY;
        }
    }

    private Path mPath;

    private boolean allowScrolling;

    private float dist_pre, dist_curr, dist_delta;
    
    private long d_SyncDate;

    private boolean didSetData;

    private int _labelsPrecision;

    private int _labelsPixels;

    private String d_dateLabel;

    private View d_headLine;

    private View.OnTouchListener mTouchListener;

    private boolean updatingIsEnabled;

    /** Format to use when showing values. */
    private NumberFormat numberformatter;

    private Color _quoteLabelColor;

    private Color _dateLabelColor;

    private Color _currentPriceLineColor;

    public String mErrorLoading;

    /**
     * Main Constructor. The most intuitive parameters are now in XML
     * 
     * @param context
     *            Context
     * @param attrs
     *            Attribute set
     */
    public GraphView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.chartView);

        // This must be at least 2. initChart divides by maxHorizontalLines - 1, and onDraw writes
        // row maxHorizontalLines - 1.
        maxHorizontalLines = a.getInteger(R.styleable.chartView_maxIntermidiateLines, 5);
        multipleTouchEnabled = a.getBoolean(R.styleable.chartView_multipleTouchEnabled, true);

        d_dataColor = getResources().getColor(R.color.kOptionRallyBlue);

        // The attribute is in seconds. The default 3600 becomes 3,600,000 ms.
        d_maxTimeInterval = a.getInteger(R.styleable.chartView_maxTimeInterval, 3600); // default is one hour
        d_maxTimeInterval = d_maxTimeInterval * 1000; // convert to millis
        d_historyArrMaxSize = a.getInteger(R.styleable.chartView_maxPoints, 100);

        // The popup, ball bitmaps and quotePaint are created only here, together with the listener
        // that sets highlight coordinates.
        if (multipleTouchEnabled) {
            setOnTouchListener(touchListener);

            d_quoteLabel = BitmapFactory.decodeResource(getResources(),
                    R.drawable.chart3presspopup);
            d_ballPoint1 = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ball);

            // Half sizes are used to center the ball bitmap on a point.
            centerBallWidth = d_ballPoint1.getWidth() / 2.0f;
            centerBallHeight = d_ballPoint1.getHeight() / 2.0f;

            quotePaint = new TextPaint();
            quotePaint.setTextSize(25);
            quotePaint.setTypeface(Typeface.DEFAULT_BOLD);
            quotePaint.setTextAlign(Align.CENTER);
        }

        // All attributes are read above. The TypedArray must not be used after recycling.
        a.recycle();

        lineWidth = 3;
        lineColor = Color.BLACK;
        secondLineColor = Color.BLACK;

        d_xCoorToHighlight = -1;
        d_xCoorToHighlight2 = -1;
        d_pointHighlighted = new GraphData(0, 0f);

        labelPaint = new TextPaint();
        labelPaint.setColor(d_dataColor);
        labelPaint.setTextSize(FONT_SIZE);
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        labelPaint.setAntiAlias(true);

        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        
        // Locale.US keeps digits and separators fixed. drawSeries switches the pattern between
        // TIME_FORMAT and DATE_FORMAT.
        _formatter = new SimpleDateFormat(TIME_FORMAT, Locale.US);
    }

    public void initChart(final int precision, final long referenceDate, ViewFlipper flipper, TextView dateLabel){
        mFlipper = flipper;
        mDateLabel = dateLabel;
        initChart(precision, referenceDate);
    }

    /**
     * This resets all series state and allocates the arrays used by drawing and updates, so it
     * must run before any data is added or drawn.
     */
    public void initChart(final int precision, final long referenceDate) {
        
        mErrorLoading = null;
        
        d_SyncDate = referenceDate;
        
        // Clearing the formatter makes formatLabel rebuild it with the new precision.
        numberformatter = null;

        _labelsPrecision = precision;

        // Initialize the labels
        labelsArray = new String[maxHorizontalLines];
        d_horizontalLabelsArray = new String[maxHorizontalLines];

        // This is the time between bottom labels. With a one-hour window and 5 lines, 3,600,000 /
        // 4 = 900,000 ms, or 15 minutes.
        d_horizontalDatesTimeDiff = d_maxTimeInterval / (maxHorizontalLines - 1);
        d_horizontalDates = new long[maxHorizontalLines];
        d_horizontalDatesMax = maxHorizontalLines;

        // Fill every slot with a (-1, -1) placeholder so get() works at any index of the ring.
        // drawSeries skips placeholders when -1 lies outside [minY, maxY], and searchMinMax
        // ignores them.
        d_historyArr = new ArrayList<GraphData>();
        for (int i = 0; i < d_historyArrMaxSize; ++i) {
            d_historyArr.add(new GraphData(-1, -1));
        }

        // Both bounds start at extremes so the first point sets them. onDraw treats maxY still
        // equal to Float.MIN_VALUE as "no point added yet".
        minY = Float.MAX_VALUE;
        maxY = Float.MIN_VALUE;
        nextIndex = 0;
        numberOfPoints = 0;
        // -1 means no label time has been recorded yet.
        d_horizontalDatesCurrIndex = -1;
        d_horizontalDatesCount = 0;
        
    }

    public void chartResponseOK(LinkedList<Pair<Long, Float>> points) {
        
        Iterator<Pair<Long, Float>> it = points.iterator();
        
        long maxX = System.currentTimeMillis()-d_SyncDate;
        
        int ix = 0;
        
        // The array is sized for every pair, so slots after skipped pairs stay null.
        // updateHistoryWithX stops at the first null, and points keep their list order.
        GraphData[] pointsArr = new GraphData[points.size()];
    
        while (it.hasNext()) {
        	Pair<Long, Float> p = it.next();
        	if (p.first != null){
        	long d = p.first-d_SyncDate;
        	float v = p.second;
        	GraphData newPoint = new GraphData(d, v);
	            // Points later than the current time, measured from d_SyncDate, are left out.
	            if(newPoint.valueX<=maxX) {
	            	pointsArr[ix++] = newPoint;
	            } 
        	}
        }
        
        updateHistoryWithX(pointsArr, false);
    }

    /**
     * Crucial method called per refresh. It gets the reference to the canvas to
     * draw all the graph's components.
     * 
     * @param canvas
     *            Main graphic container.
     */
    @Override
    protected void onDraw(final Canvas canvas) {

        // The graph area spans TOP to height - BORDER, and horstart to width -
        // VERTICAL_LABEL_WIDTH. For a 480x300 view: graphheight 270, graphwidth 479 - 80 - 7 =
        // 392.
        canvas.drawColor(Color.WHITE);
        paint.setStrokeWidth(0);

        final float horstart = 7;
        final float height = getHeight();
        final float width = getWidth() - 1;
        final double diffY = maxY - minY;

        /**
         * The height of the graph area (where the bottom border is).
         */
        graphheight = height - BORDER;

        /**
         * The maximum width of the graph (where the right border is).
         */
        graphwidth = width - VERTICAL_LABEL_WIDTH - horstart;

        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(4);
        canvas.drawLine(width - VERTICAL_LABEL_WIDTH, TOP, width
                - VERTICAL_LABEL_WIDTH, graphheight, paint); // Right vertical
                                                             // line
        canvas.drawLine(BORDER_LEFT, graphheight, width - VERTICAL_LABEL_WIDTH,
                graphheight, paint); // Bottom horizontal line

        final float[] labelsYCoorArr = new float[maxHorizontalLines];

        paint.setStrokeWidth(3);
        paint.setAlpha(177);
        paint.setStyle(Style.STROKE);
        // Dashes are 3 px on and 4 px off. The reset below clears dash, alpha and style so later
        // lines are solid.
        paint.setPathEffect(new DashPathEffect(new float[] { 3, 4 }, 0));

        canvas.drawLine(BORDER_LEFT, TOP, width - VERTICAL_LABEL_WIDTH, TOP,
                paint); // Top horizontal line
        // The first and last label rows are pinned to the top and bottom lines. Inner rows are
        // filled in below.
        labelsYCoorArr[0] = TOP;
        labelsYCoorArr[maxHorizontalLines - 1] = graphheight;

        paint.reset();

        // This relies on maxY still holding the value initChart gave it. Any point added moves
        // maxY off Float.MIN_VALUE.
        if (maxY != Float.MIN_VALUE) {
            // There is at least one value entered, else do not draw the
            // horizontal lines and labels

            final float delta = (float) (diffY / (maxHorizontalLines - 1));

            // Generate vertical labels
            labelsArray = generateVerlabels(graphheight, delta);
           
            // Iterate and draw the horizontal line in points
            for (int i = 1; i < maxHorizontalLines - 1; i++) {
                // Horizontal line
                final float y = (float) Math.floor(TOP + (i * delta / diffY)
                        * graphheight);
                canvas.drawLine(BORDER_LEFT, y, width - VERTICAL_LABEL_WIDTH,
                        y, paint);
                labelsYCoorArr[i] = y;
            }

            paint.setStrokeCap(Cap.ROUND);
            paint.setStrokeWidth(3);
            paint.setColor(Color.BLACK);

            drawSeries(canvas, horstart, labelsYCoorArr, delta);

        } else  {
        	if(mErrorLoading!=null){
        		canvas.drawText(mErrorLoading, horstart, BORDER+10, labelPaint);
        	}
        }
    }

    private void drawSeries(Canvas canvas, final float horstart,
            final float[] labelsYCoorArr, final float delta) {

        float startX, startY, endX, endY;
        float lastEndX = 0;
        float lastEndY = 0;

        // Align the points based on the max x value (the more recent one)
        long newestPointXValue = d_historyArr.get(((nextIndex - 1 + d_historyArrMaxSize) % d_historyArrMaxSize)).valueX;

        // Start far off screen so the first point in range becomes the closest candidate.
        float closestXCoor = 1000000;
        float closestXCoor2 = 1000000;
        int highlightIndex = nextIndex, highlightCoorIndex = 0;
        int highlightIndex2 = nextIndex, highlightCoorIndex2 = 0;

        int currActualIndex = 0;

        d_historyArrPoints = new PointF[numberOfPoints];
        // numberOfPoints is the size of points drawn between the borders

        // Compute the screen coordinates of the points in range
        for (int i = 0; i < d_historyArrMaxSize; ++i) {

            GraphData gdata = d_historyArr
                    .get((nextIndex + i) % d_historyArrMaxSize);
            long currPointXVal = gdata.valueX;

            if (gdata.valueY < minY || gdata.valueY > maxY) {
                continue; // Not within the range
            }
            if (newestPointXValue - currPointXVal > d_maxTimeInterval) {
                continue;
            }

            // The newest point maps to 1 (right edge) and a point a whole window old maps to 0.
            // For example, 15 minutes old in a one-hour window gives 0.75.
            float x_proportion = (float) (1.0 - ((float) (newestPointXValue - currPointXVal) / d_maxTimeInterval));

            if (d_xCoorToHighlight != -1
                    && Math.abs(graphwidth * x_proportion + horstart
                            - d_xCoorToHighlight) < Math.abs(closestXCoor
                            - d_xCoorToHighlight)) {
                highlightIndex = (nextIndex + i) % d_historyArrMaxSize;
                highlightCoorIndex = currActualIndex;
                closestXCoor = graphwidth * x_proportion + horstart;
            }
            if (d_xCoorToHighlight2 != -1
                    && Math.abs(graphwidth * x_proportion + horstart
                            - d_xCoorToHighlight2) < Math.abs(closestXCoor2
                            - d_xCoorToHighlight2)) {
                highlightIndex2 = (nextIndex + i) % d_historyArrMaxSize;
                highlightCoorIndex2 = currActualIndex;
                closestXCoor2 = graphwidth * x_proportion + horstart;
            }

            // maxY maps to 0 (top) and minY to 1 (bottom). The 5 px shifts are applied to every
            // stored point.
            float value = (maxY - gdata.valueY) / (maxY - minY);
            d_historyArrPoints[currActualIndex] = new PointF(graphwidth
                    * x_proportion + horstart - 5, graphheight * value + 5);
            currActualIndex++;
        }

        
        String datePrefix = LibraDefinitions.getTextValue("LTGraph_1");
        _formatter.applyPattern(TIME_FORMAT);

        if (d_horizontalDatesCount > 2) {
            // Adding d_horizontalDatesMax keeps the index non-negative when
            // d_horizontalDatesCurrIndex is 0.
            long dd = d_horizontalDates[(d_horizontalDatesCurrIndex - 1 + d_horizontalDatesMax)
                    % d_horizontalDatesMax];
                    dd = dd - d_SyncDate;
            long dd2 = d_horizontalDates[(d_horizontalDatesCurrIndex)
                    % d_horizontalDatesMax];
                    dd2 = dd2 - d_SyncDate;
            long diff = dd2 - dd;

            // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
            if (diff > kChartInterval1d) {
                // If the labels difference are greater than 24 hours, show date
                // instead of time
                datePrefix = LibraDefinitions.getTextValue("LTGraph_2");
                _formatter.applyPattern(DATE_FORMAT);
            }
        }

        for (int i = 0; i < currActualIndex; ++i) {
            if (d_historyArrPoints[i] == null)
                break;
            final float y = d_historyArrPoints[i].y;
            final float x = d_historyArrPoints[i].x;

            if (i > 0) {
                startX = lastEndX;
                startY = lastEndY;
                endX = x;
                endY = y;
                canvas.drawLine(startX, startY, endX, endY, paint);
            }
            lastEndY = y;
            lastEndX = x;

        }

        // Child 0 is shown on every draw. Child 1 is shown again below only while a point is
        // highlighted.
        if (mFlipper!=null){
        	mFlipper.setDisplayedChild(0);
        }
        drawHorizontalLabels(canvas, currActualIndex, horstart, newestPointXValue);

        if (drawCurrentPriceLine && currActualIndex > 0) {
        	drawCurrentPriceLine(canvas, currActualIndex, horstart);
        }

        drawVerticalLabel(canvas, currActualIndex, labelsYCoorArr, delta);
        
        // The highlight uses quotePaint and the bitmaps from the multi-touch branch of the
        // constructor. mDateLabel and mFlipper come from the four-argument initChart only, so a
        // chart set up with two arguments highlights without them.
        if (d_xCoorToHighlight != -1) {

            paint.setColor(d_intermediateLineColor); // Color
            paint.setStrokeWidth(5);
            canvas.drawLine(d_historyArrPoints[highlightCoorIndex].x, TOP,
                    d_historyArrPoints[highlightCoorIndex].x, graphheight,
                    paint);

            
                 	
                // Adding d_SyncDate turns the stored offset back into absolute milliseconds.
                Date dd = new Date(d_historyArr.get(highlightIndex).valueX + d_SyncDate);
                if (mFlipper != null) {
                    mDateLabel.setText(datePrefix + _formatter.format(dd));
                    mFlipper.setDisplayedChild(1);
                }

            
            if (d_xCoorToHighlight2 != -1) {
                // on top of primary color
                int min = Math.min(highlightCoorIndex, highlightCoorIndex2);
                int max = Math.max(highlightCoorIndex, highlightCoorIndex2);
                for (int i = min; i <= max; ++i) {
                    final float y = d_historyArrPoints[i].y;
                    final float x = d_historyArrPoints[i].x;

                    if (i > min) {
                        startX = lastEndX;
                        startY = lastEndY;
                        endX = x;
                        endY = y;
                        canvas.drawLine(startX, startY, endX, endY, paint);
                    }
                    lastEndY = y;
                    lastEndX = x;
                }

                paint.setColor(0x558AB6F9);
                paint.setStrokeJoin(Join.BEVEL);
                paint.setStrokeWidth(5);
                paint.setColor(d_intermediateLineColor);

                // Draw a vertical line at the second point highlighted
                canvas.drawLine(d_historyArrPoints[highlightCoorIndex2].x, TOP,
                        d_historyArrPoints[highlightCoorIndex2].x, graphheight,
                        paint);

                paint.setColor(Color.YELLOW);

                for (int i = min; i <= max; ++i) {
                    final float y = d_historyArrPoints[i].y;
                    final float x = d_historyArrPoints[i].x;

                    if (i > min) {
                        startX = lastEndX;
                        startY = lastEndY;
                        endX = x;
                        endY = y;
                        canvas.drawLine(startX, startY, endX, endY, paint);
                    }

                    lastEndY = y;
                    lastEndX = x;
                }

                // draw information box
                paint.setColor(Color.YELLOW);
                // firstVal is always the left, earlier point and secondVal the right one,
                // whichever finger is on which side.
                float firstVal, secondVal;
                if (highlightCoorIndex < highlightCoorIndex2) {
                    firstVal = d_historyArr.get(highlightIndex).valueY;
                    secondVal = d_historyArr.get(highlightIndex2).valueY;
                } else {
                    firstVal = d_historyArr.get(highlightIndex2).valueY;
                    secondVal = d_historyArr.get(highlightIndex).valueY;
                }
                
                Date dd1 = new Date(d_historyArr.get(highlightCoorIndex < highlightCoorIndex2 ? highlightIndex : highlightIndex2).valueX + d_SyncDate);
                Date dd2 = new Date(d_historyArr.get(highlightCoorIndex < highlightCoorIndex2 ? highlightIndex2 : highlightIndex).valueX + d_SyncDate);
                if (mDateLabel != null) {
                    mDateLabel.setText(_formatter.format(dd1) + " - " + _formatter.format(dd2));
                }

                // Equal values keep whatever color quotePaint had before.
                if (secondVal - firstVal > 0) {
                    quotePaint.setColor(Color.GREEN);
                } else if (secondVal - firstVal < 0) {
                    quotePaint.setColor(Color.RED);
                }

                // The percentage is relative to firstVal, the starting value. For example, 1.2000
                // then 1.2500 gives "+0.0500 (4.17%)", since 0.05 / 1.20 = 4.17%.
                String quote = String.format(Locale.US, TWO_POINTS_DELTA_BOX_FORMAT,
                        secondVal - firstVal, (100 * (secondVal - firstVal))
                                / firstVal);
                // The box is centered between the two highlighted points. The popup bitmap is
                // stretched to the text width plus 5 px.
                float xloc = (float) ((d_historyArrPoints[highlightCoorIndex].x + d_historyArrPoints[highlightCoorIndex2].x) / 2.0);
                float newWidth = quotePaint.measureText(quote);
                Bitmap quoteBitmap = getResizedBitmap(d_quoteLabel,
                        d_quoteLabel.getHeight(), (int) newWidth + 5);
                canvas.drawBitmap(quoteBitmap, xloc - (5 + newWidth)
                        / 2.0f, 0, paint);
                canvas.drawText(quote, xloc, 30, quotePaint);

                // draw small balls(circle vector)
                canvas.drawBitmap(d_ballPoint1,
                        d_historyArrPoints[highlightCoorIndex].x
                                - centerBallWidth,
                        d_historyArrPoints[highlightCoorIndex].y
                                - centerBallHeight, paint);
                canvas.drawBitmap(d_ballPoint1,
                        d_historyArrPoints[highlightCoorIndex2].x
                                - centerBallWidth,
                        d_historyArrPoints[highlightCoorIndex2].y
                                - centerBallHeight, paint);

            } else {
                // Draw small circle(vector)
                canvas.drawBitmap(d_ballPoint1,
                        d_historyArrPoints[highlightCoorIndex].x
                                - d_ballPoint1.getWidth() / 2.0f,
                        d_historyArrPoints[highlightCoorIndex].y
                                - d_ballPoint1.getHeight() / 2.0f, paint);
                canvas.drawBitmap(d_quoteLabel,
                        d_historyArrPoints[highlightCoorIndex].x
                                - d_quoteLabel.getWidth() / 2.0f, 0, paint);

                // draw the quote
                quotePaint.setColor(getResources().getColor(R.color.kOptionRallyYellow));
                canvas.drawText(
                        formatLabel(d_historyArr.get(highlightIndex).valueY),
                        d_historyArrPoints[highlightCoorIndex].x, 30,
                        quotePaint);
            }
        }
    }

    /**
     * Scale factors are new size over old, and each call returns a new bitmap. Note the order of
     * the arguments: height comes before width.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bm, 0, 0, width, height,
                matrix, false);
    }

    /**
     * Text baselines sit TOP below each row. A row is hidden only when the red price label is
     * drawn and the row lies within 19.2 px of the newest point, so the two texts do not overlap.
     */
    private void drawVerticalLabel(Canvas canvas, int currActualIndex,
            final float[] labelsYCoorArr, final float delta) {
        float width = getWidth();
        labelPaint.setTextAlign(Align.LEFT);

        for (int i = 0; i < maxHorizontalLines; ++i) {
            if (currActualIndex <= 0)
                break;
            if (!drawCurrentPriceLine
                    || !_drawUpdateLabel
                    || !(Math.abs(labelsYCoorArr[i]
                            - (d_historyArrPoints[currActualIndex - 1].y + TOP)) < 19.2)) {
                canvas.drawText(labelsArray[i], width - VERTICAL_LABEL_WIDTH
                        + 2, labelsYCoorArr[i] + TOP, labelPaint);
            }
        }

    }

    /**
     * The caller ensures currActualIndex > 0. The last drawn point is the newest, so the red line
     * marks the latest value across the full graph width.
     */
    private void drawCurrentPriceLine(Canvas canvas, int currActualIndex,
            final float horstart) {
        paint.setStrokeWidth(2);
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        canvas.drawLine(horstart, d_historyArrPoints[currActualIndex - 1].y,
                horstart + graphwidth,
                d_historyArrPoints[currActualIndex - 1].y, paint);

        if (_drawUpdateLabel) {
            paint.setColor(Color.RED);
            paint.setTextSize(FONT_SIZE);
            paint.setTextAlign(Align.LEFT);
            paint.setTypeface(Typeface.DEFAULT_BOLD);

            float currentPriceValue = d_historyArr.get(((nextIndex - 1 + d_historyArrMaxSize) % d_historyArrMaxSize)).valueY;

            String currentPriceString = formatLabel(currentPriceValue);
            canvas.drawText(currentPriceString, getWidth()
                    - VERTICAL_LABEL_WIDTH + 5,
                    d_historyArrPoints[currActualIndex - 1].y + TOP, paint);
        }

    }

    /**
     * Each stored date is placed by its own time, so the ring order of d_horizontalDates does not
     * matter.
     */
    private void drawHorizontalLabels(Canvas canvas, int currActualIndex,
            final float horstart, long newestPointXValue) {
        labelPaint.setTextAlign(Align.CENTER);

        // Draw the x labels
        for (int i = 0; i < d_horizontalDatesMax; ++i) {
            if (currActualIndex <= 0)
                break;
            if (i < d_horizontalDatesCount) {

                float x_proportion = (float) (1.0 - ((float) (newestPointXValue - d_horizontalDates[i]) / d_maxTimeInterval));

                float xCoor = horstart + graphwidth * x_proportion;

                Date dd = new Date(d_horizontalDates[i] + d_SyncDate);
                d_horizontalLabelsArray[i] = _formatter.format(dd);

                // A label is drawn only when half its width fits left of xCoor, so centered text
                // does not run past the left edge.
                if (xCoor >= (labelPaint.measureText(d_horizontalLabelsArray[i],
                        0, d_horizontalLabelsArray[i].length()) / 2)) {
                    // Show label only if there is enough space for it. 
                    canvas.drawLine(xCoor, graphheight, xCoor, graphheight + 10, paint);
                    canvas.drawText(d_horizontalLabelsArray[i], xCoor,
                            graphheight + 25, labelPaint); // draw bottom labels
                }
            }

        }
    }

    /**
     * Adds a full array of points into the point array. A null entry ends the
     * array.
     * 
     * @param nextPoints
     *            Array of points containing the shift in time in millis and the
     *            original points in float
     */
    public void updateHistoryWithX(final GraphData[] nextPoints,
            boolean updateOnlyCurrentLine) {

        boolean needSearchMinMax = false;

        for (int i = 0; i < nextPoints.length; i++) {

            // The point about to be replaced
            GraphData gdata = d_historyArr.get(nextIndex);
            // The bounds may be padded by 0.0001 around the extremes, so an extreme lies within
            // that distance of its bound.
            if (gdata.valueX != 0
                    && (gdata.valueY <= minY + 0.0001 || gdata.valueY >= maxY - 0.0001)) {
                // This point is about to be replaced, and is the max or min in
                // the series.
                needSearchMinMax = true;
            }

            GraphData gnewdata = nextPoints[i];
            if (gnewdata == null) {
                break; // No more points
            }

            // Extend the range to include the new value
            if (gnewdata.valueY < minY) {
            	// gnewdata.valueY could be the same as minY, then we could not see current price line
            	minY = (float) (gnewdata.valueY-0.0001);
            	
            }
            if (gnewdata.valueY > maxY) {
                
            	maxY = (float) (gnewdata.valueY+0.0001);
            }

            // Step back one slot so the new point overwrites the newest one. The increment at the
            // end of the loop then leaves nextIndex where it was.
            if (updateOnlyCurrentLine) {
                // The same X value should be allocated at the previous index
                nextIndex = (nextIndex - 1 + d_historyArrMaxSize)
                        % d_historyArrMaxSize;
            }

            // Replace the new data
            d_historyArr.set(nextIndex, gnewdata);

            // Start a new horizontal label after the first point or when enough
            // time has passed since the latest one
            if (d_horizontalDatesCurrIndex == -1
                    || gnewdata.valueX
                    - d_horizontalDates[d_horizontalDatesCurrIndex] >= d_horizontalDatesTimeDiff) {
                d_horizontalDatesCurrIndex = (d_horizontalDatesCurrIndex + 1)
                        % d_horizontalDatesMax;
                d_horizontalDates[d_horizontalDatesCurrIndex] = gnewdata.valueX;
                if (d_horizontalDatesCount < d_horizontalDatesMax) {
                    d_horizontalDatesCount++;
                }
            }

            nextIndex = (nextIndex + 1) % d_historyArrMaxSize;

            // Counter for the size of the drawn points
            numberOfPoints++;
        }

        if (numberOfPoints > d_historyArrMaxSize) {
            numberOfPoints = d_historyArrMaxSize; // Max size was reached
        }

        if (needSearchMinMax) {
            searchMinMax();
        }

        // Force the refresh
        postInvalidate();
    }

    /**
     * Only positive values count, so placeholders and non-positive values never set the bounds.
     * Unlike the incremental path, no 0.0001 padding is added, but a single value or equal values
     * get bounds just apart, so drawing never divides by a zero range. With no positive value, minY
     * stays 2147483647 and maxY stays 0.
     */
    public void searchMinMax() {
        minY = Integer.MAX_VALUE;
        maxY = 0;
        for (int i = 0; i < d_historyArrMaxSize; ++i) {
            GraphData point = d_historyArr.get(i);
            if (point.valueY > 0) {
                if (point.valueY > maxY) {
                    maxY = point.valueY;
                }
                if (point.valueY < minY) {
                    minY = point.valueY;
                }
            }
        }
        if (minY == maxY) {
            minY -= Math.ulp(minY);
            maxY += Math.ulp(maxY);
        }
    }

    /**
     * Formats the value with the configured precision.
     * 
     * @return The formatted string to show.
     */
    protected String formatLabel(final double value) {
    	// The formatter is built once per precision with fixed fraction digits. Precision 4 turns
    	// 1.5 into "1.5000", with US separators.
    	if(numberformatter == null){
    		numberformatter = NumberFormat.getNumberInstance(Locale.US);
    		numberformatter.setMaximumFractionDigits(_labelsPrecision);
    		numberformatter.setMinimumFractionDigits(_labelsPrecision);
        }
        
        return numberformatter.format(value);
    }

    /**
     * Generates the vertical labels, going down from maxY in steps of delta.
     * 
     * @param graphheight
     *            Height of the graph area.
     */
    private synchronized String[] generateVerlabels(final float graphheight,
            final float delta) {
        // Labels run down from maxY. With maxY 2.0, delta 0.25 and precision 2, they read 2.00,
        // 1.75, 1.50, 1.25, 1.00.
        final int numLabels = maxHorizontalLines;
        final String[] labels = new String[numLabels];
        for (int i = 0; i < numLabels; ++i) {
            labels[i] = formatLabel(maxY - (i * delta));
        }
        return labels;
    }

    GraphData d_pointHighlighted;

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int eventAction = -1;
            eventAction = event.getAction();
            // The mask keeps the action code and drops the pointer-index bits.
            eventAction = eventAction & MotionEvent.ACTION_MASK; // For multi-touch
            int p_count = event.getPointerCount();

            switch (eventAction) {
            case MotionEvent.ACTION_POINTER_2_DOWN:
                d_xCoorToHighlight = event.getX(0);
                d_xCoorToHighlight2 = event.getX(1);
                break;
            case MotionEvent.ACTION_MOVE:
                d_xCoorToHighlight = event.getX(0);
                if (p_count == 2) {
                    d_xCoorToHighlight2 = event.getX(1);

                    // This is the absolute horizontal distance between the two fingers. dist_delta
                    // holds its change since the previous move.
                    dist_curr = (float) Math.sqrt(Math.pow(d_xCoorToHighlight2
                            - d_xCoorToHighlight, 2));
                    dist_delta = dist_curr - dist_pre;

                    dist_pre = dist_curr;

                } else {
                    d_xCoorToHighlight2 = -1;
                }
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_1_DOWN:
                d_xCoorToHighlight = event.getX(0);
                break;
            case MotionEvent.ACTION_POINTER_1_UP:
            // Any other action clears both highlights.
            default:
                d_xCoorToHighlight2 = -1;
                d_xCoorToHighlight = -1;
            }

            // Returning true consumes the event, so the later events of the gesture keep arriving
            // here.
            invalidate();

            return true;
        }
    };

}
