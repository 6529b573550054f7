/*
 * Shows one hymn's details: the hymn number from the launching intent selects a local record for
 * the header, and a background task then fetches the rest from a web service as XML. That task
 * parses the XML, downloads the lyric text, indents lines that began with a space, and posts every
 * view update back to the UI thread. One MediaPlayer is prepared lazily on the first play tap and
 * started from its prepared callback, while a Handler loop moves the seek bar once a second during
 * playback. The favourite toggle needs a stored login email and runs a second task that flips the
 * shared str_fav flag. audio_file and str_fav are written by the fetch task and read by the play
 * and favourite handlers, so those handlers act on server data only after the fetch has finished.
 */
package quarolor.hymnapp;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Adds its content to the parent activity's nav_host_fragment frame and uses the parent's toolbar,
 * isNetworkAvailable, getlang and imageLoader members instead of setting its own content view.
 */
public class BhajanDetails extends MainActivity {

    /**
     * Header and player views, bound in onCreate from the inflated layout rather than from the
     * activity's own content view.
     */
    TextView bhajno,bhajdate,title,engtitle,category,audiolength,bhajan,videolink;
    RelativeLayout videoview,relfull;
    ImageView bhajimage,playpause,favimg,youtube_thumb;
    SeekBar seekBar;

    //spinner
    RelativeLayout qofdayspinner,nointernet;
    ProgressBar progressBar;
    ArrayList<BhajanCat> bhajanCats = new ArrayList<BhajanCat>();

    /**
     * Created once in onCreate and released in onDestroy; its data source is set only while
     * audio_prepared is false, which keeps setDataSource from being called twice on a player that
     * is not idle.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Copied from getDuration on each play or pause tap, so it stays 0 until the first tap after
     * preparation; the seek touch handler and the progress updater both scale by it.
     */
    private int mediaFileLengthInMilliseconds;
    /**
     * Carries the one-second progress runnables; onDestroy empties its queue before the player is
     * released.
     */
    private final Handler handler = new Handler();
    /**
     * Created and shown in MarkFavAsyncTask.onPreExecute and dismissed in its onPostExecute, so it
     * only exists once a favourite request has run.
     */
    private ProgressDialog progressDialog;
    /**
     * onCreate declares a local adapter with the same name, so the record and category lookups
     * there go through that local instance.
     */
    quarolorDBAdapter kkdb = new quarolorDBAdapter(this);

    /**
     * bid comes from the "bhajno" intent extra and is 0 when the extra is absent; dbid comes from
     * the local record and goes into the share link and the video intent.
     */
    int bid=0,dbid=0;
    /**
     * Holds the server's mark_fav text, "True" or anything else; MarkFavAsyncTask sends the
     * opposite and rewrites it to "True" or "False" after a successful reply.
     */
    String str_fav="";
    /**
     * Audio URL from the server response; it stays empty until the fetch task succeeds, so a play
     * tap before then fails in setDataSource and shows the error toast.
     */
    String audio_file="";
    /**
     * False until onPrepared fires, and set back to false by onError, so the next play tap
     * prepares the player again.
     */
    boolean audio_prepared=false;
    /**
     * The click_ labels jump the scroll view to their matching section; each label, tag and
     * section is hidden together when its server text is blank.
     */
    TextView click_original,click_trans_eng,click_trans_hin,click_trans_guj,click_eng_explain,
            bhajan_eng,bhajan_eng_tag,
            bhajan_trans_eng_tag,bhajan_trans_eng,
            bhajan_trans_hin_tag,bhajan_trans_hin,
            bhajan_trans_guj_tag,bhajan_trans_guj;
    LinearLayout tab_menu;

    /**
     * Scan image options: the same placeholder for loading, empty URI and failure, no memory or
     * disk cache, and RGB_565, which takes 2 bytes per pixel instead of 4, so a 1000×1000 image
     * needs about 2 MB instead of 4 MB.
     */
    DisplayImageOptions scan_options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.load_scan)
            .showImageForEmptyUri(R.drawable.load_scan)
            .showImageOnFail(R.drawable.load_scan)
            .cacheInMemory(false)
            .cacheOnDisc(false)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading(true)
            .delayBeforeLoading(0)
            .build();

    /**
     * Video thumbnail options match the scan ones except that the view is not reset before
     * loading, so any earlier image stays visible until the new one arrives.
     */
    DisplayImageOptions utube_options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.video_load)
            .showImageForEmptyUri(R.drawable.video_load)
            .showImageOnFail(R.drawable.video_load)
            .cacheInMemory(false)
            .cacheOnDisc(false)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated with a null parent and inserted at index 0, which puts the hymn content beneath
        // any other children of the parent's frame.
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View sliding_contentView = inflater.inflate(R.layout.activity_bhajan_details, null, false);

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.nav_host_fragment);
        frameLayout.addView(sliding_contentView,0); // add at first position

        // Must run before any displayImage call; the fetch task's UI runnable loads the scan image
        // and thumbnail through the image loader.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        Intent in = getIntent();
        // A missing extra gives 0, which is then used for both the local lookup and the server
        // query.
        bid=in.getIntExtra("bhajno",0);

        bhajno = (TextView)sliding_contentView.findViewById(R.id.bhajno);
        bhajdate = (TextView)sliding_contentView.findViewById(R.id.bhajdate);
        title = (TextView)sliding_contentView.findViewById(R.id.title);
        engtitle = (TextView)sliding_contentView.findViewById(R.id.engtitle);
        category = (TextView)sliding_contentView.findViewById(R.id.category);
        bhajimage = (ImageView)sliding_contentView.findViewById(R.id.bhajimage);
        audiolength = (TextView)sliding_contentView.findViewById(R.id.audiolength);
        seekBar = (SeekBar)sliding_contentView.findViewById(R.id.seekBar);
        playpause = (ImageView)sliding_contentView.findViewById(R.id.playpause);
        videoview = (RelativeLayout)sliding_contentView.findViewById(R.id.audiolayout);
        bhajan = (TextView)sliding_contentView.findViewById(R.id.bhajan);
        youtube_thumb = (ImageView)sliding_contentView.findViewById(R.id.youtube_thumb);
        videolink = (TextView)sliding_contentView.findViewById(R.id.videolink);
        favimg = (ImageView)sliding_contentView.findViewById(R.id.favimg);

        bhajan_eng = (TextView)sliding_contentView.findViewById(R.id.bhajan_eng);
        bhajan_eng_tag = (TextView)sliding_contentView.findViewById(R.id.bhajan_eng_tag);
        click_original = (TextView)sliding_contentView.findViewById(R.id.click_original);
        click_trans_eng = (TextView)sliding_contentView.findViewById(R.id.click_trans_eng);
        click_trans_hin = (TextView)sliding_contentView.findViewById(R.id.click_trans_hin);
        click_trans_guj = (TextView)sliding_contentView.findViewById(R.id.click_trans_guj);
        click_eng_explain = (TextView)sliding_contentView.findViewById(R.id.click_eng_explain);

        bhajan_trans_eng_tag = (TextView)sliding_contentView.findViewById(R.id.bhajan_trans_eng_tag);
        bhajan_trans_eng = (TextView)sliding_contentView.findViewById(R.id.bhajan_trans_eng);
        bhajan_trans_hin_tag = (TextView)sliding_contentView.findViewById(R.id.bhajan_trans_hin_tag);
        bhajan_trans_hin = (TextView)sliding_contentView.findViewById(R.id.bhajan_trans_hin);
        bhajan_trans_guj_tag = (TextView)sliding_contentView.findViewById(R.id.bhajan_trans_guj_tag);
        bhajan_trans_guj = (TextView)sliding_contentView.findViewById(R.id.bhajan_trans_guj);
        tab_menu = (LinearLayout)sliding_contentView.findViewById(R.id.tab_menu);

        // Final so every jump listener can capture it; posting to it defers the scroll until
        // pending layout is done, so getTop returns laid-out positions.
        final ScrollView bhajscroll = (ScrollView)sliding_contentView.findViewById(R.id.bhajscroll);
        // Animates from the top to the lyrics over 1000 ms, while the other labels jump straight
        // to their section; with the lyrics at top 500 the target is 480, which leaves 20 px above
        // it.
        click_original.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bhajscroll.post(new Runnable()
                {
                    public void run()
                    {
                        ObjectAnimator.ofInt(bhajscroll, "scrollY",0, bhajan.getTop()-20).setDuration(1000).start();

                    }
                });
            }
        });
        click_trans_eng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bhajscroll.post(new Runnable()
                {
                    public void run()
                    {
                        bhajscroll.scrollTo(0, bhajan_trans_eng_tag.getTop()-20);
                    }
                });
            }
        });
        click_trans_hin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bhajscroll.post(new Runnable()
                {
                    public void run()
                    {
                        bhajscroll.scrollTo(0, bhajan_trans_hin_tag.getTop()-20);
                    }
                });
            }
        });
        click_trans_guj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bhajscroll.post(new Runnable()
                {
                    public void run()
                    {
                        bhajscroll.scrollTo(0, bhajan_trans_guj_tag.getTop()-20);
                    }
                });
            }
        });
        click_eng_explain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bhajscroll.post(new Runnable()
                {
                    public void run()
                    {
                        bhajscroll.scrollTo(0, bhajan_eng_tag.getTop()-20);
                    }
                });
            }
        });

        // Cleared before the record is read, so the share action falls back to the native title
        // when there is no English one.
        engtitle.setText("");

        // Created before the listeners below are attached, since each of them references the
        // player.
        mediaPlayer = new MediaPlayer();
        // Seeks only while playing, at (length/100) × progress with integer division: a length of
        // 185,000 ms at 40% gives 1,850 × 40 = 74,000 ms. Returning false lets the seek bar still
        // handle the touch and move its thumb.
        seekBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mediaPlayer.isPlaying()) {
                    int playPositionInMillisecconds = (mediaFileLengthInMilliseconds / 100) * seekBar.getProgress();
                    mediaPlayer.seekTo(playPositionInMillisecconds);
                    audiolength.setText(""+playPositionInMillisecconds);
                }
                return false;
            }
        });

        quarolorDBAdapter kkdb = new quarolorDBAdapter(this);
        // With no local record the header keeps its layout text, and dbid stays 0.
        Bhajan bb = kkdb.fetchbhajan(bid);
        if(bb!=null) {

            bhajno.setText(getResources().getString(R.string.hymn_no)+": " + bb.getBhaj_no()); // hymnno
            bhajdate.setText(getResources().getString(R.string.date)+" " + bb.getBhaj_date());

            // Language 1 sets title and text to 20 sp, languages 2 to 4 set 24 sp and 22 sp, and
            // any other id keeps the sizes from the layout.
            int lang_id = bb.getLang_id();
            if(lang_id==1)
            {
                title.setTextSize(20);
                bhajan.setTextSize(20);

            }
            if(lang_id==2)
            {
                title.setTextSize(24);
                bhajan.setTextSize(22);
            }
            else if (lang_id == 3) {
                title.setTextSize(24);
                bhajan.setTextSize(22);
            }
            else if (lang_id == 4) {
                title.setTextSize(24);
                bhajan.setTextSize(22);
            }
            title.setText(bb.getTitle());
            dbid = bb.getDBID();
            // A blank English title hides its view, so the title block shrinks instead of showing
            // an empty line.
            if(!bb.getengTitle().trim().equals("")) {
                engtitle.setText(bb.getengTitle());
                engtitle.setVisibility(View.VISIBLE);
            }
            else {
                engtitle.setVisibility(View.GONE);
            }

            // The two category lines are ordered by the saved app language, defaulting to "en": en
            // gives Ename then Gname, gu gives Gname then Ename, hi gives Hname then Gname, and
            // any other value shows only getCat_name.
            BhajanCat bc = kkdb.getCatData(bb.getcatid());
            if(bc!=null)
            {
                String langName = getSharedPreferences("applang", MODE_PRIVATE).getString("langname", "en");
                if(langName.equals("en"))
                {
                    String cat_name = bc.getEname() + "\n" + bc.getGname();
                    category.setText(cat_name);

                } else {
                    if (langName.equals("gu")) {
                        String cat_name = bc.getGname() + "\n" + bc.getEname();
                        category.setText(cat_name);

                    } else if (langName.equals("hi")) {
                        String cat_name = bc.getHname() + "\n" + bc.getGname();
                        category.setText(cat_name);

                    } else {
                        String cat_name = bc.getCat_name();
                        category.setText(cat_name);
                    }
                }
            }
        }

        progressBar = (ProgressBar)sliding_contentView.findViewById(R.id.progressBar);
        qofdayspinner = (RelativeLayout)sliding_contentView.findViewById(R.id.qofdayspinner);
        nointernet = (RelativeLayout)sliding_contentView.findViewById(R.id.nointernet);
        relfull = (RelativeLayout)sliding_contentView.findViewById(R.id.relfull);
        // The content panel stays hidden until the fetch task fills it, and only the spinner or
        // the retry panel shows until then.
        relfull.setVisibility(View.GONE);
        nointernet.setVisibility(View.GONE);
        // With a connection the spinner shows and the fetch starts; without one, only the retry
        // panel shows, and tapping it starts the same fetch.
        if(isNetworkAvailable())
        {
            qofdayspinner.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            new CheckSMSAsyncTask().execute();
        }
        else
        {
            nointernet.setVisibility(View.VISIBLE);
        }

        // A retry tap checks the network again and either restarts the fetch or shows a centred
        // toast, leaving the panel in place.
        nointernet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(isNetworkAvailable())
                {
                    nointernet.setVisibility(View.GONE);
                    qofdayspinner.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    new CheckSMSAsyncTask().execute();
                }
                else
                {
                    Toast toast_net = Toast.makeText(BhajanDetails.this, getResources().getString(R.string.net_not_avail), Toast.LENGTH_SHORT);
                    toast_net.setGravity(Gravity.CENTER, 0, 0);
                    toast_net.show();
                }
            }
        });

        // Favouriting needs a stored login email. With none, a dialog offers the login screen;
        // with one, the toggle request is sent if the network is available.
        favimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BhajProfileDBAdapter adapter = new BhajProfileDBAdapter(BhajanDetails.this);
                Cursor c = adapter.fetchlogin();
                String uemail = "";
                if (c != null)
                    if ((c.getCount() == 0)) {
                    } else {
                        uemail = c.getString(c
                                .getColumnIndex("uemail"));
                    }
                // runOnUiThread called from a click handler runs the runnable at once, because the
                // click already arrives on the UI thread.
                if (uemail.equals("")) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog alertDialog = new AlertDialog.Builder(BhajanDetails.this).create();
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.setMessage(getResources().getString(R.string.bhaj_fav_login_req));
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.loginnow),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.dismiss();
                                            Intent i = new Intent(BhajanDetails.this, EnterScreen.class);
                                            startActivity(i);

                                        }
                                    });
                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel_txt),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.dismiss();
                                        }
                                    });
                            alertDialog.show();

                        }
                    });

                }
                else {

                    if (isNetworkAvailable()) {
                        new MarkFavAsyncTask().execute();
                    } else {
                        Toast toast_net = Toast.makeText(BhajanDetails.this, getResources().getString(R.string.net_not_avail), Toast.LENGTH_SHORT);
                        toast_net.setGravity(Gravity.CENTER, 0, 0);
                        toast_net.show();
                    }
                }
            }
        });


        // The first tap only sets the source and starts asynchronous preparation; onPrepared then
        // clicks the button itself, and that click takes the prepared branch and starts playback.
        playpause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                /**
                 * set media Player data source when media play button is
                 * clicked the first time; it plays once prepared.
                 */
                if (!audio_prepared) {
                    try {
                        mediaPlayer.setDataSource(audio_file);
                        mediaPlayer.prepareAsync();
                        // Disabled while preparing, so a second tap cannot reach setDataSource on
                        // a player that is no longer idle; onPrepared and onError enable it again.
                        playpause.setEnabled(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // reset returns the player to the idle state after a failed setDataSource,
                        // so the next tap can try again while audio_prepared is still false.
                        mediaPlayer.reset();
                        Toast.makeText(BhajanDetails.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                // The duration is read on each tap, so the seek and progress arithmetic uses the
                // real length only after the first play or pause.
                mediaFileLengthInMilliseconds = mediaPlayer.getDuration();
                if (!mediaPlayer.isPlaying()) {

                    mediaPlayer.start();
                    playpause.setImageResource(R.drawable.ic_pause_black_24dp);
                } else {

                    mediaPlayer.pause();
                    playpause.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                }
                // While playing, this starts the one-second update chain; after a pause it
                // refreshes the bar once and does not schedule again.
                primarySeekBarProgressUpdater();
            }
        });

        // Buffering arrives as a 0–100 percentage, the same scale as the primary progress, so it
        // can be shown as secondary progress without conversion.
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                seekBar.setSecondaryProgress(percent);

            }
        });


        // After completion isPlaying is false, so the next tap takes the start branch and
        // MediaPlayer replays from the beginning.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer player) {
                playpause.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer player) {
                audio_prepared = true;
                playpause.setEnabled(true);
                playpause.performClick();
            }
        });

        // Resetting to idle and clearing audio_prepared sends the next tap back through
        // setDataSource and prepareAsync; returning true marks the error as handled, so the
        // completion listener is not called.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer player, int what, int extra) {
                audio_prepared = false;
                player.reset();
                playpause.setEnabled(true);
                playpause.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                Toast.makeText(BhajanDetails.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // The initial video action opens a fixed URL in any installed viewer, and does nothing if
        // none exists; a successful fetch with a video URL replaces this listener.
        videoview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=meykZI2gHEw"));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                }
            }
        });

        getSupportActionBar().setTitle(this.getResources().getString(R.string.view_bhajan));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The back arrow calls onBackPressed instead of leaving navigation to the parent.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Pending progress runnables are removed before release, so none of them can call
        // getCurrentPosition on a released player.
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
        super.onDestroy();
    }

    /**
     * Method which updates the SeekBar primary progress by current song
     * playing position
     */
    private void primarySeekBarProgressUpdater() {
        seekBar.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100));
        audiolength.setText("" + mediaFileLengthInMilliseconds);
        if (mediaPlayer.isPlaying()) {
            Runnable notification = new Runnable() {
                public void run() {
                    primarySeekBarProgressUpdater();
                }
            };
            handler.postDelayed(notification, 1000);
        }
    }

    /**
     * Rounds half up to the given number of places through BigDecimal.valueOf, which uses the
     * double's shortest decimal text; round(2.345, 2) gives 2.35. A negative places value throws
     * IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = BigDecimal.valueOf(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shows the share action that the menu hides by default, so it is available on this screen
        // only.
        menu.findItem(R.id.action_share).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The shared text prefers the English title and falls back to the native title, and it
        // holds bid for the hymn number and dbid in the link. The item is still passed to super
        // afterwards.
        if (itemId == R.id.action_share) {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Read Bapuji Bhajan");
            String stitle = "";
            if (!engtitle.getText().toString().trim().equals(""))
                stitle = engtitle.getText().toString().trim();
            else
                stitle = title.getText().toString().trim();
            String sharetext = "\nBhajan No. " + bid + " by Satguru Shri Mohan Trivedi (Bapuji) - " + stitle + "\n";
            sharingIntent.putExtra(
                    android.content.Intent.EXTRA_TEXT,
                    sharetext + "https://www.hymnarchive.example/bhajan/?id=" + dbid);
            startActivity(Intent.createChooser(sharingIntent, "Choose One"));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does all of its work in doInBackground, including UI updates posted with runOnUiThread, so
     * onPreExecute and onPostExecute only call super.
     */
    private class CheckSMSAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                // An empty email is still sent when no login is stored; the server then decides
                // the favourite state without a user.
                BhajProfileDBAdapter adapter = new BhajProfileDBAdapter(BhajanDetails.this);
                Cursor c = adapter.fetchlogin();
                String uemail = "";
                if(c!=null)
                    if (!(c.getCount() == 0)) {
                        uemail = c.getString(c.getColumnIndex("uemail"));
                    }
                // The query combines the domain, the language fragment from getlang, and the
                // URL-encoded hymn number and email.
                String URl_sms = GlobalData.URLDomain+"/app-services/get_bhaj_urls.aspx?"+getlang()+"&bhajno="+ URLEncoder.encode(String.valueOf(bid))+"&email="+URLEncoder.encode(String.valueOf(uemail));
                final String Message;
                URL urlConnection = new URL(URl_sms);
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource(urlConnection.openStream());
                /* Parsing the XML file */
                Document doc = db.parse(is);
                // normalize merges adjacent text nodes, so each getTextContent below returns a
                // tag's full text.
                doc.getDocumentElement().normalize();
                // Only the first HymnDetail element is read; if there is none, no branch below
                // runs and the spinner stays visible.
                NodeList nodeList = doc.getElementsByTagName("HymnDetail");
                if (nodeList.getLength() > 0) {
                    Node fstNode = nodeList.item(0);

                    Element fstElmnt = (Element) fstNode;

                    // Tag names must match the response exactly, including "Sucess"; a missing tag
                    // makes item(0) null, and the resulting exception reaches the outer catch,
                    // which shows the retry panel.
                    NodeList fstNmElmntLst_success = fstElmnt.getElementsByTagName("Sucess");
                    Element fstNmElmnt_success = (Element) fstNmElmntLst_success.item(0);
                    final String Sucess = fstNmElmnt_success.getTextContent();

                    NodeList fstNmElmntLst_failcode = fstElmnt.getElementsByTagName("FailCode");
                    Element fstNmElmnt_failcode = (Element) fstNmElmntLst_failcode.item(0);
                    fstNmElmnt_failcode.getTextContent();

                    NodeList fstNmElmntLst_message = fstElmnt.getElementsByTagName("Message");
                    Element fstNmElmnt_message = (Element) fstNmElmntLst_message.item(0);
                    Message = fstNmElmnt_message.getTextContent();

                    // Only the exact text "True" after trimming counts as success; any other value
                    // shows the server's Message in a dialog whose OK button closes the activity.
                    if (Sucess.trim().equals("True")) {


                        NodeList fstNmElmntLst_FileName = fstElmnt.getElementsByTagName("FileName");
                        Element fstNmElmnt_FileName = (Element) fstNmElmntLst_FileName.item(0);
                        fstNmElmnt_FileName.getTextContent();

                        NodeList fstNmElmntLst_audio_file = fstElmnt.getElementsByTagName("audio_file");
                        Element fstNmElmnt_audio_file = (Element) fstNmElmntLst_audio_file.item(0);
                        // Written on the background thread and read later by the play handler;
                        // until this line runs, play taps fail in setDataSource.
                        audio_file = fstNmElmnt_audio_file.getTextContent();

                        NodeList fstNmElmntLst_bhaj_image = fstElmnt.getElementsByTagName("bhaj_image");
                        Element fstNmElmnt_bhaj_image = (Element) fstNmElmntLst_bhaj_image.item(0);
                        final String bhaj_image = fstNmElmnt_bhaj_image.getTextContent();

                        NodeList fstNmElmntLst_uni_file = fstElmnt.getElementsByTagName("uni_file");
                        Element fstNmElmnt_uni_file = (Element) fstNmElmntLst_uni_file.item(0);
                        String uni_file = fstNmElmnt_uni_file.getTextContent();

                        NodeList fstNmElmntLst_utube_url = fstElmnt.getElementsByTagName("utube_url");
                        Element fstNmElmnt_utube_url = (Element) fstNmElmntLst_utube_url.item(0);
                        String utube_url = fstNmElmnt_utube_url.getTextContent();

                        NodeList fstNmElmntLst_bhajan_date = fstElmnt.getElementsByTagName("bhajan_date");
                        Element fstNmElmnt_bhajan_date = (Element) fstNmElmntLst_bhajan_date.item(0);
                        final String bhajan_date = fstNmElmnt_bhajan_date.getTextContent();

                        NodeList fstNmElmntLst_utube_img = fstElmnt.getElementsByTagName("utube_img");
                        Element fstNmElmnt_utube_img = (Element) fstNmElmntLst_utube_img.item(0);
                        final String utube_img = fstNmElmnt_utube_img.getTextContent();

                        NodeList fstNmElmntLst_utube_name = fstElmnt.getElementsByTagName("utube_name");
                        Element fstNmElmnt_utube_name = (Element) fstNmElmntLst_utube_name.item(0);
                        String utube_name = fstNmElmnt_utube_name.getTextContent();

                        NodeList fstNmElmntLst_eng_text = fstElmnt.getElementsByTagName("eng_text");
                        Element fstNmElmnt_eng_text = (Element) fstNmElmntLst_eng_text.item(0);
                        final String eng_text = fstNmElmnt_eng_text.getTextContent();

                        NodeList fstNmElmntLst_trans_eng = fstElmnt.getElementsByTagName("trans_eng");
                        Element fstNmElmnt_trans_eng = (Element) fstNmElmntLst_trans_eng.item(0);
                        final String trans_eng = fstNmElmnt_trans_eng.getTextContent();

                        NodeList fstNmElmntLst_trans_hin = fstElmnt.getElementsByTagName("trans_hin");
                        Element fstNmElmnt_trans_hin = (Element) fstNmElmntLst_trans_hin.item(0);
                        final String trans_hin = fstNmElmnt_trans_hin.getTextContent();

                        NodeList fstNmElmntLst_trans_guj = fstElmnt.getElementsByTagName("trans_guj");
                        Element fstNmElmnt_trans_guj = (Element) fstNmElmntLst_trans_guj.item(0);
                        final String trans_guj = fstNmElmnt_trans_guj.getTextContent();

                        NodeList fstNmElmntLst_mark_fav = fstElmnt.getElementsByTagName("mark_fav");
                        Element fstNmElmnt_mark_fav = (Element) fstNmElmntLst_mark_fav.item(0);
                        final String mark_fav = fstNmElmnt_mark_fav.getTextContent();
                        // Stored so MarkFavAsyncTask can send the opposite state on the next
                        // toggle.
                        str_fav = mark_fav;


                        // Kept in a final copy so the UI runnable can decide whether to show the
                        // favourite icon at all.
                        final String uemail_get=uemail;

                        // The lyric text is a separate download named by uni_file and read line by
                        // line with the platform's default charset. Each line is prefixed with a
                        // newline, and the trim below removes the first one.
                        URL unicode_data = new URL(uni_file);
                        BufferedReader inn = null;
                        inn = new BufferedReader(new InputStreamReader(unicode_data.openStream()));
                        String strnew=null;
                        StringBuffer buffer=new StringBuffer();
                        while ((strnew=inn.readLine())!=null)
                        {
                            buffer.append("\n" +strnew);
                        }
                        inn.close();

                        String finalStr = buffer.toString().trim();
                        // An empty lyric file skips every UI update, so the content panel stays
                        // hidden and the spinner keeps showing.
                        if(!finalStr.equals(""))
                        {
                            // lines starting with a space are indented with tabs
                            String array_str[] = finalStr.split("\n");
                            String finalText = "";
                            for(int i =0;i<array_str.length;i++)
                            {
                                if(i==0) {
                                    if (array_str[i].startsWith(" "))
                                        finalText = "\t\t\t"+array_str[i].trim();
                                    else
                                        finalText = array_str[i].trim();
                                }
                                else {
                                    if(array_str[i].startsWith(" ")) {
                                        finalText = finalText + "\n" + "\t\t\t"+array_str[i].trim();
                                    }
                                    else {
                                        finalText = finalText + "\n" + array_str[i].trim();
                                    }
                                }
                            }

                            // Final copies let the UI runnable and the video click listener use
                            // the reformatted text and the video fields.
                            final String resultStr = finalText;

                            final String utube_url_str = utube_url;
                            final String utube_name_str = utube_name;

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Replaces the local date with the server's, using a colon
                                    // separator instead of the space used in onCreate.
                                    bhajdate.setText(getResources().getString(R.string.date)+": " + bhajan_date);
                                    bhajan_eng.setText(eng_text);
                                    bhajan_trans_eng.setText(trans_eng);
                                    bhajan_trans_hin.setText(trans_hin);
                                    bhajan_trans_guj.setText(trans_guj);

                                    // Records whether any of the four optional sections has text;
                                    // the jump menu shows only if one does, so an all-blank reply
                                    // hides the menu.
                                    boolean is_visible = false;
                                    if(eng_text.trim().equals(""))
                                    {
                                        bhajan_eng_tag.setVisibility(View.GONE);
                                        bhajan_eng.setVisibility(View.GONE);
                                        click_eng_explain.setVisibility(View.GONE);
                                    }
                                    else
                                    {
                                        is_visible = true;
                                        bhajan_eng_tag.setVisibility(View.VISIBLE);
                                        bhajan_eng.setVisibility(View.VISIBLE);
                                        click_eng_explain.setVisibility(View.VISIBLE);
                                    }

                                    if(trans_eng.trim().equals(""))
                                    {
                                        bhajan_trans_eng_tag.setVisibility(View.GONE);
                                        bhajan_trans_eng.setVisibility(View.GONE);
                                        click_trans_eng.setVisibility(View.GONE);
                                    }
                                    else
                                    {
                                        is_visible = true;
                                        bhajan_trans_eng_tag.setVisibility(View.VISIBLE);
                                        bhajan_trans_eng.setVisibility(View.VISIBLE);
                                        click_trans_eng.setVisibility(View.VISIBLE);
                                    }

                                    if(trans_hin.trim().equals(""))
                                    {
                                        bhajan_trans_hin_tag.setVisibility(View.GONE);
                                        bhajan_trans_hin.setVisibility(View.GONE);
                                        click_trans_hin.setVisibility(View.GONE);
                                    }
                                    else
                                    {
                                        is_visible = true;
                                        bhajan_trans_hin_tag.setVisibility(View.VISIBLE);
                                        bhajan_trans_hin.setVisibility(View.VISIBLE);
                                        click_trans_hin.setVisibility(View.VISIBLE);
                                    }

                                    if(trans_guj.trim().equals(""))
                                    {
                                        bhajan_trans_guj_tag.setVisibility(View.GONE);
                                        bhajan_trans_guj.setVisibility(View.GONE);
                                        click_trans_guj.setVisibility(View.GONE);
                                    }
                                    else
                                    {
                                        is_visible = true;
                                        bhajan_trans_guj_tag.setVisibility(View.VISIBLE);
                                        bhajan_trans_guj.setVisibility(View.VISIBLE);
                                        click_trans_guj.setVisibility(View.VISIBLE);
                                    }

                                    if(is_visible)
                                    {
                                        tab_menu.setVisibility(View.VISIBLE);
                                    }
                                    else
                                    {
                                        tab_menu.setVisibility(View.GONE);
                                    }

                                    // The favourite icon changes only for a logged-in user and
                                    // shows the filled icon only for the exact text "True";
                                    // without a login, the icon from the layout stays.
                                    if(!uemail_get.trim().equals("")) {
                                        if (mark_fav.equals("True")) {
                                            favimg.setImageResource(R.drawable.favorite);

                                        } else {
                                            favimg.setImageResource(R.drawable.favorite_outline);
                                        }
                                    }

                                     // Loads the scan image and makes it open the full-screen
                                     // viewer with the same URL; with an empty URL the image is
                                     // neither loaded nor clickable.
                                     if(!bhaj_image.equals(""))
                                     {
                                         imageLoader.displayImage(bhaj_image, bhajimage, scan_options);
                                         bhajimage.setOnClickListener(new View.OnClickListener() {

                                             @Override
                                             public void onClick(View v) {
                                                 Intent intent = new Intent(BhajanDetails.this, PhotoFullPopupWindow.class);
                                                 intent.putExtra("URL", bhaj_image);
                                                 startActivity(intent);
                                             }
                                         });
                                     }

                                    if(!utube_img.equals(""))
                                        imageLoader.displayImage(utube_img, youtube_thumb, utube_options);

                                    bhajan.setText(resultStr);
                                    // An empty video URL hides the panel. Otherwise the panel
                                    // shows the video name and its click opens the in-app player,
                                    // passing the ID left after the watch-URL prefix is removed
                                    // and the hymn's text fields.
                                    if(utube_url_str.equals(""))
                                        videoview.setVisibility(View.GONE);
                                    else {
                                        videoview.setVisibility(View.VISIBLE);
                                        videolink.setText(utube_name_str.trim());

                                        videoview.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(BhajanDetails.this, VideoActivity.class);
                                                intent.putExtra("videoId", utube_url_str.replace("https://www.youtube.com/watch?v=",""));
                                                intent.putExtra("bhajtitle", title.getText().toString().trim());
                                                intent.putExtra("engtitle", engtitle.getText().toString().trim());
                                                intent.putExtra("bhajcatname", category.getText().toString().trim());
                                                intent.putExtra("bhajdate", bhajan_date.trim());
                                                intent.putExtra("bhajno", bid);
                                                intent.putExtra("bhajtext", resultStr.trim());
                                                intent.putExtra("dbid", dbid);
                                                startActivity(intent);
                                            }
                                        });
                                    }

                                    // Runs last, so the content becomes visible only after every
                                    // view above has been filled.
                                    nointernet.setVisibility(View.GONE);
                                    qofdayspinner.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                    relfull.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                    else {
                        // The dialog cannot be dismissed by an outside touch, and its OK button
                        // finishes the activity, so a refused hymn is never left half shown.
                        runOnUiThread(new Runnable() {
                            public void run() {

                                AlertDialog alertDialog = new AlertDialog.Builder(BhajanDetails.this).create();
                                alertDialog.setCanceledOnTouchOutside(false);
                                alertDialog.setMessage(Message);
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                dialog.dismiss();
                                                BhajanDetails.this.finish();
                                            }
                                        });
                                alertDialog.show();
                            }
                        });
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    public void run() {
                        qofdayspinner.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        nointernet.setVisibility(View.VISIBLE);
                        Toast.makeText(BhajanDetails.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * The progress dialog is shown on the UI thread in onPreExecute, and onPostExecute dismisses
     * it whether the request succeeded, was refused or threw.
     */
    private class MarkFavAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(BhajanDetails.this);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                String dofav = "";

                BhajProfileDBAdapter adapter = new BhajProfileDBAdapter(BhajanDetails.this);
                Cursor c = adapter.fetchlogin();
                String uemail = "";
                if(c!=null)
                    if (!(c.getCount() == 0)) {
                        uemail = c.getString(c.getColumnIndex("uemail"));
                    }

                // Requests the opposite of the current state: "True" sends mark=False, and any
                // other value, including the empty default before the fetch, sends mark=True.
                if(str_fav.equals("True"))
                    dofav = "False";
                else
                    dofav = "True";

                String URl_sms = GlobalData.URLDomain+"/app-services/mark_fav.aspx?"+getlang()+"&bhajno="+ URLEncoder.encode(String.valueOf(bid))+"&mark="+dofav+"&email="+URLEncoder.encode(String.valueOf(uemail));
                final String Message;
                URL urlConnection = new URL(URl_sms);
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource(urlConnection.openStream());
                /* Parsing the XML file */
                Document doc = db.parse(is);
                doc.getDocumentElement().normalize();
                // This reply uses a HymnMark element with the same Sucess, FailCode and Message
                // children as the detail reply; if it is missing, nothing happens apart from the
                // dialog closing.
                NodeList nodeList = doc.getElementsByTagName("HymnMark");
                if (nodeList.getLength() > 0) {
                    Node fstNode = nodeList.item(0);

                    Element fstElmnt = (Element) fstNode;

                    NodeList fstNmElmntLst_success = fstElmnt.getElementsByTagName("Sucess");
                    Element fstNmElmnt_success = (Element) fstNmElmntLst_success.item(0);
                    final String Sucess = fstNmElmnt_success.getTextContent();

                    NodeList fstNmElmntLst_failcode = fstElmnt.getElementsByTagName("FailCode");
                    Element fstNmElmnt_failcode = (Element) fstNmElmntLst_failcode.item(0);
                    fstNmElmnt_failcode.getTextContent();

                    NodeList fstNmElmntLst_message = fstElmnt.getElementsByTagName("Message");
                    Element fstNmElmnt_message = (Element) fstNmElmntLst_message.item(0);
                    Message = fstNmElmnt_message.getTextContent();

                    // On success str_fav and the icon are updated together on the UI thread, so
                    // the next tap sends the opposite mark.
                    if (Sucess.trim().equals("True")) {

                        final String finalDofav = dofav;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if(finalDofav.equals("True"))
                                {
                                    str_fav = "True";
                                    favimg.setImageResource(R.drawable.favorite);
                                    Toast.makeText(BhajanDetails.this, getResources().getString(R.string.marked_as_fav), Toast.LENGTH_SHORT).show();

                                }
                                else
                                {
                                    str_fav = "False";
                                    favimg.setImageResource(R.drawable.favorite_outline);
                                    Toast.makeText(BhajanDetails.this, getResources().getString(R.string.marked_as_unfav), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                    else {
                        // A refused request shows the server message and keeps both the screen and
                        // the current favourite state.
                        runOnUiThread(new Runnable() {
                            public void run() {

                                AlertDialog alertDialog = new AlertDialog.Builder(BhajanDetails.this).create();
                                alertDialog.setCanceledOnTouchOutside(false);
                                alertDialog.setMessage(Message);
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                dialog.dismiss();
                                            }
                                        });
                                alertDialog.show();
                            }
                        });
                    }
                }

            } catch (Exception e) {
                // Exceptions are turned into a toast here, and doInBackground still returns
                // normally, so onPostExecute still dismisses the progress dialog.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(BhajanDetails.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // isShowing is checked first because the user may already have dismissed the
            // cancelable dialog with the back button.
            if(progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
            super.onPostExecute(aVoid);
        }
    }

}
