/*
 * Shows a dialog fragment for sharing a book to Sina Weibo, with the book's cover, title, author
 * and intro plus a text box for the user's own words. Data arrives through one of the two setData
 * overloads before onCreateView reads it. Both buttons hide the soft keyboard and then dismiss the
 * dialog. The share button first runs sendUrl, which only checks connectivity.
 */
package com.solviro.reader.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseDialog;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.util.SiteTypeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class SinaWeiboShareBookDialog extends BaseDialog implements View.OnClickListener {
	private Oauth2AccessToken mAccessToken;
	private RequestListener mRequestListener;
	private EditText sayEditText;
	private TextView bookNameTextView, bookIntroTextView;
	private int bookId;
	private String bookName;
	private String authorName;
	private String intro;
	private String iconUrl;
	private InputMethodManager imm;
	private Book book;
	public interface ISinaWeiBoShareBookListener{
		void onSinaWeiboShareBookDialogclose();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This service is kept for hideIMM, which works only after this method has run.
		imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
		View view = inflater.inflate(R.layout.dialog_share, null);
		view.findViewById(R.id.close_btn).setOnClickListener(this);
		view.findViewById(R.id.share_btn).setOnClickListener(this);
		sayEditText = ((EditText) view.findViewById(R.id.say_words));
		ImageView imgView = (ImageView)view.findViewById(R.id.img);
		// A Book set through setData(Book) overrides the fields from the five-argument overload.
		// With no Book, those fields are shown as given, or null if neither overload was called.
		if(book!=null){
			bookId = book.getBookId();
			bookName = book.getBookName();
			authorName = book.getAuthorName();
			intro = book.getIntroduce();
			iconUrl = book.getIconUrlSmall();
		}
		ImageLoader.getInstance().displayImage(iconUrl, imgView);
		bookNameTextView = (TextView) view.findViewById(R.id.text_book_name);
		TextView authorNameTextView = (TextView) view.findViewById(R.id.text_book_auther);
		bookIntroTextView = (TextView) view.findViewById(R.id.text_book_intro);
		// The title is wrapped in 《》 marks, and getSayWords later reads the text back with the
		// marks included.
		bookNameTextView.setText(String.format("《%s》", bookName));
		authorNameTextView.setText(authorName);
		bookIntroTextView.setText(intro);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.close_btn) {
			hideIMM();
			dismiss();
		} else if (v.getId() == R.id.share_btn) {
			// The keyboard is hidden before dismiss, while sayEditText still has a window token.
			hideIMM();
			sendUrl();
			dismiss();
		}
	}
	
	public void setData(Book book){
		this.book = book;
	}
	
	public void setData(int bookId, String bookName, String authorName, String intro, String iconUrl) {
		this.bookId = bookId;
		this.bookName = bookName;
		this.authorName = authorName;
		this.intro = intro;
		this.iconUrl = iconUrl;
	}

	public void setRequestListener(RequestListener requestListener) {
		this.mRequestListener = requestListener;
	}

	public void setOauth2AccessToken(Oauth2AccessToken accessToken) {
		this.mAccessToken = accessToken;
	}

	private void sendUrl() {
		// Shows a short toast when there is no network connection and does nothing otherwise.
		if (!ReaderApplication.getInstance().isNetworkConnected()) {
			Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the post text as title, intro, "-- ", the user's words, a space, then the share URL
	 * ending in bookId. An intro longer than 30 characters is cut to its first 30 followed by "...
	 * ". A 45-character intro therefore contributes 34 characters.
	 */
	private String getSayWords() {
		String shareBookUrl = SiteTypeUtil.getShareBaseUrl() + bookId;
		String words = sayEditText.getText().toString().trim();
		String bookName = bookNameTextView.getText().toString().trim();
		String bookIntro = bookIntroTextView.getText().toString().trim();
		if (bookIntro.length() > 30) {
			bookIntro = bookIntro.substring(0, 30) + "... ";
		}
		return String.format("%s%s-- %s %s", bookName, bookIntro, words, shareBookUrl);
	}

	@SuppressWarnings("unused")
	private void clearWords() {
		sayEditText.setText("");
	}

	/**
	 * Throws if called before onCreateView, because imm and sayEditText are set only there.
	 */
	public void hideIMM() {
		imm.hideSoftInputFromWindow(sayEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onStop() {
		super.onStop();
		
	}
	
}
