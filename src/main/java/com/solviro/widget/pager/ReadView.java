/*
 * Wraps a two-view pager, three popups and an adapter. showPage draws the target page on the spare
 * view, swaps the pager, animates out and in, and reports the index. Touches become swipes, side
 * taps, or middle taps; while any popup shows, a turn only closes them and restores full screen.
 * The setters copy reading settings into the font panel and recolour the pages and bars.
 */
package com.solviro.widget.pager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.read.FontPopupWindow;
import com.solviro.reader.widget.ReadFontView;
import com.solviro.reader.widget.ReadFooterView;
import com.solviro.reader.widget.ReadPageView;
import com.solviro.reader.widget.ReadTopView;

/**
 * The reader's page-turning view. It shows the pages its adapter draws and turns them on a tap at
 * the left or right third, on a sideways swipe, or when asked, with the chosen effect; a tap in the
 * middle goes to the adapter. It also holds the top bar, the footer and the settings panel, whose
 * clicks go to the adapter, and mirrors the reading settings into the panel.
 */
public class ReadView extends FrameLayout {
	/**
	 * Length in ms of each page animation.
	 */
	private static final int DURATION = 300;

	private ReadViewPager pager;
	private IReadViewAdapter adapter;
	private ReadTopView topView;
	private ReadFooterView footerView;
	private PopupWindow popActionBar, popFooter;
	private FontPopupWindow popFontWindow;
	/**
	 * Only EFFECT2 changes the outgoing page to a fade; any other value, including null, slides
	 * it.
	 */
	private ReadFontView.EnumReadEffect effect;
	private float downX, downY;
	private int touchSlop;

	public ReadView(Context context) {
		super(context);
		init(context);
	}

	public ReadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pager = new ReadViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent; the popups supply the sizes.
		topView = (ReadTopView) inflater.inflate(R.layout.read_top_view, null);
		footerView = (ReadFooterView) inflater.inflate(R.layout.read_footer_view, null);
		popActionBar = new PopupWindow(topView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popFooter = new PopupWindow(footerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popFontWindow = new FontPopupWindow(context);
	}

	/** The adapter draws the pages and gets the clicks of the bars and the settings panel. */
	public void setAdapter(IReadViewAdapter adapter) {
		// Must be set before initFirstPageView or a turn, which call into the adapter.
		this.adapter = adapter;
		topView.setListener(adapter);
		footerView.setListener(adapter);
		popFontWindow.getReadFontView().setListener(adapter);
	}

	public ReadViewPager getReadViewPager() {
		return pager;
	}

	public ReadViewPager getViewPager() {
		return pager;
	}

	public int getCurrentIndex() {
		return pager.getCurrentIndex();
	}

	/** Shows page index of the chapter in the current view. */
	public void initFirstPageView(int index) {
		View current = pager.getCurrentView();
		// Clearing animations first stops an unfinished turn from moving either view after the
		// jump.
		current.clearAnimation();
		pager.getUnUseView().clearAnimation();
		adapter.drawOnView(current, index);
		current.setVisibility(VISIBLE);
		pager.getUnUseView().setVisibility(INVISIBLE);
	}

	/**
	 * Turns to the next or previous page when the adapter allows it: the spare view is drawn with
	 * it and becomes the current one, then the adapter hears which index was shown (-1 or the page
	 * count for a neighbouring chapter).
	 */
	public void showPage(boolean next, boolean showCurAnimation, boolean showNextAnimation) {
		if (adapter == null) {
			return;
		}
		// The index comes from the current view's tag, with 0 when none is set.
		int index = pager.getCurrentIndex();
		if (next ? !adapter.hasNext(index) : !adapter.hasPrev(index)) {
			return;
		}
		// From page 0 a backward turn asks for -1, which the adapter treats as the previous
		// chapter.
		int target = next ? index + 1 : index - 1;
		View out = pager.getCurrentView();
		View in = pager.getUnUseView();
		// The target is drawn before the swap and the swap happens before animate, so
		// onAnimationEnd compares against the new current view; the adapter hears last.
		adapter.drawOnView(in, target);
		pager.swap();
		animate(out, in, next, showCurAnimation, showNextAnimation);
		adapter.pageShownAtIndex(target);
	}

	private void animate(final View out, View in, boolean next, boolean showCurAnimation, boolean showNextAnimation) {
		out.clearAnimation();
		in.clearAnimation();
		in.setVisibility(VISIBLE);
		// With both animations off, the old page is hidden at once and nothing moves.
		if (!showCurAnimation && !showNextAnimation) {
			out.setVisibility(INVISIBLE);
			return;
		}
		// The view brought to front draws on top: the incoming page slides over when
		// isSlideNextView holds, otherwise the outgoing one is on top as it leaves.
		if (adapter.isSlideNextView()) {
			in.bringToFront();
		} else {
			out.bringToFront();
		}
		int w = getWidth();
		Animation outAnim = null, inAnim = null;
		if (showCurAnimation) {
			outAnim = effect == ReadFontView.EnumReadEffect.EFFECT2 ? new AlphaAnimation(1, 0)
					: new TranslateAnimation(0, next ? -w : w, 0, 0);
			outAnim.setDuration(DURATION);
		}
		if (showNextAnimation) {
			// Going forward, the new page enters from the right edge.
			inAnim = new TranslateAnimation(next ? w : -w, 0, 0, 0);
			inAnim.setDuration(DURATION);
		}
		(outAnim != null ? outAnim : inAnim).setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// If another turn swapped back before this one ended, out is current again and
				// must stay visible.
				if (out != pager.getCurrentView()) {
					out.setVisibility(INVISIBLE);
				}
			}
		});
		if (outAnim != null) {
			out.startAnimation(outAnim);
		}
		if (inAnim != null) {
			in.startAnimation(inAnim);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getAction is not masked, so secondary pointer events match no case and are ignored.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			float dy = event.getY() - downY;
			// A swipe is a horizontal move past the slop that is wider than it is tall; moving
			// left (dx < 0) turns forward.
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
				turn(dx < 0);
			} else if (Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
				if (event.getX() < getWidth() / 3) {
					turn(false);
				} else if (event.getX() > getWidth() * 2 / 3) {
					turn(true);
				} else if (adapter != null) {
					adapter.middleTap();
				}
			}
			break;
		}
		return true;
	}

	/** A turn while the menus show only closes them. */
	private void turn(boolean next) {
		// With any popup showing, the gesture only closes them and the page stays.
		if (isShowing()) {
			dismiss();
		} else if (adapter != null) {
			showPage(next, adapter.showCurAnimation(), adapter.showNextAnimation());
		}
	}

	private ReadPageView page(boolean current) {
		// Page views must be ReadPageView instances, or this cast fails.
		return (ReadPageView) (current ? pager.getCurrentView() : pager.getUnUseView());
	}

	/** current picks the shown page view, otherwise the spare one being drawn. */
	public void showLogoText(boolean current) {
		page(current).showLogoText();
	}

	public void hideLogoText(boolean current) {
		page(current).hideLogoText();
	}

	public void hideErrorView(boolean current) {
		page(current).hideErrorView();
	}

	public void hideLogoTextAll() {
		page(true).hideLogoText();
		page(false).hideLogoText();
	}

	public void hideErrorViewAll() {
		page(true).hideErrorView();
		page(false).hideErrorView();
	}

	/** A short message over the page. */
	public void makeText(String text) {
		Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
	}

	public boolean isShowing() {
		return popActionBar.isShowing() || popFooter.isShowing() || popFontWindow.isShowing();
	}

	/** Closes the bars and the settings panel and hides the status bar again. */
	public void dismiss() {
		if (isShowing()) {
			popActionBar.dismiss();
			popFooter.dismiss();
			popFontWindow.dismiss();
			// false sets the full-screen flag again, hiding the status bar.
			showFullScreenAndShowStatusBar(false);
		}
	}

	public PopupWindow getPopActionBar() {
		return popActionBar;
	}

	public PopupWindow getPopFooter() {
		return popFooter;
	}

	public FontPopupWindow getPopFontWindow() {
		return popFontWindow;
	}

	public ReadTopView getPopActionBarView() {
		return topView;
	}

	public ReadFooterView getPopFooterView() {
		return footerView;
	}

	/** show brings the status bar back while the menus are open. */
	public void showFullScreenAndShowStatusBar(boolean show) {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		if (show) {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	private Activity getActivity() {
		Context context = getContext();
		// Unwraps nested ContextWrapper layers until an Activity appears; with none, null makes
		// the window calls no-ops.
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity ? (Activity) context : null;
	}

	public void setEffect(ReadFontView.EnumReadEffect effect) {
		this.effect = effect;
		popFontWindow.getReadFontView().setEffectSelected(effect);
	}

	public void setScrrenTimeOut(ReadFontView.EnumReadScreenTimeOut timeOut) {
		popFontWindow.getReadFontView().setScreenTimeOutSelected(timeOut);
	}

	public void setSystem(boolean system) {
		popFontWindow.getReadFontView().setSystem(system);
	}

	public void setBrightness(int brightness) {
		popFontWindow.getReadFontView().setBrightness(brightness);
	}

	public void setReadVerticalSpacing(ReadFontView.EnumReadVerticalSpacing spacing) {
		popFontWindow.getReadFontView().setSpacingSelected(spacing);
	}

	public void setReadTheme(ReadFontView.EnumReadTheme theme) {
		setReadTheme(theme, false);
	}

	/**
	 * Colours the pages, bars and panel with theme, or with the night theme when night is set; the
	 * day theme is kept for when night mode ends.
	 */
	public void setReadTheme(ReadFontView.EnumReadTheme theme, boolean night) {
		// In night mode the colours come from THEME_NIGHT; the panel's selection follows the shown
		// theme.
		ReadFontView.EnumReadTheme shown = night ? ReadFontView.EnumReadTheme.THEME_NIGHT : theme;
		int bg = getResources().getColor(shown.getFontBgColor());
		int font = getResources().getColor(shown.getFontColor());
		int menuBg = getResources().getColor(shown.getMenuBgColor());
		int tint = getResources().getColor(shown.getMenuTintColor());
		// Both page views are coloured so the spare view already matches when it is swapped in.
		for (ReadPageView page : new ReadPageView[] { page(true), page(false) }) {
			page.setBackgroundColor(bg);
			page.getNameText().setTextColor(font);
			page.getNumText().setTextColor(font);
			page.getLogoText().setTextColor(font);
		}
		topView.setBackgroundColor(menuBg);
		topView.setTintColor(tint);
		footerView.setBackgroundColor(menuBg);
		footerView.setTintColor(tint);
		popFontWindow.getReadFontView().setBackgroundColor(menuBg);
		popFontWindow.getReadFontView().setThemeSelected(shown);
	}

	/** mode 1 is day, 2 night. */
	public void changeReadMode(int mode) {
		// Any mode other than 1 counts as night for the footer.
		footerView.setDayModel(mode == 1);
	}

	public int getReadPosition() {
		return popFontWindow.getReadFontView().getReadPosition();
	}

	public void setReadPosition(int readPosition) {
		popFontWindow.getReadFontView().setReadPosition(readPosition);
	}

	/**
	 * What the view needs from its owner: whether and what to draw, where it turned, and the clicks
	 * of the bars and the settings panel.
	 */
	public interface IReadViewAdapter extends ReadTopView.IReadTopViewListener, ReadFooterView.IReadFooterViewListener,
			ReadFontView.IReadFontViewListener {
		boolean hasNext(int index);

		boolean hasPrev(int index);

		void drawOnView(View view, int pageIndex);

		void pageShownAtIndex(int pageIndex);

		void middleTap();

		boolean isSlideNextView();

		boolean showCurAnimation();

		boolean showNextAnimation();
	}
}
