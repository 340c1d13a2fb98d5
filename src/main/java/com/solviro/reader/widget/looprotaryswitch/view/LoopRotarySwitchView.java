/*
 * Draws the children as if on a horizontal ring turned by angle. arrange places and scales each
 * child from angle; order sorts children by depth and drives both the drawing order and hit
 * testing. Drags change angle directly. Releases, cancels and the auto-rotation runnable animate
 * angle through turnTo to a multiple of step. When an animation ends uncancelled, the listener
 * hears which child is in front.
 */
package com.solviro.reader.widget.looprotaryswitch.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.solviro.reader.widget.looprotaryswitch.listener.OnItemSelectedListener;
import com.solviro.reader.widget.looprotaryswitch.listener.OnLoopItemClickListener;
import com.solviro.reader.widget.looprotaryswitch.listener.OnLoopViewTouchListener;

/**
 * A carousel: the children stand on a ring of radius r seen from the front, the nearest one
 * largest and drawn on top. A drag turns the ring, a tap reports the item under the finger, and
 * with auto rotation the next item comes to the front every autoRotationTime ms.
 */
public class LoopRotarySwitchView extends FrameLayout {

	/**
	 * Length in ms of each animated turn to a stop.
	 */
	private static final long TURN_DURATION = 300L;

	/**
	 * Ring radius in pixels: the sideways offset of children and the divisor that converts a drag
	 * into degrees; when it is 0 or less, dragging has no effect.
	 */
	private int r = 200;
	/** How far the ring is turned, in degrees; item i sits at angle + i * 360 / count. */
	private float angle;
	private boolean autoRotation;
	/**
	 * Delay in ms between automatic turns; it is also the first delay after a restart.
	 */
	private long autoRotationTime = 3000L;

	private OnItemSelectedListener onItemSelectedListener;
	private OnLoopViewTouchListener onLoopViewTouchListener;
	private OnLoopItemClickListener onLoopItemClickListener;

	/**
	 * The running turn, kept so a new turn, a touch or a detach can cancel it before angle is
	 * driven from elsewhere.
	 */
	private ValueAnimator animator;
	/**
	 * downX measures distance against the slop; lastX gives the step since the previous move so
	 * the angle grows incrementally.
	 */
	private float downX, lastX;
	private boolean dragging;
	private final int touchSlop;

	public LoopRotarySwitchView(Context context) {
		this(context, null);
	}

	public LoopRotarySwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Without this, getChildDrawingOrder is never consulted and children draw in index order
		// regardless of depth.
		setChildrenDrawingOrderEnabled(true);
	}

	public LoopRotarySwitchView setR(int r) {
		this.r = r;
		arrange();
		return this;
	}

	public LoopRotarySwitchView setAutoRotation(boolean autoRotation) {
		this.autoRotation = autoRotation;
		restartAutoRotation();
		return this;
	}

	public LoopRotarySwitchView setAutoRotationTime(long autoRotationTime) {
		this.autoRotationTime = autoRotationTime;
		restartAutoRotation();
		return this;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.onItemSelectedListener = listener;
	}

	public void setOnLoopViewTouchListener(OnLoopViewTouchListener listener) {
		this.onLoopViewTouchListener = listener;
	}

	public void setOnLoopItemClickListener(OnLoopItemClickListener listener) {
		this.onLoopItemClickListener = listener;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		arrange();
	}

	private float step() {
		// Clamped to 1 so an empty ring does not divide by zero; four children give 90 degrees
		// between neighbours.
		return 360f / Math.max(1, getChildCount());
	}

	/** 1 for the item in front, -1 for the one straight behind. */
	private double depth(int i) {
		// With four children and angle 0, child 0 gives cos 0 = 1 (front), child 2 gives cos 180 =
		// -1 (back), and children 1 and 3 give 0 (sides).
		return Math.cos(Math.toRadians(angle + step() * i));
	}

	private void arrange() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// With angle 0 and four children, child 1 sits at sin 90 = 1, so it is r pixels right
			// of centre.
			child.setTranslationX((float) (r * Math.sin(Math.toRadians(angle + step() * i))));
			// Maps depth 1..-1 to scale 1..1/3: the front child is full size, a side child 2/3,
			// and the back child 1/3.
			float scale = (float) ((2 + depth(i)) / 3);
			child.setScaleX(scale);
			child.setScaleY(scale);
		}
		// Forces a redraw so the drawing order is recomputed from the new depths.
		invalidate();
	}

	/** Children from the back to the front. */
	private int[] order() {
		// Insertion sort by depth, ascending; the strict comparison keeps equal depths in index
		// order, so ties draw the lower index first.
		int count = getChildCount();
		int[] order = new int[count];
		for (int i = 0; i < count; i++) {
			int j = i;
			while (j > 0 && depth(order[j - 1]) > depth(i)) {
				order[j] = order[j - 1];
				j--;
			}
			order[j] = i;
		}
		return order;
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// The order is rebuilt on every call, so each drawn child costs a full sort.
		return order()[i];
	}

	private void turnTo(float target) {
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(angle, target);
		animator.setDuration(TURN_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				angle = (Float) animation.getAnimatedValue();
				arrange();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			// Android calls onAnimationEnd after a cancel too; this flag keeps an interrupted turn
			// from reporting a selection.
			private boolean canceled;

			@Override
			public void onAnimationCancel(Animator animation) {
				canceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!canceled && onItemSelectedListener != null && getChildCount() > 0) {
					// The last entry of order is the deepest, so it is the child in front.
					int front = order()[getChildCount() - 1];
					onItemSelectedListener.selected(front, getChildAt(front));
				}
			}
		});
		animator.start();
	}

	private float nearestStop() {
		// Snaps to the closest multiple of step: angle 100 with step 90 gives round(1.11) = 1, so
		// 90.
		return Math.round(angle / step()) * step();
	}

	private final Runnable autoTurn = new Runnable() {
		@Override
		public void run() {
			if (getChildCount() > 0) {
				// Child i is in front when angle is -step*i, so subtracting step brings child i+1
				// to the front.
				turnTo(nearestStop() - step());
			}
			// Reposts itself every time; only removeCallbacks stops the loop.
			postDelayed(this, autoRotationTime);
		}
	};

	private void restartAutoRotation() {
		removeCallbacks(autoTurn);
		// Before attach there is no window token, so nothing is posted; onAttachedToWindow calls
		// this again.
		if (autoRotation && getWindowToken() != null) {
			postDelayed(autoTurn, autoRotationTime);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		restartAutoRotation();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the loop and the turn so neither keeps running on a detached view.
		removeCallbacks(autoTurn);
		if (animator != null) {
			animator.cancel();
		}
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taps and drags belong to the ring, not to the items.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (onLoopViewTouchListener != null) {
			// The listener sees every event, including taps and cancels, before the ring reacts.
			onLoopViewTouchListener.onTouch(event);
		}
		float x = event.getX();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			dragging = false;
			// A finger on the ring pauses auto rotation and freezes any turn in progress; the
			// release restarts both.
			removeCallbacks(autoTurn);
			if (animator != null) {
				animator.cancel();
			}
			// Keeps a scrolling parent from taking the gesture once it has started here.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging begins only past the slop and then lasts until release, even if the finger
			// comes back.
			if (Math.abs(x - downX) > touchSlop) {
				dragging = true;
			}
			if (dragging && r > 0) {
				// Arc length over radius gives radians; with r 200, a 200 px drag turns the ring
				// about 57.3 degrees.
				angle += (float) Math.toDegrees((x - lastX) / r);
				arrange();
			}
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				// A release without dragging counts as a tap on the front-most child under the
				// finger.
				int i = childAt(x, event.getY());
				if (i >= 0 && onLoopItemClickListener != null) {
					onLoopItemClickListener.onItemClick(i, getChildAt(i));
				}
			}
			// fall through: the ring settles with an item in front
		case MotionEvent.ACTION_CANCEL:
			// A tap falls through here too, so the ring always settles on a stop and auto rotation
			// resumes.
			getParent().requestDisallowInterceptTouchEvent(false);
			turnTo(nearestStop());
			restartAutoRotation();
			break;
		}
		return true;
	}

	/** The front-most child whose drawn bounds hold the point, or -1. */
	private int childAt(float x, float y) {
		int[] order = order();
		for (int k = order.length - 1; k >= 0; k--) {
			View child = getChildAt(order[k]);
			// The centre is the layout centre moved by the translation; halfW and halfH use the
			// drawn scale, which shrinks around the centre by default.
			float cx = (child.getLeft() + child.getRight()) / 2f + child.getTranslationX();
			float cy = (child.getTop() + child.getBottom()) / 2f + child.getTranslationY();
			float halfW = child.getWidth() * child.getScaleX() / 2;
			float halfH = child.getHeight() * child.getScaleY() / 2;
			if (Math.abs(x - cx) <= halfW && Math.abs(y - cy) <= halfH) {
				return order[k];
			}
		}
		return -1;
	}
}
