/*
 * Builds the home screen inside the parent activity's frame. Its cards and buttons lead to the
 * other screens, and three daily sections (a hymn, a posted experience and an aphorism) are filled
 * from one XML request. onCreate inflates the layout and hides the content sections. With network
 * it shows shimmer placeholders and starts CheckSMSAsyncTask; without it, it shows tap-to-retry
 * panels, each of which reruns that same task. The task parses the response on a background
 * thread, downloads the linked text files, reformats them and posts the view updates to the UI
 * thread, storing the experience in expcards for the handlers that open its detail screen. A date
 * stamp in the "utube_task" preferences gates DataUpdateTask, which opens UpdateData when the
 * server's data version differs from the stored one. Leaving the app takes two back presses within
 * two seconds.
 */
package quarolor.hymnapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.daimajia.slider.library.SliderLayout;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.button.MaterialButton;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Home screen activity. It inherits its window from MainActivity, which must hold a FrameLayout
 * with id nav_host_fragment for onCreate to add the home layout into.
 */
public class Home extends MainActivity {

    /**
     * Navigation cards; each listener set in onCreate just starts another activity with no extras.
     */
    CardView rel_all_hymn, rel_audio_hymn, rel_cat_hymn, rel_lang_hymn, rel_teaching, rel_experience, rel_publication, rel_gallery;
    CardView postexpcard, card8;
    /**
     * read2 opens PostExp, read3 opens the current experience, and read4 opens Aphorisms.
     */
    MaterialButton read, read2, read3, read4;
    ImageView qu_1, qu_2;
    TextView bhajhead, bhajtitle, bhajtext, aphotext, postexphead, postexptext, postexptitle, readall, pub_title;
    /**
     * The qofdayspinner panels are the per-section loaders and the nointernet panels the
     * per-section retry targets. endlayout and the quote marks are shown only once an aphorism has
     * loaded.
     */
    RelativeLayout abtkaka, apholayout, qofdayspinner, qofdayspinner2, qofdayspinner3, nointernet, nointernet2, nointernet3, endlayout, sharelayout;
    /**
     * bhajanlayout and postexplayout are the hymn and experience cards. They start hidden and are
     * shown by the fetch task when their data arrives.
     */
    LinearLayout bhajanlayout, allbhaj, allaudio, allcates, postexplayout, readmore, readmore2, readmore3, kakaudio, gallery, publications;
    /**
     * One shimmer placeholder per daily section (hymn, experience, aphorism), visible while the
     * fetch runs and hidden again by the runnable that fills that section.
     */
    private ShimmerFrameLayout mFrameLayout, mFrameLayout2, mFrameLayout3;
    private SliderLayout mDemoSlider;
    /**
     * Replaced in onCreate by the list read from the local database; the empty initial list only
     * exists until then.
     */
    ArrayList<Video> videos = new ArrayList<>();
    /**
     * Image list handed to the slideshow dialog when the portrait is tapped; onCreate puts a
     * single drawable in it.
     */
    ArrayList<Integer> kakaimgz = new ArrayList<>();
    RecyclerView videogallery;
    ViewPager2 viewPager2;
    ProgressBar progressBar, progressBar2, progressBar3;
    /**
     * Holds at most one entry, the experience currently on screen, because the fetch clears the
     * list before adding. Both experience click handlers read index 0.
     */
    ArrayList<ExpCardItems> expcards = new ArrayList<>();
    /**
     * Gets one entry appended each time an aphorism loads. It is not cleared anywhere here, so
     * every retry adds another.
     */
    ArrayList<AphoCardItems> aphocards = new ArrayList<>();
    /**
     * Numeric ids of the items on screen, parsed from the response on the UI thread. bhajno stays
     * 0 until a hymn arrives and is what the hymn card passes to BhajanDetails.
     */
    int bhajno = 0, expid = 0, aphoid = 0;
    String str_device;
    /**
     * Armed by the first back press and reset by a delayed runnable two seconds later; a back
     * press while it is true leaves the app.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The home layout is inflated with no parent and then added at index 0 of the inherited
        // frame, so it is drawn first, behind any views the frame already holds. Views inside it
        // are looked up through activityView.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View activityView = inflater.inflate(R.layout.activity_home, null, false);
        FrameLayout navHostFragment = (FrameLayout) findViewById(R.id.nav_host_fragment);
        navHostFragment.addView(activityView, 0);

        videogallery = (RecyclerView) activityView.findViewById(R.id.grid1);
        viewPager2 = (ViewPager2) activityView.findViewById(R.id.viewpager);
        pub_title = (TextView) activityView.findViewById(R.id.pub_title);

        // Cover images for the publication carousel: eleven entries whose indexes 0 to 10 match
        // the titles chosen in onPageSelected below. Adding or reordering images means changing
        // those titles too.
        ArrayList<Integer> viewPagerItems = new ArrayList<>();
        viewPagerItems.add(R.drawable.book1);
        viewPagerItems.add(R.drawable.book2);
        viewPagerItems.add(R.drawable.book3);
        viewPagerItems.add(R.drawable.book4);
        viewPagerItems.add(R.drawable.book5);
        viewPagerItems.add(R.drawable.book6);
        viewPagerItems.add(R.drawable.book7);
        viewPagerItems.add(R.drawable.book8);
        viewPagerItems.add(R.drawable.book9);
        viewPagerItems.add(R.drawable.book21);
        viewPagerItems.add(R.drawable.book22);

        int offsetPx2 = 8;// Margin between pages, in pixels.
        // With clipping off on both the padding and the children, the neighbouring pages stay
        // drawn at the edges. The offscreen limit keeps three pages on each side laid out.
        viewPager2.setClipToPadding(false);
        viewPager2.setClipChildren(false);
        viewPager2.setOffscreenPageLimit(3);
        // ViewPager2 holds its pages in an internal RecyclerView as its first child; setting
        // over-scroll to never there removes the edge glow at either end.
        viewPager2.getChildAt(0).setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        viewPager2.setAdapter(new ViewPagerAdapter(viewPagerItems, Home.this));

        // Combines the fixed 8-pixel gap between pages with the vertical scaling below, so both
        // effects apply to every page.
        CompositePageTransformer transformer = new CompositePageTransformer();
        transformer.addTransformer(new MarginPageTransformer(offsetPx2));
        transformer.addTransformer(new ViewPager2.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                // r is 1 for the centred page and falls as a page moves away. Position 0 gives
                // scaleY 1.0, position ±0.5 gives 0.9 and position ±1 gives 0.8, so side pages
                // look shorter than the current one; pages farther out shrink below 0.8.
                float r = 1 - Math.abs(position);
                page.setScaleY(0.8f + r * 0.20f);
            }
        });

        viewPager2.setPageTransformer(transformer);

        // Opens on index 5. The label set on the next line is the same text onPageSelected gives
        // for index 5, so the title matches the cover before any callback fires.
        viewPager2.setCurrentItem(5);
        pub_title.setText("Bhaav Samadhi Vichaar Samadhi - Part 6 (Gujarati)");

        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Maps each carousel index to its publication title. A position outside 0 to 10
                // matches no branch and leaves the previous title showing.
                if (position == 0) {
                    pub_title.setText("Bhaav Samadhi Vichaar Samadhi - Part 1 (Gujarati)");
                } else if (position == 1) {
                    pub_title.setText("Bhaav Samadhi Vichaar Samadhi - Part 2 (Gujarati)");
                } else if (position == 2) {
                    pub_title.setText("Bhaav Samadhi Vichaar Samadhi - Part 3 (Gujarati)");
                } else if (position == 3) {
                    pub_title.setText("Bhaav Samadhi Vichaar Samadhi - Part 4 (Gujarati)");
                } else if (position == 4) {
                    pub_title.setText("Bhaav Samadhi Vichaar Samadhi - Part 5 (Gujarati)");
                } else if (position == 5) {
                    pub_title.setText("Bhaav Samadhi Vichaar Samadhi - Part 6 (Gujarati)");
                } else if (position == 6) {
                    pub_title.setText("Bhaav Samadhi Vichaar Samadhi - Part 7 (Gujarati)");
                } else if (position == 7) {
                    pub_title.setText("Bhaav Samadhi Vichaar Samadhi - Part 8 (Gujarati)");
                } else if (position == 8) {
                    pub_title.setText("Bhaav Samadhi Vichaar Samadhi - Part 9 (Gujarati)");
                } else if (position == 9) {
                    pub_title.setText("Bhaav Samadhi Vichaar Samadhi - (Hindi/Marathi)");
                } else if (position == 10) {
                    pub_title.setText("Bhaav Samadhi Vichaar Samadhi - (English)");
                }
                super.onPageSelected(position);
            }

        });

        rel_all_hymn = (CardView) activityView.findViewById(R.id.rel_all_hymn);
        rel_audio_hymn = (CardView) activityView.findViewById(R.id.rel_audio_hymn);
        rel_cat_hymn = (CardView) activityView.findViewById(R.id.rel_cat_hymn);
        rel_lang_hymn = (CardView) activityView.findViewById(R.id.rel_lang_hymn);
        rel_teaching = (CardView) activityView.findViewById(R.id.rel_teaching);
        rel_experience = (CardView) activityView.findViewById(R.id.rel_experience);
        rel_publication = (CardView) activityView.findViewById(R.id.rel_publication);
        rel_gallery = (CardView) activityView.findViewById(R.id.rel_gallery);
        postexpcard = (CardView) activityView.findViewById(R.id.postexpcard);
        card8 = (CardView) activityView.findViewById(R.id.card8);
        read = (MaterialButton) activityView.findViewById(R.id.read);
        bhajhead = (TextView) activityView.findViewById(R.id.bhajhead);
        bhajtext = (TextView) activityView.findViewById(R.id.bhajtext);
        aphotext = (TextView) activityView.findViewById(R.id.aphotext);
        bhajtitle = (TextView) activityView.findViewById(R.id.bhajtitle);
        readall = (TextView) activityView.findViewById(R.id.readall);
        abtkaka = (RelativeLayout) activityView.findViewById(R.id.abtkaka);
        bhajanlayout = (LinearLayout) activityView.findViewById(R.id.bhajan);
        allbhaj = (LinearLayout) activityView.findViewById(R.id.allbhaj);
        allaudio = (LinearLayout) activityView.findViewById(R.id.allaudio);
        allcates = (LinearLayout) activityView.findViewById(R.id.allcates);
        read2 = (MaterialButton) activityView.findViewById(R.id.read2);
        postexphead = (TextView) activityView.findViewById(R.id.postexphead);
        postexptext = (TextView) activityView.findViewById(R.id.postexptext);
        postexptitle = (TextView) activityView.findViewById(R.id.postexptitle);
        postexplayout = (LinearLayout) activityView.findViewById(R.id.postexp);
        apholayout = (RelativeLayout) activityView.findViewById(R.id.apholayout);
        endlayout = (RelativeLayout) activityView.findViewById(R.id.endlayout);
        sharelayout = (RelativeLayout) activityView.findViewById(R.id.sharelayout);
        kakaudio = (LinearLayout) activityView.findViewById(R.id.kakaudio);
        gallery = (LinearLayout) activityView.findViewById(R.id.gallery);
        publications = (LinearLayout) activityView.findViewById(R.id.publications);
        read3 = (MaterialButton) activityView.findViewById(R.id.read3);
        read4 = (MaterialButton) activityView.findViewById(R.id.read4);
        ImageView kakaImage = (ImageView) activityView.findViewById(R.id.kaka);

        // These lookups go through the activity window rather than activityView. That still finds
        // views inside the home layout, because it was added to the frame above.
        mFrameLayout = (ShimmerFrameLayout) findViewById(R.id.shimmerLayout);
        mFrameLayout2 = (ShimmerFrameLayout) findViewById(R.id.shimmerLayout2);
        mFrameLayout3 = (ShimmerFrameLayout) findViewById(R.id.shimmerLayout3);
        qu_1 = (ImageView) findViewById(R.id.qu_1);
        qu_2 = (ImageView) findViewById(R.id.qu_2);
        progressBar = (ProgressBar) activityView.findViewById(R.id.progressBar);
        qofdayspinner = (RelativeLayout) activityView.findViewById(R.id.qofdayspinner);
        nointernet = (RelativeLayout) activityView.findViewById(R.id.nointernet);
        progressBar2 = (ProgressBar) activityView.findViewById(R.id.progressBar2);
        progressBar3 = (ProgressBar) activityView.findViewById(R.id.progressBar3);
        qofdayspinner2 = (RelativeLayout) activityView.findViewById(R.id.qofdayspinner2);
        nointernet2 = (RelativeLayout) activityView.findViewById(R.id.nointernet2);
        qofdayspinner3 = (RelativeLayout) activityView.findViewById(R.id.qofdayspinner3);
        nointernet3 = (RelativeLayout) activityView.findViewById(R.id.nointernet3);
        readmore = (LinearLayout) activityView.findViewById(R.id.readmore);
        readmore2 = (LinearLayout) activityView.findViewById(R.id.readmore2);
        readmore3 = (LinearLayout) activityView.findViewById(R.id.readmore3);

        // All content cards and retry panels start hidden; the network check below decides between
        // shimmer placeholders and retry panels.
        readmore.setVisibility(View.GONE);
        bhajanlayout.setVisibility(View.GONE);
        nointernet.setVisibility(View.GONE);
        postexplayout.setVisibility(View.GONE);
        nointernet2.setVisibility(View.GONE);
        nointernet3.setVisibility(View.GONE);

        // With network, all three shimmers show and a single task fills all three sections.
        // Without it, every section swaps its loader and card for its retry panel, and the
        // aphorism's quote marks and end block stay hidden.
        if (isNetworkAvailable()) {
            mFrameLayout.setVisibility(View.VISIBLE);
            mFrameLayout2.setVisibility(View.VISIBLE);
            mFrameLayout3.setVisibility(View.VISIBLE);
            new CheckSMSAsyncTask().execute();
        } else {
            mFrameLayout.setVisibility(View.GONE);
            nointernet.setVisibility(View.VISIBLE);
            bhajanlayout.setVisibility(View.GONE);
            readmore.setVisibility(View.GONE);
            qofdayspinner.setVisibility(View.GONE);
            mFrameLayout2.setVisibility(View.GONE);
            nointernet2.setVisibility(View.VISIBLE);
            postexplayout.setVisibility(View.GONE);
            readmore2.setVisibility(View.GONE);
            qofdayspinner2.setVisibility(View.GONE);
            mFrameLayout3.setVisibility(View.GONE);
            nointernet3.setVisibility(View.VISIBLE);
            readmore3.setVisibility(View.GONE);
            qofdayspinner3.setVisibility(View.GONE);
            qu_1.setVisibility(View.GONE);
            qu_2.setVisibility(View.GONE);
            endlayout.setVisibility(View.GONE);
        }

        // A tap rechecks the network. When it is back, only this section's shimmer is re-shown,
        // but the started task reloads all three sections. Any section whose data arrives gets its
        // content, and its retry panel is hidden by the task's runnable.
        nointernet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkAvailable()) {
                    mFrameLayout.setVisibility(View.VISIBLE);
                    nointernet.setVisibility(View.GONE);
                    new CheckSMSAsyncTask().execute();
                } else {
                    // Still offline: a short toast in the middle of the screen, with every panel
                    // left as it was.
                    Toast toast = Toast.makeText(Home.this, getResources().getString(R.string.net_not_avail), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        // Same retry flow for the experience section, again running the full task that refreshes
        // all three sections.
        nointernet2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkAvailable()) {
                    mFrameLayout2.setVisibility(View.VISIBLE);
                    nointernet2.setVisibility(View.GONE);
                    new CheckSMSAsyncTask().execute();
                } else {
                    Toast toast = Toast.makeText(Home.this, getResources().getString(R.string.net_not_avail), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        // Same retry flow for the aphorism section.
        nointernet3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkAvailable()) {
                    mFrameLayout3.setVisibility(View.VISIBLE);
                    nointernet3.setVisibility(View.GONE);
                    new CheckSMSAsyncTask().execute();
                } else {
                    Toast toast = Toast.makeText(Home.this, getResources().getString(R.string.net_not_avail), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        // The video list is read from the local database on the UI thread and shown in a
        // horizontal strip.
        videos = new quarolorDBAdapter(this).fetchallvideoBhajans();
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        videogallery.setLayoutManager(horizontalLayoutManager);
        VideoGalleryAdapter videoGalleryAdapter = new VideoGalleryAdapter(this, videos);
        videogallery.setAdapter(videoGalleryAdapter);

        // Opens the experience detail from the entry the last fetch stored. The card only becomes
        // visible in the same UI-thread runnable that fills expcards, so index 0 exists by the
        // time it can be tapped. "comments" carries the full reformatted text, not the
        // 250-character preview.
        postexplayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Home.this, ViewExp.class);
                intent.putExtra("id", expcards.get(0).id);
                intent.putExtra("name", expcards.get(0).name);
                intent.putExtra("email", expcards.get(0).email);
                intent.putExtra("comments", expcards.get(0).comments);
                intent.putExtra("title", expcards.get(0).title);
                intent.putExtra("quali", expcards.get(0).quali);
                intent.putExtra("lang", expcards.get(0).lang);
                intent.putExtra("ename", expcards.get(0).ename);
                intent.putExtra("hname", expcards.get(0).hname);
                intent.putExtra("gname", expcards.get(0).gname);
                intent.putExtra("etitle", expcards.get(0).etitle);
                intent.putExtra("gtitle", expcards.get(0).gtitle);
                intent.putExtra("htitle", expcards.get(0).htitle);
                intent.putExtra("subdate", expcards.get(0).subdate);
                intent.putExtra("status", expcards.get(0).status);
                startActivity(intent);
            }
        });

        // Opens the screen for posting a new experience.
        read2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(Home.this, PostExp.class);
                startActivity(intent);
            }
        });

        read4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(Home.this, Aphorisms.class);
                startActivity(intent);
            }
        });

        // card8 opens MaaNames.
        card8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent (Home.this, MaaNames.class);
                startActivity(intent);
            }
        });

        read3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expcards.isEmpty()) {
                    return; // no experience loaded yet
                }
                // Sends the same extras as the experience card's handler, so both paths open
                // ViewExp with identical data.
                Intent intent = new Intent(Home.this, ViewExp.class);
                intent.putExtra("id", expcards.get(0).id);
                intent.putExtra("name", expcards.get(0).name);
                intent.putExtra("email", expcards.get(0).email);
                intent.putExtra("comments", expcards.get(0).comments);
                intent.putExtra("title", expcards.get(0).title);
                intent.putExtra("quali", expcards.get(0).quali);
                intent.putExtra("lang", expcards.get(0).lang);
                intent.putExtra("ename", expcards.get(0).ename);
                intent.putExtra("hname", expcards.get(0).hname);
                intent.putExtra("gname", expcards.get(0).gname);
                intent.putExtra("etitle", expcards.get(0).etitle);
                intent.putExtra("gtitle", expcards.get(0).gtitle);
                intent.putExtra("htitle", expcards.get(0).htitle);
                intent.putExtra("subdate", expcards.get(0).subdate);
                intent.putExtra("status", expcards.get(0).status);
                startActivity(intent);
            }
        });

        // Passes the hymn number set by the last successful fetch; the card stays hidden, and so
        // cannot be tapped, while that number is still 0.
        bhajanlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent (Home.this, BhajanDetails.class);
                intent.putExtra("bhajno", bhajno);
                startActivity(intent);
            }
        });

        apholayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(Home.this, Aphorisms.class);
                startActivity(intent);
            }
        });

        // Several views lead to the same screens as the cards further down; for example allaudio
        // and rel_audio_hymn both open HymnsAudio.
        allaudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(Home.this, HymnsAudio.class);
                startActivity(intent);
            }
        });

        allcates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(Home.this,HymnsCategory.class);
                startActivity(intent);
            }
        });

        kakaudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(Home.this, KakaAudios.class);
                startActivity(intent);
            }
        });

        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(Home.this, ImageGallery.class);
                startActivity(intent);
            }
        });

        publications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(Home.this, Publications.class);
                startActivity(intent);
            }
        });

        allbhaj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(Home.this,AllHymns.class);
                startActivity(intent);
            }
        });

        // readall and allbhaj both open the full hymn list, like rel_all_hymn below.
        readall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(Home.this,AllHymns.class);
                startActivity(intent);
            }
        });

        abtkaka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent (Home.this, AboutKaka.class);
                startActivity(intent);
            }
        });

        if (!getlang().equals("en")){
            if (getlang().equals("en")){
            }
        }

        rel_all_hymn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(Home.this,AllHymns.class);
                startActivity(intent);
            }
        });

        rel_audio_hymn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(Home.this,HymnsAudio.class);
                startActivity(intent);
            }
        });

        rel_cat_hymn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(Home.this,HymnsCategory.class);
                startActivity(intent);
            }
        });

        // The language card opens SelectLanguage; the language it returns reaches this screen's
        // requests through getlang().
        rel_lang_hymn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(Home.this,SelectLanguage.class);
                startActivity(intent);
            }
        });

        rel_publication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(Home.this,Publications.class);
                startActivity(intent);
            }
        });

        rel_teaching.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(Home.this,Teachings.class);
                startActivity(intent);
            }
        });

        rel_experience.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(Home.this,ListExp.class);
                startActivity(intent);
            }
        });

        rel_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(Home.this,ImageGallery.class);
                startActivity(intent);
            }
        });

        // The portrait tap shows a one-image slideshow. kakaimgz is a field, so each onCreate of a
        // new activity instance starts with an empty list before this add.
        kakaimgz.add(R.drawable.about_kaka);
        kakaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list goes into the bundle as a Serializable, which ArrayList is, and the
                // slideshow opens at index 0, the only image.
                Bundle bundle = new Bundle();
                bundle.putSerializable("images", kakaimgz);
                bundle.putInt("position", 0);

                // The dialog is shown through a fresh transaction under the tag "slideshow".
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                SlideshowDialogFragment newFragment = SlideshowDialogFragment.newInstance();
                newFragment.setArguments(bundle);
                newFragment.show(ft, "slideshow");
            }
        });

        // Check the data version at most once a day
        Date newDate = Calendar.getInstance().getTime();
        // The stamp compared here is the "exe_date" value written by DataUpdateTask and UtubeTask.
        // In day-month-year form it matches only on the same calendar day, so once it holds
        // today's date no check runs until the date changes. When nothing is stored,
        // getUtubeTaskDate's fallback is compared instead.
        SimpleDateFormat curdate = new SimpleDateFormat("dd-MM-yyyy");
        String dateOfTheDay = curdate.format(newDate);
        if (!getUtubeTaskDate().equals(dateOfTheDay)) {
            new DataUpdateTask().execute();
        }

    }

    /**
     * Raw AsyncTask that fetches video links per hymn and writes them into the local hymn table.
     * It writes the day stamp in onPreExecute, before any network work, so the run counts for the
     * day even when the request later fails. It uses the same preference file and key as
     * DataUpdateTask, so the two share one stamp.
     */
    class UtubeTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            Date newDate = Calendar.getInstance().getTime();
            SimpleDateFormat curdate = new SimpleDateFormat("dd-MM-yyyy");
            String dateOfTheDay = curdate.format(newDate);
            SharedPreferences spdate = getSharedPreferences("utube_task", MODE_PRIVATE);
            SharedPreferences.Editor eddate = spdate.edit();
            eddate.putString("exe_date", dateOfTheDay);
            eddate.apply();
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Offline, nothing is fetched, but the stamp written in onPreExecute already blocks
            // another run the same day.
            if (isNetworkAvailable()) {
                quarolorDBAdapter db = new quarolorDBAdapter(Home.this);
                // The writable database is opened and a transaction begun before the request. The
                // finally block ends the transaction and closes the database whether parsing
                // succeeds or throws.
                SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
                try {
                    sqLiteDatabase.beginTransaction();
                    BhajProfileDBAdapter bhajProfileDBAdapter = new BhajProfileDBAdapter(Home.this);
                    // The email column is read from the login cursor. When the cursor is null or
                    // has no rows, the request carries an empty email parameter.
                    Cursor cursor = bhajProfileDBAdapter.fetchlogin();
                    String uemail = "";
                    if (cursor != null && cursor.getCount() != 0) {
                        uemail = cursor.getString(cursor.getColumnIndex("uemail"));
                    }

                    // The getlang() value is appended straight after "?" as it stands, followed by
                    // the OS marker and the URL-encoded email.
                    URL url = new URL(GlobalData.URLDomain + "/app-services/get_utube_list.aspx?" + getlang() + "&appos=android&email=" + URLEncoder.encode(String.valueOf(uemail)));
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    // Entity references are left unexpanded while the server's XML is parsed.
                    dbf.setExpandEntityReferences(false);
                    DocumentBuilder db1 = dbf.newDocumentBuilder();
                    Document doc = db1.parse(new InputSource(url.openStream()));
                    doc.getDocumentElement().normalize();
                    NodeList nod = doc.getElementsByTagName("HymnUTubeList");
                    // Only the first HymnUTubeList element is read. Its Sucess text must trim to
                    // exactly "True" before any row is touched. A missing child tag makes item(0)
                    // return null, and the resulting exception lands in the catch below.
                    if (nod.getLength() > 0) {
                        Element element = (Element) nod.item(0);
                        String Sucess = element.getElementsByTagName("Sucess").item(0).getTextContent();
                        String FailCode = element.getElementsByTagName("FailCode").item(0).getTextContent();
                        String Message = element.getElementsByTagName("Message").item(0).getTextContent();
                        if (Sucess.trim().equals("True")) {
                            NodeList nodUs = element.getElementsByTagName("UTHymn");
                            if (nodUs.getLength() > 0) {
                                // Each UTHymn element pairs a BhajNo with a URL, passed as strings
                                // to db.UpdateBhajan one element at a time.
                                for (int i = 0; i < nodUs.getLength(); i++) {
                                    Element elemets = (Element) nodUs.item(i);
                                    String BhajNo = elemets.getElementsByTagName("BhajNo").item(0).getTextContent();
                                    String UTURL = elemets.getElementsByTagName("UTURL").item(0).getTextContent();
                                    db.UpdateBhajan(BhajNo, UTURL);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Failures are only printed; no state on screen changes.
                    e.printStackTrace();
                } finally {
                    sqLiteDatabase.endTransaction();
                    sqLiteDatabase.close();
                }
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Asks the server for its current data version and opens UpdateData when it differs from the
     * stored one. onCreate starts it when the daily stamp does not hold today's date.
     */
    class DataUpdateTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            if (isNetworkAvailable()) {
                try {
                    // Fixed endpoint with no query parameters, unlike the other two requests,
                    // which carry the language.
                    URL url = new URL(GlobalData.URLDomain + "/app-services/get_data_version.aspx");
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    dbf.setExpandEntityReferences(false);
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(new InputSource(url.openStream()));
                    doc.getDocumentElement().normalize();
                    NodeList nod = doc.getElementsByTagName("DataVersion");
                    // The stamp is written only after a DataVersion element arrives. If the device
                    // is offline or the request fails, the old date stays, and the check runs
                    // again on the next onCreate.
                    if (nod.getLength() > 0) {
                        Date newDate = Calendar.getInstance().getTime();
                        SimpleDateFormat curdate = new SimpleDateFormat("dd-MM-yyyy");
                        String dateOfTheDay = curdate.format(newDate);
                        SharedPreferences spdate = getSharedPreferences("utube_task", MODE_PRIVATE);
                        SharedPreferences.Editor eddate = spdate.edit();
                        eddate.putString("exe_date", dateOfTheDay);
                        eddate.apply();

                        Element element = (Element) nod.item(0);
                        String versionno = element.getElementsByTagName("versionno").item(0).getTextContent();

                        // The comparison is plain string equality against the stored number,
                        // default "1", so any difference opens UpdateData, not only a higher
                        // server number. For example, stored "3" and server "2" also trigger it.
                        if (!getDataVersionNo().equals(versionno)) {
                            // The new number is passed on as "getvno"; no code here writes the
                            // data_vno preference, so the stored value only changes elsewhere.
                            Intent intent=new Intent(Home.this, UpdateData.class);
                            intent.putExtra("getvno", versionno);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Picks a random hymn from the local database. nextInt(9794) yields 0 to 9793, and the +1
     * shifts that to 1 to 9794 inclusive, so 0 is never requested.
     */
    public Bhajan getbhajan() {
        quarolorDBAdapter kakaBhajAdapter = new quarolorDBAdapter(this);
        Random random = new Random();
        int randomnumber = random.nextInt(9794) + 1;
        Bhajan bhajan = kakaBhajAdapter.fetchbhajan(randomnumber);
        return bhajan;
    }

    /**
     * Returns the day stamp that gates DataUpdateTask, or the fixed fallback when none has been
     * stored yet.
     */
    public String getUtubeTaskDate() {
        SharedPreferences sp = getSharedPreferences("utube_task", MODE_PRIVATE);
        String returnString = sp.getString("exe_date", "01-01-2020");
        return returnString;
    }

    /**
     * Reads the local data version from its own "data_vno" file, separate from the day stamp; "1"
     * is returned when nothing is stored.
     */
    public String getDataVersionNo() {
        SharedPreferences sp = getSharedPreferences("data_vno", MODE_PRIVATE);
        String returnString = sp.getString("vno", "1");
        return returnString;
    }

    /**
     * Fetches the daily hymn, experience and aphorism in one request and fills the three home
     * sections. The sections are handled in that order inside one try, so an exception in an
     * earlier section skips the later ones.
     */
    private class CheckSMSAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The language string from getlang() follows the "?" directly; the email parameter
                // is sent empty.
                URL url = new URL(GlobalData.URLDomain + "/app-services/get_random_data.aspx?" + getlang() + "&email=");
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                dbf.setExpandEntityReferences(false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(new InputSource(url.openStream()));
                doc.getDocumentElement().normalize();
                NodeList nod = doc.getElementsByTagName("HymnDetail");
                // Hymn section. Every child tag read here must exist: a missing one makes item(0)
                // return null, and the exception jumps to the catch, skipping the experience and
                // aphorism sections too.
                if (nod.getLength() > 0) {
                    Element element = (Element) nod.item(0);
                    String uni_file = element.getElementsByTagName("uni_file").item(0).getTextContent();
                    String utube_url = element.getElementsByTagName("utube_url").item(0).getTextContent();
                    String bhajan_date = element.getElementsByTagName("bhajan_date").item(0).getTextContent();
                    String utube_img = element.getElementsByTagName("utube_img").item(0).getTextContent();
                    String utube_name = element.getElementsByTagName("utube_name").item(0).getTextContent();
                    String eng_text = element.getElementsByTagName("eng_text").item(0).getTextContent();
                    final String bno = element.getElementsByTagName("BhajNo").item(0).getTextContent();
                    String title = element.getElementsByTagName("title").item(0).getTextContent();
                    final String uni_title = element.getElementsByTagName("uni_title").item(0).getTextContent();
                    String eng_title = element.getElementsByTagName("eng_title").item(0).getTextContent();
                    String mark_fav = element.getElementsByTagName("mark_fav").item(0).getTextContent();
                    // uni_file holds a URL to the hymn text. It is downloaded line by line, each
                    // line prefixed with a newline, and the trim below removes the leading one.
                    URL fileUrl = new URL(uni_file);
                    BufferedReader in = new BufferedReader(new InputStreamReader(fileUrl.openStream()));
                    StringBuffer sb = new StringBuffer();
                    String line = "";
                    try {
                        while ((line = in.readLine()) != null) {
                            sb.append("\n" + line);
                        }
                    } finally {
                        // The reader is closed in finally, so a read error still releases the
                        // stream before the exception reaches the outer catch.
                        in.close();
                    }
                    // Trimming the whole text also strips the first line's leading spaces, so that
                    // line never gets the tab indent. If the download is empty, this section is
                    // not updated and keeps its shimmer.
                    String s = sb.toString().trim();
                    if (!s.equals("")) {
                        // Lines starting with a space are indented with tabs
                        String[] s1 = s.split("\n");
                        String str = "";
                        // For example, "Line one" followed by "   line two" becomes "Line
                        // one\n\t\t\tline two": the space-led line is trimmed and given three
                        // tabs. A line that starts with a tab is trimmed without being indented.
                        for (int i = 0; i < s1.length; i++) {
                            if (i == 0) {
                                if (s1[i].startsWith(" ")) {
                                    str = "\t\t\t" + s1[i].toString().trim();
                                } else {
                                    str = s1[i].toString().trim();
                                }
                            } else {
                                if (s1[i].startsWith(" ")) {
                                    str = str + "\n" + "\t\t\t" + s1[i].toString().trim();
                                } else {
                                    str = str + "\n" + s1[i].toString().trim();
                                }
                            }
                        }
                        // The shimmer is started just before the view swap posted below, which
                        // then hides it.
                        mFrameLayout.startShimmer();
                        final String finalResult = str;
                        // Views may only change on the UI thread, so the parsed values are
                        // captured in final locals and posted there. The runnable hides this
                        // section's retry panel, loader and shimmer and shows the hymn card.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run () {
                                // The hymn number is parsed from the BhajNo text here, on the UI
                                // thread, for the hymn card's tap handler.
                                bhajno = Integer.valueOf(bno);
                                bhajtitle.setText(uni_title);
                                // Header text in the form: hymn label, number, " | ", date label,
                                // ": ", date.
                                bhajhead.setText(getResources().getString(R.string.hymn_no) + " " + bno + " | " + getResources().getString(R.string.date) + ": " + bhajan_date);
                                bhajtext.setText(finalResult);
                                nointernet.setVisibility(View.GONE);
                                qofdayspinner.setVisibility(View.GONE);
                                mFrameLayout.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                bhajanlayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
                // Experience section, looked up across the whole document. It runs only if the
                // hymn section finished without throwing.
                NodeList nodExp = doc.getElementsByTagName("ExpDetail");
                if (nodExp.getLength() > 0) {
                    Element elementExp = (Element) nodExp.item(0);
                    final String id = elementExp.getElementsByTagName("id").item(0).getTextContent();
                    final String name = elementExp.getElementsByTagName("name").item(0).getTextContent();
                    final String email = elementExp.getElementsByTagName("email").item(0).getTextContent();
                    final String subdate = elementExp.getElementsByTagName("subdate").item(0).getTextContent();
                    String comments = elementExp.getElementsByTagName("comments").item(0).getTextContent();
                    final String status = elementExp.getElementsByTagName("status").item(0).getTextContent();
                    final String title = elementExp.getElementsByTagName("title").item(0).getTextContent();
                    final String quali = elementExp.getElementsByTagName("quali").item(0).getTextContent();
                    final String langu = elementExp.getElementsByTagName("langu").item(0).getTextContent();
                    final String ename = elementExp.getElementsByTagName("ename").item(0).getTextContent();
                    final String gname = elementExp.getElementsByTagName("gname").item(0).getTextContent();
                    final String hname = elementExp.getElementsByTagName("hname").item(0).getTextContent();
                    final String etitle = elementExp.getElementsByTagName("etitle").item(0).getTextContent();
                    final String gtitle = elementExp.getElementsByTagName("gtitle").item(0).getTextContent();
                    String htitle = elementExp.getElementsByTagName("htitle").item(0).getTextContent();
                    // The comments tag holds a URL, and the experience text is downloaded from it
                    // the same way as the hymn text.
                    URL fileUrlExp = new URL(comments);
                    BufferedReader bufferedReaderExp = new BufferedReader(new InputStreamReader(fileUrlExp.openStream()));
                    StringBuffer sbExp = new StringBuffer();
                    String lineExp = "";
                    try {
                        while ((lineExp = bufferedReaderExp.readLine()) != null) {
                            sbExp.append("\n" + lineExp);
                        }
                    } finally {
                        bufferedReaderExp.close();
                    }
                    String result = sbExp.toString().trim();
                    // The same indentation rule as the hymn is applied: space-led lines after the
                    // first get three tabs, and empty text leaves the section on its shimmer.
                    if (!result.equals("")) {
                        String[] results = result.split("\n");
                        String resString = "";
                        for (int i = 0; i < results.length; i++) {
                            if (i == 0) {
                                if (results[i].startsWith(" ")) {
                                    resString = "\t\t\t" + results[i].toString().trim();
                                } else {
                                    resString = results[i].toString().trim();
                                }
                            } else {
                                if (results[i].startsWith(" ")) {
                                    resString = resString + "\n" + "\t\t\t" + results[i].toString().trim();
                                } else {
                                    resString = resString + "\n" + results[i].toString().trim();
                                }
                            }
                        }
                        mFrameLayout2.startShimmer();
                        // Preview shows at most the first 250 characters
                        String finalsResult = "";
                        // For example, a 300-character text is cut to its first 250 characters,
                        // and "...." makes it 254. A 120-character text is kept whole and becomes
                        // 124. The ellipsis is added even when nothing was cut.
                        if (resString.length() >= 251) {
                            finalsResult = resString.substring(0, 250);
                        } else {
                            finalsResult = resString;
                        }
                        finalsResult = finalsResult + "....";
                        final String finalsResult1 = finalsResult;
                        // The untruncated text is kept separately so that expcards, and through it
                        // the detail screen, gets the full experience while the card shows only
                        // the preview.
                        final String finalResult = resString;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run () {
                                expid = Integer.valueOf(id);
                                postexptitle.setText(title);
                                // The qualification appears in brackets only when it is non-blank,
                                // for example "Name ( Qualification ) on date" versus "Name on
                                // date".
                                if (!quali.trim().equals("")) {
                                    postexphead.setText(name + " ( " + quali.trim() + " ) on " + subdate);
                                } else {
                                    postexphead.setText(name + " on " + subdate);
                                }
                                postexptext.setText(finalsResult1);
                                nointernet2.setVisibility(View.GONE);
                                qofdayspinner2.setVisibility(View.GONE);
                                mFrameLayout2.setVisibility(View.GONE);
                                progressBar2.setVisibility(View.GONE);
                                postexplayout.setVisibility(View.VISIBLE);
                                // The stored entry copies every parsed field, but comments holds
                                // the downloaded, reformatted text rather than the URL from the
                                // response.
                                ExpCardItems mdata = new ExpCardItems();
                                mdata.id = id;
                                mdata.name = name;
                                mdata.email = email;
                                mdata.subdate = subdate;
                                mdata.comments = finalResult;
                                mdata.status = status;
                                mdata.quali = quali;
                                mdata.lang = langu;
                                mdata.ename = ename;
                                mdata.gname = gname;
                                mdata.hname = hname;
                                mdata.etitle = etitle;
                                mdata.gtitle = gtitle;
                                mdata.htitle = htitle;
                                mdata.title = title;
                                // Clearing before adding keeps exactly one experience in the list,
                                // so index 0 in the click handlers is always the one on screen.
                                expcards.clear();
                                expcards.add(mdata);
                            }
                        });
                    }
                }
                // Aphorism section, reached only if both earlier sections finished without
                // throwing.
                NodeList nodQuote = doc.getElementsByTagName("QuoteDetail");
                if (nodQuote.getLength() > 0) {
                    Element elementQ = (Element) nodQuote.item(0);
                    final String aid = elementQ.getElementsByTagName("aid").item(0).getTextContent();
                    final String langid = elementQ.getElementsByTagName("langid").item(0).getTextContent();
                    String aphorisms_text = elementQ.getElementsByTagName("quote_text").item(0).getTextContent();
                    String engtrans = elementQ.getElementsByTagName("engtrans").item(0).getTextContent();
                    String mark_fav = elementQ.getElementsByTagName("mark_fav").item(0).getTextContent();
                    // Unlike the hymn and experience, the quote text comes from the response
                    // itself and is split without trimming first. Its first line can therefore
                    // start with a space and get indented. An empty quote leaves this section on
                    // its shimmer.
                    if (!aphorisms_text.equals("")) {
                        String[] s1 = aphorisms_text.split("\n");
                        String str = "";
                        for (int i = 0; i < s1.length; i++) {
                            if (i == 0) {
                                if (s1[i].startsWith(" ")) {
                                    str = "\t\t\t" + s1[i].toString().trim();
                                } else {
                                    str = s1[i].toString().trim();
                                }
                            } else {
                                if (s1[i].startsWith(" ")) {
                                    str = str + "\n" + "\t\t\t" + s1[i].toString().trim();
                                } else {
                                    str = str + "\n" + s1[i].toString().trim();
                                }
                            }
                        }
                        mFrameLayout3.startShimmer();

                        String fulltext = "";
                        // The English translation goes below a blank line only when the response
                        // has one; otherwise the text shows alone.
                        if (!engtrans.equals("")) {
                            fulltext = str + "\n\n" + engtrans;
                        } else {
                            fulltext = str;
                        }
                        final String finalfullText = fulltext;
                        // The runnable shows the aphorism card together with the quote marks and
                        // the end block, which stay hidden until an aphorism loads.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run () {
                                // The aphorism id is parsed on the UI thread from the aid text.
                                aphoid = Integer.valueOf(aid);
                                aphotext.setText(finalfullText);
                                nointernet3.setVisibility(View.GONE);
                                qofdayspinner3.setVisibility(View.GONE);
                                mFrameLayout3.setVisibility(View.GONE);
                                progressBar3.setVisibility(View.GONE);
                                apholayout.setVisibility(View.VISIBLE);
                                qu_1.setVisibility(View.VISIBLE);
                                qu_2.setVisibility(View.VISIBLE);
                                endlayout.setVisibility(View.VISIBLE);

                                // The share listener is attached only after an aphorism has
                                // loaded, capturing its id for the shared link; each reload
                                // replaces it with the new id.
                                sharelayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A plain-text send intent offered through the system
                                        // chooser, carrying a subject line and a link built from
                                        // the aphorism id.
                                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                        sharingIntent.setType("text/plain");
                                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Aphorism - Hymn Collection");
                                        sharingIntent.putExtra(Intent.EXTRA_TEXT, "\nRead Aphorism from Hymn Collection.\n" + "https://www.hymnsite.example/quotes/detail.aspx?quoteid=" + aid);
                                        startActivity(Intent.createChooser(sharingIntent,"Choose One"));
                                    }
                                });

                                AphoCardItems aphodata = new AphoCardItems();
                                aphodata.aid = aid;
                                aphodata.lang_id = langid;
                                aphodata.aphorisms_text = aphorisms_text;
                                aphodata.engtrans = engtrans;
                                aphodata.aphofav = mark_fav;
                                // Appended without clearing, so each retry that loads an aphorism
                                // adds one more entry.
                                aphocards.add(aphodata);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Any failure, whether network, parsing or a missing tag, prints the trace and
                // shows a toast on the UI thread. Sections already posted keep their content, and
                // those not yet reached keep showing their shimmer.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run () {
                        Toast.makeText(Home.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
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

    @Override
    protected void onResume() {
        // Only the hymn section's shimmer follows the lifecycle, restarted on resume and stopped
        // on pause; the other two are started by the fetch task.
        mFrameLayout.startShimmer();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mFrameLayout.stopShimmer();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Second press within the window: the home launcher is started with the new-task flag,
        // then CloseApp.exitApplicationAnRemoveFromRecent is called, and the method returns
        // without reaching the toast.
        if (doubleBackToExitPressedOnce) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
            CloseApp.exitApplicationAnRemoveFromRecent(this);
            return;
        }
        // First press only arms the flag and shows the hint toast; the activity is not finished.
        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getResources().getString(R.string.please_wait_back), Toast.LENGTH_SHORT).show();
        // The Handler is created on the main thread and clears the flag after 2000 ms. Presses 1.5
        // seconds apart therefore exit, while presses 2.5 seconds apart just show the toast again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }
}
