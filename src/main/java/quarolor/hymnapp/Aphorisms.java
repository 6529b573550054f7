/*
 * Shows a paged list of aphorisms fetched as XML from the app's web service, and loads more as the
 * user scrolls to the end. onCreate reads the logged-in email from the local profile table, builds
 * the request URL and starts a GrabURL task; after that, the scroll listener starts each further
 * task. Each task asks for items starting at the count already held and appends the parsed rows to
 * the shared lists. Then, on the UI thread, it rebuilds the adapter, restores the scroll position
 * and sets first_list_load, which lets the scroll listener start the next load. A failed load
 * cancels the task and shows the error message in a toast.
 */
package quarolor.hymnapp;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Aphorisms extends MainActivity {

    //Keep track of the positions and total number of pages
    int pageCount = 1;
    /**
     * True only while no load is pending and the last load returned rows. The scroll listener
     * clears it before requesting a page, and GrabURL sets it again after the adapter is rebuilt,
     * so one scroll to the end starts one request. An empty reply or an error leaves it false,
     * which stops further paging.
     */
    boolean first_list_load = false;
    /**
     * Set from the reply's LastPage value, trimmed and compared case-insensitively to "true".
     * Paging itself is bounded by pageCount and totalpages, not by this flag.
     */
    boolean is_last = false;
    /**
     * Page total taken from the reply's PageCount. Because pageCount starts at 1 for the first
     * load, a value of 3 allows two scroll-triggered loads.
     */
    int totalpages = 1;
    View rootView;
    View footer, footer1;
    ListView listView;
    FrameLayout content;
    RelativeLayout nointernet;
    RelativeLayout qofdayspinner;
    ProgressBar progressBar;

    /**
     * Parallel lists: each aphorism adds one entry to every one of them in the same order, so
     * index i refers to the same item throughout. section_aid.size() is the number already loaded
     * and is sent as start_from.
     */
    ArrayList<String> section_aid = new ArrayList<String>();
    ArrayList<String> section_lang_id = new ArrayList<String>();
    ArrayList<String> section_aphorisms_text = new ArrayList<String>();
    ArrayList<String> section_apho_image = new ArrayList<String>();
    ArrayList<String> section_mark_fav = new ArrayList<String>();
    ArrayList<String> section_engtrans = new ArrayList<String>();

    /**
     * Card items for the adapter, appended in the same order as the parallel lists. Each load
     * shows a copy of the whole list, not just the new page.
     */
    private ArrayList<AphoCardItems> adapter_list = new ArrayList<>();
    /**
     * Stays empty unless the profile table has a row; it is sent as the email parameter either
     * way.
     */
    String uemail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.aphofile, null, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        qofdayspinner = (RelativeLayout) rootView.findViewById(R.id.qofdayspinner);
        nointernet = (RelativeLayout) rootView.findViewById(R.id.nointernet);
        Log.d("position","1");
        qofdayspinner.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        listView = (ListView)rootView.findViewById(R.id.previous_list);

        BhajProfileDBAdapter bhajProfileDBAdapter=new BhajProfileDBAdapter(Aphorisms.this);
        // fetchlogin returns a cursor already on its first row, so the email is read without
        // moving it. The getCount check covers the empty table, where there is no row to read.
        Cursor cursor =bhajProfileDBAdapter.fetchlogin();
        if (cursor != null && cursor.getCount() != 0) {
            uemail = (cursor.getString(cursor.getColumnIndex("uemail")));
        }
        if (cursor != null) cursor.close();

        if (isNetworkAvailable()) {
            qofdayspinner.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            String currentURL = GlobalData.URLDomain + "/app-services/aphorisms.aspx?" + getlang() + "&email="+uemail;//language
            // Zero totalItems marks the first load, so GrabURL leaves the scroll position alone.
            grabURL(currentURL, 0, 0);
            LayoutInflater inflatedr = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            footer = inflatedr.inflate(R.layout.progress_bar, null, false);
            // The progress footer stays until GrabURL removes it after parsing.
            listView.addFooterView(footer);
        } else {
            // Without a connection no request is made; tapping this panel retries the same first
            // load.
            nointernet.setVisibility(View.VISIBLE);
        }
        nointernet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkAvailable()) {
                    nointernet.setVisibility(View.GONE);
                    qofdayspinner.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    String url = GlobalData.URLDomain + "/app-services/aphorisms.aspx?" + getlang() + "&email="+uemail;//language
                    grabURL(url, 0, 0);
                    LayoutInflater inflatedr = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    footer = inflatedr.inflate(R.layout.progress_bar, null, false);
                    listView.addFooterView(footer);
                } else {
                    Toast toast = Toast.makeText(Aphorisms.this, "Internet connectivity currently not available.", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScroll(AbsListView view, final int firstItem, final int visibleItemCount, final int totalItems) {
                Log.v("Get position 1", "--firstItem:"+firstItem+"  visibleItemCount:"+visibleItemCount+"  totalItems:"+totalItems+"  pageCount:"+pageCount+" first_list_load:"+first_list_load);
                if (first_list_load) {
                    Log.e("Get position 2", "--firstItem:" + firstItem + "  visibleItemCount:" + visibleItemCount + "  totalItems:" + totalItems + "  pageCount:" + pageCount + "  is_last ::" + is_last);
                    // Index one past the last visible row. With firstItem 8 and 5 rows visible,
                    // lastInScreen is 13, so a list of 13 rows counts as scrolled to its end.
                    int lastInScreen = firstItem + visibleItemCount;
                    if (pageCount < totalpages) {
                        Log.e("Get position 3", "SDFS");
                        if (lastInScreen >= totalItems) {
                            // Cleared before the post, so further onScroll calls during the
                            // request do nothing.
                            first_list_load = false;
                            // Posted with no delay, so the footer is added and the task started
                            // after this scroll callback returns.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    Log.d("bol baby bol", "Rock and role"+totalItems);
                                    String  currentURL = GlobalData.URLDomain + "/app-services/aphorisms.aspx?" + getlang() + "&email="+uemail;//language
                                    LayoutInflater inflatedr = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    footer = inflatedr.inflate(R.layout.progress_bar, null, false);
                                    listView.addFooterView(footer);
                                    // totalItems is passed so the finished task can select row
                                    // totalItems - 1. The offset itself comes from
                                    // section_aid.size() inside the task.
                                    grabURL(currentURL, totalItems, visibleItemCount);
                                }
                            }, 0);
                            // Counted when the load is requested, not when it succeeds, so a
                            // failed page still uses up one of totalpages.
                            pageCount++;
                        }
                    } else {
                        Log.e("hide footer", "footer hide");
                    }
                }
            }
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });

        getSupportActionBar().setTitle(getResources().getString(R.string.menu_aphorisms));

        //enabling action bar up arrow
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The back arrow on the toolbar calls onBackPressed.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        content = (FrameLayout) findViewById(R.id.nav_host_fragment);
        // Index 0 puts this layout beneath any views already in the host frame.
        content.addView(rootView, 0);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The share item must be in the menu: findItem returns null otherwise, and setVisible
        // would then throw.
        MenuItem item = menu.findItem(R.id.action_share);
        item.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sends a fixed plain-text message through the system chooser. Every item, share included,
        // still goes on to the parent's handling.
        if (item.getItemId() == R.id.action_share) {

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "\nRead Aphorisms from Kaka Bhajans.\n"+"https://www.hymns.example/quotes/list.aspx";
            String shareSub = "Aphorisms - Kaka Bhajans";
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
            sharingIntent.putExtra(Intent.EXTRA_TEXT,shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Choose One"));
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Creates a new task on each call, because an AsyncTask instance can run only once. The two
     * counts are stored on the task for use after parsing.
     */
    public void grabURL(String url,int totalItems,int visibleItems) {
        Log.d("Android Spinner", url);
        GrabURL task = new GrabURL();
        task.totalItems = totalItems;
        task.visibleItems =visibleItems;
        task.execute(new String[] { url });
    }
    private class GrabURL extends AsyncTask<String, Void, String> {

        private static final int REGISTRATION_TIMEOUT = 3 * 1000;
        private static final int WAIT_TIMEOUT = 30 * 1000;
        public int totalItems = 0;
        public int visibleItems = 0;

        /**
         * Null after a good load; on failure it holds the exception message shown in the toast.
         */
        private String content =  null;
        private boolean error = false;

        @Override
        protected void onPreExecute() {
            // The views are looked up again from rootView before each request and made visible;
            // onPostExecute hides them.
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
            qofdayspinner = (RelativeLayout) rootView.findViewById(R.id.qofdayspinner);
            qofdayspinner.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
        protected String doInBackground(String... urls) {

            try {
                String url = urls[0];

                XMLParser parser = new XMLParser();

                // start_from is the count of aphorisms already held, for example 13 after one page
                // of 13, so the server returns the ones after those.
                String xml = parser.getXmlFromUrl(url+"&start_from="+section_aid.size());
                Log.d("xml_url",url+"&start_from="+section_aid.size());
                Document doc = parser.getDomElement(xml);
                NodeList nl = doc.getElementsByTagName("AphorismsList");
                Log.d("nl_length",String.valueOf(nl.getLength()));

                // An empty reply removes the footer but does not set first_list_load, so scrolling
                // starts no more requests.
                if (nl.getLength() == 0) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            listView.removeFooterView(footer);
                        }
                    });
                } else {

                    NodeList nl2 = doc.getElementsByTagName("AphorismsList");
                    if (nl2.getLength() != 0) {

                        Element first = (Element) nl2.item(0);

                        String page_count = parser.getValue(first, "PageCount");
                        String last_page = parser.getValue(first, "LastPage");

                        // A non-numeric PageCount throws here and is handled as a failed load.
                        totalpages = Integer.parseInt(page_count);
                        if (last_page.trim().toLowerCase().equals("true")) {
                            is_last = true;
                        }
                    }

                    NodeList n_start = doc.getElementsByTagName("Aphorism");
                    Log.d("nl_start_lenght",String.valueOf(n_start.getLength()));

                    if (n_start.getLength() != 0) {

                        // Rows are appended here, on the background thread, and read by the
                        // UI-thread runnable below.
                        for(int j=0; j < n_start.getLength(); j++) {
                            Element e = (Element) n_start.item(j);

                            String aid = parser.getValue(e, "aid");
                            section_aid.add(aid);
                            String lang_id = parser.getValue(e, "lang_id");
                            section_lang_id.add(lang_id);
                            String aphorisms_text = parser.getValue(e, "aphorisms_text");
                            section_aphorisms_text.add(aphorisms_text);
                            String apho_image = parser.getValue(e, "apho_image");
                            section_apho_image.add(apho_image);
                            String mark_fav = parser.getValue(e, "mark_fav");
                            section_mark_fav.add(mark_fav);
                            String engtrans = parser.getValue(e, "aphorisms_eng_trans");
                            section_engtrans.add(engtrans);

                            Log.d("Lists",String.valueOf(section_aid.size()));
                            AphoCardItems cardItem = new AphoCardItems();
                            cardItem.aid = aid;
                            cardItem.lang_id = lang_id;
                            cardItem.aphorisms_text = aphorisms_text;
                            cardItem.apho_image = apho_image;
                            cardItem.aphofav = mark_fav;
                            cardItem.engtrans = engtrans;
                            adapter_list.add(cardItem);
                        }

                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Log.d("Lgdfrehtgyuetgyg",String.valueOf(section_aid.size()));
                            // A new adapter gets a copy of adapter_list, so its list is not the
                            // one that later loads append to.
                            AphoFileAdapter adapter = new AphoFileAdapter(Aphorisms.this, R.layout.teachdiaitem, new ArrayList<>(adapter_list));
                            listView.setAdapter(adapter);
                            Log.d("listvieweqwndfrwjfbgrwg",String.valueOf(listView.getCount()));
                            Log.d("totalItems",String.valueOf(totalItems));
                            // After a scroll-triggered load of a 13-row list, row 12 is selected,
                            // which is the last row seen before the new ones.
                            if (totalItems != 0) {
                                listView.setSelection(totalItems - 1);
                            }
                            Log.e("first_list_load","true");
                            first_list_load = true;
                            // Any exception from removing the footer is ignored, so the list still
                            // counts as loaded.
                            try {
                                listView.removeFooterView(footer);
                            } catch (Exception e) {
                            }
                        }
                    });
                    Log.d("LIstvboisdjiwh",String.valueOf(section_aid.size()));
                }

            } catch (Exception e) {
                Log.w("HTTP3:", e);
                content = e.getMessage();
                error = true;
                // Any exception from fetching, parsing or reading the reply marks the error and
                // cancels the task, which routes the result to onCancelled instead of
                // onPostExecute.
                cancel(true);
            }

            return content;
        }

        protected void onCancelled() {
            // a failed load cancels the task: end it as onPostExecute does, with the error
            onPostExecute(content);
        }

        @Override
        protected void onPostExecute(String content) {
            // Runs for success and, through onCancelled, for failure; the toast appears only when
            // error was set.
            progressBar.setVisibility(View.GONE);
            qofdayspinner.setVisibility(View.GONE);
            if (error) {
                Toast toast = Toast.makeText(Aphorisms.this, content, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 25, 400);
                toast.show();
            }
        }

    }
}
