/*
 * Backs a search result list by turning a list of SearchUtil entries into rows of one shared
 * layout, where each entry's type picks which parts of that layout show and which map key fills
 * the text. The constructor and refreshList each copy the caller's list, getCount and getItem read
 * that copy, and getView binds one row per call. Rows are recycled through a ViewHolder tag that
 * remembers the type the row was built for. Types 5 and 6 are reported as disabled so they cannot
 * be clicked.
 */
package com.SyleNex.search;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.b2b.R;

import java.util.ArrayList;
import java.util.Locale;

public class SearchIndexAdapter extends BaseAdapter {

    public Context context;
    public ArrayList<SearchUtil> items;
    public LayoutInflater inflater;

    /**
     * Keeps its own copy of the list, so later changes to the caller's list do not show until
     * refreshList. A null list leaves items null, and getCount then reports 0.
     */
    public SearchIndexAdapter(Context c, ArrayList<SearchUtil> items){

        this.context = c;
        if (items != null) {
            this.items = new ArrayList<SearchUtil>(items);
        }
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Nothing is notified here, so a visible list only learns that it is empty on a later
     * notifyDataSetChanged, such as the one in refreshList.
     */
    public void clearAdapterData()
    {
        items = null ;
    }

    public class ViewHolder {
        public TextView lessonTitle ;
        public TextView listTitle;
        public LinearLayout moreLayout ;
        public ImageView itemImage;
        public LinearLayout itemLayout;
        public TextView moreText;
        public int viewType;
    }

    @Override
    public SearchUtil getItem(int position) {
        return items.get(position);
    }

    /**
     * The id is the item's hash code, so two items with equal hash codes report the same id.
     */
    @Override
    public long getItemId(int position) {
        SearchUtil item = getItem(position);
        return item.hashCode();
    }

    /**
     * Every value returned by getItemViewType must lie in 0..26, because ListView keeps one
     * recycle pool per type index below this count.
     */
    @Override
    public int getViewTypeCount() {
        return 27;
    }
    public int getItemViewType(int position) {
        SearchUtil item = getItem(position);
        return item.getType();
    }

    // Header (6) and "more" placeholder (5) rows are not clickable
    public boolean isEnabled(int position) {
        int type = getItem(position).Type;
        if (type == 6) {
            return false;
        }
        if (type == 5) {
            return false;
        }
        return true;
    }
    /**
     * Returning false makes the list ask isEnabled for each row, which is how the header and
     * placeholder rows become unclickable.
     */
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder = null;
        boolean reuseable ;

        // A fresh row is inflated when there is no recycled view or when the recycled view's
        // holder was built for another type; a recycled row of the same type is reused as it is.
        if (convertView == null) {
            reuseable = true;
        } else {
            holder = (ViewHolder) convertView.getTag();
            reuseable = holder != null && holder.viewType != type;
        }

        if (reuseable) {
            // When a row is inflated again, the recycled holder object is moved onto the new view
            // and takes the new type.
            holder = holder != null ? holder : new ViewHolder();
            holder.viewType = type;
            convertView = inflater.inflate(R.layout.listitem_advance_index_lesson, parent, false);
            // Tablet font sizing runs only when a row is inflated, so reused rows keep the sizes
            // they were given then.
            if(CAUtility.isTablet(context)) {
                CAUtility.setFontSizeToAllTextView(context, convertView);
            }
            convertView.setTag(holder);
        }
        // Child views are looked up again on every bind, so the holder's fields always point into
        // the current convertView, even after the holder has been moved to a newly inflated row.
        holder.listTitle = (TextView) convertView.findViewById(R.id.list_title);
        holder.lessonTitle = (TextView) convertView.findViewById(R.id.lesson_title);
        holder.itemImage = (ImageView) convertView.findViewById(R.id.itemImage);
        holder.itemLayout=(LinearLayout) convertView.findViewById(R.id.listitemLayout);
        holder.moreText = (TextView) convertView.findViewById(R.id.more);
        holder.moreLayout = (LinearLayout) convertView.findViewById(R.id.more_layout);


        SearchUtil item = getItem(position) ;

        // Each branch sets visibility for the sections its type uses. Types that match no branch,
        // such as 7, keep whatever the inflated layout or the reused row already shows.
        if (type == 6) {
            String text = item.listItem.get("questionText");
            holder.listTitle.setText(text);
            holder.listTitle.setVisibility(View.VISIBLE);
            holder.itemLayout.setVisibility(View.GONE);
            holder.moreLayout.setVisibility(View.GONE);
            holder.moreText.setVisibility(View.GONE);
        }
        else if (type == 0
                || type == 12
                || type == 15
                || type == 18
                || type == 21
                || type == 24) {
            String questionText = item.listItem.get("questionText");
            holder.lessonTitle.setText(questionText);
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.itemImage.setVisibility(View.GONE);
            holder.moreLayout.setVisibility(View.GONE);
            holder.listTitle.setVisibility(View.GONE);
        }
        else if (type == 8
                || type == 13
                || type == 16
                || type == 19
                || type == 22
                || type == 25) {
            String questionText = item.listItem.get("questionText");
            holder.lessonTitle.setText(questionText);
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.moreLayout.setVisibility(View.GONE);
            holder.listTitle.setVisibility(View.GONE);
        }
        else if (type == 3
                || type == 4
                || type == 14
                || type == 17
                || type == 20
                || type == 23
                || type == 26) {
            String listValue = item.listItem.get("more lesson");
            holder.moreText.setText(listValue) ;
            holder.moreLayout.setVisibility(View.VISIBLE);
            holder.itemLayout.setVisibility(View.GONE);
            holder.listTitle.setVisibility(View.GONE);
        }
        else if (type == 1) {
            String levelText = item.listItem.get("level_text");
            holder.lessonTitle.setText(levelText);
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.moreLayout.setVisibility(View.GONE);
            holder.listTitle.setVisibility(View.GONE);
        }
        else if (type == 2) {
            String meaning = item.listItem.get("meaning");
            String meaningText ;
            // The first letter is upper-cased and the rest lower-cased in the US locale, so
            // "hELLO" becomes "Hello". A single character is upper-cased alone, so "a" becomes
            // "A", and an empty string stays empty.
            if ( meaning.length() > 1 ) {
                meaningText = meaning.substring(0, 1).toUpperCase(Locale.US) + meaning.substring(1, meaning.length()).toLowerCase(Locale.US);
            }
            else {
                meaningText = meaning.toUpperCase(Locale.US);
            }
            holder.lessonTitle.setText(meaningText);
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.itemImage.setVisibility(View.GONE);
            holder.moreLayout.setVisibility(View.GONE);
            holder.listTitle.setVisibility(View.GONE);
        }
        else if (type == 9 || type == 11) {
            String moreText = item.listItem.get("meaning");
            String meaningText ;
            if ( moreText.length() > 1 ) {
                meaningText = moreText.substring(0, 1).toUpperCase(Locale.US) + moreText.substring(1, moreText.length()).toLowerCase(Locale.US);
            }
            else {
                meaningText = moreText.toUpperCase(Locale.US);
            }
            holder.lessonTitle.setText(meaningText);
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.moreLayout.setVisibility(View.GONE);
            holder.listTitle.setVisibility(View.GONE);
        }
        else if (type == 5) {
            holder.moreText.setVisibility(View.GONE);
            holder.moreLayout.setVisibility(View.VISIBLE);
            holder.itemLayout.setVisibility(View.GONE);
            holder.listTitle.setVisibility(View.GONE);
        }
        else if (type == 10) {

            // A missing "meaning" entry gives an empty title in this branch instead of keeping
            // text left over from a reused row.
            String moreText = item.listItem.get("meaning");
            if (moreText != null) {
                String meaningText ;
                if ( moreText.length() > 1 ) {
                    meaningText = moreText.substring(0, 1).toUpperCase(Locale.US) + moreText.substring(1, moreText.length()).toLowerCase(Locale.US);
                }
                else {
                    meaningText = moreText.toUpperCase(Locale.US);
                }
                holder.lessonTitle.setText(meaningText);
            } else {
                holder.lessonTitle.setText("");
            }
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.itemImage.setVisibility(View.GONE);
            holder.moreLayout.setVisibility(View.GONE);
            holder.listTitle.setVisibility(View.GONE);
        }

        // The special language typeface is applied on every bind, so reused rows pick up a
        // typeface returned after they were first inflated.
        Typeface typeface = Defaults.getSpecialLanguageTypeface(context);
        if(typeface != null) {
            CAUtility.setFontToAllTextView(context, convertView, typeface);
        }

        return convertView;
    }

    /**
     * A null list keeps the current items, but the list is still told to redraw from them.
     */
    public void refreshList(ArrayList<SearchUtil> items) {
        if(items != null) {
            this.items = new ArrayList<>(items);
        }
        this.notifyDataSetChanged();
    }
}
