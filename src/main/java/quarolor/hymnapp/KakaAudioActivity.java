/*
 * Plays one audio item's YouTube video and lets a logged-in user like or unlike it on the server.
 * onCreate reads the item from the intent extras and calls getYoutubeKey, so that keyFetch holds
 * the remote config fetch. It then waits on keyFetch before either embedding the player or showing
 * a dialog that closes the screen. The like button posts to a web service on a background thread,
 * and when the server reports success it switches audiofav and the thumb image on the UI thread.
 * The login record in the local profile database decides whether liking is allowed at all.
 */
package quarolor.hymnapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.net.URLEncoder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class KakaAudioActivity extends AppCompatActivity implements YouTubePlayer.OnInitializedListener {
    String TAG = "KakaAudioActivity";
    /**
     * Set only by the embedded fragment's success callback on a fresh start, so it stays null
     * until then; onLoaded checks for that.
     */
    private YouTubePlayer mYoutubePlayer;
    /**
     * Request code for the recovery dialog; onActivityResult matches it to retry player setup.
     */
    private static final int RECOVERY_REQUEST = 1;
    YouTubePlayerSupportFragment youTubePlayerView;
    /**
     * Item fields copied from the intent extras in onCreate. audiofav holds "True" or "False" and
     * is flipped after each like or unlike the server confirms, so the next tap sends the opposite
     * mark.
     */
    String  aid = "",audio_title = "",videoid = "",utube_link = "",audiofav="",utube_img="";
    ImageView likethumb;
    RelativeLayout likelayout;
    TextView like_text;
    /**
     * Progress dialog of the like request in flight; a new one is made on each tap and it is
     * dismissed from the request thread.
     */
    ProgressDialog myDialog;
    int dbid =0;
    /**
     * Filled from the local login record in onCreate; uemail is sent with like requests, and
     * nologin set to true blocks posting likes.
     */
    String uemail="";
    boolean nologin  = false;
    /**
     * youtube_api_key_main receives the fetched value; YOUTUBE_API_CONFIG_KEY is the remote config
     * parameter name it is read from.
     */
    String youtube_api_key_main = "",YOUTUBE_API_CONFIG_KEY="youtube_api_key";

    /**
     * Created only when a fetch is needed; the continuation and listener in getYoutubeKey read
     * values through it.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    // the remote config fetch of the key; already done when the key was known
    private Task<Boolean> keyFetch = Tasks.forResult(true);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the listener below is added to keyFetch. It replaces the completed
        // placeholder with the real fetch, so the decision waits for the key instead of running at
        // once with an empty one.
        getYoutubeKey();
        setContentView(R.layout.activity_kaka_audio);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Build.VERSION.SDK is the API level as a string, parsed here; coloring the status bar
        // needs API 21 (Lollipop) or later.
        if(Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        // KakaAudioAdapter sets all six of these extras when it starts this screen.
        Bundle extras = getIntent().getExtras();
        aid = extras.getString("aid");
        audio_title = extras.getString("audio_title");
        videoid = extras.getString("videoid");
        utube_link = extras.getString("utube_link");
        audiofav = extras.getString("audiofav");
        utube_img = extras.getString("utube_img");
        TextView vidname = (TextView)findViewById(R.id.txtvideoname);
        TextView txtcat = (TextView)findViewById(R.id.txtvideocat);
        TextView bhajdetail = (TextView)findViewById(R.id.txtbhajdetail);
        TextView bhajtext = (TextView)findViewById(R.id.txt_bhajtext);
        likethumb = (ImageView)findViewById(R.id.likethumb);
        likelayout = (RelativeLayout)findViewById(R.id.likelayout);
        like_text = (TextView)findViewById(R.id.like_text);
        vidname.setText(audio_title);
        // Category, detail and text views are cleared; only the title is shown for an audio item.
        txtcat.setText("");
        bhajdetail.setText("");
        bhajtext.setText("");
        // the key may still be on its way from remote config: decide once it is there
        keyFetch.addOnCompleteListener(new OnCompleteListener<Boolean>() {
            // When the key was already known, keyFetch is an already completed task and this runs
            // without waiting. Otherwise it runs after fetch and activate finish, whether they
            // succeed or fail. It is added after the listener in getYoutubeKey that stores the
            // key.
            @Override
            public void onComplete(@NonNull Task<Boolean> fetched) {
                // The fetch can outlast the activity, and touching views or showing a dialog after
                // it is destroyed would fail, so the callback returns early.
                if (isDestroyed()) return;
                // The check reads the application-wide key rather than the task result. A failed
                // fetch leaves the key empty and leads to the dialog, while a key stored by an
                // earlier screen leads straight to the player.
                if(!((AppAnaylitics) getApplicationContext()).youtube_api_key.trim().equals("")) {
                    initializeYoutubeFragment();
                }
                else{
                    // Without a key the player cannot start. A touch outside does not dismiss this
                    // dialog, and its OK button closes this screen.
                    AlertDialog alertDialog = new AlertDialog.Builder(KakaAudioActivity.this).create();
                    alertDialog.setCanceledOnTouchOutside(false);

                    alertDialog.setMessage(getResources().getString(R.string.Utube_Message));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    KakaAudioActivity.this.finish();
                                }
                            });
                    alertDialog.show();
                }
            }
        });

        // Looks up the stored login. A cursor with rows supplies the email sent with like
        // requests; an empty or null cursor marks the user as not logged in.
        BhajProfileDBAdapter loginFetchdb = new BhajProfileDBAdapter(KakaAudioActivity.this);
        Cursor c = loginFetchdb.fetchlogin();
        if (c != null) {
            if(c.getCount() != 0) {
                uemail = c.getString(c.getColumnIndex("uemail"));
            }
            else{
                nologin = true;
            }
            c.close();
        }
        else {
            nologin = true;
        }
        // An exact "True" shows the liked look at start: the thumb image and blue text. The label
        // text stays "Like" in both states.
        if(audiofav.equals("True")){
            likethumb.setImageResource(R.drawable.like2);
            like_text.setTextColor(Color.parseColor("#35a3f2"));
            like_text.setText("Like");
        }
        // Each tap passes three checks in turn: network, then login, then the current audiofav.
        // audiofav picks whether mark=false (unlike) or mark=true (like) is sent.
        likelayout.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(final View v) {
                        if (isNetworkAvailable()) {
                            if(!nologin) {
                                if (audiofav.toLowerCase().equals("true")) {
                                    // Back and outside touches cannot close the progress dialog.
                                    // Its Cancel button only dismisses it; the request thread
                                    // keeps running, and its result still updates the screen.
                                    myDialog = new ProgressDialog(KakaAudioActivity.this);
                                    myDialog.setMessage("Please Wait. Posting your unlike.");
                                    myDialog.setCancelable(false);
                                    myDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            try {
                                                dialog.dismiss();
                                            } catch (final Exception e) {
                                            }
                                        }
                                    });
                                    myDialog.show();
                                    // The request runs off the main thread because Android refuses
                                    // network access there; UI changes go back through
                                    // runOnUiThread.
                                    new Thread(new Runnable() {
                                        public void run() {
                                            try {
                                                final Document doc;
                                                XMLParser parser = new XMLParser();
                                                Log.d("fav_url",GlobalData.URLDomain + "/app-services/mark_fav_audio.aspx?email=" + URLEncoder.encode(uemail) + "&aid=" + URLEncoder.encode(aid) + "&mark=false");
                                                // Email and aid are URL-encoded so characters such
                                                // as @ or & cannot break the query string; for
                                                // example, @ becomes %40.
                                                doc = parser.getDomElement(parser.getXmlFromUrl(GlobalData.URLDomain + "/app-services/mark_fav_audio.aspx?email=" + URLEncoder.encode(uemail) + "&aid=" + URLEncoder.encode(aid) + "&mark=false"));
                                                // Only the first AudioMark element is read. Its
                                                // Sucess child must equal "True" after trimming for
                                                // the change to count.
                                                final NodeList nlDB = doc.getElementsByTagName("AudioMark");
                                                if (nlDB.getLength() != 0) {
                                                    final Element e = (Element) nlDB.item(0);
                                                    String status = parser.getValue(e, "Sucess").toString().trim();
                                                    if (status.equals("True")) {
                                                        try {
                                                            myDialog.dismiss();
                                                        } catch (Exception ex) {
                                                        }
                                                        // On a confirmed unlike, the grey thumb, the grey
                                                        // text and audiofav = "False" are set together, so
                                                        // the next tap posts a like.
                                                        runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                try {
                                                                    likethumb.setImageResource(R.drawable.like1);
                                                                    like_text.setTextColor(Color.parseColor("#828282"));
                                                                    like_text.setText("Like");
                                                                    audiofav = "False";
                                                                } catch (Exception ex) {
                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        try {
                                                            myDialog.dismiss();
                                                        } catch (Exception e1) {
                                                        }
                                                        // A failure reply carries its message in the Error
                                                        // child, which is shown as is in an alert.
                                                        final String reason = parser.getValue(e, "Error").toString().trim();
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    new AlertDialog.Builder(KakaAudioActivity.this)
                                                                            .setTitle("Kaka Audios")
                                                                            .setMessage(reason)
                                                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                                                public void onClick(DialogInterface dialog, int which) {
                                                                                }
                                                                            })
                                                                            .show();
                                                                } catch (Exception e) {
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            } catch (Exception ie) {
                                                // Any exception lands here and is reported as a
                                                // connectivity problem, whether it comes from the
                                                // download, the parse or a missing element.
                                                try {
                                                    myDialog.dismiss();
                                                } catch (Exception e1) {
                                                }
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        new AlertDialog.Builder(KakaAudioActivity.this)
                                                                .setTitle("Kaka Audios")
                                                                .setMessage("You have no Internet access or limited connectivity. Please try again.")
                                                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                    }
                                                                })
                                                                .show();
                                                    }
                                                });

                                            }
                                        }
                                    }).start();
                                } else {
                                    // Same flow as the unlike branch, but with mark=true; on
                                    // success it sets the blue liked look and audiofav = "True".
                                    myDialog = new ProgressDialog(KakaAudioActivity.this);
                                    myDialog.setMessage("Please Wait. Posting your like.");
                                    myDialog.setCancelable(false);
                                    myDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            try {
                                                dialog.dismiss();
                                            } catch (final Exception e) {
                                            }
                                        }
                                    });
                                    myDialog.show();
                                    new Thread(new Runnable() {
                                        public void run() {
                                            try {
                                                final Document doc;
                                                XMLParser parser = new XMLParser();
                                                Log.d("fav_url",GlobalData.URLDomain + "/app-services/mark_fav_audio.aspx?email=" + URLEncoder.encode(uemail) + "&aid=" + URLEncoder.encode(aid) + "&mark=true");
                                                doc = parser.getDomElement(parser.getXmlFromUrl(GlobalData.URLDomain + "/app-services/mark_fav_audio.aspx?email=" + URLEncoder.encode(uemail) + "&aid=" + URLEncoder.encode(aid) + "&mark=true"));
                                                final NodeList nlDB = doc.getElementsByTagName("AudioMark");
                                                if (nlDB.getLength() != 0) {
                                                    final Element e = (Element) nlDB.item(0);
                                                    String status = parser.getValue(e, "Sucess").toString().trim();
                                                    if (status.equals("True")) {
                                                        try {
                                                            myDialog.dismiss();
                                                        } catch (Exception ex) {
                                                        }
                                                        runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                try {
                                                                    likethumb.setImageResource(R.drawable.like2);
                                                                    like_text.setTextColor(Color.parseColor("#35a3f2"));
                                                                    like_text.setText("Like");
                                                                    audiofav = "True";
                                                                } catch (Exception ex) {
                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        try {
                                                            myDialog.dismiss();
                                                        } catch (Exception e1) {
                                                        }
                                                        final String reason = parser.getValue(e, "Error").toString().trim();
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    new AlertDialog.Builder(KakaAudioActivity.this)
                                                                            .setTitle("Kaka Audios")
                                                                            .setMessage(reason)
                                                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                                                public void onClick(DialogInterface dialog, int which) {
                                                                                }
                                                                            })
                                                                            .show();
                                                                } catch (Exception e) {
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            } catch (Exception ie) {
                                                try {
                                                    myDialog.dismiss();
                                                } catch (Exception e1) {
                                                }
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        new AlertDialog.Builder(KakaAudioActivity.this)
                                                                .setTitle("Kaka Audios")
                                                                .setMessage("You have no Internet access or limited connectivity. Please try again.")
                                                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                    }
                                                                })
                                                                .show();
                                                    }
                                                });

                                            }
                                        }
                                    }).start();
                                }
                            }
                            else{
                                // A logged-out user gets an explanation instead of a request.
                                new AlertDialog.Builder(v.getContext())
                                        .setTitle("Kaka Audios")
                                        .setMessage("For posting like, kindly login in the app.")
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .show();
                            }
                        } else {
                            // With no active connected network, only a short centered toast is
                            // shown; no dialog or thread is started.
                            Toast mytoast = Toast.makeText(v.getContext(),
                                    "Internet connectivity currently not available.", Toast.LENGTH_SHORT);
                            mytoast.setGravity(Gravity.CENTER, 0, 0);
                            mytoast.show();
                        }
                    }
                });
        // The action bar exists only after setSupportActionBar above, so these calls must come
        // after it.
        getSupportActionBar().setTitle(getResources().getString(R.string.listen_kaka_audio));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // The toolbar's up arrow acts like the back button and closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Builds and attaches the embedded player; it is called only once a non-empty key is known.
     * The key is read at call time from the application object, where getYoutubeKey stores it.
     */
    private void initializeYoutubeFragment() {
        String youtube_api_key = ((AppAnaylitics) this.getApplicationContext()).youtube_api_key;
        YouTubePlayerFragment youtube_player = YouTubePlayerFragment.newInstance();
        // initialize reports asynchronously through this listener, not through the activity's own
        // callbacks.
        youtube_player.initialize(youtube_api_key, new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
                // wasRestored is true when the player came back with its previous state and is
                // resuming. Loading the video only on a fresh start keeps a restored player from
                // starting the video over.
                if (!wasRestored) {
                    mYoutubePlayer = youTubePlayer;
                    mYoutubePlayer.setShowFullscreenButton(false);
                    mYoutubePlayer.loadVideo(videoid);
                    mYoutubePlayer.play();
                }
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                // A failure here only shows a toast; unlike the activity's own failure callback,
                // it offers no recovery dialog.
                Toast.makeText(KakaAudioActivity.this, "Error Intializing Youtube Player", Toast.LENGTH_LONG).show();
            }
        });
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state. That can happen when the key fetch completes late.
        getFragmentManager().beginTransaction().add(R.id.fl_youtube,youtube_player).commitAllowingStateLoss();
    }

    /**
     * Resumes playback only for a non-empty video id, and only once a player exists.
     */
    public void onLoaded(String id) {
        if (!TextUtils.isEmpty(id) && mYoutubePlayer != null) {
            mYoutubePlayer.play();
        }
    }

    /**
     * The activity's own listener, used by the retry in onActivityResult. It rereads videoid from
     * the launch intent, loads it and plays it.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
        Bundle bundle = this.getIntent().getExtras();
        String video = bundle.getString("videoid");
        Log.e(TAG,"Video"+video);
        youTubePlayer.loadVideo(video);
        youTubePlayer.play();
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        // Recoverable errors, such as a YouTube service that needs an update, get the system's
        // dialog. Its result comes back to onActivityResult under RECOVERY_REQUEST.
        if (youTubeInitializationResult.isUserRecoverableError()) {
            youTubeInitializationResult.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {
            Toast.makeText(this, "Error Intializing Youtube Player", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for the recovery request triggers one more setup attempt with the stored key,
        // and the outcome is reported to this activity's callbacks.
        if (requestCode == RECOVERY_REQUEST) {

            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize(((AppAnaylitics) this.getApplicationContext()).youtube_api_key, this);
        }

    }

    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return youTubePlayerView;
    }

    /**
     * Starts the remote config fetch only when the application object has no key yet; otherwise
     * keyFetch stays the completed placeholder. On success the fetched values are activated, and
     * the key is read under YOUTUBE_API_CONFIG_KEY and stored on the application object, so later
     * screens skip the fetch.
     */
    public void getYoutubeKey() {
        // An exception while setting up the fetch is swallowed, and keyFetch keeps the completed
        // placeholder. onCreate then decides with whatever key is stored.
        try {
            if(((AppAnaylitics) this.getApplicationContext()).youtube_api_key.equals("")) {
                //getting the firebase instance
                mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

                //creating a FirebaseRemoteConfigSettings object with default settings
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .build();

                //setting the configure settings to the remote config
                mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

                //setting the default values from the xml resource
                mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

                //fetching the values for the different keys from the remote config
                long cacheExpiration = 3600; // 1 hour in seconds = 3600

                // With cacheExpiration 3600, values fetched less than an hour ago are reused from
                // the cache instead of asking the server. fetch only downloads; onSuccessTask
                // chains activate so the values become readable, and a failed fetch skips activate
                // and fails the whole chain.
                keyFetch = mFirebaseRemoteConfig.fetch(cacheExpiration)
                        .onSuccessTask(new SuccessContinuation<Void, Boolean>() {
                            @NonNull
                            @Override
                            public Task<Boolean> then(Void fetched) {
                                //activate the fetched data
                                return mFirebaseRemoteConfig.activate();
                            }
                        })
                        .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                            // addOnCompleteListener returns the same task, so keyFetch ends up as
                            // the activate task with this listener already attached.
                            @Override
                            public void onComplete(@NonNull Task<Boolean> task) {
                                // The task succeeds only when both fetch and activate succeeded.
                                // getString then returns the active value, or the default from
                                // remote_config_defaults when none was fetched.
                                if (task.isSuccessful()) {
                                    //fetching the key value
                                    youtube_api_key_main = mFirebaseRemoteConfig.getString(YOUTUBE_API_CONFIG_KEY);
                                    ((AppAnaylitics) getApplicationContext()).youtube_api_key = youtube_api_key_main;
                                } else {
                                    // On failure the application key stays empty, which makes
                                    // onCreate show the dialog that closes the screen.
                                    Log.d("remoteconfig", "problem at fetching");
                                }
                            }
                        });
            }
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true lets the inflated menu show.
        getMenuInflater().inflate(R.menu.videomain, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Share sends plain text through the system chooser: the trimmed title, followed by a web
        // link carrying this item's aid.
        if (id == R.id.action_share) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                    "Listen Kaka Audio");
            String shareMessage = "\nListen Audios by Satguru Shri Devendra Ghia (Kaka) - " +audio_title.trim() + "\n";
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMessage + "https://www.hymnportal.example/audio/play_audio.aspx?aid="+aid);
            startActivity(Intent.createChooser(sharingIntent, "Choose One"));
        }
        // Every item, share included, is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Counts a network only if it reports itself connected, so a network that is still connecting
     * counts as unavailable.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }
}
