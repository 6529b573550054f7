/*
 * Shows a paged list of devotee experience entries for one submitter inside the parent activity's
 * navigation frame. The submitter comes from the launching intent. onCreate wires the views and
 * listeners and starts the first load through grabURL. Each GrabURL task fetches XML from the
 * getexp service with a start_from offset equal to the number of titles already loaded, and parses
 * the entries on a background thread. It then appends them to section_list and adapter_list on the
 * UI thread and rebuilds the adapter. The scroll listener asks for the next page when the list end
 * is visible, swipe refresh resets all paging state, and the loading field makes only the newest
 * task's results appear.
 */
package quarolor.hymnapp;

import android.content.Context;
import android.content.Intent;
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

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ListExpBy extends MainActivity {
    ProgressBar progressBar;
    Button  postexp_btn;
    ArrayList<BhajanCat> bhajancat;
    /**
     * Titles of every loaded entry. Its size is the start_from offset sent with each request, so
     * it must grow in step with adapter_list.
     */
    ArrayList<String> section_list = new ArrayList<String>();
    ArrayList<Bhajan> bhajans;
    /**
     * Entries behind the list rows. A row position indexes straight into this list, which is why
     * the click handler treats positions past its end as the footer.
     */
    private ArrayList<ExpCardItems> adapter_list = new ArrayList<ExpCardItems>();
    RelativeLayout qofdayspinner, nointernet;
    ListView listView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    View footer;
    GrabURL loading; // the latest page load: an older one's page is not shown
    /**
     * Keeps the no-network toast to once per offline stretch of scrolling; it is reset as soon as
     * a scroll sees the network again.
     */
    boolean offline_told = false;
    /**
     * Pages requested so far. It is compared with totalpages to decide whether another page may be
     * requested, and is reset to 1 on refresh.
     */
    int pageCount = 1;
    /**
     * Gate for next-page loads: set true when a page's results are applied, cleared when the next
     * page is requested. This stops the many onScroll callbacks that follow from firing duplicate
     * requests.
     */
    boolean first_list_load = false;
    /**
     * Set from the server's LastPage flag and cleared on refresh.
     */
    boolean is_last = false;
    /**
     * Page total taken from the PageCount value of the latest response.
     */
    int totalpages = 1;
    String applangname;
    /**
     * Submitter value from the expby extra, URL-encoded into the by parameter of every request.
     */
    String pby = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super must run first: the frame, toolbar and action bar used below come from the parent
        // activity's layout, and this screen's content is inserted at index 0 of that frame.
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View contentView = inflater.inflate(R.layout.activity_exp_list, null, false);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.nav_host_fragment);
        frameLayout.addView(contentView, 0);

        Intent in = getIntent();
        String by = in.getStringExtra("expby");
        String expname = in.getStringExtra("expname");

        // A missing or empty expby extra closes the screen; any other value becomes pby.
        if (by == null) finish();
        else if (by.equals("")) finish();
        else pby = by;

        // When expname is given, the title becomes the devotee-experience label followed by " by "
        // and that name.
        if(expname != null) getSupportActionBar().setTitle(getResources().getString(R.string.devoteeExp)+" by "+expname);
        else getSupportActionBar().setTitle(getResources().getString(R.string.devoteeExp));

        // Language name from the applang preferences, "en" when unset; it is handed to every
        // PostExpAdapter built here.
        applangname = this.getSharedPreferences("applang", MODE_PRIVATE).getString("langname", "en");
        mSwipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
        qofdayspinner = (RelativeLayout) contentView.findViewById(R.id.qofdayspinner);
        nointernet = (RelativeLayout) contentView.findViewById(R.id.nointernet);
        listView = (ListView) contentView.findViewById(R.id.previous_list);
        postexp_btn = (Button) contentView.findViewById(R.id.postexp_btn);
        postexp_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    Intent intent = new Intent(ListExpBy.this, PostExp.class);
                    startActivity(intent);
                } else {
                    Toast toast = Toast.makeText(ListExpBy.this, getResources().getString(R.string.net_not_avail), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        // A refresh clears both lists and every paging counter, so the next request goes out with
        // start_from=0. It then sets an adapter over an empty copy to blank the rows at once. When
        // offline, no task will stop the refresh indicator, so it is stopped here.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (isNetworkAvailable()) {
                            section_list.clear();
                            adapter_list.clear();
                            pageCount = 1;
                            first_list_load = false;
                            is_last = false;
                            totalpages = 1;
                            qofdayspinner.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                            PostExpAdapter adapter = new PostExpAdapter(ListExpBy.this, R.layout.teachdiaitem, new ArrayList<>(adapter_list), applangname);
                            listView.setAdapter(adapter);
                            String url = GlobalData.URLDomain + "/app-services/getexp.aspx";
                            // grabURL replaces loading, so a page still in flight from before the
                            // refresh is discarded when it arrives.
                            grabURL(url, 0, 0);
                        } else {
                            Toast toast = Toast.makeText(ListExpBy.this, getResources().getString(R.string.net_not_avail), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
        );


        // The first load only starts with a network. The footer progress row added here is removed
        // once results arrive or the response has no ExpList element.
        if (isNetworkAvailable()) {
            qofdayspinner.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            String url = GlobalData.URLDomain + "/app-services/getexp.aspx";
            grabURL(url, 0, 0);
            LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            footer = li.inflate(R.layout.progress_bar, null, false);
            listView.addFooterView(footer);
        } else {
            nointernet.setVisibility(View.VISIBLE);
        }

        // Tapping the no-internet panel repeats the initial load once the network is back, hiding
        // the panel and adding a fresh footer.
        nointernet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    nointernet.setVisibility(View.GONE);
                    qofdayspinner.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    String url = GlobalData.URLDomain + "/app-services/getexp.aspx";
                    grabURL(url, 0, 0);
                    LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    footer = li.inflate(R.layout.progress_bar, null, false);
                    listView.addFooterView(footer);
                } else {
                    Toast toast = Toast.makeText(ListExpBy.this, getResources().getString(R.string.net_not_avail), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            // Runs on every scroll and layout pass. It loads another page only when the network is
            // up, the previous page has been applied, fewer pages have been requested than the
            // server reported, and the last row is on screen.
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                Log.v("Get position 1", "--" + "firstItem:" + firstVisibleItem + "  visibleItemCount:" + visibleItemCount + "  totalItems:" + totalItemCount + "  pageCount:" + pageCount + " first_list_load:" + first_list_load);
                if(isNetworkAvailable()){
                    offline_told = false;
                    if (first_list_load) {
                        Log.e("Get position 2", "--" + "firstItem:" + firstVisibleItem + "  visibleItemCount:" + visibleItemCount + "  totalItems:" + totalItemCount + "  pageCount:" + pageCount + "  is_last ::" + is_last);
                        // Example: firstVisibleItem 5 and visibleItemCount 6 give lastItem 11.
                        // With totalItemCount 11, which counts the footer row while it is
                        // attached, the next page is requested.
                        final int lastItem = firstVisibleItem + visibleItemCount;
                        if (pageCount < totalpages) {
                            Log.e("Get position 3", "SDFS");
                            // load the next page once the end of the list is visible
                            if (lastItem >= totalItemCount) {
                                // Closing the gate before posting means further onScroll calls do
                                // nothing until this page's results reach the UI.
                                first_list_load = false;
                                Handler handler = new Handler();
                                // The runnable, posted with no delay, runs on the main thread
                                // after the scroll callback returns. It adds a new footer and
                                // starts the task, passing the current counts so the list can be
                                // scrolled back after the adapter is replaced.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        String url = GlobalData.URLDomain + "/app-services/getexp.aspx";
                                        LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        footer = li.inflate(R.layout.progress_bar, null, false);
                                        listView.addFooterView(footer);
                                        grabURL(url, totalItemCount, visibleItemCount);

                                }
                                }, 0);
                                // pageCount advances as soon as the request is posted, not when
                                // its results arrive.
                                pageCount++;
                            }
                        } else {
                            Log.e("hide footer", "footer hide");
                        }
                    }
                } else if (!offline_told) {
                    offline_told = true;
                    Toast toast = Toast.makeText(ListExpBy.this, getResources().getString(R.string.net_not_avail), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {

                l.getItemIdAtPosition(position);
                // Also reached when the row tapped is the progress footer that sits after the
                // entries.
                if (position >= adapter_list.size()) return; // the loading footer

                // String.valueOf turns a null field into the text "null", so ViewExp always
                // receives a string for every key.
                String id_d = String.valueOf(adapter_list.get(position).id);
                String name_d = String.valueOf(adapter_list.get(position).name);

                String email_d = String.valueOf(adapter_list.get(position).email);
                String comments_d = String.valueOf(adapter_list.get(position).comments);
                String title_d = String.valueOf(adapter_list.get(position).title);
                String quali_d = String.valueOf(adapter_list.get(position).quali);
                String lang_d = String.valueOf(adapter_list.get(position).lang);
                String ename_d = String.valueOf(adapter_list.get(position).ename);
                String hname_d = String.valueOf(adapter_list.get(position).hname);
                String gname_d = String.valueOf(adapter_list.get(position).gname);
                String etitle_d = String.valueOf(adapter_list.get(position).etitle);
                String gtitle_d = String.valueOf(adapter_list.get(position).gtitle);
                String htitle_d = String.valueOf(adapter_list.get(position).htitle);

                // subdate is already formatted when the list is loaded
                String date_d = String.valueOf(adapter_list.get(position).subdate);
                String status_d = String.valueOf(adapter_list.get(position).status);
                Bundle bundle = new Bundle();

                bundle.putString("id", id_d);
                bundle.putString("name", name_d);
                bundle.putString("email", email_d);
                bundle.putString("comments", comments_d);
                bundle.putString("title", title_d);
                bundle.putString("quali", quali_d);
                bundle.putString("lang", lang_d);
                bundle.putString("ename", ename_d);
                bundle.putString("hname", hname_d);
                bundle.putString("gname", gname_d);
                bundle.putString("etitle", etitle_d);
                bundle.putString("gtitle", gtitle_d);
                bundle.putString("htitle", htitle_d);
                bundle.putString("subdate", date_d);
                bundle.putString("status", status_d);

                Intent intent = new Intent(ListExpBy.this, ViewExp.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // The toolbar's back arrow behaves like the system back action.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


    }


        /**
         * AsyncTask instances run only once, so every load builds a new task. Recording it in
         * loading before execute is what lets results from any older task be ignored; totitems is
         * kept on the task to restore the scroll position afterwards.
         */
        public void grabURL(String url, int totitems, int vizitems) {
        Log.d("Android Spinner", url);
        GrabURL grabURL = new GrabURL();
        loading = grabURL;
        grabURL.totalItems = totitems; grabURL.visibleItems = vizitems;
        grabURL.execute(new String[]{url});
    }

    private class GrabURL extends AsyncTask<String, Void, String> {
        private static final int REGISTRATION_TIMEOUT = 3000;
        private static final int WAIT_TIMEOUT = 30000;
        /**
         * Stays null on success; on failure it holds the exception message that the error toast
         * shows.
         */
        private String content = null;
        private boolean error = false;

        /**
         * Row count and visible count at the moment this page was requested; 0 for first loads and
         * refreshes.
         */
        public int totalItems=0, visibleItems=0;


        /**
         * Shows the full-screen spinner before every load, including next-page loads.
         */
        protected void onPreExecute() {

            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            qofdayspinner = (RelativeLayout) findViewById(R.id.qofdayspinner);
            qofdayspinner.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(String... urls) {
            try {
                String xml_url = urls[0];
                XMLParser parser = new XMLParser();
                // Example: pby "a b" with 10 titles already loaded requests
                // getexp.aspx?by=a+b&start_from=10, because URLEncoder form-encodes a space as
                // '+'.
                String xml = parser.getXmlFromUrl(xml_url + "?by="+ URLEncoder.encode(pby)+"&start_from=" + section_list.size()); // getting XML from URL
                Log.d("xml_url", xml_url + "?by="+ URLEncoder.encode(pby)+"&start_from=" + section_list.size());
                Document doc = parser.getDomElement(xml); // getting DOM element
                NodeList nl = doc.getElementsByTagName("ExpList");
                Log.d("nl_length", String.valueOf(nl.getLength()));
                // With no ExpList element, only the footer is removed. first_list_load is not set
                // here, so after a next-page request no further pages are requested until a
                // refresh.
                if (nl.getLength() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listView.removeFooterView(footer);
                        }
                    });
                } else {

                    NodeList nlList = doc.getElementsByTagName("ExpList");
                    if (nlList.getLength() != 0) {
                        Element e = (Element) nlList.item(0);
                        // A PageCount that is not a whole number makes Integer.parseInt throw. The
                        // catch below then turns this into an error toast and no rows are added.
                        String strPageCount = parser.getValue(e, "PageCount");
                        String strLastPage = parser.getValue(e, "LastPage");
                        totalpages = Integer.parseInt(strPageCount);
                        // LastPage is compared trimmed and case-insensitively, so " True " also
                        // sets is_last.
                        if (strLastPage.trim().toLowerCase().equals("true"))
                            is_last = true;
                    }
                    // Rows are collected into local lists so that the background thread never
                    // writes to the shared lists; only the UI runnable below appends them.
                    final ArrayList<String> titles = new ArrayList<String>();
                    final ArrayList<ExpCardItems> items = new ArrayList<ExpCardItems>();
                    NodeList n = doc.getElementsByTagName("EXPDetails");
                    if (n.getLength() != 0) {
                        for (int i = 0; i < n.getLength(); i++) {
                            Element e = (Element) n.item(i);
                            String id = parser.getValue(e, "id");
                            String name = parser.getValue(e, "name");
                            String email = parser.getValue(e, "email");
                            String subdate = parser.getValue(e, "subdate");
                            String comments = parser.getValue(e, "comments");
                            String status = parser.getValue(e, "status");
                            String quali = parser.getValue(e, "quali");
                            String lang = parser.getValue(e, "lang");
                            String ename = parser.getValue(e, "ename");
                            String gname = parser.getValue(e, "gname");
                            String hname = parser.getValue(e, "hname");
                            String etitle = parser.getValue(e, "etitle");
                            String gtitle = parser.getValue(e, "gtitle");
                            String htitle = parser.getValue(e, "htitle");
                            String title = parser.getValue(e, "title");

                            titles.add(title);
                            // The raw date has its 'T' replaced by a space and is parsed as
                            // yyyy-MM-dd HH:mm:ss, then shown as dd MMM, yyyy. If it cannot be
                            // parsed, today's date is shown instead.
                            Date parsedDate = ConvertToDate(subdate);
                            subdate = ConvertDate(parsedDate);
                            ExpCardItems item = new ExpCardItems();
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
                        @Override
                        public void run() {
                            // Besides this stale check, the runnable appends both lists and
                            // rebuilds the adapter over a fresh copy of adapter_list. Later
                            // appends therefore reach the screen only through the next rebuild.
                            if (loading != GrabURL.this) return; // a refresh started a newer load
                            section_list.addAll(titles);
                            adapter_list.addAll(items);
                            Log.d("Lgdfrehtgyuetgyg", String.valueOf(section_list.size()));
                            PostExpAdapter adapter = new PostExpAdapter(ListExpBy.this, R.layout.teachdiaitem, new ArrayList<>(adapter_list), applangname);
                            listView.setAdapter(adapter);
                            Log.d("listvieweqwndfrwjfbgrwg", String.valueOf(listView.getCount()));
                            Log.d("totalItems", String.valueOf(totalItems));
                            // setAdapter returns the list to the top, so a next page scrolls back
                            // to the previous end. With 11 rows before the load, position 10 is
                            // selected.
                            if(totalItems!=0)
                                listView.setSelection(totalItems - 1);

                            Log.e("first_list_load", "true");
                            // Reopens the gate so that scrolling to the new end can request the
                            // following page.
                            first_list_load = true;
                            try {
                                listView.removeFooterView(footer);
                            } catch (Exception e) {
                            }
                        }
                    });
                    Log.d("LIstvboisdjiwh", String.valueOf(section_list.size()));


                }
            } catch (Exception e) {

                Log.w("HTTP3:", e);
                content = e.getMessage();
                error = true;
                cancel(true);
            }
            return content;
        }


        /**
         * Runs after every load, successful or failed, and stops the refresh indicator and both
         * spinners. The toast appears only when error was set.
         */
        protected void onPostExecute(String response) {

            mSwipeRefreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            qofdayspinner.setVisibility(View.GONE);

            if (error) {
                Toast toast = Toast
                        .makeText(ListExpBy.this, response, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 25, 400);
                toast.show();
            }

        }

        @Override
        protected void onCancelled() {
            onPostExecute(content); // the load failed: end the spinners and show why
        }
    }

    /**
     * Formats with the default locale, so month names follow the device language. A null date
     * gives today's date.
     */
    private String ConvertDate(Date subdate) {
        Date today = Calendar.getInstance().getTime();//getting date
        DateFormat df = new SimpleDateFormat("dd MMM, yyyy");
        String reportDate;
        if (subdate!=null)
            reportDate = df.format(subdate);
        else
            reportDate = df.format(today);
        return reportDate;
    }

    /**
     * Every 'T' in the string becomes a space, so the parse matches values with either separator.
     * A parse failure returns null, which ConvertDate turns into today's date.
     */
    private Date ConvertToDate(String subdate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        subdate = subdate.trim();
        Date newDate = null;
        subdate = subdate.replace('T', ' ');
        try {
            newDate  = sdf.parse(subdate);
            System.out.println(newDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDate;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Just show the share item
        MenuItem item = menu.findItem(R.id.action_share);
        item.setVisible(true);
        return true;
    }


    /**
     * Share sends a plain-text ACTION_SEND with a fixed subject and a text holding a line and a
     * link, offered through a chooser. Every item, share included, is then passed on to the parent
     * activity's handling.
     */
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Devotee Experiences - Kaka Bhajans");
            String shareText = "\nRead experiences of devotees with Satguru Shri Anil Varma (fondly called as Kaka).\n";
            shareText = shareText + "https://www.hymns.example/devoteexp/list.aspx" ;
            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(sendIntent, "Choose One"));
        }
        return super.onOptionsItemSelected(item);
    }


    }
