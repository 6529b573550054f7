/*
 * Downloads the site's hymn data as XML on a background AsyncTask, parses each HymnData and
 * HymnDataCat element into Bhajan and BhajanCat lists, then replaces the stored hymns and
 * categories through quarolorDBAdapter and rebuilds a JSON search list in shared preferences.
 * onCreate starts DownloadFile, and doInBackground runs download, parse and write in that order,
 * posting every stage to the UI thread through runOnUiThread. The activity fields are shared by
 * both threads: output carries the raw bytes from download to parse, err_found and cancel_process
 * gate the later stages, and getvno is saved as the data version only after the write. Three
 * identical confirmation dialogs let the user abandon the update.
 */
package quarolor.hymnapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Shows one progress bar and message line for the whole update; it stays on screen until the
 * update fails, a cancel is confirmed, or Home is started.
 */
public class UpdateData extends AppCompatActivity {
    TextView message_view;
    ProgressBar progressBar;
    /**
     * Set on the background thread when the download throws. Nothing in this class resets it, so
     * once true the parse and write stages are skipped for this activity instance.
     */
    boolean err_found =false;
    Button btncancel;
    /**
     * Set by a confirmed cancel dialog on the UI thread and read once by the background task, just
     * before the database write; a cancel confirmed after that check does not stop the write.
     */
    boolean cancel_process=false;
    /**
     * Holds the raw downloaded response. onPreExecute replaces it with a fresh stream so each run
     * starts empty, and the parse step reads it back with toByteArray.
     */
    ByteArrayOutputStream output=new ByteArrayOutputStream();
    /**
     * Data version stored under key vno once the update succeeds. It stays 1 when the activity
     * starts without extras; an extras bundle lacking getvno sets it to null, since
     * Bundle.getString returns null for a missing key.
     */
    String getvno="1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_data);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Build.VERSION.SDK is the API level as a string. setStatusBarColor exists only from API
        // 21, so older devices keep the theme's status bar; the translucent flag must be cleared
        // and the bar-background flag added for the colour to show.
        if (Integer.valueOf(Build.VERSION.SDK) >= 21) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(UpdateData.this,R.color.colorPrimaryDark));
        }
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // The back arrow asks for confirmation instead of leaving directly: Continue marks the
        // process cancelled and finishes the activity, Cancel clears the flag and lets the update
        // run on. The same dialog is built again for the cancel button and the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog alertDialog = new AlertDialog.Builder(UpdateData.this).create();

                // Touches outside the dialog are ignored, so the user must pick one of the two
                // buttons.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setMessage(getResources().getString(R.string.cancel_process));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.continute_txt),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                cancel_process = true;
                                finish();
                            }
                        });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel_txt),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                cancel_process=false;
                            }
                        });

                alertDialog.show();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.data_update));

        Bundle b = getIntent().getExtras();
        if(b != null) {
            getvno = b.getString("getvno");
        }
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        message_view = (TextView)findViewById(R.id.message_view);
        btncancel = (Button)findViewById(R.id.btncancel);
        message_view.setText(getResources().getString(R.string.prearing_update));
        // Starts the download at once; the task works on a background thread, so onCreate returns
        // before any data arrives.
        new DownloadFile().execute(GlobalData.URLDomain + "/app-services/get_site_data.aspx?appos=android");

        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog alertDialog = new AlertDialog.Builder(UpdateData.this).create();

                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setMessage(getResources().getString(R.string.cancel_process));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.continute_txt),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                cancel_process = true;
                                finish();
                            }
                        });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel_txt),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                cancel_process=false;
                            }
                        });

                alertDialog.show();
            }
        });
    }
    @Override
    public void onBackPressed(){
        AlertDialog alertDialog = new AlertDialog.Builder(UpdateData.this).create();

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setMessage(getResources().getString(R.string.cancel_process));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.continute_txt),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cancel_process = true;
                        finish();
                    }
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel_txt),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cancel_process=false;
                    }
                });

        alertDialog.show();
    }
    /**
     * Runs download, parse and database write in sequence inside doInBackground. Every UI change
     * goes through runOnUiThread rather than onProgressUpdate or onPostExecute.
     */
    public class DownloadFile extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
             // A fresh buffer per execution keeps bytes from an earlier run out of the XML parser.
             output = new ByteArrayOutputStream();
        }

        @Override
        protected String doInBackground(String... url) {
            int count;
            try {
                URL url1 = new URL(url[0]);
                // This connection is opened only to read Content-Length; the body is read through
                // the separate connection that url1.openStream() opens.
                URLConnection conexion = url1.openConnection();
                conexion.connect();
                int lenghtOfFile = conexion.getContentLength();
                InputStream input = new BufferedInputStream(url1.openStream());
                byte data[] = new byte[1024];
                long total = 0;
                // Reads in 1024-byte chunks. The percentage is bytes so far times 100 over the
                // reported length, so after 512 of 2048 bytes it shows 25.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Resolves to the int overload defined below rather than AsyncTask's varargs
                    // method, so each value goes straight to the UI thread.
                    publishProgress((int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
                // Closing a ByteArrayOutputStream leaves its contents intact, so toByteArray still
                // returns the full response afterwards.
                output.close();
                input.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                err_found=true;
            }

            // Set only once a SiteData answer with Sucess True has been read through; an exception
            // in the parse block leaves it false. Such an answer with no records still counts as
            // passed.
            boolean pass_parse=false;

            List<Bhajan> BhajList=new ArrayList<>();
            List<BhajanCat> BhajCatList=new ArrayList<>();
            if(err_found==false) {
                try {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressBar.setProgress(0);
                            message_view.setText(getResources().getString(R.string.extract_update) + "...");
                        }
                    });

                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    ByteArrayInputStream bais = new ByteArrayInputStream(output.toByteArray());

                    Document doc = db.parse(bais);
                    doc.getDocumentElement().normalize();

                    // Only the first SiteData element is read. If none exists, or its Sucess text
                    // is not True after trimming, pass_parse stays false and nothing is written.
                    NodeList nList = doc.getElementsByTagName("SiteData");
                    if (nList.getLength() > 0) {
                        int i = 0;
                        Node nNode = nList.item(i);

                        Element eElement = (Element) nNode;

                        // Sucess, FailCode and Message must each be present: item(0) returns null
                        // for a missing tag, and the resulting NullPointerException is caught
                        // below as a parse failure.
                        String success = eElement.getElementsByTagName("Sucess").item(0).getTextContent();
                        eElement.getElementsByTagName("FailCode").item(0).getTextContent();
                        eElement.getElementsByTagName("Message").item(0).getTextContent();

                        if(success.trim().equals("True")){
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    progressBar.setProgress(0);
                                    message_view.setText(getResources().getString(R.string.read_update )+" (1 of 2) 0%" + " ...");
                                }
                            });

                            NodeList nodelist_hymn = eElement.getElementsByTagName("HymnData");
                            if (nodelist_hymn.getLength() > 0){
                                // Every HymnData element must hold all nine tags, and dbid,
                                // cat_id, lang_id and bhajno must parse as integers; otherwise a
                                // NumberFormatException or NullPointerException aborts the whole
                                // parse and nothing is written.
                                for(int temp=0; temp<nodelist_hymn.getLength();temp++){

                                    Node nNode_temp = nodelist_hymn.item(temp);
                                    Element eElement_HymnData = (Element) nNode_temp;

                                    String DBId = eElement_HymnData.getElementsByTagName("dbid").item(0).getTextContent();
                                    String catId = eElement_HymnData.getElementsByTagName("cat_id").item(0).getTextContent();
                                    String hymn_title = eElement_HymnData.getElementsByTagName("uni_title").item(0).getTextContent();
                                    String language_id = eElement_HymnData.getElementsByTagName("lang_id").item(0).getTextContent();
                                    String bhajan_date = eElement_HymnData.getElementsByTagName("bhajan_date").item(0).getTextContent();
                                    String bhajan_no = eElement_HymnData.getElementsByTagName("bhajno").item(0).getTextContent();
                                    String u_url = eElement_HymnData.getElementsByTagName("uturl").item(0).getTextContent();
                                    String audio_file = eElement_HymnData.getElementsByTagName("audio_file").item(0).getTextContent();
                                    String enghymn_title = eElement_HymnData.getElementsByTagName("eng_title").item(0).getTextContent();

                                    BhajList.add(new Bhajan(0, Integer.parseInt(DBId), Integer.parseInt(catId),hymn_title,Integer.parseInt(language_id),
                                            bhajan_date,Integer.parseInt(bhajan_no),
                                            audio_file,u_url,enghymn_title));
                                    // The loop index and list are copied into finals so the posted
                                    // Runnable can capture them.
                                    final int finalTemp = temp;
                                    final NodeList finalNodelist_hymn = nodelist_hymn;
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            // temp runs from 0 to n-1, so with 4 elements the bar
                                            // shows 0, 25, 50 and 75; the post after the loop sets
                                            // 100.
                                            int percentage=finalTemp *100/finalNodelist_hymn.getLength();
                                            progressBar.setProgress(percentage);
                                            message_view.setText(getResources().getString(R.string.read_update )+ " (1 of 2) " +percentage + "% ...");
                                        }
                                    });

                                }
                            }
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    progressBar.setProgress(100);
                                    message_view.setText(getResources().getString(R.string.read_update )+ " (1 of 2) " + " 100% ...");
                                }
                            });

                            // Categories are parsed the same way into BhajanCat; every tag must be
                            // present, and cat_id and priority must parse as integers.
                            NodeList nodelist_hymn_cat = eElement.getElementsByTagName("HymnDataCat");
                            if (nodelist_hymn_cat.getLength() > 0){
                                for(int temp=0; temp< nodelist_hymn_cat.getLength();temp++){

                                    Node nNode_temp = nodelist_hymn_cat.item(temp);
                                    Element eElement_HymnDataCat = (Element) nNode_temp;

                                    String cat_id = eElement_HymnDataCat.getElementsByTagName("cat_id").item(0).getTextContent();
                                    String cat_name = eElement_HymnDataCat.getElementsByTagName("cat_name").item(0).getTextContent();
                                    String priority = eElement_HymnDataCat.getElementsByTagName("priority").item(0).getTextContent();
                                    String eng_name = eElement_HymnDataCat.getElementsByTagName("ename").item(0).getTextContent();
                                    String guj_name = eElement_HymnDataCat.getElementsByTagName("gname").item(0).getTextContent();
                                    String hindi_name = eElement_HymnDataCat.getElementsByTagName("hname").item(0).getTextContent();
                                    String catimage = eElement_HymnDataCat.getElementsByTagName("catimage").item(0).getTextContent();

                                    BhajCatList.add(new BhajanCat(0, Integer.parseInt(cat_id), cat_name,Integer.parseInt(priority),eng_name,guj_name,
                                            hindi_name,catimage));

                                    final int finalTemp = temp;
                                    final NodeList finalNodelist_hymn_cat = nodelist_hymn_cat;
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            int percentage=finalTemp *100/finalNodelist_hymn_cat.getLength();
                                            progressBar.setProgress(percentage);
                                            message_view.setText(getResources().getString(R.string.read_update )+ " (2 of 2) " +percentage + "% ...");
                                        }
                                    });

                                }
                            }

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    progressBar.setProgress(100);
                                    message_view.setText(getResources().getString(R.string.read_update )+ " (2 of 2) " + "100% ...");
                                }
                            });
                            pass_parse=true;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    pass_parse=false;
                }
                // A confirmed cancel or a parse failure skips the write entirely, leaving the
                // stored data as it was.
                if(pass_parse==true && cancel_process==false) {
                    quarolorDBAdapter dbAdapter = new quarolorDBAdapter(UpdateData.this);

                    // Opened to frame the transaction and closed at the end; the clears and
                    // inserts themselves go through dbAdapter's own methods.
                    SQLiteDatabase db = dbAdapter.getWritableDatabase();

                    // Replace all stored hymns and categories within one transaction
                    db.beginTransaction();
                    // Both tables are cleared before any insert, so the rows inserted below
                    // replace whatever was stored; with empty lists the tables are left empty.
                    dbAdapter.ClearAllBhajan();
                    dbAdapter.ClearAllBhajanCat();

                    for (int i= 0; i < BhajList.size(); i++) {
                        // Each field is turned back into a string because the insert methods take
                        // strings.
                        String DBID = String.valueOf(BhajList.get(i).getDBID());
                        String bhaj_catid = String.valueOf(BhajList.get(i).getcatid());
                        String bhaj_title = String.valueOf(BhajList.get(i).getTitle());
                        String lang_id = String.valueOf(BhajList.get(i).getLang_id());
                        String bhaj_date = String.valueOf(BhajList.get(i).getBhaj_date());
                        String bhaj_no = String.valueOf(BhajList.get(i).getBhaj_no());
                        String audio_file = String.valueOf(BhajList.get(i).getAudio_file());
                        String utube_url = String.valueOf(BhajList.get(i).getutube_url());
                        String eng_title = String.valueOf(BhajList.get(i).getengTitle());

                        final int finalR = i;
                        final List<Bhajan> finalBhajList = BhajList;
                        dbAdapter.InsertBhajanRecord(DBID, bhaj_catid, bhaj_title, lang_id, bhaj_date, bhaj_no,
                                audio_file, utube_url, eng_title);
                        if(BhajList.get(finalR).getBhaj_no()==8171){
                            Log.d("getunititle",BhajList.get(finalR).getTitle());
                        }
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Same index-based percentage as in parsing, so it reaches only
                                // (n-1)*100/n inside the loop, and the post after the loop shows
                                // 100.
                                int percentage = finalR * 100 / finalBhajList.size();
                                progressBar.setProgress(percentage);
                                message_view.setText(getResources().getString(R.string.install_update) + " (1 of 2) " + percentage + "% ...");
                            }
                        });

                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressBar.setProgress(100);
                            message_view.setText(getResources().getString(R.string.install_update) + " (1 of 2) " + "100% ...");
                        }
                    });

                    // Categories are inserted only after all hymns, matching the (2 of 2) stage
                    // shown to the user.
                    for (int i= 0; i < BhajCatList.size(); i++) {
                        String Cat_ID = String.valueOf(BhajCatList.get(i).getcatid());
                        String Cat_name = String.valueOf(BhajCatList.get(i).getCat_name());
                        String Priority = String.valueOf(BhajCatList.get(i).getPriority());
                        String Ename = String.valueOf(BhajCatList.get(i).getEname());
                        String Gname = String.valueOf(BhajCatList.get(i).getGname());
                        String Hname = String.valueOf(BhajCatList.get(i).getHname());
                        String Catimage = String.valueOf(BhajCatList.get(i).getCatimage());

                        final int finalR = i;
                        final List<BhajanCat> finalBhajCatList = BhajCatList;
                        dbAdapter.InsertBhajanCatRecord(Cat_ID, Cat_name, Priority, Ename, Gname, Hname,
                                Catimage);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                int percentage = finalR * 100 / finalBhajCatList.size();
                                progressBar.setProgress(percentage);
                                message_view.setText(getResources().getString(R.string.install_update) + " (2 of 2) " + percentage + "% ...");
                            }
                        });

                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressBar.setProgress(100);
                            message_view.setText(getResources().getString(R.string.install_update) + " (2 of 2) " + "100% ...");
                        }
                    });
                    // Disables the cancel button as the write finishes, so no cancel dialog can be
                    // opened while finalizing.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            btncancel.setEnabled(false);
                            progressBar.setProgress(100);
                            message_view.setText(getResources().getString(R.string.finalize_update) + "...");
                        }
                    });

                    // setTransactionSuccessful must come before endTransaction; without it SQLite
                    // rolls back every change made inside the transaction.
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    db.close();
                    // Runs on the UI thread after the commit: rebuilds the search list from the
                    // new rows, records getvno in data_vno, then opens Home. The activity itself
                    // is not finished here.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            fillSearch();
                            // The version is written only on this success path, so a failed or
                            // cancelled update leaves the previous vno in place.
                            SharedPreferences vernoSharedPref = getSharedPreferences("data_vno", MODE_PRIVATE);
                            SharedPreferences.Editor veredit = vernoSharedPref.edit();
                            veredit.putString("vno", getvno);
                            veredit.apply();
                            Toast.makeText(UpdateData.this,
                                    getResources().getString(R.string.update_sucess), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getApplicationContext(), Home.class);
                            startActivity(intent);

                        }

                    });
                    Log.d("Array_cnt", BhajList.size()+":"+ BhajCatList.size());
                }else {
                    // pass_parse is false after a parse exception or an answer without SiteData or
                    // Sucess True. The other way into this branch is a confirmed cancel, which
                    // already finished the activity, so nothing more is shown.
                    if(pass_parse==false) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(UpdateData.this,
                                        getResources().getString(R.string.parse_process_fail), Toast.LENGTH_SHORT).show();
                                finish();
                            }

                        });
                    }
                }


            }
            else{
                // Download failures end here with a toast and finish, leaving the stored data
                // untouched.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(UpdateData.this,
                                getResources().getString(R.string.download_process_fail), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });

            }
            return null;
        }

        /**
         * Overloads AsyncTask's varargs publishProgress with an int version that sets the bar and
         * text directly through runOnUiThread, so no onProgressUpdate override is needed.
         */
        public void publishProgress(int percentage)
        {
            final int pp=percentage;
            runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setProgress(pp);
                    message_view.setText(getResources().getString(R.string.down_update )+" "+pp+ "% ...");
                }
            });
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
        }
    }

    /**
     * Reads every stored hymn back from the database and saves them as a JSON array under
     * search_array in the default shared preferences, one SearchAppObject per hymn holding its
     * title, its number as text and its English title. It must run after the commit so the new
     * rows are read. commit writes synchronously on the calling thread, here the UI thread, and
     * the built list is also returned.
     */
    private ArrayList<SearchAppObject> fillSearch(){
        ArrayList<SearchAppObject> getAppBhajData=new ArrayList<>();
        quarolorDBAdapter dbAdapter = new quarolorDBAdapter(this);
        ArrayList<Bhajan> arrayList=dbAdapter.fetchallbhajans();
        for(int i=0;i<arrayList.size();i++) {
            getAppBhajData.add(
                    new SearchAppObject("BT", arrayList.get(i).getTitle(),
                            String.valueOf(arrayList.get(i).getBhaj_no()),
                            arrayList.get(i).getengTitle()));
        }

        SharedPreferences setting_app = PreferenceManager.getDefaultSharedPreferences(UpdateData.this);
        SharedPreferences.Editor editor = setting_app.edit();

        Gson gson = new Gson();
        String json = gson.toJson(getAppBhajData);
        editor.putString("search_array", json);
        editor.commit();
        return getAppBhajData;
    }

}
