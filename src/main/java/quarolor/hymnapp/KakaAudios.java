/*
 * Shows a paged list of audio entries that it downloads as XML from the app's server, inside the
 * host activity's content frame. onCreate builds the view and reads the user's email from the
 * local login table. If the network is up it starts the first download through grabURL; otherwise
 * it shows a tap-to-retry panel. Each GrabURL task asks for entries starting after the ones
 * already held. It appends the parsed entries to shared lists and rebuilds the adapter on the UI
 * thread. The scroll listener uses first_list_load and totalpages to ask for the next page when
 * the last row comes into view.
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

public class KakaAudios extends MainActivity {
    View rootView,footer,footer1;
    ListView listView ;
    ProgressBar progressBar;
    RelativeLayout qofdayspinner,listrel,nointernet;
    /**
     * Counts the pages requested so far, starting at 1 for the first load, and is compared with
     * totalpages before another page is asked for.
     */
    int pageCount=1;
    /**
     * first_list_load becomes true only once a response has been shown, so scroll events during a
     * pending load start nothing; is_last is set from the server's LastPage flag and is otherwise
     * only logged here.
     */
    boolean first_list_load=false,is_last=false;
    /**
     * Replaced by PageCount from each response; while it is still 1, no second page is requested.
     */
    int totalpages=1;
    String uemail="";
    /**
     * Parallel lists with one entry per AudioDetail, in arrival order. The size of section_aid
     * also serves as the start_from offset, so after 20 entries the next request carries
     * start_from=20.
     */
    ArrayList<String> section_aid=new ArrayList<String>();
    ArrayList<String> section_audio_title=new ArrayList<>();
    ArrayList<String> section_video_id=new ArrayList<>();
    ArrayList<String> section_utube_link=new ArrayList<>();
    ArrayList<String> section_mark_fav=new ArrayList<>();
    ArrayList<String> section_utube_img=new ArrayList<>();
    /**
     * Gathers the cards from every page loaded so far; each new adapter gets a copy of it.
     */
    private ArrayList<KakaAudioCardItems> adapter_list =new ArrayList<KakaAudioCardItems>();
    FrameLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater1 = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and attached to the host frame at the end of onCreate.
        rootView = inflater1.inflate(R.layout.audiofile, null, false);
        progressBar =  rootView.findViewById(R.id.progressBar);
        qofdayspinner = rootView.findViewById(R.id.qofdayspinner);
        nointernet = rootView.findViewById(R.id.nointernet);
        Log.d("position","1");
        qofdayspinner.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        listView = (ListView) rootView.findViewById(R.id.previous_list);

        BhajProfileDBAdapter dbProfileHelper = new BhajProfileDBAdapter(KakaAudios.this);
        Cursor log = dbProfileHelper.fetchlogin();
        // When the cursor has rows, the email column is read; otherwise uemail stays as
        // initialised.
        if(log!=null && log.getCount()!=0) {
            uemail = log.getString(log.getColumnIndex("uemail"));
        }
        if(log!=null) log.close();
        if(isNetworkAvailable()) {
            qofdayspinner.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            // The task appends start_from itself, so this base link is the same for every page.
            String link = GlobalData.URLDomain + "/app-services/kaka_audios.aspx?" + this.getlang() + "&email=" + uemail;
            // A totalItems of 0 tells the task not to restore a scroll position after the first
            // load.
            grabURL(link, 0, 0);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
            // The footer shows a progress row under the list while loading, and the task's UI step
            // removes it.
            footer = inflater.inflate(R.layout.progress_bar, null, false);
            listView.addFooterView(footer);
        }
        else
        {
            nointernet.setVisibility(View.VISIBLE);
        }
        // Retrying repeats the same startup steps once the network is back; otherwise it only
        // shows a toast.
        nointernet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isNetworkAvailable()) {
                    nointernet.setVisibility(View.GONE);
                    qofdayspinner.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    String link = GlobalData.URLDomain + "/app-services/kaka_audios.aspx?" + getlang() + "&email=" + uemail;
                    grabURL(link,0,0);
                    LayoutInflater inflater = (LayoutInflater) KakaAudios.this.getSystemService(KakaAudios.this.LAYOUT_INFLATER_SERVICE);
                    footer = inflater.inflate(R.layout.progress_bar,null,false);
                    listView.addFooterView(footer);
                }
                else
                {
                    Toast toast=Toast.makeText(KakaAudios.this, "Internet connectivity currently not available.", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            /**
             * @param totalItems Total items in ListView
             * @param visibleItems Total items in the screen currently
             */
            @Override
            public void onScroll(AbsListView view, int firstItem, int visibleItems, int totalItems) {
                Log.v("Get position 1","--firstItem:"+firstItem+"  visibleItemCount:"+visibleItems+"  totalItems:"+totalItems+
                        "  pageCount:"+pageCount+" first_list_load:"+first_list_load);
                // Gate that lets only one page request run at a time.
                if(first_list_load)
                {
                    Log.e("Get position 2","--firstItem:"+firstItem+"  visibleItemCount:"+visibleItems+"  totalItems:"+totalItems+
                            "  pageCount:"+pageCount+"  is_last ::"+is_last);
                    // Example: with firstItem 12 and 9 visible rows, lastVisibleItem is 21, and
                    // with 21 rows in the list the bottom has been reached.
                    int lastVisibleItem = firstItem + visibleItems;
                    if(pageCount < totalpages){
                        Log.e("Get position 3","SDFS");
                        if (lastVisibleItem >= totalItems) {
                            // Cleared before the request is posted, so further onScroll calls at
                            // the bottom queue no duplicate loads until the task sets the flag
                            // again.
                            first_list_load=false;

                            // Posted to the main thread's queue with no delay, so the footer is
                            // added and the request started after this scroll callback returns.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("bol baby bol","Rock and role"+String.valueOf(totalItems));
                                    String link = GlobalData.URLDomain+"/app-services/kaka_audios.aspx?" + getlang() + "&email=" + uemail;
                                    LayoutInflater inflater = (LayoutInflater) KakaAudios.this.getSystemService(KakaAudios.this.LAYOUT_INFLATER_SERVICE);
                                    footer = inflater.inflate(R.layout.progress_bar, null, false);
                                    listView.addFooterView(footer);
                                    // The current row count is passed so that, once the adapter is
                                    // replaced, the list can return to the last row the user saw.
                                    grabURL(link, totalItems, visibleItems);
                                }
                            }, 0);
                            // Incremented when the request is made, not when it completes.
                            pageCount = pageCount + 1;
                        }
                    }else{
                        Log.e("hide footer",
                                "footer hide");
                    }
                }
            }
        });

        getSupportActionBar().setTitle(getResources().getString(R.string.menu_kaka_audio));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The inflated layout is placed first inside the host activity's frame.
        content=(FrameLayout)findViewById(R.id.nav_host_fragment);
        content.addView(rootView,0);


    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Assumes the menu contains action_share; this screen always shows it.
        MenuItem sharemenu = menu.findItem(R.id.action_share);
        sharemenu.setVisible(true);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == R.id.action_share) {

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Kaka Audios - Bhaav Samadhi Vichar Samadhi");
            String shareMessage = "\nListen kaka audios ." + "\n" + "https://www.hymnarchive.example/audio/";
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(sharingIntent, "Choose One"));
        }
        // Delegates to the parent on every call, including after a share.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates a new task for each call; the two counts travel with the task so its UI step can
     * restore the scroll position.
     */
    public void grabURL(String url, int tottalitemsin, int visibleitemsin)
    {
        Log.d("Android Spinner",url);

        GrabURL task = new GrabURL();
        task.totalItems=tottalitemsin;
        task.visibleItems=visibleitemsin;
        task.execute(new String[] {url});
    }

    private class GrabURL extends AsyncTask<String, Void, String> {
        private static final int  REGISTRATION_TIMEOUT = 3 * 1000;
        private static final int  WAIT_TIMEOUT = 30 * 1000;
        public int totalItems=0,visibleItems=0;
        /**
         * content holds the exception message and error marks a failure; both are read in
         * onPostExecute.
         */
        private String content = null;
        private boolean error = false;

        @Override
        protected void onPreExecute() {
            // Looks the views up again and shows the spinner before the background work starts.
            progressBar =  rootView.findViewById(R.id.progressBar);
            qofdayspinner = rootView.findViewById(R.id.qofdayspinner);
            qofdayspinner.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }


        protected String doInBackground(String... urls) {
            try {
                String URL= urls[0];
                XMLParser xmlParser = new XMLParser();
                // The offset is the number of entries already held, so each response continues
                // where the last one ended.
                String xml = xmlParser.getXmlFromUrl(URL+"&start_from="+section_aid.size());
                Log.d("xml_url",URL+"&start_from="+section_aid.size());
                Document doc = xmlParser.getDomElement(xml); // getting DOM element

                NodeList nl_lenght = doc.getElementsByTagName("AudiosList");

                Log.d("nl_length",String.valueOf(nl_lenght.getLength()));
                // A response with no AudiosList only removes the footer. first_list_load is left
                // as it was, so this result does not re-enable paging.
                if(nl_lenght.getLength()==0) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            listView.removeFooterView(footer);
                        }
                    });
                }
                else
                {
                    NodeList audiosList = doc.getElementsByTagName("AudiosList");
                    if(audiosList.getLength()!=0) {
                        Element e = (Element) audiosList.item(0);
                        String pagenoFetch = xmlParser.getValue(e, "PageCount");
                        String lastpage = xmlParser.getValue(e, "LastPage");
                        // A PageCount that is not numeric throws here. The catch below reports it
                        // as an error.
                        int pageno = Integer.parseInt(pagenoFetch);
                        // Written on the background thread and read by the scroll listener on the
                        // UI thread.
                        totalpages = pageno;
                        if (lastpage.trim().toLowerCase().equals("true"))
                            is_last = true;
                    }


                    NodeList nl_start = doc.getElementsByTagName("AudioDetail");
                    Log.d("nl_start_lenght",String.valueOf(nl_start.getLength()));
                    if(nl_start.getLength()!=0)
                    {
                        // For each entry, one value goes into each parallel list and one card into
                        // adapter_list, so index i refers to the same audio in all of them.
                        for (int i=0; i < nl_start.getLength() ; i++)
                        {
                            Element e = (Element) nl_start.item(i);
                            String aid = xmlParser.getValue(e, "aid");
                            KakaAudios.this.section_aid.add(aid);
                            String audio_title = xmlParser.getValue(e, "audio_title");
                            KakaAudios.this.section_audio_title.add(audio_title);
                            String videoid = xmlParser.getValue(e, "videoid");
                            KakaAudios.this.section_video_id.add(videoid);
                            String utube_link = xmlParser.getValue(e, "utube_link");
                            KakaAudios.this.section_utube_link.add(utube_link);
                            String mark_fav = xmlParser.getValue(e, "mark_fav");
                            KakaAudios.this.section_mark_fav.add(mark_fav);
                            String utube_img = xmlParser.getValue(e, "utube_img");
                            KakaAudios.this.section_utube_img.add(utube_img);

                            Log.d("Lists",String.valueOf(section_aid.size()));
                            KakaAudioCardItems kakaAudioCardItems = new KakaAudioCardItems();
                            kakaAudioCardItems.aid = aid;
                            kakaAudioCardItems.audio_title = audio_title;
                            kakaAudioCardItems.videoid = videoid;
                            kakaAudioCardItems.utube_link = utube_link;
                            kakaAudioCardItems.audiofav = mark_fav;
                            kakaAudioCardItems.utube_img = utube_img;
                            adapter_list.add(kakaAudioCardItems);
                        }
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Log.d("Lgdfrehtgyuetgyg",String.valueOf(KakaAudios.this.section_aid.size()));
                            // A fresh adapter over a copy of adapter_list, so appends from a later
                            // background task do not change the list this adapter holds.
                            KakaAudioAdapter adapter = new KakaAudioAdapter(KakaAudios.this, R.layout.teachdiaitem, new ArrayList<>(adapter_list));
                            listView.setAdapter(adapter);
                            Log.d("listvieweqwndfrwjfbgrwg",String.valueOf(listView.getCount()));
                            Log.d("totalItems",String.valueOf(GrabURL.this.totalItems));
                            // Example: if 21 rows were present before the load, row 20 is selected
                            // and the view stays where the user was instead of jumping to the top.
                            if (GrabURL.this.totalItems != 0) {
                                listView.setSelection(GrabURL.this.totalItems - 1);

                            }
                            Log.e("first_list_load","true");
                            // Re-enables the scroll listener's paging now that the new rows are
                            // shown.
                            first_list_load=true;
                            // Any exception from removing the footer is ignored.
                            try {
                                listView.removeFooterView(footer);
                            }
                            catch (Exception ex){

                            }
                        }
                    });
                    Log.d("LIstvboisdjiwh",String.valueOf(section_aid.size()));
                }
            }
            catch (Exception e)
            {
                Log.w("HTTP3:", e);
                // Cancelling makes the framework call onCancelled instead of onPostExecute, and
                // onCancelled passes this message on.
                content = e.getMessage();
                error = true;
                cancel(true);
            }
            return content;

        }


        protected void onCancelled() {
            // a failed load cancels the task: end it as onPostExecute does, with the error
            onPostExecute(content);
        }

        protected void onPostExecute(String content) {
            // Runs after both success and failure to hide the spinner; the toast appears only when
            // error was set.
            progressBar.setVisibility(View.GONE);
            qofdayspinner.setVisibility(View.GONE);
            if(error) {
                Toast toast=Toast.makeText(KakaAudios.this, content, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 25, 400);
                toast.show();
            }
        }

    }
}
