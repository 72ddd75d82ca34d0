/*
 * Draws a circle containing an arrow that points along a target bearing, corrected by device
 * azimuth and screen orientation, or a filled disc when the position is not accurate enough.
 * Callers push the bearing, orientation and accuracy flag through setters and the azimuth through
 * updateCompassInformation, which is the only method here that calls invalidate, and it does so
 * only when the change exceeds a threshold. The arrow path is rebuilt in onSizeChanged from the
 * smaller side. When the parent does not dictate a size, measurement falls back to a fixed dp
 * size.
 */
package de.alratia.poilocatorlib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import de.alratia.poilocatorlib.constants.Constants;

public class CompassView extends View
{
	// This class represents a directed compass arrow based on the Canvas.
	// It contains and indicates the bearing and the (disturbed) north direction
	
	private Paint _paint = new Paint();
	private Path _path = new Path();
	private float _azimut = 0;
	private float _bearing = 0;
	private int _orientation = 0;
	private boolean _isAccurateEnough = false;
	private int _width = 0;
	private int _height = 0;
	private int _size = 0;
	/**
	 * Default edge length converted from dp to pixels for the current display; used whenever the
	 * parent does not impose an exact size.
	 */
	private final int _sizeInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Constants.COMPASS_VIEW_SIZE_DP, getResources().getDisplayMetrics());

	
	public CompassView(Context context)
	{
		super(context);
	}

	
	public CompassView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	
	/**
	 * Does not invalidate; the new bearing shows on the next redraw, for example one caused by an
	 * azimuth change.
	 */
	public void setBearing(float bearing)
	{
		_bearing = bearing;
	}
	
	
	public void setOrientation(int orientation)
	{
		_orientation = orientation;
	}
	
	
	public void setIsAccurateEnough(boolean isAccurateEnough)
	{
		_isAccurateEnough = isAccurateEnough;
	}
	
	
	public void updateCompassInformation(float azimut)
	{
		// Note: rad = degree * 2 * PI / 360
		if (Math.abs(_azimut - azimut) > Constants.AZIMUT_THRESHOLD)
		{
			_azimut = azimut;
			invalidate();
		}
	}

	
	private void init()
	{
		// get default text color
		int[] attributes = new int[] { android.R.attr.textColorSecondary };
		TypedArray typedArray = getContext().obtainStyledAttributes(attributes);
		int color = typedArray.getColor(0, Color.BLACK);
		typedArray.recycle();

		// paint preparation
		_paint.setAntiAlias(true);
		_paint.setColor(color);
		_paint.setStrokeWidth(2);

		// create an arrow with the top point north, replacing the one of an earlier size
		_path.reset();
		// Coordinates are relative to the view centre with y pointing down, so negative y is the
		// top: for _size 120 the tip is at (0,-40), the wings at (-30,30) and (30,30) and the
		// notch at (0,12).
		_path.moveTo(0, -_size / 2 + _size / 6);
		_path.lineTo(-_size * 1.0f / 4, _size / 2 - _size / 4);
		_path.lineTo(0, _size / 2 - _size / 2.5f);
		_path.lineTo( _size * 1.0f / 4, _size / 2 - _size / 4);
		_path.close();
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}


	private int measureWidth(int measureSpec)
	{
		int result;
		
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// EXACTLY takes the parent's size, UNSPECIFIED takes the default, and AT_MOST caps the
		// default at the limit, e.g. a default of 150 px with a limit of 100 gives 100.
		if (specMode == MeasureSpec.EXACTLY)
		{
			result = specSize;
		}
		else
		{
			result = _sizeInPx;

			if (specMode == MeasureSpec.AT_MOST)
			{
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	
	private int measureHeight(int measureSpec)
	{
		int result;
		
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY)
		{
			result = specSize;
		}
		else
		{
			result = _sizeInPx;

			if (specMode == MeasureSpec.AT_MOST)
			{
				result = Math.min(result, specSize);
			}
		}

		return result;
	}
	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		_width = w;
		_height = h;
		// We're working on a rectangular display, take the smaller dimension
		_size = Math.min(_width, _height);

		// Rebuilds the arrow for the new _size; until the first size change the path is empty and
		// _size is 0.
		init();

		super.onSizeChanged(w, h, oldw, oldh);
	}

	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// The rotation is in degrees: bearing minus screen orientation minus azimuth converted
		// from radians (360/2π), e.g. bearing 90, orientation 0 and azimuth π/2 give 0, which
		// leaves the arrow pointing straight up.
		int cx = _width / 2;
		int cy = _height / 2;
				
		// Center the canvas
		canvas.translate(cx, cy);
		
		// Rotate the canvas
		canvas.rotate(_bearing - _orientation - _azimut * 360 / 6.28318f);
		
		// Draw an empty circle
		_paint.setStyle(Paint.Style.STROKE);
		// The radius is one pixel under half the size, so the outer edge of the 2 px stroke
		// reaches the view edge without being clipped.
		canvas.drawCircle(0, 0, _size / 2 - 1, _paint);
		
		_paint.setStyle(Paint.Style.FILL);
		
		// The arrow appears only when the position is accurate enough; otherwise a filled disc of
		// half the outer radius replaces it.
		if (_isAccurateEnough)
		{
			canvas.drawPath(_path, _paint);
		}
		else
		{
			canvas.drawCircle(0, 0, _size / 4, _paint);
		}
	}
}
