/*
 * Shows one page per bookmarked question in a chapter. Each page is an inflated scroll view whose
 * image Picasso loads from the URL that AppUtils builds from the bookmark's image path. Pages are
 * the inflated root views themselves: isViewFromObject matches them by identity and destroyItem
 * removes them directly.
 */
package com.vallenix.deekshapal.adpters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.vallenix.deekshapal.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import unnamed.AppUtils;
import unnamed.BookmarkChapterModel;
import unnamed.BookmarkedQuestionModel;

public class TestBookMarkAdapter extends PagerAdapter {

    private Context context;
    private BookmarkChapterModel bookmarkData;
    private LayoutInflater inflater;

    public TestBookMarkAdapter(Context context, BookmarkChapterModel bookmarkData) {
        this.context = context;
        this.bookmarkData = bookmarkData;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        // A null bookmark list counts as zero pages, but bookmarkData itself must be non-null.
        List<BookmarkedQuestionModel> chapterData = bookmarkData.getBookmarks() == null ? null : bookmarkData.getBookmarks();
        return chapterData == null ? 0 : chapterData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The cast assumes the item layout's root is a ScrollView, and destroyItem relies on the
        // same.
        return view == (ScrollView) o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.item_test_bookmark_pager, container, false);
        BookmarkedQuestionModel bookmark = bookmarkData.getBookmarks().get(position);
        ImageView img = (ImageView) itemView.findViewById(R.id.imageView);
        // Picasso loads asynchronously, so the page is returned before its image appears.
        Picasso.with(context).load(AppUtils.getImageUrl(bookmark.getQuestionImage())).into(img);
        ((ViewPager) container).addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object o) {
        ((ViewPager) container).removeView((ScrollView) o);
    }

}
