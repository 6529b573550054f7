/*
 * Builds a settings screen inside the inherited navigation container and wires each row to an
 * action. In onCreate it inflates the settings layout into the host frame, fills the app version
 * from package info and the data version from the "data_vno" preference, shows the stored login
 * email from the profile database, and preselects the saved language from the "applang"
 * preference. Taps on rows open other activities or outside apps. The data-version row runs a
 * background task that reads a version number from a server XML reply and offers to open the
 * update screen with it. The language dialog stores the choice, changes the resource locale, then
 * starts Home.
 */
package quarolor.hymnapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URL;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The row layouts and labels are fields so the click listeners, onResume and the background task
 * can reach them after onCreate has finished.
 */
public class Settings extends MainActivity {
    RelativeLayout AppLoginLayout,LayoutAppLang,LayoutAppShare,Layoutfb,Layoututube,LayoutContactUs,
            LayoutAppRate,LayoutAppDataVersion;
    TextView txtAppVersionNo,txtAppDataVersionNo,txtAppLoginName,txtAppLang;
    ProgressDialog progressDialog;
    /**
     * Dialog labels in index order 0 English, 1 Gujarati, 2 Hindi, matching the chkitem values set
     * below. The dialog handler compares against these exact strings, so changing a label also
     * needs the matching equals check changed.
     */
    final CharSequence[] langs_radio = {"English", "ગુજરાતી (Gujarati)", "हिन्दी (Hindi)"};
    /**
     * Stays -1 when the stored language code is none of en, gu or hi, which leaves no radio button
     * preselected.
     */
    int chkitem =-1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching to a parent so it can be added to the drawer's host frame by
        // hand below.
        View contentView = inflater.inflate(R.layout.settings, null, false);
        // Adding content view to the Drawer layout
        FrameLayout drawer1 = (FrameLayout) findViewById(R.id.nav_host_fragment);
        // Index 0 makes it the first child, which a FrameLayout draws beneath any children that
        // already exist in the frame.
        drawer1.addView(contentView, 0);

        AppLoginLayout=(RelativeLayout) contentView.findViewById(R.id.AppLoginLayout);
        LayoutAppLang=(RelativeLayout) contentView.findViewById(R.id.LayoutAppLang);
        LayoutAppShare=(RelativeLayout) contentView.findViewById(R.id.LayoutAppShare);
        Layoutfb=(RelativeLayout) contentView.findViewById(R.id.Layoutfb);
        Layoututube=(RelativeLayout) contentView.findViewById(R.id.Layoututube);
        LayoutContactUs=(RelativeLayout) contentView.findViewById(R.id.LayoutContactUs);
        LayoutAppRate=(RelativeLayout) contentView.findViewById(R.id.LayoutAppRate);
        LayoutAppDataVersion=(RelativeLayout) contentView.findViewById(R.id.LayoutAppDataVersion);
        txtAppVersionNo=(TextView)contentView.findViewById(R.id.txtAppVersionNo);
        txtAppDataVersionNo=(TextView)contentView.findViewById(R.id.txtAppDataVersionNo);
        txtAppLoginName=(TextView)contentView.findViewById(R.id.txtAppLoginName);
        txtAppLang=(TextView)contentView.findViewById(R.id.txtAppLang);

        // With no stored data version the label reads 1 followed by the tap hint in parentheses.
        txtAppDataVersionNo.setText(getDataVersionNo()+" ("+getResources().getString(R.string.tap_update)+")");
        try {
            // On NameNotFoundException the label keeps whatever text the layout gives it.
            String versionname = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            txtAppVersionNo.setText(versionname);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //GetLoginDetails
        BhajProfileDBAdapter dbadapter = new BhajProfileDBAdapter(this);
        // A non-empty result shows its uemail column, an empty one shows the not-logged-in text,
        // and a null cursor leaves the label unchanged. The cursor is closed before the adapter.
        final Cursor cursor=dbadapter.fetchlogin();
        if(cursor!=null){
            if(cursor.getCount()!=0)
            {
                String lname=cursor.getString(cursor.getColumnIndex("uemail"));
                txtAppLoginName.setText(lname);
            }
            else{ txtAppLoginName.setText(getResources().getString(R.string.not_logined));}
            cursor.close();
        }
        dbadapter.close();
        
        //CheckDataUpdate
        LayoutAppDataVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task object is made on each tap because an AsyncTask instance can be
                // executed only once.
                if(isNetworkAvailable()){new CheckAsyncTask().execute();}
                else {
                    Toast.makeText(Settings.this,getResources().getString(R.string.net_not_avail),Toast.LENGTH_SHORT).show();
                }
            }
        });

        AppLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Queries again at tap time instead of reusing the result from onCreate, so a
                // login made since then leads to MyAccount. A null or empty result leads to
                // EnterScreen.
                BhajProfileDBAdapter dbadapter = new BhajProfileDBAdapter(Settings.this);
                final Cursor cursor=dbadapter.fetchlogin();
                if(cursor!=null){
                    if(cursor.getCount()!=0)
                    {
                        Intent iMyAccount = new Intent(Settings.this,MyAccount.class);
                        startActivity(iMyAccount);
                    }
                    else{
                        Intent iEnterScreen = new Intent(Settings.this,EnterScreen.class);
                        startActivity(iEnterScreen);
                    }
                    cursor.close();
                }
                else{
                    Intent iEnterScreen = new Intent(Settings.this,EnterScreen.class);
                    startActivity(iEnterScreen);
                }
            }
        });

        //Open Facebook page
        Layoutfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Any exception while building or starting this intent, including
                    // ActivityNotFoundException, falls through to opening FACEBOOK_URL instead.
                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(getFacebookPageURL(Settings.this)));
                    startActivity(browse);
                }
                catch (Exception ex){
                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_URL));
                    startActivity(browse);
                }
            }
        });

        //Open App Rate
        LayoutAppRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isNetworkAvailable()){
                    try{
                        // The market scheme is handled by a store app. If no activity can handle
                        // it, ActivityNotFoundException makes the code open the same listing as a
                        // web page.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "quarolor.hymnapp"));
                        startActivity(browserIntent);
                    }
                    catch (ActivityNotFoundException ex){
                        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "quarolor.hymnapp"));
                        startActivity(browse);
                    }
                }
                else {
                    Toast.makeText(Settings.this,getResources().getString(R.string.net_not_avail),Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Open youtube page
        Layoututube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent baseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/CHANNEL_ID"));
                // FLAG_ACTIVITY_NEW_TASK starts the target in a task of its own, and setPackage
                // limits which app can handle the link to the YouTube app package.
                baseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                baseIntent.setPackage("com.google.android.youtube");
                startActivity(baseIntent);
            }
        });

        //ContactUsPage
        LayoutContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent iContactUs=new Intent(Settings.this,ContactUs.class);
                startActivity(iContactUs);

            }
        });

        //App Share
        LayoutAppShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try
                {
                    // Any exception while building or launching the chooser is caught, and the tap
                    // then has no further effect.
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_SUBJECT, "Kaka Bhajans");
                    String shareMessage= "\nLet me recommend you this application\n\n";
                    shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + "quarolor.hymnapp" +"\n\n";
                    share.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    startActivity(Intent.createChooser(share, "choose one"));
                }
                catch(Exception e) {
                }
            }
        });

        //GetSavedLanguage
        SharedPreferences reset = getSharedPreferences("applang", 0);
        // The default "en" means a first launch shows English with chkitem 0. Any other unknown
        // code leaves the label as the layout set it.
        String getlangname = reset.getString("langname","en");
        if(getlangname.equals("en"))
        {
            txtAppLang.setText("English");
            chkitem=0;
        }else if(getlangname.equals("gu"))
        {
            txtAppLang.setText("ગુજરાતી (Gujarati)");
            chkitem=1;
        }else if(getlangname.equals("hi"))
        {
            txtAppLang.setText("हिन्दी (Hindi)");
            chkitem=2;
        }

        //OpenSettingsAppLanguageDialog
        LayoutAppLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new android.app.AlertDialog.Builder(Settings.this)
                        .setTitle(getResources().getString(R.string.select_app_language))
                        .setSingleChoiceItems(langs_radio, chkitem, new DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The choice is matched by its label. Each branch writes the code
                                // to the preference for later launches and applies it to the
                                // current resources.
                                if(langs_radio[which].equals("English")){
                                    SharedPreferences reset = getSharedPreferences("applang", 0);
                                    SharedPreferences.Editor Ed = reset.edit();
                                    Ed.putString("langname", "en");
                                    Ed.apply();
                                    changeLocale(Settings.this,"en");
                                }else if(langs_radio[which].equals("ગુજરાતી (Gujarati)"))
                                    {
                                    SharedPreferences reset = getSharedPreferences("applang", 0);
                                    SharedPreferences.Editor Ed = reset.edit();
                                    Ed.putString("langname", "gu");
                                    Ed.apply();
                                    changeLocale(Settings.this,"gu");
                                }
                                else if(langs_radio[which].equals("हिन्दी (Hindi)"))
                                {
                                    SharedPreferences reset = getSharedPreferences("applang", 0);
                                    SharedPreferences.Editor Ed = reset.edit();
                                    Ed.putString("langname", "hi");
                                    Ed.apply();
                                    changeLocale(Settings.this,"hi");
                                }

                                // Uses the same label the dialog showed, then dismisses the dialog
                                // before Home is started. Settings itself is not finished.
                                txtAppLang.setText(langs_radio[which].toString());
                                dialog.dismiss();
                                // Home is started after the locale change, so views it inflates
                                // use resources in the chosen language.
                                Intent refreshmain = new Intent(Settings.this, Home.class);
                                startActivity(refreshmain);

                            }

                        }).create().show();
            }
        });

        //ActionBar BackButton
        getSupportActionBar().setTitle(getResources().getString(R.string.action_settings));//Set Header Title
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Swaps the inherited toolbar's navigation icon for a back arrow and makes a tap act like
        // the system back button.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                   Settings.this.onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the preference again on return, so a data version stored while another screen was
        // open shows up here.
        txtAppDataVersionNo.setText(getDataVersionNo()+" ("+getResources().getString(R.string.tap_update)+")");
    }

    /**
     * Returns the stored data version as a string, or "1" when none is stored. Callers compare it
     * to the server value as text, so for example "1" and "1.0" count as different.
     */
    public String getDataVersionNo(){
        String getvno;
        SharedPreferences reset = getSharedPreferences("data_vno",0);
        getvno = reset.getString("vno","1");
        return getvno;
    }

    /**
     * onPreExecute shows a progress dialog on the UI thread, doInBackground fetches and parses the
     * version off that thread, and onPostExecute removes the dialog once the work ends, whether or
     * not it succeeded.
     */
    private class CheckAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute(){
            // Kept in the activity field so onPostExecute can dismiss it. Back can cancel it, but
            // a touch outside cannot.
            progressDialog = new ProgressDialog(Settings.this);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try{
                // Opens the URL and parses the whole reply as a DOM document. Network, parse or
                // missing-element errors all end in the catch below, which shows the failure
                // toast.
                URL url = new URL(GlobalData.URLDomain + "/app-services/get_data_version.aspx");
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db=dbf.newDocumentBuilder();
                Document doc = db.parse(new InputSource(url.openStream()));
                // Merges adjacent text nodes before the element lookups.
                doc.getDocumentElement().normalize();

                NodeList nodeList=doc.getElementsByTagName("DataVersion");
                // With no DataVersion element, no dialog or toast is shown. Only the progress
                // dialog is removed in onPostExecute.
                if(nodeList.getLength()>0){

                    final Element versionElement = (Element) nodeList.item(0);

                    //Version No
                    NodeList versionNoList=versionElement.getElementsByTagName("versionno");
                    // Takes the first versionno inside the first DataVersion. If there is none,
                    // item(0) is null, the next line throws, and the failure toast appears.
                    Element versionNoElement=(Element)versionNoList.item(0);

                    final String version_value=versionNoElement.getTextContent();

                    // Dialogs must be built on the main thread, and doInBackground runs on a
                    // worker thread, so this work is posted across.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(Settings.this).create();
                            alertDialog.setCanceledOnTouchOutside(false);
                            // Equal versions pick the "again" message, for example stored "3" and
                            // server "3". Stored "3" and server "4" pick the update-available
                            // message. Both messages offer the same continue button.
                            if(getDataVersionNo().equals(version_value)){
                                alertDialog.setMessage(getResources().getString(R.string.bhajan_data_update_avail_again));
                            }else {
                                alertDialog.setMessage(getResources().getString(R.string.bhajan_data_update_avail));
                            }
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.continute_txt),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent iUpdate=new Intent(Settings.this,UpdateData.class);
                                            // The server version travels to UpdateData as the
                                            // "getvno" extra.
                                            iUpdate.putExtra("getvno",version_value);
                                            startActivity(iUpdate);
                                        }
                                    });

                            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel_txt),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            alertDialog.show();
                        }
                    });
                }

            }catch (Exception e){
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Settings.this,getResources().getString(R.string.update_chk_fail),Toast.LENGTH_SHORT).show();
                    }
                });

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Checked first because the user may already have cancelled the dialog with back. The
            // result dialog from runOnUiThread can appear around the same time as this call.
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Lowercases the code, for example "GU" becomes Locale("gu"), sets it on the current
     * configuration and pushes it to the resources with the current display metrics. It does not
     * store anything, so callers write the "applang" preference themselves.
     */
    public void changeLocale(Context context,String lang) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(new Locale(lang.toLowerCase()));//used for changing dynamically
        res.updateConfiguration(conf, dm);


    }
}
