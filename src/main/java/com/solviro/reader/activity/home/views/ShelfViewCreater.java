/*
 * Turns one home-page shelf into a view. The constructor parses the shelf's JSON list into Book
 * objects. createView then picks one of the getShelfLayoutView builders from the layout type and
 * fills in the title-row views. The layouts route taps to the caller's ShelfViewClickListener with
 * the tapped Book, found through a view tag, a captured sublist or a slider bundle. createView
 * must run before any builder is called directly, because it sets the inflater they use. Layouts 9
 * and 10 also register with the HomeActivity so that auto-cycling stops on pause and restarts
 * after resume.
 */
package com.solviro.reader.activity.home.views;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydevex.reader.R;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderLayout$PresetIndicators;
import com.daimajia.slider.library.SliderLayout$Transformer;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.BaseSliderView$OnSliderClickListener;
import com.daimajia.slider.library.SliderTypes.BaseSliderView$ScaleType;
import com.daimajia.slider.library.SliderTypes.ListSliderView;
import com.daimajia.slider.library.SliderTypes.ListSliderView$OnListViewItemClickListener;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx$OnPageChangeListener;
import com.solviro.reader.activity.BaseOpenBookFragment$OnLoadingNetDataCompleteListener;
import com.solviro.reader.activity.BaseOpenBookFragment$OnLoadingNetDataStartListener;
import com.solviro.reader.activity.home.HomeActivity;
import com.solviro.reader.activity.home.HomeActivity$OnActivityListener;
import com.solviro.reader.activity.home.SerOnItemClickListener;
import com.solviro.reader.activity.home.adapter.BookArrayAdapterNew;
import com.solviro.reader.activity.home.adapter.BookArrayAdapterNew$EnumBookArrayLayoutType;
import com.solviro.reader.activity.home.adapter.BookRecyclerAdapter;
import com.solviro.reader.activity.home.adapter.BookRecyclerAdapter$OnBookClickListener;
import com.solviro.reader.activity.read.FontViewPagerAdapter;
import com.solviro.reader.util.BaseShelf;
import com.solviro.reader.util.Book;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.DateUtils;
import com.solviro.reader.util.DensityUtil;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.view.AdvertiseViewPager;
import com.solviro.reader.view.AutofitRecyclerView;
import com.solviro.reader.view.BookViewPager;
import com.solviro.reader.view.OnSingleTouchListener;
import com.solviro.reader.widget.BookGridViewPager;
import com.solviro.reader.widget.DisScrollGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShelfViewCreater implements
		BaseOpenBookFragment$OnLoadingNetDataCompleteListener, BaseOpenBookFragment$OnLoadingNetDataStartListener{

	/**
	 * Maps the numeric layoutId carried by a shelf to one of thirteen layouts. value is the id
	 * that getEnum matches against, and description is only returned by getDes.
	 */
	public enum EnumShelfLayoutType {
		Layout_0(0,  "平铺，单行2项"),
		Layout_1(1, ""),
		Layout_2(2,  "首个显示详情，其他只显示分类和书名"),
		Layout_3(3,  "横向排列4本，上下滑动"),
		Layout_4(4, "窄条轮播广告"),
		Layout_5(5, ""),
		Layout_6(6, "轮播模式，带广告"),
		Layout_7(7, "轮播模式，带广告"),
		Layout_8(8, "轮播模式，每页三条"),
		Layout_9(9, "轮播模式，自动播放带特效"),
		Layout_10(10, "轮播模式，每页三条,自动播放带特效"),
		Layout_11(11, "轮播模式，每页三条"),
		Layout_12(12, "轮播模式，每页六条"),
		;
		private int value;
		private String description;

		/**
		 * 初始化
		 */
		private EnumShelfLayoutType(int value, String description) {
			this.value = value;
			this.description = description;
		}

		/**
		 * 根据传入值获取响应的枚举
		 * 
		 * @param value
		 * @return 成功：响应枚举 失败：null
		 */
		public static EnumShelfLayoutType getEnum(int value) {
			// Linear scan over every constant comparing value. An id with no constant, such as 13
			// or -1, falls through to null, which createView turns into a null view.
			for (EnumShelfLayoutType type : EnumShelfLayoutType
					.values()) {
				if (type.getValue() == value) {
					return type;
				}
			}
			return null;
		}

		public int getValue() {
			return value;
		}

		public String getDes() {
			return description;
		}

	}

	private boolean showTitle = true;
	/**
	 * Filled once by initBooks in each constructor, so it is non-null but may be empty. Layouts 7,
	 * 8 and 10 split it with subList views that are backed by this list.
	 */
	private ArrayList<Book> books ;
	private FragmentActivity activity;
	/**
	 * Set by createView. Every builder inflates through it, so calling a builder before createView
	 * fails on null.
	 */
	private LayoutInflater inflater;
	public ShelfViewCreater$ShelfViewClickListener clickListener;
	private BaseShelf shelf;
	/**
	 * Holds the adapter from the most recent layout 0, 1 or 2 build.
	 */
	BookArrayAdapterNew adapter;
	private EnumShelfLayoutType layoutType;
	private FragmentManager fragmentManager;
	
	public ShelfViewCreater(FragmentActivity activity, BaseShelf shelf,
			EnumShelfLayoutType layoutType, ShelfViewCreater$ShelfViewClickListener clickListener) {
		super();
		this.activity = activity;
		this.shelf = shelf;
		this.layoutType = layoutType;
		this.clickListener = clickListener;
		// Both constructors end by parsing the books, so the list is ready before any view is
		// built.
		initBooks();
	}
	
	public ShelfViewCreater(FragmentActivity activity, BaseShelf shelf,
			EnumShelfLayoutType layoutType, ShelfViewCreater$ShelfViewClickListener clickListener, FragmentManager fragmentManager) {
		super();
		this.activity = activity;
		this.shelf = shelf;
		this.layoutType = layoutType;
		this.clickListener = clickListener;
		this.fragmentManager = fragmentManager;
		initBooks();
	}
	
	void initBooks(){
		// Converts each element of shelf.list into a Book, keeping their order. A null shelf, a
		// null list or an empty list leaves books empty rather than null.
		books = new ArrayList<Book>();
		if(shelf!=null){
			JSONArray recommends = shelf.list;
			if(recommends!=null&&recommends.length()!=0){
				int length = recommends.length();
				JSONObject jsonObject = null;
				for(int i=0; i<length; i++){
					jsonObject = JsonUtil.getJSONObject(recommends, i);
					books.add(new Book(jsonObject));
				}
			}
		}
		
	}

	public View createView(){
		inflater = LayoutInflater.from(activity);
		View view = null;
		// A layout type passed in as null is resolved again from shelf.layoutId, which requires
		// shelf to be non-null here.
		if(layoutType==null){
			layoutType = EnumShelfLayoutType.getEnum(shelf.layoutId);
		}
		// If it is still unresolved, no layout matches, so no view is built and decorateView is
		// skipped.
		if(layoutType==null){
			return view;
		}
		switch (layoutType) {
		case Layout_0:
			view = getShelfLayoutView0();
			break;
		case Layout_1:
			view = getShelfLayoutView1();
			break;
		case Layout_2:
			view = getShelfLayoutView2();
			break;
		case Layout_3:
			view = getShelfLayoutView3();
			break;
		case Layout_4:
			view = getShelfLayoutView4();
			break;
		case Layout_5:
			view = getShelfLayoutView5();
			break;
		case Layout_6:
			view = getShelfLayoutView6();
			break;
		case Layout_7:
			view = getShelfLayoutView7();
			break;
		case Layout_8:
			view = getShelfLayoutView8();
			break;
		case Layout_9:
			view = getShelfLayoutView9();
			break;
		case Layout_10:
			view = getShelfLayoutView10();
			break;
		case Layout_11:
			view = getShelfLayoutView11();
			break;
		case Layout_12:
			view = getShelfLayoutView12();
			break;
		default:
			view = getShelfLayoutView1();
			break;
		}
		// Decoration runs on the finished view because the title, end-time and more views are
		// looked up by id inside whichever layout was inflated.
		if(view!=null){
			decorateView(view);
		}
		return view;
	}
	
	/**
	 * Fills whichever title-row views the inflated layout contains. Each view is looked up by id
	 * and skipped when absent.
	 */
	private void decorateView(View view){
		if(showTitle){
			TextView endTimeText = (TextView)view.findViewById(R.id.count_time_text);
			if(endTimeText!=null){
				// The end row is made visible whenever endTime is set. This happens even when
				// DateUtils returns an empty string and the time text keeps its inflated content.
				if (shelf.endTime != null){
					String dateString = DateUtils.getDate(shelf.endTime);
					if(StringUtil.strNotNull(dateString)){
						endTimeText.setText(dateString);
					}
					TextView endTextView = (TextView)view.findViewById(R.id.title_linear_end);
					if (endTextView != null){
						endTextView.setVisibility(View.VISIBLE);
					}
				}
			}
			TextView nameTextView = (TextView)view.findViewById(R.id.title);
			if(nameTextView!=null){
				if(StringUtil.strNotNull(shelf.shelfName)){
					nameTextView.setText(shelf.shelfName);
				}
			}
			View moreView = view.findViewById(R.id.layout_more);
			if(moreView!=null){
				// Only a TextView gets the label built from a fixed prefix and the shelf name. A
				// more view of any other type keeps its inflated content.
				if(moreView instanceof TextView){
					((TextView)moreView).setText("更多"+shelf.shelfName+">>");
				}
				if(!"免费新作".equals(shelf.shelfName) && !"VIP精品".equals(shelf.shelfName) 
						&& !"完本佳作".equals(shelf.shelfName) && !StringUtil.strNotNull(shelf.moreUrl) 
						&& layoutType != EnumShelfLayoutType.Layout_7 || clickListener == null
						){
				}
			}
		}
	}
	
	/**
	 * Returns null instead of throwing when index is at or past the end, for example index 3 on a
	 * three-book list.
	 */
	public Book getBook(int index) {
		if(books==null){
			return null;
		}
		return index<books.size()?books.get(index):null;
	}
	
	/**
	 * Same upper-bound check, but against a caller-supplied list. The listeners that hold a page
	 * or tail sublist use it instead of the whole shelf.
	 */
	public Book getBook(int index, List<Book> books) {
		if(books==null){
			return null;
		}
		return index<books.size()?books.get(index):null;
	}
	
	/**
	 * 布局0：平铺显示，单行2项
	 */
	public View getShelfLayoutView0() {
		adapter = new BookArrayAdapterNew(activity,
				0, books, BookArrayAdapterNew$EnumBookArrayLayoutType.LAYOUT_0);
		GridView gridViewRecommend = (GridView) inflater.inflate(R.layout.layout_0, null);
		gridViewRecommend.setAdapter(adapter);
		gridViewRecommend.setOnItemClickListener(itemClickListener);
		// The grid's tag holds the list its adapter shows, and that is how the shared
		// itemClickListener finds the tapped book.
		gridViewRecommend.setTag(books);
		
		return gridViewRecommend;
	}
	
	/**
	 * Shared by adapter views whose tag is their book list. A view without a List tag produces no
	 * callback, and a position past the list's end gives null and is ignored.
	 */
	SerOnItemClickListener itemClickListener = new SerOnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// the book list is stored as the tag of the list view
			if(parent.getTag() instanceof List){
				List<Book> books = (List<Book>)parent.getTag();
				Book book = getBook(position, books);
				if(book!=null&&clickListener!=null){
					clickListener.onBookClick(book);
				}
			}
		}
	};
	
	/**
	 * 布局1：列表
	 */
	public View getShelfLayoutView1() {
		adapter = new BookArrayAdapterNew(activity,
				0, books, BookArrayAdapterNew$EnumBookArrayLayoutType.LAYOUT_1);
		View view = inflater.inflate(R.layout.layout_1, null);
		ListView listView = (ListView) view.findViewById(R.id.listview);
		// Listener and tag go on the inner list view, not the returned root, because onItemClick
		// reads the tag from the AdapterView that was tapped.
		listView.setOnItemClickListener(itemClickListener);
		listView.setAdapter(adapter);
		listView.setTag(books);
		
		return view;
	}
	
	/**
	 * 布局2：列表
	 */
	public View getShelfLayoutView2() {
		adapter = new BookArrayAdapterNew(activity,
				0, books, BookArrayAdapterNew$EnumBookArrayLayoutType.LAYOUT_2);
		View view = inflater.inflate(R.layout.layout_2, null);
		ListView listView = (ListView) view.findViewById(R.id.listview);
		listView.setOnItemClickListener(itemClickListener);
		listView.setAdapter(adapter);
		listView.setTag(books);
		// Differs from layout 1 only in its inflated layout, its adapter mode and the removed row
		// divider.
		listView.setDivider(null);
		return view;
	}
	
	public View getShelfLayoutView3(){
		View view = inflater.inflate(R.layout.layout_3, null);
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyler_shelf);
		// Passing false leaves the enclosing views free to intercept touch events that start on
		// this row.
		recyclerView.getParent().requestDisallowInterceptTouchEvent(false);
		recyclerView.setPadding(0, 0, DensityUtil.dip2px(activity, 10), 0);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
		mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(mLayoutManager);
		BookRecyclerAdapter mBookRecycleAdapter = new BookRecyclerAdapter(activity, R.layout.home_list_book_item_h);
		// Item taps in layouts 3 and 5 go through bookClickListener rather than the tag-based
		// itemClickListener.
		mBookRecycleAdapter.setOnBookClickListener(bookClickListener);
		recyclerView.setAdapter(mBookRecycleAdapter);
        recyclerView.setHasFixedSize(true);
        mBookRecycleAdapter.addAllBook(books);
		return view;
	}
	
	/**
	 * If the tapped item view's tag is an Integer n, the book is read from that view's keyed tag
	 * at key -n and replaces the book argument. Otherwise the argument is used unchanged. For a
	 * tag of 7 the book comes from getTag(-7).
	 */
	BookRecyclerAdapter$OnBookClickListener bookClickListener = new BookRecyclerAdapter$OnBookClickListener() {
		
		@Override
		public void onBookClick(View view, Book book) {
			if (view != null && view.getTag() instanceof Integer){
				book = (Book) view.getTag(-((Integer)view.getTag()).intValue());
			}
			if(book!=null&&clickListener!=null){
				clickListener.onBookClick(book);
			}
		}
	};
	
	/**
	 * 轮播
	 */
	public View getShelfLayoutView6() {
		View view = inflater.inflate(R.layout.layout_top, null);
		BookViewPager bookViewPager = (BookViewPager) view.findViewById(R.id.bookViewPager);
		bookViewPager.addBooks(books);
		// Auto-scrolling is paused around the callback and rescheduled after it. The Book is read
		// from the pager's own tag, and a tag of any other type sends no click.
		bookViewPager.setOnSingleTouchListener(new OnSingleTouchListener(bookViewPager) {
			@Override
			public void onSingleTouch(View view) {
				((BookViewPager) view).pauseScheduleTaskExecutor();
				Book iTag = null;
				if(view.getTag() instanceof Book){
					iTag = (Book)view.getTag();
				}
				if (iTag != null && clickListener != null){
					clickListener.onBookClick(iTag);
				}
				((BookViewPager) view).reScheduleTaskExecutor();
			}
		});
		return view;
	}
	
	/**
	 * 广告布局
	 */
	public View getShelfLayoutView4() {
		List<Book> temps = new ArrayList<Book>();
		View view = inflater.inflate(R.layout.layout_advertise, null);
		// With no books the inflated view is still returned, but GONE. It takes no space, though
		// PageViewCreater still adds it and a divider after it.
		if(books==null||books.size()==0){
			view.setVisibility(View.GONE);
			return view;
		}
		AdvertiseViewPager bookViewPager = (AdvertiseViewPager) view.findViewById(R.id.advertiseViewPager);
		bookViewPager.addBooks(books);
		bookViewPager.setOnSingleTouchListener(new OnSingleTouchListener(bookViewPager) {
			@Override
			public void onSingleTouch(View view) {
				((AdvertiseViewPager) view).pauseScheduleTaskExecutor();
				Book iTag = null;
				if(view.getTag() instanceof Book){
					iTag = (Book)view.getTag();
				}
				
				if (iTag != null && clickListener != null) {
					clickListener.onBookClick(iTag);
				}
				((AdvertiseViewPager) view).reScheduleTaskExecutor();
			}
		});
		return view;
	}
	
	public View getShelfLayoutView5(){
		View view = inflater.inflate(R.layout.layout_shelf_horizontal, null);
		AutofitRecyclerView recyclerView = (AutofitRecyclerView) view.findViewById(R.id.recyler_shelf);
		BookRecyclerAdapter mBookRecycleAdapter = new BookRecyclerAdapter(activity, R.layout.shelf_item_gallery_4);
		mBookRecycleAdapter.setOnBookClickListener(bookClickListener);
		int sizeB = books.size();
		// Right padding shrinks as the count grows: 1 book gets 129dp, 2 get 70dp, 3 get 36dp and
		// 4 get 14dp. Zero books or more than four get no padding.
		if(sizeB == 4){
			recyclerView.setPadding(0, 0, DensityUtil.dip2px(activity, 14), 0);
		}else if(sizeB == 3){
			recyclerView.setPadding(0, 0, DensityUtil.dip2px(activity, 36), 0);
		}else if(sizeB == 2){
			recyclerView.setPadding(0, 0, DensityUtil.dip2px(activity, 70), 0);
		}else if(sizeB == 1){
			recyclerView.setPadding(0, 0, DensityUtil.dip2px(activity, 129), 0);
		}else{
			recyclerView.setPadding(0, 0, 0, 0);
		}
		// Three columns whatever the book count.
		recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
		recyclerView.setAdapter(mBookRecycleAdapter);
		mBookRecycleAdapter.addAllBook(books);
        recyclerView.setHasFixedSize(true);
		return view;
	}
	
	public View getShelfLayoutView7() {
		View view = inflater.inflate(R.layout.layout_7, null);
		if(books==null){
			return view;
		}
		// Caps the grid at four books. With 6 books the grid shows indices 0 to 3 and the list
		// shows 4 and 5. With 3 books the grid shows all of them and the list view gets no
		// adapter.
		int size = books.size() > 4 ? 4 : books.size() ;
		List<Book> gridViewBooks = books.subList(0, size);
		DisScrollGridView gridView = (DisScrollGridView) view.findViewById(R.id.grid_view);
		gridView.setAdapter(new BookArrayAdapterNew(activity,
				0, gridViewBooks, BookArrayAdapterNew$EnumBookArrayLayoutType.LAYOUT_4));
		gridView.setOnItemClickListener(itemClickListener);
		
		if (books.size() > 4) {
			List<Book> listViewBooks = books.subList(4, books.size());
			BookArrayAdapterNew listViewAdapter = new BookArrayAdapterNew(
					activity, 0, listViewBooks,
					BookArrayAdapterNew$EnumBookArrayLayoutType.LAYOUT_5);
			ListView listView = (ListView) view.findViewById(R.id.list_view);
			listView.setAdapter(listViewAdapter);
			// This listener holds listViewBooks directly. In the six-book case, list position 1
			// maps to index 5 of books.
			listView.setOnItemClickListener(new SerOnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Book book = getBook(position, listViewBooks);
					if (book != null && clickListener != null) {
						clickListener.onBookClick(book);
					}
				}
			});
		}
		
		return view;
	}
	
	
	public View getShelfLayoutView8() {
		View view = inflater.inflate(R.layout.layout_8, null);
		if(books==null){
			return view;
		}
		ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		LinearLayout dotLayout = (LinearLayout) view.findViewById(R.id.layout_dot);
		
		int sum = books.size();
		List<View> views = new ArrayList<View>();

		// three books per page
		int size =3;
		// Pages of three. With 7 books, times is 2 and available is 1, so the pages cover [0,3),
		// [3,6) and the tail [6,7), and times ends at 3. With 0 books there are no pages and no
		// dots.
		int times = sum/size;
		int available = sum%size;
		View tempView;
		ListView listView;
		for (int index = 0; index < times; index++) {
			List<Book> tempBooks=books.subList(index*size, (index+1)*size);
			tempView = inflater.inflate(R.layout.recommend_8_listview, null);
			listView = (ListView) tempView.findViewById(R.id.listview);
			// Each page's listener captures that page's own sublist, so a position is resolved
			// within the page rather than across the whole shelf.
			listView.setOnItemClickListener(new SerOnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Book book = getBook(position, tempBooks);
					if (book != null && clickListener != null) {
						clickListener.onBookClick(book);
					}
				}
			});
			listView.setAdapter(new BookArrayAdapterNew(activity,
					0, tempBooks, BookArrayAdapterNew$EnumBookArrayLayoutType.LAYOUT_6));
			views.add(tempView);
		}
		
		// The leftover books form one shorter last page. Counting it into times keeps the pages
		// and dots equal in number.
		if(available>0){
			List<Book> tempBooks=books.subList(times*size, sum);
			tempView = inflater.inflate(R.layout.recommend_8_listview, null);
			listView = (ListView) tempView.findViewById(R.id.listview);
			listView.setOnItemClickListener(new SerOnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Book book = getBook(position, tempBooks);
					if (book != null && clickListener != null) {
						clickListener.onBookClick(book);
					}
				}
			});
			listView.setAdapter(new BookArrayAdapterNew(activity,
					0, tempBooks, BookArrayAdapterNew$EnumBookArrayLayoutType.LAYOUT_6));
			views.add(tempView);
			times++;
		}
		
		FontViewPagerAdapter adapter = new FontViewPagerAdapter(views);
		viewPager.setAdapter(adapter);
		// With the limit equal to the page count, every page stays attached instead of being
		// rebuilt while swiping.
		viewPager.setOffscreenPageLimit(times);

		// Each shelf keeps its own dot row, which its page listener reads when it fires.
		final ArrayList<View> dotViews = new ArrayList<View>();
		for (int i = 0; i < times; i++) {
			ImageView dotView = new ImageView(dotLayout.getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(DensityUtil.dip2px(activity, 3), 2, DensityUtil.dip2px(activity, 3), 2);
			dotView.setLayoutParams(params);
			dotView.setImageResource(R.drawable.selector_dot_book_detail);
			// Only the first dot starts enabled, matching the pager's first page. The selector
			// drawable draws enabled and disabled dots differently.
			if (i != 0) {
				dotView.setEnabled(false);
			}
			dotViews.add(dotView);
			dotLayout.addView(dotView);
		}

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// Enables only the dot whose index equals the new page position.
				for (int i = 0; i < dotViews.size(); i++) {
					if (i == position) {
						dotViews.get(position).setEnabled(true);
					} else {
						dotViews.get(i).setEnabled(false);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		return view;
	}
	
	public View getShelfLayoutView9() {
		View view = inflater.inflate(R.layout.layout_9, null);
		if(books==null){
			return view;
		}
		List<String> listUrl = new ArrayList<String>();  
        for (int i = 0; i < SliderLayout$Transformer.values().length; i++) {
			listUrl.add(SliderLayout$Transformer.values()[i].toString());
		}
        
		SliderLayout mSliderLayout = (SliderLayout) view.findViewById(R.id.slider);
		
		for(int i=0;i<books.size();i++){  
			Book book = books.get(i);
			String url = book.iconUrlSmall;
			// A non-empty imageUrl replaces iconUrlSmall. A value starting with "http" is used as
			// it is; any other value is trimmed and appended to IMG_SERVER_DOMAIN.
			if(StringUtil.strNotNull(book.imageUrl))
				if (book.imageUrl.startsWith("http"))
					url = book.imageUrl;
				else
					url = Constants.IMG_SERVER_DOMAIN + book.imageUrl.trim();
            TextSliderView textSliderView = new TextSliderView(activity);  
            textSliderView  
                    .description(book.bookName)  
                    .image(url)  
                    .setScaleType(BaseSliderView$ScaleType.CenterCrop)
					.setOnSliderClickListener(new BaseSliderView$OnSliderClickListener() {

						@Override
						public void onSliderClick(BaseSliderView slider) {
							if (slider != null && slider.getBundle() != null) {
								Book book = (Book) slider.getBundle().getSerializable("book");
								if (book != null && clickListener != null){
									clickListener.onBookClick(book);
								}
									
							}
						}
					});
              
            // The book travels in the slider's bundle under the key "book", which is where the
            // click listener reads it back.
            textSliderView.bundle(new Bundle()); 
            textSliderView.getBundle().putSerializable("book", book);  
              
            mSliderLayout.addSlider(textSliderView);  
            
        } 
		mSliderLayout.setPresetTransformer(SliderLayout$Transformer.Default);

		mSliderLayout.setPresetIndicator(SliderLayout$PresetIndicators.Center_Bottom);
		mSliderLayout.setCustomAnimation(new DescriptionAnimation()); 
		// Four seconds per slide. With a single book cycling is stopped, so the slide stays still.
		mSliderLayout.setDuration(4000);  
		if(books.size()>1){
			mSliderLayout.startAutoCycle();
		}else{
			mSliderLayout.stopAutoCycle();
		}
		mSliderLayout.addOnPageChangeListener(new ViewPagerEx$OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		
		((HomeActivity)activity).setOnActivityListener(new HomeActivity$OnActivityListener() {
			
			@Override
			public void onCreate(Bundle savedInstanceState) {
			}
			
			@Override
			public void onSaveInstanceState(Bundle outState) {
			}
			
			@Override
			public void onResumeAfter() {
				if(books.size()>1){
					mSliderLayout.startAutoCycle();
				}
			}
			
			@Override
			public void onResume() {
			}
			
			@Override
			public void onPause() {
				mSliderLayout.stopAutoCycle();
			}
			
			@Override
			public void onDestroy() {
			}
		});
		
		
		return view;
	}
	
	public View getShelfLayoutView10() {
		View view = inflater.inflate(R.layout.layout_10, null);
		if(books==null){
			return view;
		}
		SliderLayout viewPager = (SliderLayout) view.findViewById(R.id.viewpager);
		LinearLayout dotLayout = (LinearLayout) view.findViewById(R.id.layout_dot);
		
		int sum = books.size();

		// three books per page
		int size =3;
		// Same three-per-page split as layout 8, but each page is a ListSliderView added to the
		// SliderLayout, and its listener resolves positions within that page's sublist.
		int times = sum/size;
		int available = sum%size;
		ListSliderView textSliderView;
		for (int index = 0; index < times; index++) {
			List<Book> tempBooks=books.subList(index*size, (index+1)*size);
			textSliderView = new ListSliderView(activity, tempBooks); 
        	textSliderView.setOnListViewItemClickListener(new ListSliderView$OnListViewItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Book book = getBook(position, tempBooks);
					if (book != null && clickListener != null) {
						clickListener.onBookClick(book);
					}
					
				}
			});
			viewPager.addSlider(textSliderView);
		}
		
		if(available>0){
			List<Book> tempBooks=books.subList(times*size, sum);
			textSliderView = new ListSliderView(activity, tempBooks); 
        	textSliderView.setOnListViewItemClickListener(new ListSliderView$OnListViewItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Book book = getBook(position, tempBooks);
					if (book != null && clickListener != null) {
						clickListener.onBookClick(book);
					}
					
				}
			});
			viewPager.addSlider(textSliderView);
			// Cycling is stopped once a partial page exists. The page-count check further down
			// then decides whether it starts again.
			viewPager.stopAutoCycle();
			times++;
		}
		
		final ArrayList<View> dotViews = new ArrayList<View>();
		for (int i = 0; i < times; i++) {
			ImageView dotView = new ImageView(dotLayout.getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(DensityUtil.dip2px(activity, 3), 2, DensityUtil.dip2px(activity, 3), 2);
			dotView.setLayoutParams(params);
			dotView.setImageResource(R.drawable.selector_dot_book_detail);
			if (i != 0) {
				dotView.setEnabled(false);
			}
			dotViews.add(dotView);
			dotLayout.addView(dotView);
		}
		viewPager.setPresetTransformer(SliderLayout$Transformer.Default);
		viewPager.setCustomAnimation(new DescriptionAnimation()); 
		viewPager.setDuration(4000);  
		// times here counts the pages, including a partial one. So 4 books (two pages) cycle,
		// while 3 books (one page) stay still.
		if(times>1){
			viewPager.startAutoCycle();
		}else{
			viewPager.stopAutoCycle();
		}

		viewPager.addOnPageChangeListener(new ViewPagerEx$OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// Enables the dot at the selected position and disables all the others, as in
				// layout 8.
				for (int i = 0; i < dotViews.size(); i++) {
					if (i == position) {
						dotViews.get(position).setEnabled(true);
					} else {
						dotViews.get(i).setEnabled(false);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		((HomeActivity)activity).setOnActivityListener(new HomeActivity$OnActivityListener() {
			
			@Override
			public void onCreate(Bundle savedInstanceState) {
			}
			
			@Override
			public void onSaveInstanceState(Bundle outState) {
			}
			
			@Override
			public void onResumeAfter() {
				// Like the build above, only more than one page cycles.
				if(dotViews.size()>1){
					viewPager.startAutoCycle();
				}
			}
			
			@Override
			public void onResume() {
			}
			
			@Override
			public void onPause() {
				viewPager.stopAutoCycle();
			}
			
			@Override
			public void onDestroy() {
			}
		});
		
		return view;
	}
	
	public View getShelfLayoutView11() {
		View view = inflater.inflate(R.layout.layout_11, null);
		if(books==null){
			return view;
		}
		BookGridViewPager viewPager = (BookGridViewPager) view.findViewById(R.id.bookGridViewPager);
		// The pager gets both the books and the caller's listener, so it handles its own taps.
		viewPager.setData(books, clickListener);
		long freeTime = shelf.freeTime;
		// Only a positive freeTime starts the pager's countdown. Zero or a negative value starts
		// none.
		if(freeTime>0){
			viewPager.countTime(freeTime);
		}
		
		return view;
	}
	
	public View getShelfLayoutView12() {
		View view = inflater.inflate(R.layout.layout_12, null);
		if(books==null){
			return view;
		}
		BookGridViewPager viewPager = (BookGridViewPager) view.findViewById(R.id.bookGridViewPager);
		// This object is registered for loading start and completion, and it handles both events
		// with the methods below.
		viewPager.setOnStartListener(this);
		viewPager.setOnCompleteListener(this);
		viewPager.setData(books, clickListener);
		
		return view;
	}
	
	/**
	 * Neither loading callback acts on the event here.
	 */
	@Override
	public void onLoadingComplete() {
	}
	
	@Override
	public void onLoadingStart() {
	}
}
