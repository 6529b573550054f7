/*
 * Plays one hymn's YouTube video above its details. Everything the screen shows is read once in
 * onCreate from the launching intent's extras. If the application object holds a YouTube API key
 * that is not blank, a YouTubePlayerFragment is added to fl_youtube, and its initialization
 * callback loads and starts the video. Otherwise a dialog explains why, and its OK button closes
 * the screen.
 */
package quarolor.hymnapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

public class VideoActivity extends AppCompatActivity {
    private YouTubePlayer mYoutubePlayer;
    /**
     * These defaults are overwritten from the intent extras in onCreate.
     */
    String videoId = "", bhajtitle = "", engtitle = "";
    int bhajno = 0, dbid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Build.VERSION.SDK is the API level as a string, so it is parsed before the comparison;
        // status bar colouring only exists from Lollipop (API 21) on.
        if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // setStatusBarColor only takes effect once translucent status is cleared and the
            // window draws the system bar backgrounds.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        // The caller must start this screen with extras; without them getExtras returns null and
        // every read below fails.
        Bundle extras = getIntent().getExtras();
        videoId = extras.getString("videoId");
        bhajtitle = extras.getString("bhajtitle");
        engtitle = extras.getString("engtitle");
        bhajno = extras.getInt("bhajno");
        dbid = extras.getInt("dbid");
        TextView vidname = (TextView) findViewById(R.id.txtvideoname);
        TextView txtcat = (TextView) findViewById(R.id.txtvideocat);
        TextView bhajdetail = (TextView) findViewById(R.id.txtbhajdetail);
        TextView bhajtext = (TextView) findViewById(R.id.txt_bhajtext);
        // With an empty English title only the hymn title is shown; otherwise both are shown, one
        // per line.
        vidname.setText(engtitle.equals("") ? bhajtitle : bhajtitle + "\n" + engtitle);
        txtcat.setText(extras.getString("bhajcatname"));
        // Builds the hymn_no label, the number, four spaces, the date label and the date, for
        // example "<hymn_no>: 12    <date>: <bhajdate>".
        bhajdetail.setText(getResources().getString(R.string.hymn_no) + ": " + bhajno + "    "
                + getResources().getString(R.string.date) + ": " + extras.getString("bhajdate"));
        bhajtext.setText(extras.getString("bhajtext"));
        // The key is trimmed first, so a key made only of spaces counts as missing and the dialog
        // is shown instead of the player.
        if (!((AppAnaylitics) getApplicationContext()).youtube_api_key.trim().equals("")) {
            initializeYoutubeFragment();
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(VideoActivity.this).create();
            // Touching outside cannot dismiss the dialog, so OK is the only way out, and OK also
            // finishes the activity.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setMessage(getResources().getString(R.string.Utube_Message));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            VideoActivity.this.finish();
                        }
                    });
            alertDialog.show();
        }
        // This runs in both branches, so when there is no key the toolbar is set up underneath the
        // dialog.
        getSupportActionBar().setTitle(getResources().getString(R.string.watch_bhajan));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void initializeYoutubeFragment() {
        // The key is read again from the application object rather than passed in, so it is the
        // same value that was checked in onCreate.
        String youtube_api_key = ((AppAnaylitics) this.getApplicationContext()).youtube_api_key;
        YouTubePlayerFragment youtube_player = YouTubePlayerFragment.newInstance();
        youtube_player.initialize(youtube_api_key, new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
                // When wasRestored is true the player has resumed its own saved state, so the
                // video is loaded and started only for a freshly created player.
                if (!wasRestored) {
                    mYoutubePlayer = youTubePlayer;
                    // The player's fullscreen button is hidden, so playback stays inside this
                    // layout.
                    mYoutubePlayer.setShowFullscreenButton(false);
                    mYoutubePlayer.loadVideo(videoId);
                    mYoutubePlayer.play();
                }
            }

            // If initialization fails, nothing happens: fl_youtube stays empty and the reader sees
            // no message.
            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

            }
        });
        // The platform getFragmentManager is used because YouTubePlayerFragment is an
        // android.app.Fragment, not a support fragment; commit applies the transaction
        // asynchronously.
        getFragmentManager().beginTransaction().add(R.id.fl_youtube, youtube_player).commit();
    }
}
