/*
 * Application class that installs MultiDex as soon as its base context is attached, and offers a
 * helper that switches a context's resources to another language.
 */
package quarolor.hymnapp;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.multidex.MultiDex;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Application class.
 */
public class AppAnaylitics extends Application {

    private boolean show_profile_dialog = false;


    //for search tracker
    public ArrayList<SearchAppObject> Analyticarraylist = new ArrayList<>();

    private boolean warned = false;

    public String youtube_api_key ="";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Lowercases the code before building the Locale, so "EN" and "en" give the same locale. Only
     * the given context's Resources are changed, in place.
     */
    public void changeLocale(Context context, String lang) {
        // getting the Resources
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // updating the locale
        Locale locale = new Locale(lang.toLowerCase());
        config.setLocale(locale);
        // updating the configuration with updated locale
        resources.updateConfiguration(config, dm);
    }

}
