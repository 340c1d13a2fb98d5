/*
 * Turns a list of JSON objects into list rows of three kinds: section header, book entry or user
 * comment, picked from each object's "header" and "comment" flags. getView asks getItemViewType
 * for the row kind. On first use it inflates the matching layout and fills a view holder; on a
 * recycled row it takes the holder from the view's tag. Both paths then fill the row through
 * setBookView or setCommentView. The authorId passed in at construction is matched against each
 * commenter's id to show the author badge.
 */
package com.solviro.reader.activity.bookdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.DateUtils;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 书籍详情适配器
 */
public class BookDetailAdapter extends BaseAdapter {

    /**
     * May be null, which makes getCount report zero rows; getItem and getItemViewType read it
     * unchecked, so they rely on being asked only for positions below getCount.
     */
    private List<JSONObject> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Id of the book's author, compared with each comment's user id in setCommentView.
     */
    private int authorId;

    public BookDetailAdapter(Context context, List<JSONObject> list, int authorId) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.authorId = authorId;
    }

    @Override
    public int getViewTypeCount() {
        // The three kinds are 0 header, 1 book and 2 comment, the same values getItemViewType
        // returns; the list keeps a recycle pool per kind, so a reused convertView always carries
        // the holder class the else branch casts to.
        return 3;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list contents change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject json = getItem(position);
        // A null convertView means no row of this kind can be reused, so the layout is inflated
        // and its child views are looked up once and kept in a holder stored as the tag.
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case 0:
                    ViewHolderHeader holderHeader = new ViewHolderHeader();
                    convertView = inflater.inflate(R.layout.home_shelf_book_item_header, parent, false);
                    holderHeader.title = (TextView) convertView.findViewById(R.id.list_item_schedule_header_textview);
                    holderHeader.title.setText(JsonUtil.getString(json, "name"));
                    convertView.setTag(holderHeader);
                    break;

                case 1:
                    ViewHolderBook holderBook = new ViewHolderBook();
                    convertView = inflater.inflate(R.layout.home_list_book_item, parent, false);
                    holderBook.imageView = (ImageView) convertView.findViewById(R.id.book_img);
                    holderBook.bookName = (TextView) convertView.findViewById(R.id.book_name);
                    holderBook.author = (TextView) convertView.findViewById(R.id.author);
                    holderBook.introduce = (TextView) convertView.findViewById(R.id.introduce);
                    holderBook.updateTime = (TextView) convertView.findViewById(R.id.update_time);
                    setBookView(holderBook, json);

                    convertView.setTag(holderBook);
                    break;

                case 2:
                    ViewHolderComment holderComment = new ViewHolderComment();
                    convertView = inflater.inflate(R.layout.list_item_book_detail_comment, parent, false);
                    holderComment.userIcon = (ImageView) convertView.findViewById(R.id.author_head);
                    holderComment.userName = (TextView) convertView.findViewById(R.id.user_name);
                    holderComment.time = (TextView) convertView.findViewById(R.id.time);
                    holderComment.comment = (TextView) convertView.findViewById(R.id.review_summary);
                    holderComment.VIP = (ImageView) convertView.findViewById(R.id.vip_icon);
                    holderComment.author = (ImageView) convertView.findViewById(R.id.author_icon);
                    setCommentView(holderComment, json);

                    convertView.setTag(holderComment);
                    break;
            }
        } else {
            // Reused rows skip inflation and findViewById; every field is set again so nothing
            // from the row's previous item stays visible.
            switch (getItemViewType(position)) {
                case 0:
                    ViewHolderHeader holderHeader = (ViewHolderHeader) convertView.getTag();
                    holderHeader.title.setText(JsonUtil.getString(json, "name"));
                    break;

                case 1:
                    ViewHolderBook holderBook = (ViewHolderBook) convertView.getTag();
                    setBookView(holderBook, json);
                    break;

                case 2:
                    ViewHolderComment holderComment = (ViewHolderComment) convertView.getTag();
                    setCommentView(holderComment, json);
                    break;
            }
        }
        return convertView;
    }

    private void setCommentView(ViewHolderComment holderComment, JSONObject json) {
        JSONObject userVO = JsonUtil.getJSONObject(json, "userVO");
        String userName = JsonUtil.getString(userVO, "name");
        String comment = JsonUtil.getString(json, "summary");
        long time = JsonUtil.getLong(json, "lastUpdateTime");
        String icon = JsonUtil.getString(userVO, "iconUrlSmall");
        boolean VIP = JsonUtil.getBoolean(userVO, "vipUser");
        // Shows the author badge when the commenter is the author passed to the constructor.
        boolean isAuthor = JsonUtil.getInt(userVO, "id") == authorId;

        holderComment.userName.setText(userName);
        holderComment.time.setText(DateUtils.convertToShowStr(new Date(time)));
        holderComment.comment.setText(comment);
        // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
        // between VIP and non-VIP users.
        holderComment.VIP.setVisibility(VIP ? View.VISIBLE : View.INVISIBLE);
        holderComment.author.setVisibility(isAuthor ? View.VISIBLE : View.INVISIBLE);

        // Absolute icon URLs starting with "http" are used as they are; anything else is treated
        // as a server path and the image domain is put in front, e.g. "/head/7.png" becomes
        // IMG_SERVER_DOMAIN + "/head/7.png".
        String img = (StringUtil.strNotNull(icon) && icon.startsWith("http")) ? icon : Constants.IMG_SERVER_DOMAIN + icon;
        ImageLoader.getInstance().displayImage(img, holderComment.userIcon, ImageLoaderOptUtils.getHeaderOpt());
    }

    private void setBookView(ViewHolderBook holderBook, JSONObject json) {
        String imgUrl = JsonUtil.getString(json, "iconUrlSmall");
        // When the app setting turns images off, the default cover is set instead; this also
        // replaces any cover a recycled row was still showing.
        if(ReaderApplication.getInstance().showImage()){
            ImageLoader.getInstance().displayImage(imgUrl, holderBook.imageView, ImageLoaderOptUtils.getBookCoverOpt());
        }else {
            holderBook.imageView.setImageResource(R.drawable.default_cover);
        }
        holderBook.bookName.setText(JsonUtil.getString(json, "name"));
        // Book rows here never show the author line.
        holderBook.author.setVisibility(View.GONE);
        holderBook.introduce.setText(JsonUtil.getString(json, "introduce"));
        holderBook.introduce.setMaxLines(4);

        String updateTimeStr = JsonUtil.getString(json, "updateTimeStr");
        if (StringUtil.strNotNull(updateTimeStr)) {
            // Keeps characters 5 to 15, so a value shaped "yyyy-MM-dd HH:mm:ss" is shown as "MM-dd
            // HH:mm"; the value needs at least 16 characters or substring throws.
            holderBook.updateTime.setText(updateTimeStr.substring(5, 16));
        } else {
            // Cleared explicitly so a recycled row does not keep the previous book's time.
            holderBook.updateTime.setText("");
        }
    }

    @Override
    public int getItemViewType(int position) {
        JSONObject json = getItem(position);
        // "header" is checked first, so an object with both flags true is a header; an object with
        // neither flag is a book.
        return JsonUtil.getBoolean(json, "header") ? 0 : JsonUtil.getBoolean(json, "comment") ? 2 : 1;
    }

    /**
     * Holds the header title only; its text is the item's "name".
     */
    public static class ViewHolderHeader {
        public TextView title;
    }

    /**
     * VIP and author are badge icons toggled per comment; userIcon receives the resolved avatar
     * URL.
     */
    public static class ViewHolderComment {
        public ImageView userIcon;
        public TextView userName;
        public TextView time;
        public TextView comment;
        public ImageView VIP;
        public ImageView author;
    }

    /**
     * The author field is kept only so setBookView can hide it.
     */
    public static class ViewHolderBook {
        public ImageView imageView;
        public TextView bookName;
        public TextView author;
        public TextView introduce;
        public TextView updateTime;
    }

}
