/*
 * Applies a stored app language, then after a two-second delay prepares the app and chooses the
 * first real screen. The delayed runnable does several things in order. It starts
 * RegistrationIntentService and runs RepairDB. It then builds a cached search list in the default
 * shared preferences if none is stored. Finally it routes on the "langname" value in the "applang"
 * preferences and the intent extras. With no language and no "page" extra it opens SelAppLang.
 * With a language and no "page" extra it opens Home. With a "page" extra it opens a screen chosen
 * from that code, or from a deep link parsed by GetDeepLink. The pending runnable is cancelled in
 * onDestroy.
 */
package quarolor.hymnapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Splash extends AppCompatActivity {

    /**
     * Set only when the launching intent carries a non-null "page" extra, and started only in that
     * case.
     */
    Intent noti_intent;
    /**
     * Built while the activity is constructed on the main thread, so the delayed runnable also
     * runs on the main thread.
     */
    Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        String applang = "";

        SharedPreferences prefs = getSharedPreferences(
                "applang", Context.MODE_PRIVATE);
        applang = prefs.getString("langname", "");
        // An empty value means no language was chosen, so the device locale is kept. The locale is
        // applied before setContentView so the layout is inflated with the chosen language's
        // resources.
        if (!applang.equals(""))
        {
            changeLocale(this,applang);
        }

        setContentView(R.layout.activity_splash);
        int currentapiVersion = Integer.valueOf(android.os.Build.VERSION.SDK);

        if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
        }

        handler.postDelayed(new Runnable() {

            /*
             * Showing splash screen with a timer.
             */

            @Override
            public void run() {
               // Any failure to start the service is swallowed so that launching continues.
               try{
                   Intent intent = new Intent(Splash.this, RegistrationIntentService.class);
                   startService(intent);

               }
                catch (Exception ex){

                }

                new  RepairDB(Splash.this).RepairNow();

                // Build the stored search list if it is missing
                ArrayList<SearchAppObject> searchAppObjectArrayList = new ArrayList<>();

                // GetListSearch returns an empty list when nothing is cached or the JSON cannot be
                // read, and only then is the list rebuilt and stored.
                searchAppObjectArrayList = GetListSearch();
                if (searchAppObjectArrayList.isEmpty())
                {
                    fillSearch();
                }


                String applang = "";
                Boolean isLang = true;
                SharedPreferences prefs = getSharedPreferences(
                        "applang", Context.MODE_PRIVATE);
                applang = prefs.getString("langname", "");

                //checking for any intent bundle
                Bundle extras = getIntent().getExtras();

                // A "page" extra marks a launch from a notification. That clears isLang, which
                // switches navigation from Home to noti_intent.
                if (extras != null) {

                    String notilink = (String) extras.get("page");

                    if(notilink != null){
                        isLang = false;
                    }

                }

                if (!isLang)
                {
                    // Forcing "en" lets a notification launch pass the language check below even
                    // on a device where no language was ever saved. For example, with nothing
                    // stored and page="HOME", applang becomes "en", SelAppLang is skipped and Home
                    // opens through noti_intent. The stored preference itself is left unchanged.
                    applang = "en";
                }



                // Reached when a language is stored or was forced for a notification launch.
                if (!applang.equals("")) {

                    if (extras !=null){

                    String notilink = (String) extras.get("page");
                    String hymnotilink = (String) extras.get("hymnno");
                    String weburllink = (String) extras.get("url");
                    String urlopen = (String) extras.get("urlopen");


                    if (notilink != null) {

                        // Each code is upper-cased and trimmed before matching, so " home" matches
                        // HOME.
                        if (notilink.toUpperCase().trim().equals("HOME")) {
                            noti_intent = new Intent(Splash.this, Home.class);
                        } else if (notilink.toUpperCase().trim().equals("ALLHM")) {
                            noti_intent = new Intent(Splash.this, AllHymns.class);
                        } else if (notilink.toUpperCase().trim().equals("AUDHM")) {
                            noti_intent = new Intent(Splash.this, HymnsAudio.class);
                        } else if (notilink.toUpperCase().trim().equals("CATHM")) {
                            noti_intent = new Intent(Splash.this, HymnsCategory.class);
                        } else if (notilink.toUpperCase().trim().equals("LANHM")) {
                            noti_intent = new Intent(Splash.this, SelectLanguage.class);
                        } else if (notilink.toUpperCase().trim().equals("ABTKA")) {
                            noti_intent = new Intent(Splash.this, AboutKaka.class);
                        } else if (notilink.toUpperCase().trim().equals("TEACH")) {
                            noti_intent = new Intent(Splash.this, Teachings.class);
                        } else if (notilink.toUpperCase().trim().equals("PUBLI")) {
                            noti_intent = new Intent(Splash.this, Publications.class);
                        } else if (notilink.toUpperCase().trim().equals("IMGAL")) {
                            noti_intent = new Intent(Splash.this, ImageGallery.class);
                        } else if (notilink.toUpperCase().trim().equals("CONCT")) {
                            noti_intent = new Intent(Splash.this, ContactUs.class);
                        }else if (notilink.toUpperCase().trim().equals("DVEXP")) {
                            noti_intent = new Intent(Splash.this, ListExp.class);
                        }else if (notilink.toUpperCase().trim().equals("POEXP")) {
                            noti_intent = new Intent(Splash.this, PostExp.class);
                        } else if (notilink.toUpperCase().trim().equals("HYMNO")) {
                            // The hymn number is parsed as an int, so "12" opens BhajanDetails
                            // with bhajno 12. A non-numeric value throws NumberFormatException,
                            // which nothing in this runnable catches. Without "hymnno" the full
                            // hymn list opens.
                            if (hymnotilink != null) {
                                noti_intent = new Intent(Splash.this, BhajanDetails.class);
                                noti_intent.putExtra("bhajno", Integer.parseInt(hymnotilink));
                            } else {
                                noti_intent = new Intent(Splash.this, AllHymns.class);
                            }
                        } else if (notilink.toUpperCase().trim().equals("URL")) {
                            // After ProcessDeepLink the parser's SectionPrefix, BhajNo, CatID,
                            // CatName and LangId fields steer the routing below. An empty
                            // SectionPrefix sends the raw URL to OpenNotLink.
                            GetDeepLink parser = new GetDeepLink();
                            parser.ProcessDeepLink(weburllink, Splash.this, applang);
                            if (parser.SectionPrefix.equals("")) {
                                noti_intent = new Intent(Splash.this, OpenNotLink.class);
                                noti_intent.putExtra("title", getResources().getString(R.string.app_name));
                                noti_intent.putExtra("weburl", weburllink);
                                // "opentab" is "out" only when urlopen, trimmed and lower-cased,
                                // equals "out". For example "OUT " gives "out", while a missing or
                                // other value gives "in".
                                if (urlopen != null) {
                                    if (urlopen.trim().toLowerCase().equals("out")) {
                                        noti_intent.putExtra("opentab", "out");
                                    } else {
                                        noti_intent.putExtra("opentab", "in");
                                    }
                                } else {
                                    noti_intent.putExtra("opentab", "in");
                                }

                            } else {

                                if (parser.SectionPrefix.toUpperCase().trim().equals("HOME")) {
                                    noti_intent = new Intent(Splash.this, Home.class);
                                } else if (parser.SectionPrefix.toUpperCase().trim().equals("ALLHM")) {
                                    noti_intent = new Intent(Splash.this, AllHymns.class);
                                } else if (parser.SectionPrefix.toUpperCase().trim().equals("AUDHM")) {
                                    noti_intent = new Intent(Splash.this, HymnsAudio.class);
                                } else if (parser.SectionPrefix.toUpperCase().trim().equals("CATHM")) {
                                    noti_intent = new Intent(Splash.this, HymnsCategory.class);
                                } else if (parser.SectionPrefix.toUpperCase().trim().equals("LANHM")) {
                                    noti_intent = new Intent(Splash.this, SelectLanguage.class);
                                } else if (parser.SectionPrefix.toUpperCase().trim().equals("ABTKA")) {
                                    noti_intent = new Intent(Splash.this, AboutKaka.class);
                                } else if (parser.SectionPrefix.toUpperCase().trim().equals("TEACH")) {
                                    noti_intent = new Intent(Splash.this, Teachings.class);
                                } else if (parser.SectionPrefix.toUpperCase().trim().equals("PUBLI")) {
                                    noti_intent = new Intent(Splash.this, Publications.class);
                                } else if (parser.SectionPrefix.toUpperCase().trim().equals("IMGAL")) {
                                    noti_intent = new Intent(Splash.this, ImageGallery.class);
                                } else if (parser.SectionPrefix.toUpperCase().trim().equals("CONCT")) {
                                    noti_intent = new Intent(Splash.this, ContactUs.class);
                                } else if (parser.SectionPrefix.toUpperCase().trim().equals("LOGIN")) {
                                    noti_intent = new Intent(Splash.this, EnterScreen.class);
                                }  else if (parser.SectionPrefix.toUpperCase().trim().equals("MYACC")) {
                                    noti_intent = new Intent(Splash.this, MyAccount.class);
                                } else if (parser.SectionPrefix.toUpperCase().trim().equals("MYFAV")) {
                                    noti_intent = new Intent(Splash.this, FavHymns.class);
                                } else if (parser.SectionPrefix.toUpperCase().trim().equals("DVEXP")) {
                                    noti_intent = new Intent(Splash.this, ListExp.class);
                                } else if (parser.SectionPrefix.toUpperCase().trim().equals("POEXP")) {
                                    noti_intent = new Intent(Splash.this, PostExp.class);
                                } else if (parser.SectionPrefix.toUpperCase().trim().equals("VWEXP")) {
                                    if (!parser.ExpId.equals("")) {
                                        noti_intent = new Intent(Splash.this, ListExp.class);
                                    } else {
                                        noti_intent = new Intent(Splash.this, ListExp.class);
                                    }
                                } else if (parser.SectionPrefix.toUpperCase().trim().equals("HYMNO")) {
                                    if (!parser.BhajNo.equals("")) {
                                        noti_intent = new Intent(Splash.this, BhajanDetails.class);
                                        noti_intent.putExtra("bhajno", Integer.parseInt(parser.BhajNo));
                                    } else {
                                        noti_intent = new Intent(Splash.this, AllHymns.class);
                                    }
                                } else if (parser.SectionPrefix.toUpperCase().trim().equals("VIWCAT")) {
                                    // With a category id, HymnsCatlist gets the parsed int "catid"
                                    // plus "catname". Without one, the full category list opens.
                                    if (!parser.CatID.equals("")) {
                                        noti_intent = new Intent(Splash.this, HymnsCatlist.class);
                                        noti_intent.putExtra("catid", Integer.parseInt(parser.CatID));
                                        noti_intent.putExtra("catname", parser.CatName);
                                    } else {
                                        noti_intent = new Intent(Splash.this, HymnsCategory.class);
                                    }

                                } else if (parser.SectionPrefix.toUpperCase().trim().equals("VIWLAN")) {
                                    if (!parser.LangId.equals("")) {
                                        noti_intent = new Intent(Splash.this, HymnsLanguage.class);
                                        // The language id is passed under the extra key "E" as an
                                        // int.
                                        noti_intent.putExtra("E", Integer.parseInt(parser.LangId));
                                    } else {
                                        noti_intent = new Intent(Splash.this, SelectLanguage.class);
                                    }

                                } else {
                                    noti_intent = new Intent(Splash.this, OpenNotLink.class);
                                    noti_intent.putExtra("title", getResources().getString(R.string.app_name));
                                    noti_intent.putExtra("weburl", weburllink);
                                    if (urlopen != null) {
                                        if (urlopen.trim().toLowerCase().equals("out")) {
                                            noti_intent.putExtra("opentab", "out");
                                        } else {
                                            noti_intent.putExtra("opentab", "in");
                                        }
                                    } else {
                                        noti_intent.putExtra("opentab", "in");
                                    }
                                }
                            }

                        } else {
                            noti_intent = new Intent(Splash.this, Home.class);
                        }
                        // Clearing the task makes the target screen the root, so pressing back
                        // from it leaves the app instead of returning to Splash.
                        noti_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    }
                    }

                    Intent i = new Intent(Splash.this, Home.class);
                    // Splash is not finished here. Only the notification route clears the task
                    // through its flags.
                    if (!isLang) {
                        startActivity(noti_intent);
                    }else {
                        startActivity(i);
                    }

                } else{
                    // No stored language and no notification extra means the user first has to
                    // pick a language.
                    Intent i = new Intent(Splash.this, SelAppLang.class);
                    startActivity(i);
                }

            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending runnable if the activity is destroyed within the two seconds, so no
        // service start or navigation happens after leaving.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Loads every bhajan from quarolorDBAdapter and maps each one to a SearchAppObject tagged "BT"
     * with its title, its number as a string and its English title. It then stores the whole list
     * as Gson JSON under "search_array" in the default preferences and returns the list it built.
     */
    private ArrayList<SearchAppObject> fillSearch()
    {

        ArrayList<SearchAppObject> searchAppObjectArrayList = new ArrayList<>();

        ArrayList<Bhajan> bhajan_list = new ArrayList<Bhajan>();

        quarolorDBAdapter db = new quarolorDBAdapter(this);
        bhajan_list = db.fetchallbhajans();

        for(int i = 0; i <bhajan_list.size(); i++) {
            searchAppObjectArrayList.add(new SearchAppObject("BT",
                    bhajan_list.get(i).getTitle(),
                    String.valueOf(bhajan_list.get(i).getBhaj_no()),
                    bhajan_list.get(i).getengTitle()));
        }



        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor ed;
        ed = pref.edit();
        Gson gson = new Gson();
        String json =  gson.toJson(searchAppObjectArrayList);
        ed.putString("search_array", json);
        // commit writes synchronously, so the cache is in place before the runnable goes on to
        // navigate.
        ed.commit();

        return   searchAppObjectArrayList;

    }
    /**
     * Reads the "search_array" JSON written by fillSearch. An empty string yields an empty list,
     * and any parse exception is caught and also yields an empty list.
     */
    private ArrayList<SearchAppObject> GetListSearch()
    {
        ArrayList<SearchAppObject> searchAppObjectArrayList = new ArrayList<>();
        try {

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            Gson gson = new Gson();
            String json = "";
            json = pref.getString("search_array", "");

            if (!json.equals("")) {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // SearchAppObject items rather than untyped maps.
                Type type = new TypeToken<List<SearchAppObject>>() {
                }.getType();
                searchAppObjectArrayList = gson.fromJson(json, type);
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            searchAppObjectArrayList = new ArrayList<>();
        }
     return searchAppObjectArrayList;

    }

    /**
     * Lower-cases the language code, for example "HI" becomes "hi", and pushes a configuration
     * with that locale into the given context's resources, using the current display metrics.
     */
    public void changeLocale(Context context, String lang) {
        Resources res = context.getResources();
// Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();
        conf.setLocale(new Locale(lang.toLowerCase())); // API 17+ only.
        res.updateConfiguration(conf, dm);

    }

}
