/*
 * Binds SearchAppObject search results to list rows and filters them as the user types. The
 * constructor sorts the given list in place with SearchAppObject.compare and keeps a sorted copy
 * in arraylist as the master set. The given list stays the one displayed, so filter() empties and
 * refills that same list object the caller passed in, then calls notifyDataSetChanged so getView
 * redraws rows from the new contents. filter() ranks prefix matches before substring matches.
 * Tapping a row hides the soft keyboard and opens BhajanDetails for the row's number.
 */
package quarolor.hymnapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ListViewAdapter extends BaseAdapter {
    /**
     * Displayed list, and the same object the caller passed to the constructor, so both the sort
     * and filter() change the caller's list too.
     */
    private List<SearchAppObject> searchlist = null;
    Context mContext;
    LayoutInflater inflater;
    /**
     * Sorted master copy of every item; filter() always searches this rather than searchlist,
     * which it clears first.
     */
    private ArrayList<SearchAppObject> arraylist;
    /**
     * Per-query bucket of items whose title or English title starts with the query; cleared and
     * refilled by each filter() call.
     */
    private List<SearchAppObject> speedsearchlist1 = null;
    /**
     * Per-query bucket of items whose titles contain the query without starting with it; appended
     * after speedsearchlist1.
     */
    private List<SearchAppObject> speedsearchlist2 = null;
    /**
     * Parent ViewGroup recorded when a row is first inflated; its window token is used to hide the
     * keyboard on click.
     */
    View keyview = null;


    public ListViewAdapter(Context context,
                           List<SearchAppObject> searchlist) {
        mContext = context;
        this.searchlist = searchlist;
        speedsearchlist1 = new ArrayList<SearchAppObject>();
        speedsearchlist2 = new ArrayList<SearchAppObject>();
        inflater = LayoutInflater.from(mContext);
        // Initilize array list container
        this.arraylist = new ArrayList<SearchAppObject>();
        // Sort The List
        Collections.sort(searchlist, new Comparator<SearchAppObject>() {
            @Override
            public int compare(SearchAppObject lhs, SearchAppObject rhs) {
                return lhs.compare(rhs);
            }
        });
        // Add all the sorted list elements to the array list.
        this.arraylist.addAll(searchlist);
    }

    public class ViewHolder {
        TextView typename;
        TextView typeid;
        TextView cattype;
        TextView typename_eng;
        ImageView calimg;
    }
    @Override
    public int getCount() {
        return searchlist.size();
    }
    @Override
    public SearchAppObject   getItem(int position) {
        return  searchlist.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View view, ViewGroup keyview) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.listview_item, null);
            // Locate the TextViews in listview_item.xml
            holder.calimg = (ImageView) view.findViewById(R.id.calimg);
            holder.typename = (TextView) view.findViewById(R.id.typename);
            holder.typeid = (TextView) view.findViewById(R.id.typeid);
            holder.cattype = (TextView) view.findViewById(R.id.cattype);
            holder.typename_eng = (TextView) view.findViewById(R.id.typename_eng);
            view.setTag(holder);
            this.keyview = keyview;

        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Set the results into TextViews
        holder.calimg.setBackgroundResource(R.drawable.kaka_logo_round);
        holder.typeid.setText(searchlist.get(position).getSrchID());
        holder.typename.setText(searchlist.get(position).getTitle());
        holder.cattype.setText(searchlist.get(position).getSrchType());
        holder.typename_eng.setText(searchlist.get(position).getEngTitle());
        // Rows are recycled, so visibility is set in both branches; otherwise a row that once hid
        // an empty English title would stay hidden when reused for an item that has one.
        if (holder.typename_eng.getText().toString().equals(""))
            holder.typename_eng.setVisibility(View.GONE);
        else holder.typename_eng.setVisibility(View.VISIBLE);
        // Listen for ListView Item Click
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String cattype = searchlist.get(position).getSrchType();
                String catid = searchlist.get(position).getSrchID();
                String catname = searchlist.get(position).getTitle();
                InputMethodManager inputManager;
                // Any exception while hiding the keyboard is swallowed so the navigation below
                // still runs.
                try {
                    inputManager = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(ListViewAdapter.this.keyview
                                    .getWindowToken(),
                            0);
                } catch (Exception ignored) {

                }
                // Types BN and BT both open BhajanDetails with the ID parsed as an int under the
                // extra bhajno; any other type does nothing. A non-numeric ID makes parseInt throw
                // NumberFormatException.
                if (cattype.equals("BN")) {

                    Intent i = new Intent(mContext, BhajanDetails.class);
                    i.putExtra("bhajno",
                            Integer.parseInt(catid));
                    mContext.startActivity(i);}
                else if (cattype.equals("BT"))
                {
                    Intent i = new Intent(mContext, BhajanDetails.class);
                    i.putExtra("bhajno",
                            Integer.parseInt(catid));
                    mContext.startActivity(i);
                }
             }
        });

        return view;
    }
    /**
     * True whenever ConnectivityManager returns an active NetworkInfo; isConnected is not checked,
     * so only a null result gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Reads a string from the app's default SharedPreferences, giving "L" when the key is absent.
     */
    private String loadSavedPreferences(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String mysharedval = sharedPreferences.getString(key, "L");
        return mysharedval;
    }
    public void filter(String charText) {
        // Lowercasing both the query and each title with the same default locale makes matching
        // case-insensitive.
        charText = charText.toLowerCase(Locale.getDefault());
        searchlist.clear();
        speedsearchlist1.clear();
        speedsearchlist2.clear();
        // An empty query leaves the list empty rather than showing every item.
        if (charText.length() == 0) {
            searchlist.clear();
        } else {
            // Example: query "gr" puts "Grace" in speedsearchlist1 and "Amazing Grace" in
            // speedsearchlist2. The contains checks stop an item that matches through both its
            // title and its English title from being added twice.
            for (SearchAppObject wp : arraylist) {
                if (wp.getTitle().toLowerCase(Locale.getDefault())
                        .startsWith(charText)) {
                    if (!speedsearchlist1.contains(wp)
                            && !speedsearchlist2.contains(wp))
                        speedsearchlist1.add(wp);
                } else if (wp.getTitle().toLowerCase(Locale.getDefault())
                        .contains(charText)) {
                    if (!speedsearchlist1.contains(wp)
                            && !speedsearchlist2.contains(wp))
                        speedsearchlist2.add(wp);
                }
                // The English title is trimmed first, so leading spaces don't block a prefix
                // match.
                if (wp.getEngTitle().trim().toLowerCase(Locale.getDefault())
                        .startsWith(charText)) {
                    if (!speedsearchlist1.contains(wp)
                            && !speedsearchlist2.contains(wp))
                        speedsearchlist1.add(wp);
                } else if (wp.getEngTitle().trim().toLowerCase(Locale.getDefault())
                        .contains(charText)) {
                    if (!speedsearchlist1.contains(wp)
                            && !speedsearchlist2.contains(wp))
                        speedsearchlist2.add(wp);
                }

                // An exact ID match adds an extra entry built from "BN", the view_hymn_no string
                // followed by the query, and the query itself. Since it is added before the
                // buckets, query "12" lists that entry ahead of all title matches.
                if (wp.getSrchID().equals(charText)) {
                    searchlist.add(new SearchAppObject("BN",mContext.getResources().getString(R.string.view_hymn_no) + " "+ charText,charText,""));
                }

                    }
            // Prefix matches come before substring matches, and within each bucket the sorted
            // order of arraylist is kept.
            searchlist.addAll(speedsearchlist1);
            searchlist.addAll(speedsearchlist2);
        } notifyDataSetChanged();

    }
}
