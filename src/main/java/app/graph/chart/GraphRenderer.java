/*
 * Draws a chart onto an Android Canvas: a metric curve filled down to the zero line, an optional
 * summary curve behind it, grid lines, a cursor, up to three limit lines and axis labels. Callers
 * set the origin, the metric (which picks the fill and line paints) and the limits, then call
 * drawGraph. drawGraph recomputes xScale and yScale on every call, and getXScale reports them
 * afterwards. A value maps to pixels by subtracting startX or startY and multiplying by the scale;
 * Y is then flipped so larger values sit higher above the bottom margin.
 */
package app.graph.chart;

import static android.graphics.Paint.Style.FILL;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.v4.media.session.u;

import app.geo.units.GeoFormat;

import d.a.a.a.map.MapView;

import java.text.DecimalFormat;
import java.util.Vector;

public class GraphRenderer
{
	// Scale and origin.
	float xScale = 1f, yScale = 1f;
	/**
	 * Pixel offset added to every drawn position; set through setOrigin.
	 */
	int originX, originY;
	
	// Colors.
	Paint axisPaint = new Paint(), gridPaint = new Paint(), blueStrokePaint = new Paint(), cursorPaint = new Paint(), defaultLinePaint = new Paint(), darkBrownPaint = new Paint(), outlinePaint = new Paint();
	Paint trackPaint = new Paint();
	Paint lowPaint = new Paint(), midPaint = new Paint(), highPaint = new Paint(), labelPaint = new Paint(), titlePaint = new Paint();

	// Graph colors.
	Paint seaGreenFill = new Paint();
	Paint brownFill = new Paint();
	Paint backgroundFill = new Paint();
	Paint tanFill = new Paint();
	Paint oliveStroke = new Paint();
	Paint orangeFill = new Paint();
	Paint brownStroke = new Paint();
	Paint greenFill = new Paint();
	Paint greenStroke = new Paint();
	Paint grayFill = new Paint();
	/**
	 * The fill and line pair chosen by setMetric; the constructor starts with the altitude pair.
	 */
	Paint currentFill;
	Paint currentLinePaint;
	
	/**
	 * Recomputed in drawGraph from the view width, so this starting value is only used before the
	 * first draw.
	 */
	int sectionCount = 5;
	
	// Limit lines
	int lowLimit = Integer.MIN_VALUE, midLimit = Integer.MIN_VALUE, highLimit = Integer.MIN_VALUE;

	
	public GraphRenderer()
	{
		trackPaint.setColor(Color.rgb(0x92, 0x92, 0x92));
		trackPaint.setStrokeWidth(2);
		grayFill.setColor(Color.rgb(0xCA, 0xCA, 0xCA));
		grayFill.setStyle(FILL); 
		greenStroke.setColor(Color.rgb(0x74, 0xC6, 0x5E));
		greenStroke.setStrokeWidth(2);
		greenFill.setColor(Color.rgb(0xB0, 0xF7, 0x9D));
		greenFill.setStyle(FILL); 
		brownStroke.setColor(Color.rgb(0x9F, 0x7C, 0x39));
		brownStroke.setStrokeWidth(2);
		orangeFill.setColor(Color.rgb(0xFF, 0xC4, 0x48));
		orangeFill.setStyle(FILL); 
		oliveStroke.setColor(Color.rgb(0x73, 0x6D, 0x3D));
		oliveStroke.setStrokeWidth(2);
		tanFill.setColor(Color.rgb(0xBA, 0xB4, 0x7D));
		tanFill.setStyle(FILL); 
		backgroundFill.setColor(Color.rgb(0xD9, 0xDF, 0xDF));
		backgroundFill.setStyle(FILL); 
		labelPaint.setColor(Color.BLACK); 
		labelPaint.setStyle(FILL); 
		titlePaint.setColor(Color.rgb(0x00, 0x00, 0x8b));
		titlePaint.setStyle(FILL); 
		seaGreenFill.setColor(Color.rgb(0x5f, 0x9e, 0xa0)); 
		seaGreenFill.setStyle(FILL); 
		brownFill.setColor(Color.rgb(0xba, 0x86, 0x7e)); 
		brownFill.setStyle(FILL); 
		lowPaint.setColor(Color.BLUE);
		lowPaint.setStrokeWidth(2);
		midPaint.setColor(Color.RED);
		midPaint.setStrokeWidth(2);
		highPaint.setColor(Color.rgb(0xFF, 0x8C, 0x00));
		highPaint.setStrokeWidth(2);
		axisPaint.setColor(Color.BLACK);
        gridPaint.setColor(Color.GRAY);
		blueStrokePaint.setColor(Color.BLUE); 
		blueStrokePaint.setStrokeWidth(2);
		cursorPaint.setColor(Color.RED);
		defaultLinePaint.setColor(Color.rgb(0x30, 0x55, 0x58));
		defaultLinePaint.setStrokeWidth(2);
		darkBrownPaint.setColor(Color.rgb(0x63, 0x3a, 0x35));
		darkBrownPaint.setStrokeWidth(2);
		outlinePaint.setColor(Color.rgb(0x99, 0xA7, 0xA7));
		outlinePaint.setStrokeWidth(2);
		
		currentLinePaint = defaultLinePaint;
		currentFill = seaGreenFill;
	}

	/** Translate a value to user-viewable format using current units. */
	String formatValue(int value, XAxisMode xAxisMode)
	{
		// In distance mode the value is divided by 1000 before formatting, so 2500 is passed on as
		// 2.5.
		if (xAxisMode == XAxisMode.time)
			return GeoFormat.formatHms(value);
		else
			return GeoFormat.formatDistance(value/1000.0) + " " + GeoFormat.distanceUnitSymbol();
	}

	/** Format a vertical axis label according to the given format. */
	String formatAxisLabel(int value, String format, int viewHeight)
	{
		// The value is read as hundredths of a minute: 1250 gives 12 minutes, and the remainder 50
		// becomes 50*60/100 = 30 seconds, so the label is "12:30".
		if (format.equals("0:00"))
		{
			int minutes = value/100;
			int seconds = (value-minutes*100) * 60 / 100;
			return String.format("%d:%02d", minutes, seconds);
		}
		else
		{
			// Any other pattern divides the value by the given height before DecimalFormat applies
			// it.
			float label = (float)value / viewHeight;
			DecimalFormat mFormat = new DecimalFormat(format);
			return mFormat.format(label);
		}
	}

	public void drawGraph(Canvas canvas, int startX, int endX, int startY, int endY, int cx, Vector<Point> points, Vector<Point> summaryPoints, String title, int viewWidth, int viewHeight, int labelSize, XAxisMode xAxisMode, String decimalFormat, int viewHeight2)
	{
		// A zero-sized view draws nothing, and the margin and scale arithmetic below is never
		// reached.
		if (viewWidth == 0 || viewHeight == 0)
			return;
		// The bottom fifth holds the X labels and the top 1/21 is padding; for 420 px that gives
		// 84 and 20, leaving a graph height of 316.
		int bottomMargin = viewHeight / 5;
		int topMargin = viewHeight / 21;
		// One X section per 48 dp of width, with at least one.
		sectionCount = Math.max(1, viewWidth / MapView.dpToPixelsInt(48));
		// One horizontal band per 32 dp of graph height; views of 50 px or less get no interior
		// grid lines.
		int gridLines = (viewHeight - topMargin - bottomMargin) / MapView.dpToPixelsInt(32);
		if (viewHeight <= 50)
			gridLines = 0;
		int graphHeight = viewHeight - bottomMargin - topMargin;
		// If endX equals startX, the float division gives Infinity, and the checks below put the
		// scale back to 1.
		xScale = (float)viewWidth / (float)(endX - startX);
		yScale = (float)graphHeight / (float)(endY - startY);
		if (Double.isInfinite(xScale))
			xScale = 1;
		if (Double.isInfinite(yScale))
			yScale = 1;
		// The X distance between markers. For a range of 10000 and 5 sections it is 10000/4.5 =
		// 2222; a result of 0 is replaced by 100.
		int skip = (int)((float)(endX - startX) / (sectionCount - 0.5f));
		if (skip == 0)
			skip = 100;
		// Determine X value offsets from start for axis markers.
		Vector<Float> markerOffset = new Vector<>();
		// Markers are placed from the right so that their values are multiples of skip. With
		// startX 0, endX 10000 and skip 2222, 10000%2222 is 1112, so markers fall at 8888, 6666,
		// 4444, 2222 and 0.
		markerOffset.add((float)((endX - startX) - (int)(float)(endX % skip)));
		for (int i=1; i<sectionCount; i++)
			markerOffset.add(markerOffset.elementAt(i-1) - (int)(float)skip);
		// Determine X pixel positions for all markers.
		Vector<Integer> labelOffset = new Vector<>();
		for (int i=0; i<sectionCount; i++)
			labelOffset.add((int)(markerOffset.elementAt(i) * xScale));
		// Determine value represented by each marker.
		Vector<Integer> labels = new Vector<>();
		for (int i=0; i<sectionCount; i++)
			labels.add((int)(float)markerOffset.elementAt(i) + startX);
		// One vertical grid line per marker, spanning only the plot area between the margins.
		for (int i=0; i<sectionCount; i++)
		{
			float x = originX + labelOffset.elementAt(i);
			canvas.drawLine(x,originY+topMargin,x,originY+viewHeight-bottomMargin,gridPaint);
		}
		int x = originX;
		int y = originY + topMargin;
		// The top border, followed by gridLines-1 evenly spaced interior lines; with 3 bands they
		// sit at 1/3 and 2/3 of the graph height.
		canvas.drawLine(x,y,x+viewWidth-1,y,gridPaint);
		for (int line=1; line<gridLines; line++)
		{
			// Draw horizontal grid line.
			x = originX;
			y = originY + topMargin + line*graphHeight/gridLines;
			canvas.drawLine(x,y,x+viewWidth-1,y,gridPaint);
		}
		// The pixel row of Y = 0. The axis is drawn only if that row lies in the plot area; the
		// row is then clamped to the view and serves as the fill baseline. With startY 100, scale
		// 1 and a 420 px view, it falls at 436 and is clamped to 420.
		int zeroOffset = viewHeight - bottomMargin + (int)(startY * yScale);
		if (zeroOffset >= 0 && zeroOffset <= viewHeight - bottomMargin)
		{
			x = originX;
			y = originY + zeroOffset;
			canvas.drawLine(x,y,x+viewWidth-1,y,axisPaint);
		}
		if (zeroOffset < 0)
			zeroOffset = 0;
		if (zeroOffset > viewHeight)
			zeroOffset = viewHeight;

		// Holds the summary polygon, and later its outline.
		Vector<Point> rawPoints = new Vector<>();;
		if (summaryPoints != null && summaryPoints.size() > 2)
		{
			long sum = 0;
			int count = 0;
			int lastY = 0;
			int lastX = 0;
			boolean first = true;
			for (Point p: summaryPoints)
			{
				x = (int)((p.x - startX) * xScale);
				y = (int)((p.y - startY) * yScale);
				// The polygon opens with a vertex on the baseline and then one at the first value.
				if (first)
				{
					first = false;
					rawPoints.add(new Point(originX + x, originY + zeroOffset));
					rawPoints.add(new Point(originX + x, originY + viewHeight - bottomMargin - y));
				}
				else {
					// A point landing in the same pixel column replaces the previous vertex, and
					// the running average covers only that column. Each vertex is the mean of that
					// average and the previous point's height; for example, 40 after 20 gives 30.
					if (x == lastX)
						rawPoints.remove(rawPoints.size()-1);
					else
						sum = count = 0;
					sum += y;
					count += 1;
					int mid = (int) (sum / count) + lastY;
					mid /= 2;
					Point p1 = new Point(originX + x, originY + viewHeight - bottomMargin - mid);
					// Keeps vertices inside the view vertically.
					if (p1.y > originY + viewHeight)
						p1.y = originY + viewHeight - 1;
					if (p1.y < originY)
						p1.y = originY;
					rawPoints.add(p1);
				}
				lastY = y;
				lastX = x;
			}
			// Closes the polygon back on the baseline below the last column.
			rawPoints.add(new Point(originX + lastX, originY + zeroOffset));
			u.B(canvas, rawPoints, backgroundFill);
			// Once the polygon has been filled, its two baseline vertices are removed so that only
			// the curve is stroked as the outline.
			if (rawPoints.size() > 3) {
				rawPoints.remove(0);
				rawPoints.remove(rawPoints.size() - 1);
			}
		}
		// The main series is built the same way as the summary series, but uses the metric's fill
		// and line paints.
		if (points != null && points.size() > 2)
		{
			Vector<Point> fillPoints = new Vector<>();
			long sum = 0;
			int count = 0;
			int lastY = 0;
			int lastX = 0;
			boolean first = true;
			for (Point p: points)
			{
				x = (int)((p.x - startX) * xScale);
				y = (int)((p.y - startY) * yScale);
				if (first)
				{
					first = false;
					fillPoints.add(new Point(originX + x, originY + zeroOffset));
					fillPoints.add(new Point(originX + x, originY + viewHeight - bottomMargin - y));
				}
				else
				{
					if (x == lastX)
						fillPoints.remove(fillPoints.size()-1);
					else
						sum = count = 0;
					sum += y;
					count += 1;
					int mid = (int) (sum / count) + lastY;
					mid /= 2;
					Point p1 = new Point(originX + x, originY + viewHeight - bottomMargin - mid);
					if (p1.y > originY + viewHeight)
						p1.y = originY + viewHeight - 1;
					if (p1.y < originY)
						p1.y = originY;
					fillPoints.add(p1);
				}
				lastY = y;
				lastX = x;
			}
			fillPoints.add(new Point(originX + lastX, originY + zeroOffset));
			u.B(canvas, fillPoints, currentFill);
			if (fillPoints.size() > 3) {
				fillPoints.remove(0);
				fillPoints.remove(fillPoints.size() - 1);
			}
			// Draw lines.
			float[] array = u.k0(fillPoints);
			// Canvas.drawLines reads the array as groups of four floats, one group per segment.
			canvas.drawLines(array, currentLinePaint);
		}
		// The summary outline is drawn after the main series, so it stays visible on top of the
		// main fill.
		if (rawPoints.size() > 2)
		{
			// Convert to line list.
			float[] array = u.k0(rawPoints);
			// Draw summary outline.
			canvas.drawLines(array, outlinePaint);
		}
		// Draw current cursor.
		x = (int)((cx - startX) * xScale);
		// Keep it on view.
		if (x == viewWidth)
			x = viewWidth - 1;
		// The cursor spans the whole view height; a position exactly at the right edge is pulled
		// in by one pixel so that it stays visible.
		canvas.drawLine(originX + x, originY, originX + x, originY + viewHeight - 1, cursorPaint);
		// Draw limit lines.
		if (lowLimit <= endY && lowLimit >= startY)
		{
			// Uses the same flipped mapping as the curve vertices.
			y = viewHeight - bottomMargin - (int)((lowLimit - startY) * yScale);
			canvas.drawLine(originX, originY + y, originX + viewWidth-1, originY + y, lowPaint);
		}
		if (midLimit <= endY && midLimit >= startY)
		{
			y = viewHeight - bottomMargin - (int)((midLimit - startY) * yScale);
			canvas.drawLine(originX, originY + y, originX + viewWidth-1, originY + y, midPaint);
		}
		if (highLimit <= endY && highLimit >= startY)
		{
			y = viewHeight - bottomMargin - (int)((highLimit - startY) * yScale);
			canvas.drawLine(originX, originY + y, originX + viewWidth-1, originY + y, highPaint);
		}
		labelPaint.setTextSize(labelSize);
		// The X labels have their baseline labelSize pixels below the bottom of the plot area,
		// aligned with their grid lines.
		canvas.drawText(formatValue(labels.elementAt(0), xAxisMode), originX + labelOffset.elementAt(0), originY + viewHeight + labelSize - bottomMargin, labelPaint);
		if (!Float.isInfinite(xScale))
			for (int i=1; i<sectionCount; i++)
				canvas.drawText(formatValue(labels.elementAt(i), xAxisMode), originX + labelOffset.elementAt(i), originY + viewHeight + labelSize - bottomMargin, labelPaint);
		x = originX;
		y = originY + viewHeight - bottomMargin;
        // Bottom border of the plot area.
        canvas.drawLine(x, y, x + viewWidth - 1, y, gridPaint);
		// Integer.MAX_VALUE and Integer.MIN_VALUE are the unset starting values of
		// GraphPointBuilder's minimum and maximum, so these labels are skipped when no points were
		// scanned.
		if (startY < Integer.MAX_VALUE)
			canvas.drawText(formatAxisLabel(startY, decimalFormat, viewHeight2), originX + 2, originY + viewHeight - bottomMargin - MapView.dpToPixelsInt(15) + labelSize, labelPaint);
		if (endY > Integer.MIN_VALUE)
			canvas.drawText(formatAxisLabel(endY, decimalFormat, viewHeight2), originX + 2, originY + topMargin + labelSize, labelPaint);
		if (endY > Integer.MIN_VALUE && startY < Integer.MAX_VALUE)
			for (int line=1; line<gridLines; line++)
			{
				y = originY + topMargin + line*graphHeight/gridLines;
				int value = endY - (endY - startY)/gridLines*line;
				if (value != 0)
					canvas.drawText(formatAxisLabel(value, decimalFormat, viewHeight2), originX + 2 + labelSize, y, labelPaint);
			}
		// The title sits two label heights below the top margin.
		canvas.drawText(title, originX+2, originY + topMargin + labelSize*2, titlePaint);
	}

	/**
	 * Speed and pace share the brown pair; dilution uses the gray fill with the track line. Any
	 * unlisted value keeps the current paints.
	 */
	public void setMetric(MetricType metric)
	{
		switch (metric)
		{
		case speed:
			currentFill = brownFill;
			currentLinePaint = darkBrownPaint;
			break;
		case altitude:
			currentFill = seaGreenFill;
			currentLinePaint = defaultLinePaint;
			break;
		case heartRate:
			currentFill = tanFill;
			currentLinePaint = oliveStroke;
			break;
		case cadence:
			currentFill = greenFill;
			currentLinePaint = greenStroke;
			break;
		case dilution:
			currentFill = grayFill;
			currentLinePaint = trackPaint;
			break;
		case temperature:
			currentFill = orangeFill;
			currentLinePaint = brownStroke;
			break;
		case pace:
			currentFill = brownFill;
			currentLinePaint = darkBrownPaint;
			break;
		}
	}
	
	/** Set limit line values. */
	public void setLimits(int low, int mid, int high)
	{
		// Stored only; the limits take effect on the next drawGraph.
		lowLimit = low;
		midLimit = mid;
		highLimit = high;
	}

	public void setOrigin(int x, int y)
	{
		originX = x;
		originY = y;
	}

	/**
	 * The scale from the last drawGraph call; it is 1 before the first call or when the X range
	 * was empty.
	 */
	public float getXScale()
	{
		return xScale;
	}
}
