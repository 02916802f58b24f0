/*
 * A container that lets the user move and resize one child, the view with id move_container, under
 * a transparent overlay that outlines it. Dragging the move_button child shifts the container's
 * absolute position, clamped to this layout's bounds. A touch within CORNER_SIZE of one of the
 * container's corners is intercepted here and switches mode to MODE_DRAG. It then tracks a preview
 * rectangle, resizeRect, which the overlay draws and which is written into the child's layout
 * params on ACTION_UP. A configuration change resets the child to a MIN_VIDEO_SIZE square at the
 * origin.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.valdavio.littleant.R;

public class VideoDragResizeLayout extends AbsoluteLayout {
	private Paint paint;
	/**
	 * MIN_VIDEO_SIZE and CORNER_SIZE are static and reassigned by each constructor, so all
	 * instances share the pixel values read last.
	 */
	public static int MIN_VIDEO_SIZE = 0;
	public static int CORNER_SIZE = 0;
	private static final int MODE_NORMAL = -1;
	private static final int MODE_DRAG = 1;
	private static final int MODE_MOVE = 2;
	private int mode = MODE_NORMAL;
	private View moveButton;
	private View moveChild;
	private View LayerView;
	/**
	 * Touch-down coordinates shared by both gestures: raw screen coordinates for the move button,
	 * coordinates local to this layout for corner resizing.
	 */
	private int downX;
	private int downY;
	/**
	 * The child's layout-param position at the move button's ACTION_DOWN, the base to which each
	 * move delta is added.
	 */
	private int firstMoveViewX;
	private int firstMoveViewY;
	private Rect resizeRect;
	private Corner corner;

	public enum Corner {
		LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM
	}

	public VideoDragResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(getResources().getDimensionPixelSize(
				R.dimen.dp_3_3));
		paint.setColor(context.getResources().getColor(R.color.resize_color));
		MIN_VIDEO_SIZE = getResources()
				.getDimensionPixelSize(R.dimen.dp_150_200);
		CORNER_SIZE = getResources().getDimensionPixelSize(R.dimen.dp_15_20);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Added after inflation so it is the last child and is drawn above the others; it fills
		// the layout so it can outline the child anywhere.
		LayerView = new LayerView(getContext());
		LayerView.setBackgroundColor(getResources()
				.getColor(R.color.transparent));
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		LayerView.setLayoutParams(param);
		addView(LayerView);

		moveChild = this.findViewById(R.id.move_container);
		moveButton = findViewById(R.id.move_button);
		moveButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Raw screen coordinates are used because the button moves with the container,
				// which would shift its own local coordinates under the finger. Example: child at
				// x=50, down at rawX 300, move to 340 gives x=90.
				int x = (int) event.getRawX();
				int y = (int) event.getRawY();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = x;
					downY = y;
					AbsoluteLayout.LayoutParams param = (LayoutParams) moveChild
							.getLayoutParams();
					if (param != null) {
						firstMoveViewX = param.x;
						firstMoveViewY = param.y;
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					AbsoluteLayout.LayoutParams param = (LayoutParams) moveChild
							.getLayoutParams();
					param.x = firstMoveViewX + (x - downX);
					param.y = firstMoveViewY + (y - downY);
					// The clamps keep the child fully inside: with layout width 400 and child
					// width 200, a computed x of 250 becomes 200.
					if (param.x <= 0) {
						param.x = 0;
					}
					if (param.y <= 0) {
						param.y = 0;
					}
					if (param.y + param.height >= getHeight()) {
						param.y = getHeight() - param.height;
					}
					if (param.x + param.width >= getWidth()) {
						param.x = getWidth() - param.width;
					}
					moveChild.setLayoutParams(param);
					LayerView.postInvalidate();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					resetMode();
				}

				return true;

			}

		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		boolean flag;
		// Re-evaluated for every event that passes through, using the child's current bounds.
		// Example: child at left 100, top 100, right 400, bottom 300 with CORNER_SIZE 20: a touch
		// at (110,95) falls in the left-top zone, giving resizeRect (110,95,400,300).
		corner = isTouchMove4Corner(x, y);
		if (corner != null) {
			mode = MODE_DRAG;
			if (corner == Corner.LEFT_TOP) {
				resizeRect = new Rect(x, y, moveChild.getRight(),
						moveChild.getBottom());
			} else if (corner == Corner.LEFT_BOTTOM) {
				resizeRect = new Rect(x, moveChild.getTop(),
						moveChild.getRight(), y);
			} else if (corner == Corner.RIGHT_TOP) {
				resizeRect = new Rect(moveChild.getLeft(), y, x,
						moveChild.getBottom());
			} else if (corner == Corner.RIGHT_BOTTOM) {
				resizeRect = new Rect(moveChild.getLeft(), moveChild.getTop(),
						x, y);
			}
			// onTouchEvent returns true in MODE_DRAG, so the event is intercepted and the rest of
			// the gesture comes to onTouchEvent instead of the children.
			flag = onTouchEvent(ev);
		} else {
			flag = super.onInterceptTouchEvent(ev);
		}

		return flag;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Outside a corner drag, touches on this layout itself are not consumed.
		if (mode != MODE_DRAG) {
			return false;
		}
		int x = (int) event.getX();
		int y = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = x;
			downY = y;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (mode == MODE_DRAG) {
				if (corner == null) {
					return true;
				}
				// Each corner branch clamps the moving point to the layout, rebuilds the rectangle
				// against the fixed opposite corner, then enforces MIN_VIDEO_SIZE per side. The
				// height step rebuilds from the unclamped x, so the third check restores the width
				// limit when both sides were too small. Example with MIN 200, right 400, bottom
				// 300 and the finger at (350,250): the width fix gives (200,250,400,300), the
				// height fix gives (350,100,400,300), and the combined check yields
				// (200,100,400,300).
				if (corner == Corner.LEFT_TOP) {
					if (x <= 0) {
						x = 0;
					}
					if (y <= 0) {
						y = 0;
					}
					resizeRect = new Rect(x, y, moveChild.getRight(),
							moveChild.getBottom());
					if (resizeRect.width() <= MIN_VIDEO_SIZE) {
						resizeRect = new Rect(moveChild.getRight()
								- MIN_VIDEO_SIZE, y, moveChild.getRight(),
								moveChild.getBottom());
					}
					if (resizeRect.height() <= MIN_VIDEO_SIZE) {
						resizeRect = new Rect(x, moveChild.getBottom()
								- MIN_VIDEO_SIZE, moveChild.getRight(),
								moveChild.getBottom());
					}
					if ((resizeRect.width() <= MIN_VIDEO_SIZE)
							&& (resizeRect.height() <= MIN_VIDEO_SIZE)) {
						resizeRect = new Rect(moveChild.getRight()
								- MIN_VIDEO_SIZE, moveChild.getBottom()
								- MIN_VIDEO_SIZE, moveChild.getRight(),
								moveChild.getBottom());
					}
				} else if (corner == Corner.LEFT_BOTTOM) {
					if (x <= 0) {
						x = 0;
					}
					if (y >= getHeight()) {
						y = getHeight();
					}
					resizeRect = new Rect(x, moveChild.getTop(),
							moveChild.getRight(), y);
					if (resizeRect.width() <= MIN_VIDEO_SIZE) {
						resizeRect = new Rect(moveChild.getRight()
								- MIN_VIDEO_SIZE, moveChild.getTop(),
								moveChild.getRight(), y);
					}
					if (resizeRect.height() <= MIN_VIDEO_SIZE) {
						resizeRect = new Rect(x, moveChild.getTop(),
								moveChild.getRight(), moveChild.getTop()
										+ MIN_VIDEO_SIZE);
					}
					if ((resizeRect.width() <= MIN_VIDEO_SIZE)
							&& (resizeRect.height() <= MIN_VIDEO_SIZE)) {
						resizeRect = new Rect(moveChild.getRight()
								- MIN_VIDEO_SIZE, moveChild.getTop(),
								moveChild.getRight(), moveChild.getTop()
										+ MIN_VIDEO_SIZE);
					}
				} else if (corner == Corner.RIGHT_TOP) {
					if (x >= getWidth()) {
						x = getWidth();
					}
					if (y <= 0) {
						y = 0;
					}
					resizeRect = new Rect(moveChild.getLeft(), y, x,
							moveChild.getBottom());

					if (resizeRect.width() <= MIN_VIDEO_SIZE) {
						resizeRect = new Rect(moveChild.getLeft(), y,
								moveChild.getLeft() + MIN_VIDEO_SIZE,
								moveChild.getBottom());
					}
					if (resizeRect.height() <= MIN_VIDEO_SIZE) {
						resizeRect = new Rect(moveChild.getLeft(),
								moveChild.getBottom() - MIN_VIDEO_SIZE, x,
								moveChild.getBottom());
					}
					if ((resizeRect.width() <= MIN_VIDEO_SIZE)
							&& (resizeRect.height() <= MIN_VIDEO_SIZE)) {
						resizeRect = new Rect(moveChild.getLeft(),
								moveChild.getBottom() - MIN_VIDEO_SIZE,
								moveChild.getLeft() + MIN_VIDEO_SIZE,
								moveChild.getBottom());
					}
				} else if (corner == Corner.RIGHT_BOTTOM) {
					if (x >= getWidth()) {
						x = getWidth();
					}
					if (y >= getHeight()) {
						y = getHeight();
					}
					resizeRect = new Rect(moveChild.getLeft(),
							moveChild.getTop(), x, y);
					if (resizeRect.width() <= MIN_VIDEO_SIZE) {
						resizeRect = new Rect(moveChild.getLeft(),
								moveChild.getTop(), moveChild.getLeft()
										+ MIN_VIDEO_SIZE, y);
					}
					if (resizeRect.height() <= MIN_VIDEO_SIZE) {
						resizeRect = new Rect(moveChild.getLeft(),
								moveChild.getTop(), x, moveChild.getTop()
										+ MIN_VIDEO_SIZE);
					}
					if ((resizeRect.width() <= MIN_VIDEO_SIZE)
							&& (resizeRect.height() <= MIN_VIDEO_SIZE)) {
						resizeRect = new Rect(moveChild.getLeft(),
								moveChild.getTop(), moveChild.getLeft()
										+ MIN_VIDEO_SIZE, moveChild.getTop()
										+ MIN_VIDEO_SIZE);
					}
				}
				// Only the overlay is redrawn during the drag; the child keeps its old bounds
				// until ACTION_UP.
				LayerView.postInvalidate();
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (mode == MODE_DRAG && corner != null) {
				LayerView.postInvalidate();
				AbsoluteLayout.LayoutParams param = (LayoutParams) moveChild
						.getLayoutParams();
				// Commits the preview: the rectangle's size and top-left corner become the child's
				// absolute layout params.
				param.width = resizeRect.width();
				param.height = resizeRect.height();
				param.x = resizeRect.left;
				param.y = resizeRect.top;
				moveChild.setLayoutParams(param);
				mode = MODE_NORMAL;
				corner = null;
				resizeRect = null;
			}
			resetMode();
		}
		return true;
	}

	private void resetMode() {
		mode = MODE_NORMAL;
	}

	/**
	 * Builds four squares of side 2 × CORNER_SIZE centred on the child's corners and tests them in
	 * the order left-top, right-top, left-bottom, right-bottom, so where zones overlap on a small
	 * child the earlier corner wins; returns null when the point is in none.
	 */
	private Corner isTouchMove4Corner(int x, int y) {
		Rect rectMoveLeftTop = new Rect(moveChild.getLeft() - CORNER_SIZE,
				moveChild.getTop() - CORNER_SIZE, moveChild.getLeft()
						+ CORNER_SIZE, moveChild.getTop() + CORNER_SIZE);
		Rect rectMoveRightTop = new Rect(moveChild.getRight() - CORNER_SIZE,
				moveChild.getTop() - CORNER_SIZE, moveChild.getRight()
						+ CORNER_SIZE, moveChild.getTop() + CORNER_SIZE);
		Rect rectMoveLeftBottom = new Rect(moveChild.getLeft() - CORNER_SIZE,
				moveChild.getBottom() - CORNER_SIZE, moveChild.getLeft()
						+ CORNER_SIZE, moveChild.getBottom() + CORNER_SIZE);
		Rect rectMoveRightBottom = new Rect(moveChild.getRight() - CORNER_SIZE,
				moveChild.getBottom() - CORNER_SIZE, moveChild.getRight()
						+ CORNER_SIZE, moveChild.getBottom() + CORNER_SIZE);

		return rectMoveLeftTop.contains(x, y) ? Corner.LEFT_TOP
				: (rectMoveRightTop.contains(x, y) ? Corner.RIGHT_TOP
						: (rectMoveLeftBottom.contains(x, y) ? Corner.LEFT_BOTTOM
								: (rectMoveRightBottom.contains(x, y) ? Corner.RIGHT_BOTTOM
										: null)));
	}

	/**
	 * Discards any earlier size and position, putting the child back as a MIN_VIDEO_SIZE square at
	 * the top-left.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AbsoluteLayout.LayoutParams param = (LayoutParams) moveChild
				.getLayoutParams();
		if (param != null) {
			param.width = MIN_VIDEO_SIZE;
			param.height = MIN_VIDEO_SIZE;
			param.x = 0;
			param.y = 0;
			moveChild.setLayoutParams(param);
		}
	}

	private class LayerView extends FrameLayout {
		public LayerView(Context context) {
			super(context);
			// FrameLayout skips onDraw by default; clearing this flag makes the outline drawing
			// run.
			setWillNotDraw(false);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (moveChild != null) {
				if (mode == MODE_NORMAL) {
					Rect drawRect = new Rect(moveChild.getLeft(),
							moveChild.getTop(), moveChild.getRight(),
							moveChild.getBottom());
					canvas.drawRect(drawRect, paint);
				} else if (mode == MODE_MOVE) {
					Rect drawRect = new Rect(moveChild.getLeft(),
							moveChild.getTop(), moveChild.getRight(),
							moveChild.getBottom());
					canvas.drawRect(drawRect, paint);
				} else {
					if (resizeRect != null) {
						canvas.drawRect(resizeRect, paint);
					}
				}

			}
		}
	}

}
