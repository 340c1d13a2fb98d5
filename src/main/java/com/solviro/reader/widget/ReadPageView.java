/*
 * A reading-page container that finds its child views once, in onFinishInflate, and then lets
 * callers reach them through getters. It starts with the loading indicator and logo text visible,
 * and callers switch both together with showLogoText and hideLogoText. An error panel is shown by
 * showError, with separate visibility flags and texts for each element, and is hidden by
 * hideErrorView. The panel's two buttons send clicks through onClick to the registered
 * IReadPageViewListener. Every method reads fields assigned only in onFinishInflate, so the view
 * must be inflated from a layout that contains these tags and ids before any other call.
 */
package com.solviro.reader.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.util.StringUtil;

public class ReadPageView extends RelativeLayout implements View.OnClickListener {

	private PageView pageView;
	private RelativeLayout layout_paragraph_comment;
	private View loadingView;
	private TextView nameText;
	private TextView numText;
	private TextView logoText;
	
	private View errorPagerView;
	private TextView chapterText;
	private TextView chapterInfoText;
	private TextView errorText;
	private Button errorButton;
	private Button errorButton2;
	private View errorButtonViews;
	
	public ReadPageView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ReadPageView(Context context) {
		super(context);
	}
	
	
 	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The page view, the name and number labels and the paragraph-comment layout are looked up
		// by tag; the error panel, buttons, logo and loading views are looked up by resource id.
		pageView = (PageView) findViewWithTag("page_view");
		nameText = (TextView) findViewWithTag("name_tag");
		numText = (TextView) findViewWithTag("number_tag");
 		errorPagerView = findViewById(R.id.error_pager_view);
 		chapterText = (TextView) findViewById(R.id.chapter_view);
 		chapterInfoText = (TextView) findViewById(R.id.chapter_info);
 		errorText = (TextView) findViewById(R.id.error_view);
 		errorButton = (Button) findViewById(R.id.error_button);
 		errorButton.setOnClickListener(this);
 		
 		errorButton2 = (Button) findViewById(R.id.error_button_2);
 		errorButton2.setOnClickListener(this);
 		logoText = (TextView)findViewById(R.id.logo_text);
 		// The logo and loading indicator start visible, so a fresh page shows its loading state
 		// until hideLogoText is called.
 		logoText.setVisibility(View.VISIBLE);
 		loadingView = findViewById(R.id.layout_loading);
 		loadingView.setVisibility(View.VISIBLE);
 		
 		layout_paragraph_comment = (RelativeLayout) findViewWithTag("layout_read_paragraph_comment");
	}
	
	public TextView getNameText() {
		return nameText;
	}
	
	public RelativeLayout getLayoutParagraphComment() {
		return layout_paragraph_comment;
	}

	public TextView getNumText() {
		return numText;
	}
	
	public PageView getPageView(){
		return pageView;
	}
	
	public TextView getLogoText(){
		return logoText;
	}
	
	public void showLogoText(){
		loadingView.setVisibility(View.VISIBLE);
		logoText.setVisibility(View.VISIBLE);
	}
	
	public void hideLogoText() {
		loadingView.setVisibility(View.INVISIBLE);
		logoText.setVisibility(View.INVISIBLE);
	}
 	
	
	public void hideErrorView() {
		errorPagerView.setVisibility(View.INVISIBLE);
	}

	public void showError( 
			String chapterInfo,
			boolean isShowErrorText,
			String errorTxt,
			boolean isShowButton,
			String buttonTxt,
			boolean isShowButton2,
			String buttonTxt2,
			boolean isShowChapterText) {

		errorPagerView.setVisibility(View.VISIBLE);
		// Hidden error elements use GONE, so they take no space in the panel, whereas
		// hideErrorView only makes the whole panel INVISIBLE.
		errorText.setVisibility(isShowErrorText ? View.VISIBLE : View.GONE);
		errorButton.setVisibility(isShowButton ? View.VISIBLE : View.GONE);
		errorButton2.setVisibility(isShowButton2 ? View.VISIBLE : View.GONE);
		// Button and error texts are replaced only when StringUtil.strNotNull accepts them;
		// otherwise the earlier text stays, so a reused page can still show text from a previous
		// call.
		if (StringUtil.strNotNull(buttonTxt)) {
			errorButton.setText(buttonTxt);
		}
		
		if ( StringUtil.strNotNull( chapterInfo ) ) {
			// Chapter info is parsed as HTML, so markup in it is rendered with styling, and the
			// label is removed from the layout when no info is given.
			chapterInfoText.setText( Html.fromHtml( chapterInfo ) );
			chapterInfoText.setVisibility( View.VISIBLE );
		} else {
			chapterInfoText.setVisibility( View.GONE );
		}
		
		if (StringUtil.strNotNull(buttonTxt2)) {
			errorButton2.setText(buttonTxt2);
		}
		if (StringUtil.strNotNull(errorTxt)) {
			errorText.setText(errorTxt);
		}
	}
	
	//这是一个内部接口
	public interface IReadPageViewListener {
		public void clickRetry(); // 重试
		public void clickRetry2(); // 重试
	}
	
	private IReadPageViewListener listener;
	public void setIReadPageViewListener(IReadPageViewListener listener) {
		this.listener = listener;
	}
	
	public TextView getChapterText() {
		return chapterText;
	}
	
	@Override
	public void onClick(View v) {
		// Clicks are matched by identity against the two error buttons, so a listener must be set
		// with setIReadPageViewListener before either button can be tapped.
		if (v == errorButton) {
			listener.clickRetry();
		} else if (v == errorButton2) {
			listener.clickRetry2();
		}
 	}
	
	
}
