/*
 * Runs the app's main screen: a navigation drawer whose header mirrors the stored login, a toolbar
 * search box that filters a hidden list of hymn entries, and drawer and menu entries that open
 * other screens or outside apps. onCreate wires the views and the drawer, then loads the
 * searchable list from a JSON cache in default shared preferences, building that cache from the
 * hymn database when it is empty. It also starts a remote-config fetch whose result is stored on
 * the application object. onCreateOptionsMenu attaches the text watcher, which filters the adapter
 * and shows or hides the list. onResume redraws the drawer header from the login table each time
 * the screen returns, and login state is read fresh from BhajProfileDBAdapter wherever it is
 * needed.
 */
package quarolor.hymnapp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Top-level destination set built in onCreate and reused by onSupportNavigateUp, so it must be
     * assigned before up navigation can be asked for.
     */
    private AppBarConfiguration mAppBarConfiguration;

    CircleImageView profile_imageView;
    TextView profile_name, profile_email, log_my_account, my_fav;
    android.widget.EditText editsearch;

    /**
     * Avatar display options: the placeholder circle shows while loading, for an empty URI and on
     * failure. Memory and disk caching are off, so a changed profile picture is downloaded again.
     * RGB_565 stores 2 bytes per pixel instead of 4.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.profile_circle)
            .showImageForEmptyUri(R.drawable.profile_circle)
            .showImageOnFail(R.drawable.profile_circle)
            .cacheInMemory(false)
            .cacheOnDisc(false)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Shared singleton; it must be initialised in onCreate before onResume calls displayImage on
     * it.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Search results list and its adapter; the adapter is built over globalarraylist, and the text
     * watcher filters it.
     */
    ListView list;
    ListViewAdapter listviewadapter;
    Menu nav_Menu;
    /**
     * Page id and web address read by getFacebookPageURL, and the web address is also the fallback
     * when the app link cannot be opened.
     */
    public static String FACEBOOK_PAGE_ID = "examplepage";
    public static String FACEBOOK_URL = "https://www.facebook.com/examplepage";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fetch is asynchronous and runs before the layout exists; its result reaches the
        // application object later, not during onCreate.
        getYoutubeKey();


        // Configures the singleton loader with defaults for this context before any image request
        // is made.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // The profile widgets belong to the drawer's first header view, so they are looked up
        // there rather than in the activity layout.
        View header = navigationView.getHeaderView(0);
        LinearLayout profile_layout = (LinearLayout) header.findViewById(R.id.profile_layout);

        profile_imageView = (CircleImageView) header.findViewById(R.id.profile_imageView);
        profile_name = (TextView) header.findViewById(R.id.profile_name);
        profile_email = (TextView) header.findViewById(R.id.profile_email);
        log_my_account = (TextView) header.findViewById(R.id.log_my_account);

        my_fav = (TextView) header.findViewById(R.id.my_fav);

        nav_Menu = navigationView.getMenu();
        //to override tint color for specific Menuitem
        navigationView.setItemIconTintList(null);

        // Routes by login state: a non-null cursor with at least one row opens MyAccount; an empty
        // or null cursor opens EnterScreen.
        log_my_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Open the account screen when a login is stored, otherwise the sign-in screen
                Intent siginIntend;
                BhajProfileDBAdapter bhajProfileDBAdapter = new BhajProfileDBAdapter(MainActivity.this);
                // The row count from fetchlogin is the only logged-in test used here; the cursor's
                // contents are not read.
                Cursor cursor = bhajProfileDBAdapter.fetchlogin();

                if ((cursor != null)) {
                    if (cursor.getCount() != 0) {
                        siginIntend = new Intent(MainActivity.this, MyAccount.class);
                        startActivity(siginIntend);

                    } else {
                        siginIntend = new Intent(MainActivity.this, EnterScreen.class);
                        startActivity(siginIntend);
                    }
                } else {
                    siginIntend = new Intent(MainActivity.this, EnterScreen.class);
                    startActivity(siginIntend);
                }

            }
        });


        // The whole profile area uses the same routing as the account label above, so a tap
        // anywhere in the header behaves the same.
        profile_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Open the account screen when a login is stored, otherwise the sign-in screen
                Intent siginIntend;
                BhajProfileDBAdapter bhajProfileDBAdapter = new BhajProfileDBAdapter(MainActivity.this);
                Cursor cursor = bhajProfileDBAdapter.fetchlogin();

                if ((cursor != null)) {
                    if (cursor.getCount() != 0) {
                        siginIntend = new Intent(MainActivity.this, MyAccount.class);
                        startActivity(siginIntend);

                    } else {
                        siginIntend = new Intent(MainActivity.this, EnterScreen.class);
                        startActivity(siginIntend);
                    }
                } else {
                    siginIntend = new Intent(MainActivity.this, EnterScreen.class);
                    startActivity(siginIntend);
                }

            }
        });


        my_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The favourites screen is opened only when a network is reported; otherwise a
                // short toast explains why nothing happened.
                if (isNetworkAvailable()) {
                    Intent intend = new Intent(MainActivity.this, FavHymns.class);
                    startActivity(intend);
                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.net_not_avail), Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_home, R.id.nav_hymn_all,R.id.nav_hymn_audio,R.id.nav_hymn_cat,R.id.nav_hymn_lang,R.id.nav_about_kaka,
                R.id.nav_about_teachings,R.id.nav_devotee_exp, R.id.nav_publications, R.id.nav_gallery,
                R.id.nav_contactus,R.id.nav_share,R.id.nav_facebook,R.id.nav_youtube)
                .setDrawerLayout(drawer)
                .build();
        // Requires a navigation host with id nav_host_fragment in activity_main; the controller is
        // bound to the toolbar and the drawer here.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);
        NavigationUI.setupWithNavController(navigationView, navController);

        // Registering this activity after setupWithNavController replaces the listener that method
        // installed, so drawer taps go to onNavigationItemSelected and start activities instead of
        // moving between fragments.
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
        }

        list = (ListView) findViewById(R.id.listview);



        // The list returned by GetListSearch replaces the field, and the adapter is later built on
        // that same instance, so reassigning the field afterwards would leave the adapter on the
        // old list.
        globalarraylist.clear();
        globalarraylist = GetListSearch();

        // An empty result means no cache, an empty cached string or a parse failure; fillSearch
        // then reads the database and writes the cache. Once a non-empty cache exists, the
        // database is not read here again.
        if (globalarraylist.isEmpty()) {
            ArrayList<SearchAppObject> tmpfav = fillSearch();

            globalarraylist.addAll(tmpfav);
        }

        listviewadapter = new ListViewAdapter(MainActivity.this, globalarraylist);
        list.setAdapter(listviewadapter);


        // Hidden until the user types; the text watcher decides visibility from then on.
        list.setVisibility(View.GONE);
    }


    /**
     * Reads the cached search list from the "search_array" key. A missing key or empty string
     * yields an empty list, and any exception from Gson also falls back to an empty list, so
     * callers never receive null from this path.
     */
    private ArrayList<SearchAppObject> GetListSearch() {
        ArrayList<SearchAppObject> searchlist = new ArrayList<>();

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            Gson gson = new Gson();
            String json = prefs.getString("search_array", "");
            if (!json.equals("")) {
                // The anonymous TypeToken keeps the generic element type, so the JSON objects
                // become SearchAppObject instances rather than generic maps.
                searchlist = gson.fromJson(json, new TypeToken<List<SearchAppObject>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
            searchlist = new ArrayList<SearchAppObject>();
        }

        return searchlist;
    }


    /**
     * Fetches the remote-config value only while the application object's key is still an empty
     * string, so once a value has been stored, later creations of this screen skip the fetch. Any
     * exception, including from the cast to AppAnaylitics, is swallowed and leaves the key
     * unchanged.
     */
    public void getYoutubeKey() {
        try {
            if (((AppAnaylitics) getApplicationContext()).youtube_api_key.equals("")) {
                mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
                mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
                // XML defaults give getString a value to return for the key even when nothing has
                // been fetched yet.
                mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

                // Fetched values younger than 3600 seconds are served from the config cache
                // instead of triggering a new network request.
                long cacheExpiration = 3600; // 1 hour in seconds.

                mFirebaseRemoteConfig.fetch(cacheExpiration).onSuccessTask(new SuccessContinuation<Void, Boolean>() {
                    @NonNull
                    @Override
                    public Task<Boolean> then(Void fetched) {
                        // activate the fetched data before the key is read
                        return mFirebaseRemoteConfig.activate();
                    }
                }).addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        // On failure only a debug log is written, so the application key stays
                        // empty and the next onCreate tries again.
                        if (task.isSuccessful()) {
                            // The value is kept in this activity and also copied to the
                            // application object, which is what the guard at the top of this
                            // method checks.
                            youtube_api_key_main = mFirebaseRemoteConfig.getString(YOUTUBE_API_CONFIG_KEY);
                            ((AppAnaylitics) getApplicationContext()).youtube_api_key = youtube_api_key_main;
                        } else {
                            Log.d("remoteconfig", "problem at fetching");
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }


    private CustomAdapter adapter;

    /**
     * Builds one search entry per hymn from the database, tagged "BT", with the title, the hymn
     * number as a string and the English title. For example, hymn 12 is stored with "12". The
     * whole list is serialised to JSON under the same key GetListSearch reads.
     */
    private ArrayList<SearchAppObject> fillSearch() {
        ArrayList<SearchAppObject> tmpfav = new ArrayList<>();

        quarolorDBAdapter db = new quarolorDBAdapter(MainActivity.this);
        ArrayList<Bhajan> bhajs_temp = db.fetchallbhajans();

        for (int i = 0; i < bhajs_temp.size(); i++) {
            SearchAppObject ss = new SearchAppObject("BT", bhajs_temp.get(i).getTitle(), String.valueOf(bhajs_temp.get(i).getBhaj_no()), bhajs_temp.get(i).getengTitle());
            tmpfav.add(ss);
        }


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(tmpfav);
        editor.putString("search_array", json);
        // commit writes synchronously, so the cache is on disk before the list is returned; apply
        // would write in the background.
        editor.commit();



        return tmpfav;
    }


    /**
     * Assigned in onCreateOptionsMenu and hidden there when there is nothing to search.
     */
    public MenuItem menuSearch;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    Toolbar toolbar;
    /**
     * Holds the last value read from remote config; it stays an empty string until a fetch
     * succeeds.
     */
    String youtube_api_key_main = "";
    /**
     * Parameter name looked up in remote config and expected in the XML defaults.
     */
    String YOUTUBE_API_CONFIG_KEY = "youtube_api_key";
    /**
     * Initialised here because field initialisers run before onCreate, which calls clear() on this
     * list before replacing it.
     */
    ArrayList<SearchAppObject> globalarraylist = new ArrayList<SearchAppObject>();

    /**
     * Each id is tested with a separate if, not else-if; since an item has one id, at most one
     * branch runs. Returning true marks the tapped item as selected, while the share branch
     * returns false early so that it is not highlighted.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            Intent mainscreen = new Intent(getApplicationContext(), Home.class);
            startActivity(mainscreen);
        }

        if (id == R.id.nav_hymn_all) {
            Intent mainscreen = new Intent(getApplicationContext(), AllHymns.class);
            startActivity(mainscreen);
        }

        if (id == R.id.nav_hymn_audio) {
            Intent mainscreen = new Intent(getApplicationContext(), HymnsAudio.class);
            startActivity(mainscreen);
        }

        if (id == R.id.nav_hymn_cat) {
            Intent mainscreen = new Intent(getApplicationContext(), HymnsCategory.class);
            startActivity(mainscreen);
        }

        if (id == R.id.nav_hymn_lang) {
            Intent mainscreen = new Intent(getApplicationContext(), SelectLanguage.class);
            startActivity(mainscreen);
        }

        if (id == R.id.nav_about_kaka) {
            Intent mainscreen = new Intent(getApplicationContext(), AboutKaka.class);
            startActivity(mainscreen);
        }

        if (id == R.id.nav_kaka_audio) {
            Intent mainscreen = new Intent(getApplicationContext(), KakaAudios.class);
            startActivity(mainscreen);
        }

        if (id == R.id.nav_about_teachings) {
            Intent mainscreen = new Intent(getApplicationContext(), Teachings.class);
            startActivity(mainscreen);
        }

        if (id == R.id.nav_devotee_exp) {
            Intent mainscreen = new Intent(getApplicationContext(), ListExp.class);
            startActivity(mainscreen);
        }

        if (id == R.id.nav_publications) {
            Intent mainscreen = new Intent(getApplicationContext(), Publications.class);
            startActivity(mainscreen);
        }

        if (id == R.id.nav_gallery) {
            Intent mainscreen = new Intent(getApplicationContext(), ImageGallery.class);
            startActivity(mainscreen);
        }

        if (id == R.id.nav_contactus) {
            Intent mainscreen = new Intent(getApplicationContext(), ContactUs.class);
            startActivity(mainscreen);
        }


        if (id == R.id.nav_namavali) {
            Intent mainscreen = new Intent(getApplicationContext(), MaaNames.class);
            startActivity(mainscreen);
        }

        if (id == R.id.nav_apho) {
            Intent mainscreen = new Intent(getApplicationContext(), Aphorisms.class);
            startActivity(mainscreen);
        }

        // Favourites need a stored email: a missing login row, a null cursor or an empty email all
        // lead to the login prompt instead of FavHymns.
        if (id == R.id.nav_hymn_fav) {
            String email = "";
            BhajProfileDBAdapter bhajProfileDBAdapter = new BhajProfileDBAdapter(MainActivity.this);
            Cursor cursor = bhajProfileDBAdapter.fetchlogin();

            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    email = cursor.getString(cursor.getColumnIndex("uemail"));
                }
            }

            if (email.equals("")) {

                // This handler already runs on the UI thread, so runOnUiThread runs the dialog
                // code straight away.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                        // Touches outside the dialog do not dismiss it, so the user must choose
                        // either to log in or to cancel.
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.setMessage(getResources().getString(R.string.bhaj_fav_login_req));
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.loginnow), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intend = new Intent(MainActivity.this, EnterScreen.class);
                                startActivity(intend);
                            }
                        });

                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                });
            } else {

                // Even with a login, the favourites screen opens only when a network is reported,
                // the same check used by the header link.
                if (isNetworkAvailable()) {
                    Intent intend = new Intent(MainActivity.this, FavHymns.class);
                    startActivity(intend);
                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.net_not_avail), Toast.LENGTH_SHORT).show();
                }

            }
        }

        if (id == R.id.nav_share) {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The first assignment is overwritten below; the sent text is the recommendation
                // line followed by the store link for this package.
                String shareBody = (" ");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Kaka Bhajans");
                shareBody = "\nLet me recommend you this application\n\n";
                shareBody = shareBody + "https://play.google.com/store/apps/details?id=" + "quarolor.hymnapp" + "\n\n";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "choose one"));
            } catch (Exception e) {
            }

            // Returning false keeps share from being shown as the selected drawer item, since it
            // opens a chooser rather than a screen.
            return false;
        }


        if (id == R.id.nav_youtube) {

            // setPackage restricts the view intent to the YouTube app package, so no browser or
            // other app is offered for the channel link.
            Intent youtubeintend = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/UCexamplechannel000000" ));
            youtubeintend.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            youtubeintend.setPackage("com.google.android.youtube");
            startActivity(youtubeintend);
        }

        // Tries the app-style address from getFacebookPageURL first; if startActivity throws, for
        // example when no app handles an fb scheme, the catch opens the plain web address instead.
        if (id == R.id.nav_facebook) {
            try {
                Intent facebookintent = new Intent(Intent.ACTION_VIEW);
                String facebookUrl = getFacebookPageURL(this);
                facebookintent.setData(Uri.parse(facebookUrl));
                startActivity(facebookintent);
            } catch (Exception e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_URL)));

            }
        }

        return true;
    }


    /**
     * Chooses a link form by the installed Facebook app. A version code at or above the threshold
     * gets the facewebmodal form wrapping the full web address; a lower one gets the page-id form.
     * If the package is not installed, NameNotFoundException returns the web address.
     */
    public String getFacebookPageURL(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else { //older versions of fb app
                return "fb://page/" + FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return FACEBOOK_URL; //normal web url
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);


        // The search item's action view is a FrameLayout holding the edit text and a clear button;
        // everything below depends on that layout, hence the null guard.
        FrameLayout actionView = (FrameLayout)menu.findItem(R.id.menu_search).getActionView();

        if (actionView != null) {

            editsearch = (EditText) actionView.findViewById(R.id.srchtxt);
            ImageButton calc_clear_txt_Prise = (ImageButton) actionView.findViewById(R.id.calc_clear_txt_Prise);

            // editsearch is assigned only here, and the watcher depends on it, so typing can only
            // start after the menu has been inflated.
            editsearch.addTextChangedListener(textWatcher);


            menuSearch = menu.findItem(R.id.menu_search);

            // onCreate has already filled globalarraylist, so an empty list here means neither the
            // cache nor the database produced entries; search is then hidden.
            if(globalarraylist.isEmpty())
            {
                menuSearch.setVisible(false);
            }

            MenuItemCompat.setOnActionExpandListener(menuSearch, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Clearing the text fires the watcher with an empty string, which hides the
                    // list; focus is then dropped and the keyboard closed.
                    editsearch.setText("");
                    editsearch.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editsearch.getWindowToken(), 0);



                    return true; // Return true to collapse action view
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    editsearch.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_FORCED opens the keyboard as soon as the search view expands, without
                    // waiting for a tap on the field.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    return true; // Return true to expand action view
                }
            });


            // Clearing hides the list through the watcher, and focus stays in the field so the
            // user can type again.
            calc_clear_txt_Prise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editsearch.setText("");
                    editsearch.requestFocus();
                }
            });

            editsearch.setHintTextColor(getResources().getColor(R.color.white));
        }

        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // navigateUp opens the drawer on top-level destinations; when it handles nothing, the
        // default up behaviour runs.
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }


    /**
     * Redraws the header each time the screen returns, so a login or logout done in another screen
     * shows up here. A null cursor leaves the header as it was, and any exception is ignored. The
     * name is built as title, first name and last name joined by spaces. A picture name such as
     * "a.jpg" loads from GlobalData.URLDomain + "/account/profileimgs/a.jpg", while an empty name
     * shows the placeholder.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {

            BhajProfileDBAdapter bhajProfileDBAdapter = new BhajProfileDBAdapter(MainActivity.this);
            Cursor cursor = bhajProfileDBAdapter.fetchlogin();

            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    // The cursor must be positioned on its first row before any column can be
                    // read.
                    cursor.moveToFirst();
                    String user_title = cursor.getString(cursor.getColumnIndex("user_title"));
                    String first_name = cursor.getString(cursor.getColumnIndex("first_name"));
                    String last_name = cursor.getString(cursor.getColumnIndex("last_name"));
                    String email = cursor.getString(cursor.getColumnIndex("uemail"));
                    String profilepic = cursor.getString(cursor.getColumnIndex("profilepic"));

                    profile_name.setText(user_title + " " + first_name + " " + last_name);
                    profile_email.setText(email);

                    if (!profilepic.equals("")) {
                        String imgpath = GlobalData.URLDomain + "/account/profileimgs/" + profilepic;
                        imageLoader.displayImage(imgpath, profile_imageView, options);
                    } else {
                        profile_imageView.setImageResource(R.drawable.profile_circle);
                    }

                    log_my_account.setText(getResources().getString(R.string.myaccount));

                } else {
                    // No login row: the header falls back to the default title, an empty email and
                    // the "my corner" label.
                    profile_imageView.setImageResource(R.drawable.profile_circle);
                    profile_name.setText(getResources().getString(R.string.nav_header_title));
                    profile_email.setText("");
                    log_my_account.setText(getResources().getString(R.string.mycorner));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Every case breaks to the final call, so the superclass still sees every item and its result
     * is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_settings:
                // Settings action
                startActivity(new Intent(this, Settings.class));
                break;
            case R.id.action_rateapp:
                if (isNetworkAvailable()) {
                    // The market scheme opens this package's store page, or its web page where no
                    // store app takes it; the network check runs first and shows a toast when offline.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "quarolor.hymnapp"));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "quarolor.hymnapp")));
                    }
                } else {
                    android.widget.Toast.makeText(MainActivity.this, getResources().getString(R.string.net_not_avail), android.widget.Toast.LENGTH_SHORT).show();
                }
                break;


            case R.id.action_shareapp:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = (" ");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Kaka Bhajans");
                shareBody = "\nLet me recommend you this application\n\n";
                shareBody = shareBody + "https://play.google.com/store/apps/details?id=" + "quarolor.hymnapp" + "\n\n";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "choose one"));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only afterTextChanged does any work. The text is lowercased with the default locale before
     * it is passed to the adapter's filter. Non-empty text filters the list and shows it only when
     * rows remain. Empty text hides the list, and with no adapter the field is cleared, which
     * triggers this watcher again with empty text.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {

            editsearch.setHintTextColor(getResources().getColor(R.color.white));
            String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
            if (!text.equals("")) {
                if (listviewadapter != null) {
                    listviewadapter.filter(text);
                    // ListView.getCount reports the adapter's count, so visibility follows how
                    // many entries survived the filter.
                    if (list.getCount() > 0) {
                        list.setVisibility(View.VISIBLE);
                    } else {
                        list.setVisibility(View.GONE);
                    }
                } else {
                    editsearch.setText("");
                }
            } else {
                try {
                    list.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

        }
    };

    /**
     * Returns true whenever the system reports an active network; the connection state of that
     * network is not examined.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    public String getlang() {
        // Mode 0 is private mode. A missing "langname" defaults to "en", so the result is
        // "language=en" unless another language was saved.
        SharedPreferences languageSettings = getSharedPreferences("applang", 0);
        String lang1 = languageSettings.getString("langname", "en");
        return "language=" + lang1;
    }


}
