/*
 * Shows an SVG line-art picture as a zoomable, pannable coloring page where the user fills regions
 * by tapping or draws freehand strokes. OpenPicture hands the shape list to SVGParser, and
 * SetPicture scales the shapes into a bitmap sized from the screen area. Each frame, onDraw calls
 * DrawOnBuffer to render shapes, strokes and shine into mPaintBmp, then copies it to the screen
 * through the src and dst rectangles. Touches go to a scale detector for pinch zoom, to the stroke
 * handlers in finger mode, or to a gesture detector for taps and panning. Taps that change a
 * region and finished strokes add an actionPt at the front of actions.
 */
package com.cyrelix.birds;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageButton;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

class ColorBookView extends View implements GestureDetector.OnGestureListener,
		ScaleGestureDetector.OnScaleGestureListener {
	/**
	 * RedrawRunnable only invalidates; onDraw re-posts it through mHandler while redraw_fg is set,
	 * which gives a continuous redraw loop.
	 */
	Handler mHandler;
	Runnable RedrawRunnable;
	/**
	 * Tile image for the shine overlay: shine_shader repeats it and shine_mx shifts it on every
	 * buffer redraw.
	 */
	Bitmap shine;
	Paint shine_p;
	Matrix shine_mx;
	RectF shine_rcf;
	Shader shine_shader;
	Random rn;

	private float mX, mY;
	/**
	 * mWidth and mHeight are the view size from onSizeChanged; max_bmp_size is the target pixel
	 * count of the paint bitmap.
	 */
	public int mWidth, mHeight, max_bmp_size;
	public boolean bonus_fg;
	public int[] color_set = new int[17];
	MediaPlayer mMediaPlayer;
	boolean play_mus;
	private ScaleGestureDetector mScaleGestureDetector;
	String image_name = "";
	public Bitmap mPaintBmp = null;
	boolean paint_fg = true;
	int mPaintColor = 0xff00ff00, max = 0;
	/**
	 * zoom is screen pixels per bitmap pixel. Xposbmp and Yposbmp are the bitmap coordinates at
	 * the view's left and top edges, and they matter only on an axis where the zoomed bitmap is
	 * larger than the view.
	 */
	public float zoom = 1, Xposbmp, Yposbmp;
	/**
	 * drawing_fg blocks a nested onDraw and makes onScale skip while a frame is drawn; scale_fg
	 * suppresses taps and strokes during a pinch and for 300 ms after it.
	 */
	boolean drawing_fg = false, scale_fg = false;
	ImageButton btn_zoom, btn_cancel;
	/**
	 * Undo records, newest at index 0.
	 */
	ArrayList<actionPt> actions = new ArrayList<actionPt>();
	ArrayList<String> PictID = new ArrayList<String>();
	ArrayList<String> SavePictID = new ArrayList<String>();
	SVGParser svgp = null;
	/**
	 * SVG elements, in bitmap coordinates once SetPicture has run; finger_shape holds finished
	 * strokes, also in bitmap coordinates.
	 */
	ArrayList<drawElement> shape = new ArrayList<drawElement>();
	int bm_width = 100, bm_height = 100;
	/**
	 * scaleX and scaleY hold the bitmap point that was under the pinch focus when onScaleBegin
	 * ran.
	 */
	float min_zoom = 0.5f, scaleX, scaleY;
	boolean zoom_used = false;
	Paint mPaint = new Paint();
	/**
	 * Screen offset of the bitmap when it is centered because it is narrower or shorter than the
	 * view; 0 otherwise.
	 */
	float Xposdis, Yposdis;
	ArrayList<drawElement> finger_shape = new ArrayList<drawElement>();
	drawElement finger_el;
	boolean finger_fg = false;
	float stroke_width = 5f;
	boolean draw_last_path = false, redraw_fg;
	/**
	 * In onSingleTapUp, 2 toggles a region's shine flag, 1 also calls SetShader, and any other
	 * value just stores the color and type.
	 */
	int fill_type = 0;
	boolean ad_start;
	float ad_size;
	Rect src, dst;

	public ColorBookView(Context context) {
		super(context);

		color_set[0] = 0xff00ff00;
		color_set[1] = 0xffff0000;
		color_set[2] = 0xff0000ff;
		color_set[3] = 0xffffff00;
		color_set[4] = 0xff000001;
		color_set[5] = 0xff00ffff;
		color_set[6] = 0xff999999;
		color_set[7] = 0xff000099;
		color_set[8] = 0xffcccccc;
		color_set[9] = 0xff009900;
		color_set[10] = 0xff999900;
		color_set[11] = 0xff009999;
		color_set[12] = 0xff990099;
		color_set[13] = 0xffff00ff;
		color_set[14] = 0xff990000;
		color_set[15] = 0xffff9900;
		color_set[16] = 0xff9966cc;

		Resources rc = getResources();
		DisplayMetrics metrics = rc.getDisplayMetrics();
		// Example: a 1080x1920 screen gives 2073600; a 320x480 screen gives 153600, which is
		// raised to 200000.
		max_bmp_size = metrics.widthPixels * metrics.heightPixels;
		if (max_bmp_size < 200000)
			max_bmp_size = 200000;

		mPaint.setAntiAlias(true);
		mPaint.setDither(true);

		mPaint.setFilterBitmap(true);

		stroke_width = util.convertDpToPixel(8);

		mGestureDetector = new GestureDetector(this);
		mScaleGestureDetector = new ScaleGestureDetector(getContext(), this);

		InputStream is = getResources().openRawResource(R.drawable.blesk);
		shine = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {

		}

		// REPEAT tiling lets the shine cover a shape of any size, whatever the size of the tile.
		shine_shader = new BitmapShader(shine, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		shine_p = new Paint();
		shine_mx = new Matrix();
		shine_rcf = new RectF();
		rn = new Random();
		shine_p.setAntiAlias(true);

		src = new Rect();
		dst = new Rect();

		mHandler = new Handler();
		RedrawRunnable = new Runnable() {
			public void run() {

				ColorBookView.this.invalidate();
			}
		};

	}

	/**
	 * Returns the integer box around all shape paths. It starts inverted (left and top 10000,
	 * right and bottom -10000) so that the first path sets every edge. With no shapes, the
	 * inverted box itself is returned. Each coordinate is checked against both edges of its axis.
	 */
	public Rect getBounds() {
		RectF rcf = new RectF();
		Rect rc = new Rect(10000, 10000, -10000, -10000);
		for (int i = 0; i < shape.size(); i++) {
			drawElement el = shape.get(i);
			el.path.computeBounds(rcf, true);
			int s = (int) rcf.left;
			if (s < rc.left)
				rc.left = s;
			if (s > rc.right)
				rc.right = s;
			s = (int) rcf.right;
			if (s < rc.left)
				rc.left = s;
			if (s > rc.right)
				rc.right = s;
			s = (int) rcf.top;
			if (s < rc.top)
				rc.top = s;
			if (s > rc.bottom)
				rc.bottom = s;
			s = (int) rcf.bottom;
			if (s < rc.top)
				rc.top = s;
			if (s > rc.bottom)
				rc.bottom = s;
		}
		return rc;
	}

	/**
	 * Fits the shapes into a bitmap of about max_bmp_size pixels. It sizes the bitmap from the
	 * shapes' aspect ratio, moves the shapes to the origin and scales them to fit inside a small
	 * margin. It then centers them on the axis with spare room and sets min_zoom so the whole
	 * bitmap fits the view. The bm_width and bm_height set here size mPaintBmp when DrawOnBuffer
	 * creates it.
	 */
	private void SetPicture() {
		Matrix mx = new Matrix();
		Rect rc = getBounds();
		bm_width = Math.abs(rc.right - rc.left);
		bm_height = Math.abs(rc.bottom - rc.top);
		// Example: bounds of 400x300 (120000 px) with max_bmp_size 480000 give sc = sqrt(0.25) =
		// 0.5, so the bitmap becomes 800x600.
		float sc = (float) (bm_width * bm_height) / max_bmp_size;
		sc = (float) Math.sqrt(sc);
		bm_width = (int) (bm_width / sc);
		bm_height = (int) (bm_height / sc);

		if (rc.left != 0 || rc.top != 0) {
			mx.setTranslate(-rc.left, -rc.top);
			for (int i = 0; i < shape.size(); i++) {
				drawElement el = shape.get(i);
				el.path.transform(mx);
			}
		}
		mx.reset();
		rc = getBounds();
		int space = (int) util.convertDpToPixel(4);
		// The smaller of the two axis scales is used so the whole drawing fits inside the bitmap
		// minus the margin space.
		float scw = (float) (bm_width - space) / (rc.right - rc.left);
		float sch = (float) (bm_height - space) / (rc.bottom - rc.top);
		if (sch > scw) {
			mx.setScale(scw, scw);
		} else
			mx.setScale(sch, sch);
		for (int i = 0; i < shape.size(); i++) {
			drawElement el = shape.get(i);
			el.path.transform(mx);
		}
		mx.reset();
		rc = getBounds();
		// sch > scw means width was the limit, so the vertical slack is centered; otherwise the
		// horizontal slack is. Example: an 800x600 bitmap with a drawing 400 tall gives delta 100.
		if (sch > scw) {
			int delta = (bm_height - (rc.bottom - rc.top)) / 2;
			mx.setTranslate(space / 2, delta);
		} else {
			int delta = (bm_width - (rc.right - rc.left)) / 2;
			mx.setTranslate(delta, space / 2);
		}
		for (int i = 0; i < shape.size(); i++) {
			drawElement el = shape.get(i);
			el.path.transform(mx);
		}

		// Example: a 1000x1500 view and an 800x600 bitmap give 1.25 and 2.5; the smaller, 1.25,
		// times 0.95 is 1.1875, so the bitmap starts slightly inside the view.
		min_zoom = (float) mWidth / bm_width;
		float m = (float) mHeight / bm_height;
		if (m < min_zoom)
			min_zoom = m;
		min_zoom = min_zoom * 0.95f;
		zoom = min_zoom;
		SetZoomBtn();

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mWidth = w;
		mHeight = h;

		SetPicture();
	}

	/**
	 * Loads picture number img from PictID. It clears undo records, strokes and shapes and resets
	 * zoom and pan, then passes shapes/<name>.svg from assets to SVGParser.
	 */
	public void OpenPicture(int img) {
		// onTouchEvent ignores touches until loading finishes and paint_fg is set again.
		paint_fg = false;
		Xposbmp = 0;
		Yposbmp = 0;
		zoom = 1;

		String fname = "";
		actions.clear();
		finger_shape.clear();
		finger_el = null;
		image_name = PictID.get(img);
		fname = "shapes/" + image_name + ".svg";
		long time = System.currentTimeMillis();
		// The current time in hex is appended so that each opening gets its own image_name.
		image_name += "_" + Integer.toHexString((int) time);

		shape.clear();
		svgp = new SVGParser(getContext().getAssets(), fname, shape);
		// Before the first layout the size is 0; onSizeChanged calls SetPicture later.
		if (mWidth > 0 && mHeight > 0)
			SetPicture();
		paint_fg = true;
		redraw_fg = true;
	}

	void DrawOnBuffer() {
		// The bitmap is created once and then reused; on OutOfMemoryError the process exits.
		if (mPaintBmp == null) {
			try {
				mPaintBmp = Bitmap.createBitmap(bm_width, bm_height,
						Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.exit(0);
			}
		}
		if (mPaintBmp != null) {
			Canvas canvas = new Canvas();
			canvas.setBitmap(mPaintBmp);
			// The order matters: black background, then region fills, then strokes over them, then
			// shine on top.
			canvas.drawColor(Color.BLACK);
			for (int i = 0; i < shape.size(); i++) {
				drawElement el = shape.get(i);
				el.draw(canvas);
			}
			for (int i = 0; i < finger_shape.size(); i++) {
				drawElement el = finger_shape.get(i);
				el.draw(canvas);
			}
			for (int i = 0; i < shape.size(); i++) {
				drawElement el = shape.get(i);
				// The shine tile moves to a random point inside the shape's box on each redraw, so
				// repeated frames make it shimmer.
				if (el.shine_fg == 1) {
					el.path.computeBounds(shine_rcf, true);
					// A region under 1 pixel wide or tall gets an offset of 0 on that side.
					float x = shine_rcf.left
							+ rn.nextInt(Math.max(1, (int) (shine_rcf.right - shine_rcf.left)));
					float y = shine_rcf.top
							+ rn.nextInt(Math.max(1, (int) (shine_rcf.bottom - shine_rcf.top)));
					shine_mx.setTranslate(x, y);
					shine_shader.setLocalMatrix(shine_mx);
					shine_p.setShader(shine_shader);
					canvas.drawPath(el.path, shine_p);
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			if (!drawing_fg) {
				drawing_fg = true;
				super.onDraw(canvas);

				int w = (int) (bm_width * zoom);
				int h = (int) (bm_height * zoom);
				// When the zoomed bitmap is wider than the view, src is the window mWidth/zoom
				// wide starting at Xposbmp; otherwise the whole width is drawn centered. Example:
				// view 1000, bitmap 800, zoom 1 gives Xposdis 100 and dst 100..900.
				if (w > mWidth) {
					Xposdis = 0;
					dst.left = 0;
					dst.right = mWidth;
					src.left = (int) Xposbmp;
					src.right = (int) (src.left + mWidth / zoom);
				} else {
					Xposdis = (mWidth - w) / 2;
					dst.left = (int) Xposdis;
					dst.right = dst.left + w;
					Xposbmp = 0;
					src.left = 0;
					src.right = bm_width;
				}
				if (h > mHeight) {
					Yposdis = 0;
					dst.top = 0;
					dst.bottom = mHeight;
					src.top = (int) Yposbmp;
					src.bottom = (int) (src.top + mHeight / zoom);
				} else {
					Yposdis = (mHeight - h) / 2;
					dst.top = (int) Yposdis;
					dst.bottom = dst.top + h;
					Yposbmp = 0;
					src.top = 0;
					src.bottom = bm_height;
				}

				// The buffer is rebuilt every frame, so the shine offsets change each time.
				DrawOnBuffer();

				if (mPaintBmp != null) {
					canvas.drawBitmap(mPaintBmp, src, dst, mPaint);
				}

				// The stroke in progress is still in screen coordinates, so it is drawn straight
				// onto the view canvas, not into the buffer.
				if (draw_last_path && finger_el != null) {
					finger_el.draw(canvas);
				}

				drawing_fg = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			drawing_fg = false;
		}

		if (redraw_fg) {

			long tm = System.currentTimeMillis();
			// last_time holds the previous frame's time, and the delay fills the gap up to 150 ms
			// between frames. Example: 100 ms since the last frame gives a 50 ms delay; 200 ms
			// gives 0.
			last_time = 150 - (tm - last_time);
			if (last_time < 0)
				last_time = 0;
			mHandler.postDelayed(RedrawRunnable, last_time);
			last_time = tm;
		}
	}

	long last_time;

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean retVal = false;
		if (paint_fg) {
			// Events with two or more pointers go to the pinch detector first; if it consumes the
			// event, nothing else runs.
			if (event.getPointerCount() > 1) {

				try {
					retVal = mScaleGestureDetector.onTouchEvent(event);
				} catch (Exception e) {
					return false;
				}

			}
			if (!retVal && !scale_fg) {

				// In finger mode, single-pointer events draw strokes and are always consumed, so
				// taps and scrolls are not handled.
				if (finger_fg) {
					float x = event.getX();
					float y = event.getY();

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touch_start(x, y);
						break;
					case MotionEvent.ACTION_MOVE:
						touch_move(x, y);
						break;
					case MotionEvent.ACTION_UP:
						touch_up();
						break;
					}
					return true;
				}

				retVal = mGestureDetector.onTouchEvent(event);
			} else {
				// During a pinch, only ACTION_UP is acted on; it finishes any stroke in progress.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					touch_up();
				}
			}
		}
		return retVal;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		// Scroll distances are in screen pixels; dividing by zoom moves the view in bitmap pixels.
		Xposbmp += distanceX / zoom;
		Yposbmp += distanceY / zoom;
		if (Xposbmp < 0)
			Xposbmp = 0;
		if (Yposbmp < 0)
			Yposbmp = 0;
		// The upper limit keeps the view window inside the bitmap. When the bitmap is smaller than
		// the view, the limit goes negative, and onDraw then resets the offset to 0.
		if (Xposbmp > bm_width - mWidth / zoom)
			Xposbmp = bm_width - mWidth / zoom;
		if (Yposbmp > bm_height - mHeight / zoom)
			Yposbmp = bm_height - mHeight / zoom;

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {

		float x = event.getX();
		float y = event.getY();

		// Inverse of onDraw's mapping: remove the centering offset, divide by zoom, then add the
		// pan offset.
		int curX = (int) (Xposbmp + ((x - Xposdis) / zoom));
		int curY = (int) (Yposbmp + ((y - Yposdis) / zoom));
		RectF rc = new RectF();

		// Picks the smallest bounding-box area among colored regions that contain the point, so an
		// inner region wins over the one around it. Only boxes with an area under 0xffffff can be
		// picked.
		int min_p = 0xffffff, min_i = -1;
		for (int i = 0; i < shape.size(); i++) {
			drawElement el = shape.get(i);
			// Taps never recolor transparent regions.
			if (el.color != Color.TRANSPARENT) {
				el.path.computeBounds(rc, false);
				// Clipping the region to the path's box gives a hit test on the path's actual
				// shape.
				Region r = new Region();
				r.setPath(el.path, new Region((int) rc.left, (int) rc.top,
						(int) rc.right, (int) rc.bottom));
				if (r.contains(curX, curY)) {
					// Once one candidate is found, later regions already in the current color are
					// skipped, so a tap prefers a region it would change.
					if (el.color != mPaintColor || min_i == -1) {
						int cur_p = (int) Math.abs((rc.right - rc.left)
								* (rc.bottom - rc.top));
						if (min_p > cur_p) {
							min_p = cur_p;
							min_i = i;
						}
					}
				}
			}
		}
		if (min_i != -1) {

			drawElement el = shape.get(min_i);
			// Saves the old state for undo only when the tap changes something: a different type,
			// a different color, a new tap point for type 1, or any shine toggle.
			if (el.type != fill_type
					|| ((fill_type == 0) && (el.color != mPaintColor))
					|| ((fill_type == 1)
							&& ((el.color != mPaintColor) || (el.Xpos != curX) || (el.Ypos != curY)))
					|| (fill_type == 2)) {
				actions.add(0, new actionPt(min_i, el.color, el.type, el.Xpos,
						el.Ypos, el.shine_fg));
				// btn_cancel must be assigned before the first recorded tap or stroke.
				btn_cancel.setVisibility(View.VISIBLE);
			}

			if (fill_type != 2) {
				el.color = mPaintColor;
				el.type = fill_type;
				el.Xpos = curX;
				el.Ypos = curY;
				// SetShader runs only after the color, type and tap point have been stored.
				if (fill_type == 1) {
					el.SetShader();
				}
			} else if (el.shine_fg == 1)
				el.shine_fg = 0;
			else
				el.shine_fg = 1;
		}

		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		if (!drawing_fg && detector.isInProgress()) {

			// Zoom stays between min_zoom and 12.
			float tmp = zoom * detector.getScaleFactor();
			if (tmp > 12)
				tmp = 12;
			if (tmp < min_zoom)
				tmp = min_zoom;
			float x = detector.getFocusX();
			float y = detector.getFocusY();

			// Keeps the bitmap point captured in onScaleBegin under the focus. Example: scaleX
			// 200, focus x 400, new zoom 2 gives Xposbmp 0.
			Xposbmp = scaleX - x / tmp;
			Yposbmp = scaleY - y / tmp;
			if (Xposbmp < 0)
				Xposbmp = 0;
			if (Yposbmp < 0)
				Yposbmp = 0;
			// These clamps use the new zoom, so the view stays on the bitmap.
			if (Xposbmp > bm_width - mWidth / tmp)
				Xposbmp = bm_width - mWidth / tmp;
			if (Yposbmp > bm_height - mHeight / tmp)
				Yposbmp = bm_height - mHeight / tmp;
			zoom = tmp;
		}
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// zoom_used records that a pinch has happened; scale_fg blocks taps and strokes until it
		// is cleared after onScaleEnd.
		zoom_used = true;
		scale_fg = true;
		float x = detector.getFocusX();
		float y = detector.getFocusY();
		scaleX = Xposbmp + (x - Xposdis) / zoom;
		scaleY = Yposbmp + (y - Yposdis) / zoom;
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector arg) {
		SetZoomBtn();
		// scale_fg is cleared 300 ms later so that lifting the fingers is not taken as a tap or a
		// stroke.
		postDelayed(new Runnable() {
			public void run() {

				scale_fg = false;
			}
		}, 300);

	}

	/**
	 * Returns to the fitted zoom with no pan; the next onDraw centers the bitmap.
	 */
	public void SetCenter() {
		zoom = min_zoom;
		Xposbmp = 0;
		Yposbmp = 0;
	}

	private static final float TOUCH_TOLERANCE = 4;

	private GestureDetector mGestureDetector;

	/**
	 * Starts a stroke in screen coordinates; touch_up later converts it to bitmap space.
	 */
	private void touch_start(float x, float y) {

		finger_el = new drawElement(new Path());
		finger_el.path.moveTo(x, y);
		finger_el.paint.setAntiAlias(true);
		finger_el.paint.setDither(true);
		finger_el.paint.setStyle(Paint.Style.STROKE);
		finger_el.paint.setStrokeJoin(Paint.Join.ROUND);
		finger_el.paint.setStrokeCap(Paint.Cap.ROUND);
		finger_el.paint.setStrokeWidth(stroke_width);
		finger_el.color = Color.TRANSPARENT;
		// The alpha is masked with 0x70, so an opaque color gets alpha 0x70 and strokes are
		// translucent.
		finger_el.stroke_color = mPaintColor & 0x70ffffff;

		mX = x;
		mY = y;
		draw_last_path = true;
		btn_cancel.setVisibility(View.VISIBLE);
	}

	private void touch_move(float x, float y) {
		if (finger_el != null) {
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			// Moves under 4 px on both axes are skipped, which avoids tiny segments.
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				// Curves to the midpoint with the previous point as the control point, which
				// smooths the line.
				finger_el.path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
			}
		}
	}

	/**
	 * Ends a stroke: converts its path to bitmap coordinates, stores it in finger_shape and adds
	 * an undo record. It is also called at the end of a pinch, when finger_el may be null.
	 */
	private void touch_up() {

		draw_last_path = false;
		if (finger_el != null) {
			Matrix mx = new Matrix();
			// The 8 dp screen width is divided by zoom, so the stroke keeps its on-screen
			// thickness after mapping.
			finger_el.paint.setStrokeWidth(stroke_width / zoom);
			// Same steps as onSingleTapUp's mapping. Example: zoom 2, Xposdis 0, Xposbmp 100 and
			// screen x 300 give 150 + 100 = 250.
			mx.setTranslate(-Xposdis, -Yposdis);
			finger_el.path.transform(mx);

			mx.reset();
			mx.setScale(1 / zoom, 1 / zoom);
			finger_el.path.transform(mx);

			mx.reset();
			mx.setTranslate(Xposbmp, Yposbmp);
			finger_el.path.transform(mx);

			finger_shape.add(finger_el);
			finger_el = null;
			// Index -1 marks a stroke record, which sets it apart from region indices.
			actions.add(0, new actionPt(-1, Color.TRANSPARENT, 0, 0, 0, 0));
			DrawOnBuffer();
		}
	}

	/**
	 * Redraws the 48x48 zoom button with a label showing zoom relative to min_zoom. An
	 * OutOfMemoryError or IOException leaves the button as it was.
	 */
	public void SetZoomBtn() {

		try {
			Bitmap btnBmp = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
			InputStream is = getContext().getResources().openRawResource(
					R.drawable.btn_zoom);
			Bitmap btnBmp2 = BitmapFactory.decodeStream(is);
			is.close();
			Canvas btnCanvas = new Canvas();
			Paint btnPaint = new Paint();
			btnPaint.setTextSize(28.0f);
			btnCanvas.setBitmap(btnBmp);
			btnCanvas.drawBitmap(btnBmp2, 0, 0, btnPaint);
			// The ratio is truncated: zoom at 2.5 times min_zoom shows "2x", and any ratio below 2
			// shows no text.
			int zm = (int) (zoom / min_zoom);
			if (zm != 1)
				btnCanvas.drawText(Integer.toString(zm) + 'x', 0, 48, btnPaint);
			btn_zoom.setImageBitmap(btnBmp);
		} catch (OutOfMemoryError | IOException e) {

		}

	}

	/**
	 * Undo record holding a region's previous color, type, tap point and shine flag; with index -1
	 * it stands for a finished stroke.
	 */
	class actionPt {
		int index;
		int color;
		int type;
		int x, y;
		int shine;

		public actionPt(int i, int col, int t, int xx, int yy, int bl) {
			index = i;
			color = col;
			type = t;
			x = xx;
			y = yy;
			shine = bl;
		}
	}

	
}
