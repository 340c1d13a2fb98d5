/*
 * Shows a book's chapters grouped by volume and opens the reader at a tapped chapter. On start it
 * asks the server for the chapter list if the device is online and shows the error view if not;
 * handleMessage treats msg.obj as the JSON reply. It picks the current chapter, parses the chapter
 * data into chapterProto and hands it to the shared MyExpandableListAdapter. It then stores the
 * data locally. chapterProto, currentchapterId and isReversed are kept across refreshes, so the
 * reverse toggle and a reload both work on the same list.
 */
package com.solviro.reader.activity.chapterlist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragment;
import com.solviro.reader.activity.read.ReadActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.cache.StringHelper;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.domain.BookContent;
import com.solviro.reader.model.domain.Bookmark;
import com.solviro.reader.model.service.BookContentService;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.model.service.BookmarkService;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.vo.ChapterProto;
import com.solviro.reader.widget.ErrorView;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ChapterListFragment extends BaseFragment implements ErrorView.IErrorViewListener,View.OnClickListener{
	private static final String TAG = "ChapterListFragment";

	/**
	 * Message code given to StringSyncThread with the request.
	 */
	private static final int WHAT_CHAPTER_LIST = 1;
	
	private Book book;
	private int bookId;
	private String bookName;
	/**
	 * Remembered across refreshes, so a reload re-applies reverse order before the list is shown.
	 */
	private boolean isReversed=false;
	
	private View chapterListCon;
	private Button button,button_reverse;
	private ExpandableListView expView;
	private MyExpandableListAdapter adapter;
	
	private ChapterProto chapterProto;
	
	/**
	 * Chapter to highlight and scroll to; 0 when neither a usable server position nor a local
	 * bookmark exists.
	 */
	private int currentchapterId;
	
	private ImageView backViewBtn,refreshBtn;
	private RelativeLayout toolBar;
	
	private TextView toolbarTitle;
	private ErrorView errorView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Falls back to 0 when the launching Intent has no bookId extra.
		bookId = getActivity().getIntent().getIntExtra("bookId",0);
		book = BookService.getBook(bookId);
		// The local store has no copy of the book, so take the serialized Book passed in the
		// Intent, which may still be null.
		if (book == null) {
			if (getActivity() != null) {
				book = (Book) getActivity().getIntent().getSerializableExtra(
						"book");
			}
		}
		bookName = getActivity().getIntent().getStringExtra("bookName");
		View view = inflater.inflate(R.layout.fragment_chapter_list, container, false);
		toolBar = (RelativeLayout) view.findViewById(R.id.top_toolbar);
		setToolBarHeight(view,toolBar,bookName);
		
		backViewBtn = (ImageView) view.findViewById(R.id.img_toolbar_back);
		backViewBtn.setOnClickListener(this);
		
		refreshBtn = (ImageView) view.findViewById(R.id.chapterlist_refresh_btn);
		refreshBtn.setOnClickListener(this);
		
		button_reverse = (Button) view.findViewById(R.id.chapterlist_reverse_btn);
		button_reverse.setOnClickListener(this);
		chapterListCon = view.findViewById(R.id.chapter_list_con);
		expView = (ExpandableListView) view.findViewById(R.id.list_view);
		expView.setGroupIndicator(null);
    	button=(Button) view.findViewById(R.id.button);
		button.setOnClickListener(this);
		errorView = (ErrorView) view.findViewById(R.id.error_view);
		errorView.setVisibility(View.INVISIBLE);
		errorView.setListener(this);
		setLoadingView(view);
		// Starts with no data, so the list shows zero groups until handleMessage supplies a
		// ChapterProto.
		adapter=new MyExpandableListAdapter(getActivity(), null, 0);
		expView.setAdapter(adapter);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Offline at start: show the error view and send no request. The error view's retry goes
		// through clickRefresh.
		if(!isNetworkConnected()){
			loadingView.setVisibility(View.INVISIBLE);
			errorView.setVisibility(View.VISIBLE);
		}else{
			LogUtil.logd(TAG,"设备已联网，刷新章节目录");
			clickRefresh();
		}
	}
	
	
	@Override
	public boolean handleMessage(Message msg) {
			boolean handled = false;
			// Once the fragment is flagged destroyed the views are left alone and the message is
			// reported as unhandled.
			if(!onDestory){
				loadingView.setVisibility(View.INVISIBLE);
				String bXmlStr = (String) msg.obj;
				boolean success = false;
				JSONObject jObject = JsonUtil.getJSONObject(bXmlStr);
				success = JsonUtil.getBoolean(jObject, "result");
				if (success) {
					int chapterIdNet = JsonUtil.getInt(jObject, "lastReadPosition");
					//已登录，使用服务器记录的;未登录，使用本地的
					if(ReaderApplication.getInstance().userIsLogin() && chapterIdNet != 0){
						currentchapterId = chapterIdNet;
					}else{
						Bookmark bookmark=BookmarkService.getBookmark(bookId);
						if(bookmark!=null){
							currentchapterId = bookmark.getChapterId();
						}else{
							currentchapterId = 0;
						}
					}
					
					JSONObject contentJson = JsonUtil.getJSONObject(jObject, "list");
					String bContent = JsonUtil.getString(contentJson,"content");
					ChapterProto bookContent = BookContentService.parseContent(bContent);
					if(bookContent != null){
						// The same bytes are parsed back into chapterProto and saved below, so the
						// list and the stored copy hold identical data.
						byte[] byteContent = bookContent.toByteArray();
						chapterProto = ChapterProto.parseFrom(byteContent);
						
						// In reverse mode the list is shown through reverseChapterList, which
						// expands the first group instead of scrolling to the current chapter.
						if(isReversed){
							reverseChapterList();
						}else{
							showListView(true);
						}
						// A known book stores the parsed bytes per bookId. Otherwise the raw reply
						// string is cached under the request path.
						if(book != null){
							BookContent bContent2=new BookContent();
							bContent2.setBookId(bookId);
							bContent2.setContent(byteContent);
							BookContentService.setBookContent(bContent2);
						}else{
							StringHelper.saveCacheString(bXmlStr, getUrl());
						}
						errorView.setVisibility(View.INVISIBLE);
					}else{
						errorView.setVisibility(View.VISIBLE);
					}
				} else {
					errorView.setVisibility(View.VISIBLE);
				}
				handled = true;
			}
		return handled;
	}
	
	
	/**
	 * Shows exactly one of the loading, error and list panels, chosen by the given view's id; any
	 * other id changes nothing. Always returns true.
	 */
	private boolean showView(View view){
		if(view.getId() == R.id.chapter_list_con){
			loadingView.setVisibility(View.INVISIBLE);
			errorView.setVisibility(View.INVISIBLE);
			chapterListCon.setVisibility(View.VISIBLE);
		}else if(view.getId() == R.id.loading_view){
			loadingView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.INVISIBLE);
			chapterListCon.setVisibility(View.INVISIBLE);
		}else if(view.getId() == R.id.error_view){
			loadingView.setVisibility(View.INVISIBLE);
			errorView.setVisibility(View.VISIBLE);
			chapterListCon.setVisibility(View.INVISIBLE);
		}
		return true;
	}
	
	
	/**
	 * 章节列表倒序
	 */
	private void reverseChapterList(){
		// Reverses each volume's chapter list, then the order of the volumes themselves. Running
		// it twice restores the original order, which is how the toggle returns to forward order.
		if(chapterProto != null){
			List<ChapterProto.Volume> volumes =chapterProto.getVolumeList();
			if (volumes != null && volumes.size() != 0) {
				for(int i=0;i<volumes.size();i++){
					ChapterProto.Volume volume = volumes.get(i);
					Collections.reverse(volume.getChapterList());
				}
				Collections.reverse(volumes);
				showListView(false);
			}
		}
	}
	
	
	/**
	 * Pushes chapterProto and currentchapterId into the adapter and shows the list panel. With
	 * autoShowSelectedChapter it expands and selects the current chapter; otherwise it expands and
	 * selects the first group.
	 */
	private void showListView(boolean autoShowSelectedChapter){
		adapter.setChapterProto(chapterProto);
		adapter.setCurrChapterId(currentchapterId);
		adapter.notifyDataSetChanged();
		showView(chapterListCon);
		expView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Group and child positions index chapterProto directly, matching the adapter,
				// which draws from the same object.
				if(isAdded()){
					int chapterId = chapterProto.getVolume(groupPosition).getChapter(childPosition).getChapterId();
					Intent intent=new Intent(getActivity(),ReadActivity.class);
					intent.putExtra("bookId", bookId);
					intent.putExtra("chapterId", chapterId);
					intent.putExtra("bookName",getActivity().getIntent().getStringExtra("bookName"));
					intent.putExtra("book",book);
					intent.putExtra("bookJsonStr", getActivity().getIntent().getStringExtra("bookJsonStr"));
					// Opens the reader at the tapped chapter and finishes this screen, passing on
					// the book extras this screen received.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					getActivity().finish();
				}
				return true;
		    }
		});
		if(chapterProto != null && chapterProto.getVolumeCount() != 0){
			if(autoShowSelectedChapter){
				boolean find= false;
				for(int i=0;i<chapterProto.getVolumeCount();i++){
					ChapterProto.Volume volume =chapterProto.getVolume(i);
					for(int k=0;k<volume.getChapterCount();k++){
						ChapterProto.Chapter chapter = volume.getChapter(k);
						// The first chapter whose id matches wins. Its volume i is expanded, child
						// k is selected, and the method returns.
						if(chapter!=null && chapter.getChapterId() == currentchapterId){
							expView.expandGroup(i);
							expView.setSelectedChild(i, k, true);
							return;
						}
					}
				}
				// Reached when no chapter matched, for example when currentchapterId is 0 and no
				// chapter has id 0; the first volume is expanded instead.
				if(!find){
					expView.expandGroup(0);
					expView.setSelectedGroup(0);
				}
			}else{
				expView.expandGroup(0);
				expView.setSelectedGroup(0);
			}
		} 
	}
	
	/**
	 * With a bookmark, bookId 12 on chapter 5 gives
	 * "/book/12/chapter?chapterId=5&lastPositionTime=" followed by the bookmark's create time.
	 * Without a bookmark it gives "/book/12/chapter". The same string serves as the request path
	 * and the cache key.
	 */
	private String getUrl(){
		String url="";
		Bookmark bookmark=BookmarkService.getBookmark(bookId);
		if(bookmark!=null){
			url="?chapterId="+bookmark.getChapterId()+"&lastPositionTime="+bookmark.getCreateTime();
		}
		return "/book/"+bookId+"/chapter"+url;
	}
	
	@Override
	public void clickRefresh() {
		if(isNetworkConnected()){
			showView(loadingView);
			// Each refresh starts a new request, and its reply arrives in handleMessage under
			// WHAT_CHAPTER_LIST.
			syncThread = new StringSyncThread(handler,getUrl(), WHAT_CHAPTER_LIST);
			syncThread.execute();
		}else{
			// The toast needs a Context, so it is shown only while the fragment is attached.
			if(isAdded()){
				Toast.makeText(getActivity(), getResources().getString(R.string.network_fail), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.chapterlist_refresh_btn){
			clickRefresh();
		}else if(v.getId()==R.id.img_toolbar_back){
			// Cancels any request still running before leaving, so no reply is handled for a
			// closed screen.
			if(syncThread != null){
				syncThread.cancel(true);
			}
			getActivity().finish();
		}else if(v.getId()==R.id.chapterlist_reverse_btn){
			// Flips the mode and reverses the list that is already loaded. The button label then
			// names the order a second tap would switch to.
			isReversed=isReversed?false:true;
			reverseChapterList();
			
			if(isReversed){
				button_reverse.setText("正序");
			}else{
				button_reverse.setText("倒序");
			}
			
		}
		
	}

}
