/*
 * Routes an incoming deep link to the matching app screen, or shows it in a WebView when no screen
 * matches. onCreate reads the link from the launching intent and sends mail-verification and
 * password-reset links to their own activities. Other links go to GetDeepLink, whose section
 * prefix and ids choose the target activity. For an experience link with an id and a network,
 * ViewExpAsyncTask fetches the entry as XML and opens ViewExp, or ListExp when anything fails,
 * then finishes this activity itself. The field expid carries the id from onCreate to that task,
 * and the stored language is applied to the resources before any screen is chosen.
 */
package quarolor.hymnapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class opendeeplinkbhajan extends AppCompatActivity  {

    /**
     * Assigned only in the WebView branch of onCreate; the other branches never touch it.
     */
    WebView mWebView;
    /**
     * Shown by the WebView client when a page starts loading and hidden when it finishes.
     */
    ProgressBar progressBar = null;
    /**
     * Created in ViewExpAsyncTask.onPreExecute and dismissed in onPostExecute, so it exists only
     * while a view-experience request runs.
     */
    ProgressDialog progressDialog;

    /**
     * Holds the experience id for ViewExpAsyncTask; it is replaced before the task starts, so the
     * default is sent only if the task runs without onCreate setting it.
     */
    String expid="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_page_details);

        Toolbar toolb = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolb);

        // Runs before any routing, so whichever screen is opened next starts after this call has
        // returned.
        new RepairDB(this).RepairNow();
        boolean canGoNext = true;
        String weburl = getIntent().getDataString();
        Log.d("getlink", weburl);
        // The match is on the lowercased link, so these account paths are caught whatever their
        // case; such links skip GetDeepLink entirely.
        if(weburl.toLowerCase().contains("/account/mailverify.aspx"))
        {
            canGoNext = false;
        }
        else if(weburl.toLowerCase().contains("/account/reset_password.aspx"))
        {
            canGoNext = false;
        }
        progressBar = (ProgressBar) findViewById(R.id.progressBar);


        SharedPreferences prefs = getSharedPreferences("applang", 0);
        String language_pref = prefs.getString("langname", "en");
        // Writes the value just read back to the preferences, so a first run leaves "en" stored
        // for later reads.
        SharedPreferences.Editor editor = getSharedPreferences("applang", 0).edit();
        editor.putString("langname", language_pref);
        editor.apply();
        // Updates the shared resource configuration, so strings read later from getResources, such
        // as please_wait, ok_txt and app_name, come in the stored language.
        changeLocale(opendeeplinkbhajan.this, language_pref);

        if(canGoNext==false)
        {
            if(weburl.toLowerCase().contains("/account/mailverify.aspx"))
            {
                // finish only marks the activity for closing; onCreate still runs to its end,
                // including the status-bar and title code below.
                finish();
                Intent in = new Intent(this, opendeeplinkmailverify.class);
                in.putExtra("weburl", weburl);
                startActivity(in);
            }
            else if(weburl.toLowerCase().contains("/account/reset_password.aspx"))
            {
                finish();
                Intent in = new Intent(this, opendeeplinkresetpass.class);
                in.putExtra("weburl", weburl);
                startActivity(in);
            }
        }
        else{
            GetDeepLink getdata = new GetDeepLink();
            getdata = getdata.ProcessDeepLink(weburl, this, language_pref);
            // An empty SectionPrefix means no app section was recognised, and the link is handled
            // by the branches further down instead.
            if(getdata.SectionPrefix.equals("")==false){
                Intent newact = null;
                boolean startthread = false;
                // Each prefix is uppercased and trimmed before the compare, so " allhm " and
                // "ALLHM" both open AllHymns.
                if(getdata.SectionPrefix.toUpperCase().trim().equals("HOME")) {
                    newact = new Intent(this, Home.class);
                }
                else if(getdata.SectionPrefix.toUpperCase().trim().equals("ALLHM")) {
                    newact = new Intent(this, AllHymns.class);
                }
                else if(getdata.SectionPrefix.toUpperCase().trim().equals("AUDHM")) {
                    newact = new Intent(this, HymnsAudio.class);
                }
                else if(getdata.SectionPrefix.toUpperCase().trim().equals("CATHM")) {
                    newact = new Intent(this, HymnsCategory.class);
                }
                else if(getdata.SectionPrefix.toUpperCase().trim().equals("LANHM")) {
                    newact = new Intent(this, SelectLanguage.class);
                }
                else if(getdata.SectionPrefix.toUpperCase().trim().equals("ABTKA")) {
                    newact = new Intent(this, AboutKaka.class);
                }
                else if(getdata.SectionPrefix.toUpperCase().trim().equals("TEACH")) {
                    newact = new Intent(this, Teachings.class);
                }
                else if(getdata.SectionPrefix.toUpperCase().trim().equals("PUBLI")) {
                    newact = new Intent(this, Publications.class);
                }
                else if(getdata.SectionPrefix.toUpperCase().trim().equals("IMGAL")) {
                    newact = new Intent(this, ImageGallery.class);
                }
                else if(getdata.SectionPrefix.toUpperCase().trim().equals("CONCT")) {
                    newact = new Intent(this, ContactUs.class);
                }
                else if(getdata.SectionPrefix.toUpperCase().trim().equals("LOGIN")) {
                    newact = new Intent(this, EnterScreen.class);
                }
                else if(getdata.SectionPrefix.toUpperCase().trim().equals("MYACC")) {
                    newact = new Intent(this, MyAccount.class);
                }
                else if(getdata.SectionPrefix.toUpperCase().trim().equals("MYFAV")) {
                    newact = new Intent(this, FavHymns.class);
                }
                else if(getdata.SectionPrefix.toUpperCase().trim().equals("DVEXP")) {
                    newact = new Intent(this, ListExp.class);
                }
                else if(getdata.SectionPrefix.toUpperCase().trim().equals("POEXP")) {
                    newact = new Intent(this, PostExp.class);
                }
                else if(getdata.SectionPrefix.toUpperCase().trim().equals("VWEXP")) {
                    // With an id, the target is decided by the server reply rather than by this
                    // branch; newact is set only as the value used when the task does not start.
                    if(getdata.ExpId.equals("")==false) {
                        newact = new Intent(this, ListExp.class);
                        expid = getdata.ExpId;
                        // Without an active network the task is skipped, startthread stays false,
                        // and ListExp opens at once with no id.
                        if(isNetworkAvailable()) {
                            startthread = true;
                            ViewExpAsyncTask viewExpTask = new ViewExpAsyncTask();
                            viewExpTask.execute();
                        }
                    }
                    else{
                        newact = new Intent(this, ListExp.class);
                    }
                }
                else if(getdata.SectionPrefix.toUpperCase().trim().equals("HYMNO")) {
                    if(getdata.BhajNo.equals("")==false) {
                        newact = new Intent(this, BhajanDetails.class);
                        // BhajNo must be a decimal integer, since Integer.parseInt throws
                        // NumberFormatException for any other text, and that exception leaves
                        // onCreate.
                        newact.putExtra("bhajno", Integer.parseInt(getdata.BhajNo));
                    }
                    else{
                        newact = new Intent(this, AllHymns.class);
                    }
                }
                else if(getdata.SectionPrefix.toUpperCase().trim().equals("VIWCAT")) {
                    if(getdata.CatID.equals("")==false) {
                        newact = new Intent(this, HymnsCatlist.class);
                        newact.putExtra("catid", Integer.parseInt(getdata.CatID));
                        newact.putExtra("catname", getdata.CatName);
                    }
                    else{
                        newact = new Intent(this, HymnsCategory.class);
                    }
                }
                else if(getdata.SectionPrefix.toUpperCase().trim().equals("VIWLAN")) {
                    if(getdata.LangId.equals("")==false) {
                        newact = new Intent(this, HymnsLanguage.class);
                        // The language id travels under the key "E", which the receiving screen
                        // has to read by that same name.
                        newact.putExtra("E", Integer.parseInt(getdata.LangId));
                    }
                    else{
                        newact = new Intent(this, SelectLanguage.class);
                    }
                }
                else{
                    // Any prefix not listed above falls back to the home screen.
                    newact = new Intent(this, Home.class);
                }
                // When the task was started, this activity stays open so the progress dialog can
                // show; the task starts the next screen and calls finish itself.
                if(startthread==false) {
                    finish();
                    startActivity(newact);
                }
            }
            else if(isAppLink(weburl) == false) {
                finish();
                startActivity(new Intent(this, Home.class));
            }
            else {
                mWebView = (WebView) findViewById(R.id.webview);
                mWebView.setHorizontalScrollBarEnabled(false); //Set horizontal scroll bar
                mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET); // make appear the scroll bar
                mWebView.getSettings().setJavaScriptEnabled(true); //set javascript
                mWebView.getSettings().setPluginState(WebSettings.PluginState.ON); // turn on the plugin capability
                // The client is set after loadUrl is called; both happen within onCreate, before
                // the loading work runs on the main thread.
                mWebView.loadUrl(weburl);
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning true in both branches stops the WebView from loading the URL
                        // itself: app-host links are reloaded here, and others are handed to
                        // whichever app handles ACTION_VIEW.
                        if (isAppLink(url)) {
                            view.loadUrl(url); // keep navigation on the app's host inside this WebView
                        } else {
                            try {
                                // When no app can handle the URL, the exception is dropped and the
                                // tap does nothing.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))); // other hosts open outside the app
                            } catch (ActivityNotFoundException e) {
                            }
                        }
                        return true;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        progressBar.setVisibility(View.VISIBLE); // show progress
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        progressBar.setVisibility(View.GONE); // close progress bar
                        if (view != null) {
                            // A blank page title falls back to the app name, so the toolbar never
                            // ends up empty after a load.
                            if (view.getTitle().equals("") == false)
                                getSupportActionBar().setTitle(view.getTitle());
                            else
                                getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
                        } else {
                            getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
                        }
                    }

                    @Override
                    public void onLoadResource(WebView view, String url) {

                    }

                });
                // Consuming every long click, and turning long clicks off as well, keeps the
                // WebView from offering text selection or a context menu.
                mWebView.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
                mWebView.setLongClickable(false);
            }
        }
        // Build.VERSION.SDK is the API level as a string; setStatusBarColor needs API 21, and it
        // only takes effect with the translucent flag cleared and the system-bar background flag
        // set.
        if (Integer.valueOf(Build.VERSION.SDK) >= 21) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        // This title shows first; in the WebView branch onPageFinished later replaces it with the
        // page title.
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));

    }


    /**
     * Compares the link host to the host of GlobalData.URLDomain without regard to case, and
     * accepts only http or https, also without regard to case. A relative link or a link without a
     * host has a null host, so the method returns false for it.
     */
    private boolean isAppLink(String link) {
        Uri linkUri = Uri.parse(link);
        Uri appUri = Uri.parse(GlobalData.URLDomain);
        String scheme = linkUri.getScheme();
        String host = linkUri.getHost();
        return host != null
                && host.equalsIgnoreCase(appUri.getHost())
                && ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme));
    }

    /**
     * True whenever the system reports any active network; it does not test whether the server can
     * actually be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }


    /**
     * The AsyncTask calls onPreExecute and onPostExecute on the main thread and doInBackground on
     * a worker thread; the result screens are opened through runOnUiThread from the worker.
     */
    private class ViewExpAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            //show loading dialoge
            progressDialog = new ProgressDialog(opendeeplinkbhajan.this);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            // Back can close the dialog but a touch outside cannot; closing it does not stop the
            // request, which still opens a screen when it completes.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The query is the stored language followed by the trimmed, URL-encoded id, so
                // language "hi" and expid " 42 " give "view_exp.aspx?language=hi&expid=42".
                URL url = new URL(GlobalData.URLDomain + "/app-services/view_exp.aspx?" + getlang() + "&expid=" + URLEncoder.encode(expid.trim()));
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // Entity references in the reply stay as nodes in the tree instead of being
                // replaced by their text.
                dbf.setExpandEntityReferences(false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc;
                // try-with-resources closes the network stream even when parsing throws.
                try (InputStream in = url.openStream()) {
                    doc = db.parse(new InputSource(in));
                }
                // Merges adjacent text nodes, so each getTextContent call below returns the
                // element's whole text.
                doc.getDocumentElement().normalize();
                NodeList expDetailsList = doc.getElementsByTagName("EXPDetails");
                // Only the first EXPDetails element is read; a reply without one leads to ListExp
                // in the else branch below.
                if (expDetailsList.getLength() > 0) {
                    Node expNode = expDetailsList.item(0);
                    final Element expDetails = (Element) expNode;
                    // The tag is looked up as spelled, "Sucess"; a missing Sucess, FailCode or
                    // Message element gives a null item and throws, which the catch below turns
                    // into opening ListExp.
                    String Sucess = expDetails.getElementsByTagName("Sucess").item(0).getTextContent();
                    expDetails.getElementsByTagName("FailCode").item(0).getTextContent();
                    final String Message = expDetails.getElementsByTagName("Message").item(0).getTextContent();
                    // Success requires the trimmed text to equal "True" exactly, so "true" or
                    // "TRUE" take the failure path with the server's message.
                    if (Sucess.trim().equals("True")) {
                        opendeeplinkbhajan.this.runOnUiThread(new Runnable() {
                            public void run() {
                                String id = expDetails.getElementsByTagName("id").item(0).getTextContent();
                                String name = expDetails.getElementsByTagName("name").item(0).getTextContent();
                                String email = expDetails.getElementsByTagName("email").item(0).getTextContent();
                                String comments = expDetails.getElementsByTagName("comments").item(0).getTextContent();
                                String title = expDetails.getElementsByTagName("title").item(0).getTextContent();
                                String quali = expDetails.getElementsByTagName("quali").item(0).getTextContent();
                                String lang = expDetails.getElementsByTagName("lang").item(0).getTextContent();
                                String ename = expDetails.getElementsByTagName("ename").item(0).getTextContent();
                                String hname = expDetails.getElementsByTagName("hname").item(0).getTextContent();
                                String gname = expDetails.getElementsByTagName("gname").item(0).getTextContent();
                                String etitle = expDetails.getElementsByTagName("etitle").item(0).getTextContent();
                                String gtitle = expDetails.getElementsByTagName("gtitle").item(0).getTextContent();
                                String htitle = expDetails.getElementsByTagName("htitle").item(0).getTextContent();
                                String subdate = expDetails.getElementsByTagName("subdate").item(0).getTextContent();
                                String status = expDetails.getElementsByTagName("status").item(0).getTextContent();
                                // A value of the form yyyy-MM-ddTHH:mm:ss is parsed and shown as
                                // dd MMM, yyyy; if parsing fails, the current date is shown
                                // instead.
                                Date subdateConvert = ConvertToDate(subdate);
                                String subdateStr = ConvertDate(subdateConvert);
                                Bundle extras = new Bundle();
                                extras.putString("id", id);
                                extras.putString("name", name);
                                extras.putString("email", email);
                                extras.putString("comments", comments);
                                extras.putString("title", title);
                                extras.putString("quali", quali);
                                extras.putString("lang", lang);
                                extras.putString("ename", ename);
                                extras.putString("hname", hname);
                                extras.putString("gname", gname);
                                extras.putString("etitle", etitle);
                                extras.putString("gtitle", gtitle);
                                extras.putString("htitle", htitle);
                                extras.putString("subdate", subdateStr);
                                extras.putString("status", status);
                                Intent i = new Intent(opendeeplinkbhajan.this, ViewExp.class);
                                i.putExtras(extras);
                                // ViewExp receives every field as a string extra, with subdate
                                // already reformatted for display, and this activity then closes.
                                startActivity(i);
                                finish();
                            }
                        });
                    } else {
                        opendeeplinkbhajan.this.runOnUiThread(new Runnable() {
                            public void run() {
                                AlertDialog alertDialog = new AlertDialog.Builder(opendeeplinkbhajan.this).create();
                                alertDialog.setCanceledOnTouchOutside(false);
                                alertDialog.setMessage(Message);
                                // Only the OK button leads on to ListExp and closes this activity.
                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                Intent i = new Intent(opendeeplinkbhajan.this, ListExp.class);
                                                startActivity(i);
                                                finish();
                                            }
                                        });
                                alertDialog.show();
                            }
                        });
                    }
                } else {
                    opendeeplinkbhajan.this.runOnUiThread(new Runnable() {
                        public void run() {
                            startActivity(new Intent(opendeeplinkbhajan.this, ListExp.class));
                            finish();
                        }
                    });
                }

            } catch (final Exception e) {
                e.printStackTrace();
                opendeeplinkbhajan.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Intent i = new Intent(opendeeplinkbhajan.this, ListExp.class);
                        startActivity(i);
                        finish();
                    }
                });
            }
            return null;
        }

        /**
         * The runnables posted above and this method all run on the main thread in an unspecified
         * order, so the dialog may close before or after the next screen starts.
         */
        @Override
        protected void onPostExecute(Void result) {
            //remove loading dialoge
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            super.onPostExecute(result);
        }

    }


    /**
     * The language is lowercased before it builds the Locale, so "EN" and "en" give the same
     * locale; updateConfiguration applies it to the context's existing Resources.
     */
    public void changeLocale(Context context, String lang) {

        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(new Locale(lang.toLowerCase()));
        res.updateConfiguration(conf, dm);
    }

    /**
     * Builds the first query parameter from the stored language, with "en" giving "language=en".
     */
    public String getlang()
    {
        SharedPreferences prefs = getSharedPreferences("applang", 0);
        String Lang = prefs.getString("langname", "en");
        Lang = "language="+Lang;
        return Lang;
    }

    /**
     * Month abbreviations follow the default locale; a null date, as returned by ConvertToDate on
     * bad input, is replaced by the current time.
     */
    private String  ConvertDate(Date getdate)
    {
        Date getdatecurr = Calendar.getInstance().getTime();
        DateFormat dateformat = new SimpleDateFormat("dd MMM, yyyy");
        String result = "";
        if(getdate!=null)
        {
            result = dateformat.format(getdate);
        }
        else
        {
            result = dateformat.format(getdatecurr);
        }
        return result;
    }

    private Date ConvertToDate(String datestr)
    {
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // replace swaps every 'T' for a space, so the ISO-style separator matches the space in the
        // pattern.
        datestr = datestr.trim().replace('T',' ');
        Date convertedDate = null;
        try
        {
            // parse(String) reads from the start and ignores leftover text, so trailing fractional
            // seconds after ss do not cause a failure; text that does not match the pattern
            // returns null.
            convertedDate = dateformat.parse(datestr);
            System.out.println(convertedDate);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        return convertedDate;
    }

}
