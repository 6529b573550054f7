/*
 * Shows the user's favourite hymns, filtered by category and language, inside the host frame
 * supplied by MainActivity. onCreate fills two spinners from the local database, shows all hymns
 * at first and, when online, starts CheckSMSAsyncTask. That task looks up the locally stored login
 * email, asks the web service for that user's favourites list and saves it in favbhajno. From then
 * on, any spinner change calls populatefilteredlist, which combines favbhajno with the spinner
 * positions to query the local database again. Errors appear as a dialog that closes the screen,
 * or as a toast.
 */
package quarolor.hymnapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class FavHymns extends MainActivity {
    /**
     * Created in the constructor rather than in onCreate, so it already exists when onCreate first
     * queries it.
     */
    quarolorDBAdapter quarolorDBAdapter;

    ArrayList<BhajanCat> bhajancat;
    ArrayList<Bhajan> bhajans;
    Spinner spinner1, spinner2;
    ListView bhajanlist;
    TextView nohymn;
    ProgressBar progressBar;
    RelativeLayout qofdayspinner, nointernet, relfull;

    /**
     * Stays "0" until the server replies. When the filtered list is empty, "0" selects the
     * no_fav_hymn_found text and any other value selects no_hymn_found.
     */
    String favbhajno = "0";

    public FavHymns() {
        this.quarolorDBAdapter = new quarolorDBAdapter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and added at index 0 of the nav_host_fragment frame, so it is
        // drawn behind any views the frame already holds.
        View view = inflater.inflate(R.layout.activity_fav_hymns, null, false);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.nav_host_fragment);
        frameLayout.addView(view, 0);

        spinner1 = (Spinner) view.findViewById(R.id.spinner1);
        spinner2 = (Spinner) view.findViewById(R.id.spinner2);

        nohymn = (TextView) view.findViewById(R.id.nohymn);

        bhajancat = quarolorDBAdapter.getAllCATData();
        ArrayList<String> spinnerArray = new ArrayList<String>();
        // Category labels follow the app language: en, gu and hi pick the matching name, and any
        // other stored value falls back to the English name.
        String lang = getSharedPreferences("applang", MODE_PRIVATE).getString("langname", "en");
        for (int i = 0; i < bhajancat.size(); i++) {
            BhajanCat bhCat = bhajancat.get(i);
            if (lang.equals("en"))
                spinnerArray.add(bhCat.getEname());
            else if (lang.equals("gu"))
                spinnerArray.add(bhCat.getGname());

            else if (lang.equals("hi"))
                spinnerArray.add(bhCat.getHname());
            else
                spinnerArray.add(bhCat.getEname());
        }
        // Inserting "all categories" at index 0 shifts every category one place, so spinner
        // position p maps to bhajancat index p - 1 in populatefilteredlist.
        spinnerArray.add(0, getResources().getString(R.string.all_cats));
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(spinnerArrayAdapter);
        ArrayList<String> spinnerArray2 = new ArrayList<String>();
        // The selected position itself is passed on as the language filter: 0 all, 1 English, 2
        // Gujarati, 3 Hindi, 4 Marathi.
        spinnerArray2.add(getResources().getString(R.string.all_langs));
        spinnerArray2.add("English");
        spinnerArray2.add("ગુજરાતી (Gujarati)");
        spinnerArray2.add("हिन्दी (Hindi)");
        spinnerArray2.add("मराठी (Marathi)");
        ArrayAdapter<String> spinnerArrayAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray2);
        spinnerArrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(spinnerArrayAdapter2);
        bhajanlist = (ListView) view.findViewById(R.id.bhajanlist);
        bhajans = new ArrayList<>();
        // The first list shows the full result of fetchallbhajans rather than favourites; a
        // spinner change or the server reply replaces it with a filtered list.
        bhajans = quarolorDBAdapter.fetchallbhajans();
        BhajanListAdapter bhajanListAdapter = new BhajanListAdapter(bhajans, FavHymns.this);
        Log.d("COUNT", String.valueOf(bhajans.size()));
        bhajanlist.setAdapter(bhajanListAdapter);
        // Both spinners call populatefilteredlist with the current favbhajno, so before the server
        // replies they filter with "0".
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                populatefilteredlist(favbhajno);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                populatefilteredlist(favbhajno);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        qofdayspinner = (RelativeLayout) view.findViewById(R.id.qofdayspinner);
        nointernet = (RelativeLayout) view.findViewById(R.id.nointernet);
        relfull = (RelativeLayout) view.findViewById(R.id.relfull);
        // The content stays hidden until CheckSMSAsyncTask succeeds. Offline, only the no-internet
        // panel shows, and tapping it retries once a connection exists.
        relfull.setVisibility(View.GONE);
        nointernet.setVisibility(View.GONE);

        if (isNetworkAvailable()) {
            qofdayspinner.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            new CheckSMSAsyncTask().execute();
        } else {
            nointernet.setVisibility(View.VISIBLE);
        }
        nointernet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    nointernet.setVisibility(View.GONE);

                    qofdayspinner.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    new CheckSMSAsyncTask().execute();
                } else {
                    Toast toast = Toast.makeText(FavHymns.this,
                            getResources().getString(R.string.net_not_avail),
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
        getSupportActionBar().setTitle(getResources().getString(R.string.my_fav_title));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // toolbar is not declared in this class, so it comes from the MainActivity superclass.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Position 0 in either spinner means no filter on that dimension. Example: category spinner at
     * 3 and language spinner at 0 give cat = bhajancat.get(2).getcatid() and lang = 0; cat is
     * positive, so getAllLangDataFAV runs. Only when both are zero or less does fetchallbhajansfav
     * run. Every call sets a fresh adapter instead of updating the old one.
     */
    public void populatefilteredlist(String bhajno) {
        int cat = 0;
        if (spinner1.getSelectedItemPosition() > 0)
            cat = bhajancat.get(spinner1.getSelectedItemPosition() - 1).getcatid();
        int lang = spinner2.getSelectedItemPosition();
        bhajans = new ArrayList<>();
        if (cat <= 0 && lang <= 0)
            bhajans = quarolorDBAdapter.fetchallbhajansfav(bhajno);
        else
            bhajans = quarolorDBAdapter.getAllLangDataFAV(bhajno, cat, lang);

        BhajanListAdapter bhajanListAdapter = new BhajanListAdapter(bhajans, FavHymns.this);
        Log.d("COUNT", String.valueOf(bhajans.size()));
        bhajanlist.setAdapter(bhajanListAdapter);
        if (bhajans.size() > 0) {
            nohymn.setVisibility(View.GONE);
        } else {
            if (bhajno.equals("0")) {
                nohymn.setText(getResources().getString(R.string.no_fav_hymn_found));
            } else {
                nohymn.setText(getResources().getString(R.string.no_hymn_found));
            }
            nohymn.setVisibility(View.VISIBLE);
        }
    }

    private class CheckSMSAsyncTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // Reads the email from the local profile table; with no stored row the email stays
                // "" and is still sent.
                BhajProfileDBAdapter bhajProfileDBAdapter = new BhajProfileDBAdapter(FavHymns.this);
                final Cursor c = bhajProfileDBAdapter.fetchlogin();
                String email = "";
                if (c != null && c.getCount() != 0) {
                    email = c.getString(c.getColumnIndex("uemail"));
                }
                // The cursor is closed before the network request starts, so it is not held open
                // during the download.
                if (c != null) c.close();


                URL url = new URL(GlobalData.URLDomain + "/app-services/get_fav_list.aspx?" + getlang() + "&email=" + URLEncoder.encode(String.valueOf(email)));

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    // Any reply with a DOCTYPE declaration is rejected; a parser without this
                    // feature throws ParserConfigurationException, which is swallowed so parsing
                    // goes on.
                    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                    // parser does not support this feature
                }
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc;
                try (InputStream in = url.openStream()) {
                    doc = db.parse(new InputSource(in));
                }
                doc.getDocumentElement().normalize();

                // Only the first HymnFavList element counts; with none, nothing further happens
                // and the loading spinner stays visible.
                NodeList nodeList = doc.getElementsByTagName("HymnFavList");
                if (nodeList.getLength() > 0) {
                    Element hymnFavList = (Element) nodeList.item(0);
                    String success = hymnFavList.getElementsByTagName("Sucess").item(0).getTextContent();
                    hymnFavList.getElementsByTagName("FailCode").item(0).getTextContent();
                    final String Message = hymnFavList.getElementsByTagName("Message").item(0).getTextContent();
                    if (success.trim().equals("True")) {
                        // favlist is kept as the raw string the server sent and is passed
                        // unchanged to the database queries, which decide how to read it.
                        final String favlist = hymnFavList.getElementsByTagName("favlist").item(0).getTextContent();
                        FavHymns.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Storing the list in favbhajno before filtering means later
                                // spinner changes keep filtering by the same favourites.
                                favbhajno = favlist;
                                populatefilteredlist(favlist);
                                nointernet.setVisibility(View.GONE);
                                qofdayspinner.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                relfull.setVisibility(View.VISIBLE);
                            }
                        });

                    } else {
                        FavHymns.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog alertDialog = new AlertDialog.Builder(FavHymns.this).create();
                                alertDialog.setCanceledOnTouchOutside(false);
                                alertDialog.setMessage(Message);
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_txt), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // OK on the failure dialog closes the whole screen,
                                        // because no favourites list is available to show.
                                        FavHymns.this.finish();
                                    }
                                });
                                alertDialog.show();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Any network, parsing or missing-tag error ends here; the loading views are left
                // as they are and only a toast appears.
                e.printStackTrace();
                FavHymns.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FavHymns.this,
                                getResources().getString(R.string.something_went_wrong),
                                Toast.LENGTH_SHORT).show();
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
}
