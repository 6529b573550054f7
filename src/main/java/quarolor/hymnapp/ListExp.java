/*
 * Shows a paged list of devotee experiences fetched as XML from the app's web service, and opens
 * one in a detail screen when tapped. onCreate builds the screen and starts the first load through
 * grabURL, which runs a GrabURL task; the task parses one page off the UI thread and appends it to
 * section_list and adapter_list on the UI thread. The scroll listener asks for further pages, and
 * swipe-to-refresh clears the lists and starts again from offset zero. pageCount, totalpages,
 * first_list_load and loading are shared between the listener and the task and gate when another
 * page may be requested.
 */
package quarolor.hymnapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Puts its own layout inside the frame that MainActivity provides, so it keeps the parent's
 * toolbar and menu.
 */
public class ListExp extends MainActivity {
    ArrayList<Bhajan> bhajans;
    ListView listView;
    ProgressBar progressBar;
    SwipeRefreshLayout mSwipeRefreshLayout;
    RelativeLayout qofdayspinner,nointernet;
    ArrayList<BhajanCat> bhajancat;
    /**
     * Titles of every row loaded so far; its size is sent as the start_from offset of the next
     * request, so it must grow in step with adapter_list.
     */
    ArrayList<String> section_list = new ArrayList<String>();
    String applangname;
    /**
     * Backing rows for the list, in display order; item clicks index straight into it.
     */
    private ArrayList<ExpCardItems> adapter_list = new ArrayList<ExpCardItems>();
    View footer;
    GrabURL loading; // the latest page load: an older one's page is not shown
    /**
     * Set after the offline toast is shown while scrolling, so a scroll gesture offline produces
     * one toast rather than one per scroll callback; cleared once the network is back.
     */
    boolean offline_told = false;
    /**
     * Number of pages requested so far, compared with totalpages to decide whether scrolling to
     * the bottom may ask for more.
     */
    int pageCount=1;
    /**
     * True only between a finished page load and the next scroll-triggered request; clearing it
     * stops onScroll from firing a second request while one is in flight.
     */
    boolean first_list_load=false;
    boolean is_last = false;
    /**
     * Page total as reported by the server's PageCount field in the latest response.
     */
    int totalpages=1;
    Button postexp_btn;
    String pby = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first: the nav_host_fragment frame looked up below comes from the layout the
        // parent sets up here.
        super.onCreate(savedInstanceState);
        LayoutInflater inflater=(LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View mainView = inflater.inflate(R.layout.activity_exp_list, null, false);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.nav_host_fragment);
        // Index 0 places this screen's view beneath any views the parent frame already holds.
        frameLayout.addView(mainView, 0);
        SharedPreferences settings = getSharedPreferences("applang", Context.MODE_PRIVATE);
        // The chosen app language, defaulting to "en", is handed to every PostExpAdapter built by
        // this screen.
        applangname = settings.getString("langname","en");

        mSwipeRefreshLayout = (SwipeRefreshLayout) mainView.findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        progressBar=(ProgressBar)mainView.findViewById(R.id.progressBar);
        qofdayspinner=(RelativeLayout)mainView.findViewById(R.id.qofdayspinner);
        nointernet = (RelativeLayout)mainView.findViewById(R.id.nointernet);
        listView = (ListView)mainView.findViewById(R.id.previous_list);

        postexp_btn = (Button)mainView.findViewById(R.id.postexp_btn);

        postexp_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting needs the server, so without a connection only a centred toast is shown.
                if (isNetworkAvailable()) {
                    Intent intent = new Intent(ListExp.this, PostExp.class);
                    startActivity(intent);
                } else {
                    Toast toast = Toast.makeText(ListExp.this, getResources().getString(R.string.net_not_avail), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });


        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if(isNetworkAvailable()) {
                            // Clearing both lists and resetting the paging fields makes the next
                            // request use start_from=0 and lets scroll paging start afresh once
                            // the first page arrives.
                            section_list.clear();
                            adapter_list.clear();
                            pageCount = 1;
                            first_list_load= false;
                            is_last = false;
                            totalpages = 1;
                            qofdayspinner.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                            // An adapter over the now empty list clears the old rows at once while
                            // the new first page loads.
                            final PostExpAdapter adapter = new PostExpAdapter(ListExp.this, R.layout.teachdiaitem, new ArrayList<>(adapter_list),applangname);
                            listView.setAdapter(adapter);
                            String url = GlobalData.URLDomain + "/app-services/getexp.aspx";
                            // Zero counts mean no scroll position is restored when this page
                            // arrives.
                            grabURL(url, 0,0);


                        }
                        else {
                            Toast toast = Toast.makeText(ListExp.this, getResources().getString(R.string.net_not_avail), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                            // Without this the pull-to-refresh indicator would keep spinning,
                            // since no load is started to stop it.
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
        );
        // The first page is loaded only when online; otherwise the no-internet panel is shown and
        // tapping it retries the same steps.
        if(isNetworkAvailable()) {
            qofdayspinner.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            String url = GlobalData.URLDomain + "/app-services/getexp.aspx";
            grabURL(url, 0, 0);
            // The progress footer shows at the bottom of the list while a page loads; the task
            // removes it when its page is added or when the response holds no ExpList.
            footer = ((LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.progress_bar, null, false);
            listView.addFooterView(footer);

        }
        else {

            nointernet.setVisibility(View.VISIBLE);
        }
        nointernet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isNetworkAvailable()) {
                    nointernet.setVisibility(View.GONE);
                    qofdayspinner.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    String url = GlobalData.URLDomain + "/app-services/getexp.aspx";
                    grabURL(url, 0, 0);
                    footer = ((LayoutInflater) ListExp.this
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.progress_bar, null, false);
                    listView.addFooterView(footer);

                }
                else {
                    Toast toast = Toast.makeText(ListExp.this, getResources().getString(R.string.net_not_avail), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                }
            }
        });


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // onScroll fires often, including after each setAdapter, so every check below must
                // be cheap and must not start duplicate loads.
                Log.v("Get position 1", "--firstItem:" + firstVisibleItem + "  visibleItemCount:" + visibleItemCount + "  totalItems:" + totalItemCount + "  pageCount:" + pageCount + " first_list_load:" + first_list_load);
                if(isNetworkAvailable()) {
                    offline_told = false;
                    if (first_list_load){
                        Log.e("Get position 2", "--firstItem:" + firstVisibleItem + "  visibleItemCount:" + visibleItemCount + "  totalItems:" + totalItemCount + "  pageCount:" + pageCount + "  is_last ::" + is_last);
                        // Example: with totalpages=3 and pageCount=1, reaching the bottom requests
                        // the second page and raises pageCount to 2; at pageCount=3 the condition
                        // fails and scrolling loads nothing more.
                        if (pageCount < totalpages) {
                            Log.e("Get position 3", "SDFS");
                            // Reached the bottom of the list: load the next page
                            if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                                // Cleared before the request is posted so the further onScroll
                                // calls made while still at the bottom do not queue more loads.
                                first_list_load = false;
                                // Posting with zero delay defers adding the footer and starting
                                // the load until the current scroll callback returns, which keeps
                                // the list from being changed from inside its own listener.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        String url = GlobalData.URLDomain + "/app-services/getexp.aspx";
                                        footer = ((LayoutInflater) ListExp.this
                                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                                .inflate(R.layout.progress_bar, null, false);
                                        listView.addFooterView(footer);
                                        // The total row count at this moment is kept in the task;
                                        // after the new page arrives the list jumps to row
                                        // totalItemCount-1, so with 10 rows the view shows row 9,
                                        // the last old row, instead of jumping back to the top.
                                        grabURL(url, totalItemCount, visibleItemCount);
                                    }
                                }, 0);

                                // Incremented right away, before the posted load runs, so it
                                // counts pages requested rather than pages received.
                                pageCount++;
                            }
                        } else {
                            Log.e("hide footer", "footer hide");
                        }
                    }
                }
                else if (!offline_told) {
                    offline_told = true;
                    Toast toast = Toast.makeText(ListExp.this, getResources().getString(R.string.net_not_avail), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // The returned id is not used; the row data comes from adapter_list by position.
                parent.getItemIdAtPosition(position);
                if (position >= adapter_list.size()) return; // the loading footer
                // String.valueOf turns a null field into the text "null", so each extra below is
                // always a non-null string.
                String id = String.valueOf(adapter_list.get(position).id);
                String name = String.valueOf(adapter_list.get(position).name);
                String email = String.valueOf(adapter_list.get(position).email);
                String comments = String.valueOf(adapter_list.get(position).comments);
                String title = String.valueOf(adapter_list.get(position).title);
                String quali = String.valueOf(adapter_list.get(position).quali);
                String lang = String.valueOf(adapter_list.get(position).lang);
                String ename = String.valueOf(adapter_list.get(position).ename);
                String hname = String.valueOf(adapter_list.get(position).hname);
                String gname = String.valueOf(adapter_list.get(position).gname);
                String etitle = String.valueOf(adapter_list.get(position).etitle);
                String gtitle = String.valueOf(adapter_list.get(position).gtitle);
                String htitle = String.valueOf(adapter_list.get(position).htitle);
                // Already formatted as "dd MMM, yyyy" when the list was loaded
                String subdatestr = String.valueOf(adapter_list.get(position).subdate);
                String status = String.valueOf(adapter_list.get(position).status);

                // Every field of the tapped row goes to ViewExp as a string extra under its own
                // key.
                Bundle b = new Bundle();
                b.putString("id", id);
                b.putString("name", name);
                b.putString("email", email);
                b.putString("comments", comments);
                b.putString("title", title);
                b.putString("quali", quali);
                b.putString("lang", lang);
                b.putString("ename", ename);
                b.putString("hname", hname);
                b.putString("gname", gname);
                b.putString("etitle", etitle);
                b.putString("gtitle", gtitle);
                b.putString("htitle", htitle);
                b.putString("subdate", subdatestr);
                b.putString("status", status);

                Intent intent = new Intent(ListExp.this, ViewExp.class);
                intent.putExtras(b);
                startActivity(intent);
            }
        });

        getSupportActionBar().setTitle(getResources().getString(R.string.devoteeExp));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The back arrow replaces the navigation icon and acts like the system back button.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Each call starts a new task and makes it the current one in loading, so a page from an
     * earlier task is dropped when it arrives.
     */
    public void grabURL(String url, int totalItemCount, int visibleItemCount) {
        Log.d("Android Spinner", url);
        GrabURL task = new GrabURL();
        loading = task;
        // Stored so the task can restore the scroll position on the UI thread after the page is
        // added.
        task.totalItems = totalItemCount;
        task.visibleItems = visibleItemCount;

        task.execute(new String[]{url});

    }

    private class GrabURL extends AsyncTask<String, Void, String> {


        private static final int REGISTRATION_TIMEOUT = 3 * 1000;
        private static final int WAIT_TIMEOUT = 30 * 1000;
        /**
         * Stays null unless loading fails, in which case it holds the exception message for the
         * toast.
         */
        private String content = null;
        /**
         * Set on failure; the toast in onPostExecute is shown only when it is set.
         */
        private boolean error = false;
        public int totalItems = 0;
        public int visibleItems = 0;


        @Override
        protected void onPreExecute() {
            // NOTE: You can call UI Element here.
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            qofdayspinner = (RelativeLayout) findViewById(R.id.qofdayspinner);
            qofdayspinner.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Runs off the UI thread; all list and view changes are posted with runOnUiThread so the
         * adapter data is only changed on the UI thread.
         */
        protected String doInBackground(String... urls) {

            String url = null;

            try {

                url = urls[0];
                XMLParser parser = new XMLParser();
                // The offset is the number of rows already loaded, so the server returns the page
                // that follows them; after a refresh it is 0.
                String xml = parser.getXmlFromUrl(url + "?start_from=" + section_list.size()); // getting XML from URL
                Log.d("xml_url", url +"?start_from="+section_list.size());
                Document doc = parser.getDomElement(xml); // getting DOM element
                NodeList nl;
                NodeList nl3 = doc.getElementsByTagName("ExpList");
                Log.d("nl_length",String.valueOf(nl3.getLength()));
                // A response without ExpList adds no rows and leaves first_list_load unchanged, so
                // scroll paging stays off until a refresh.
                if (nl3.getLength() == 0) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            listView.removeFooterView(footer);
                        }
                    });
                } else {
                    nl3 = doc.getElementsByTagName("ExpList");
                    if (nl3.getLength() != 0) {
                        Element e = (Element) nl3.item(0);
                        String pcnt = parser.getValue(e, "PageCount");
                        String last = parser.getValue(e, "LastPage");
                        // A non-numeric PageCount throws NumberFormatException, which the outer
                        // catch turns into the error toast.
                        totalpages = Integer.parseInt(pcnt);
                        // Matches "true" in any case and ignores surrounding spaces.
                        if(last.trim().toLowerCase().equals("true"))
                            is_last = true;
                    }
                    // Rows are gathered in local lists here and copied into the shared lists only
                    // on the UI thread.
                    final ArrayList<String> titles = new ArrayList<String>();
                    final ArrayList<ExpCardItems> items = new ArrayList<ExpCardItems>();
                    nl = doc.getElementsByTagName("EXPDetails");
                    // looping through all EXPDetails nodes
                    if(nl.getLength()!=0) {
                        for (int i = 0; i < nl.getLength(); i++) {
                            Element e = (Element) nl.item(i);

                            String id = parser.getValue(e, "id");

                            String name = parser
                                    .getValue(e, "name");
                            String email = parser
                                    .getValue(e, "email");
                            String subdate = parser
                                    .getValue(e, "subdate");
                            String comments = parser
                                    .getValue(e, "comments");
                            String status = parser
                                    .getValue(e, "status");
                            String quali = parser
                                    .getValue(e, "quali");
                            String lang = parser
                                    .getValue(e, "lang");
                            String ename = parser
                                    .getValue(e, "ename");
                            String gname = parser
                                    .getValue(e, "gname");
                            String hname = parser
                                    .getValue(e, "hname");
                            String etitle = parser
                                    .getValue(e, "etitle");
                            String gtitle = parser
                                    .getValue(e, "gtitle");
                            String htitle = parser
                                    .getValue(e, "htitle");
                            String title = parser
                                    .getValue(e, "title");
                            titles.add(title);
                            // A date that does not parse falls back to today's date, so every row
                            // gets a displayable date.
                            Date parsedDate = ConvertToDate(subdate);
                            if(parsedDate!=null)
                            {
                                subdate = ConvertDate(parsedDate);
                            }
                            else
                            {
                                subdate = ConvertDate(null);
                            }
                            final ExpCardItems item = new ExpCardItems();
                            item.id = id;
                            item.name = name;
                            item.email = email;
                            item.subdate = subdate;
                            item.comments = comments;
                            item.status = status;
                            item.quali = quali;
                            item.lang = lang;
                            item.ename = ename;
                            item.gname = gname;
                            item.hname = hname;
                            item.etitle = etitle;
                            item.gtitle = gtitle;
                            item.htitle = htitle;
                            item.title = title;
                            items.add(item);
                        }
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // A refresh started after this task cleared the lists, so adding this
                            // page would mix old and new data.
                            if (loading != GrabURL.this) return; // a refresh started a newer load
                            section_list.addAll(titles);
                            adapter_list.addAll(items);
                            Log.d("Lgdfrehtgyuetgyg", String.valueOf(section_list.size()));
                            // The adapter is rebuilt over a copy of all rows, so later appends to
                            // adapter_list do not change the data the list is showing.
                            final PostExpAdapter adapter = new PostExpAdapter(ListExp.this, R.layout.teachdiaitem, new ArrayList<>(adapter_list),applangname);
                            listView.setAdapter(adapter);
                            Log.d("listvieweqwndfrwjfbgrwg", String.valueOf(listView.getCount()));
                            Log.d("totalItems", String.valueOf(totalItems));
                            if(totalItems!=0) {
                                listView.setSelection(totalItems-1);
                            }
                            Log.e("first_list_load","true");
                            // Only now may onScroll request another page.
                            first_list_load=true;
                            try {
                                // On a refresh no footer was added, so the removal may find
                                // nothing to remove, and any exception from it is ignored.
                                listView.removeFooterView(footer);
                            } catch (Exception e) {
                            }
                        }
                    });
                    Log.d("LIstvboisdjiwh", String.valueOf(section_list.size()));
                }

            } catch (Exception e) {
                // Any failure, from network, parsing or a missing field, ends here.
                Log.w("HTTP3:", e);
                content = e.getMessage();
                error = true;
                // Cancelling makes the framework call onCancelled instead of onPostExecute after
                // this method returns.
                cancel(true);
            }
            return content;
        }

        protected void onCancelled() {
            onPostExecute(content); // the load failed: end the spinners and show why
        }

        protected void onPostExecute(String content) {

            // Runs on the UI thread for success and, through onCancelled, for failure, so the
            // refresh indicator and spinners are always stopped.
            mSwipeRefreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            qofdayspinner.setVisibility(View.GONE);
            if (error) {
                // Shows the exception message near the top of the screen, offset 25 px right and
                // 400 px down.
                Toast toast = Toast.makeText(ListExp.this, content, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 25, 400);
                toast.show();
            }
        }
    }

    /**
     * Formats a date as "dd MMM, yyyy" in the device's default locale; a null date gives today's
     * date, so the result is never empty.
     */
    private String ConvertDate(Date subdate) {
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy");

        String convertedDate = "";

        if (subdate != null) {
            convertedDate = sdf.format(subdate);
        } else {
            convertedDate = sdf.format(date);

        }
        return convertedDate;
    }

    /**
     * Accepts the server's "yyyy-MM-dd HH:mm:ss" form and also the ISO form with a T between date
     * and time, by trimming and turning each T into a space. A value that does not parse returns
     * null; a null string throws, which doInBackground's catch reports as an error.
     */
    private Date ConvertToDate(String strdate) {
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String str = strdate.trim().replace('T', ' ');
        Date date1 = null;
        try {
            date1 = sdf2.parse(str);
            System.out.println(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date1;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Makes the share action visible on this screen.
        MenuItem item = menu.findItem(R.id.action_share);
        item.setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sends a plain-text share with a fixed subject and a link to the web list, letting the
        // user pick the app through a chooser.
        if (item.getItemId() == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Devotee Experiences - Dada Bhajans");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "\nRead experiences of devotees " +
                    "with Satguru Shri Arun Mehta (fondly called as Dada)." + "\n" +
                    "https://www.dadabhajans.example/devoteexp/list.aspx");
            startActivity(Intent.createChooser(sendIntent, "Choose One"));
        }
        // Every item, the share action included, still goes to the parent's handler, so parent
        // actions such as navigation keep working.
        return super.onOptionsItemSelected(item);
    }
}
