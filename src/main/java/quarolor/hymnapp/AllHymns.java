/*
 * Shows every hymn inside the parent activity's navigation frame and lets the user filter the list
 * with two spinners, one for category and one for language. Category labels come from the database
 * adapter, in the English, Gujarati or Hindi form picked by the saved app language. Any spinner
 * selection calls populatefilteredlist, which maps both positions to query arguments, reloads the
 * hymns and swaps in a new list adapter. The category list must be loaded in onCreate before the
 * listeners run, because the filter reads it by position. The share action sends a plain-text
 * intent through a chooser.
 */
package quarolor.hymnapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class AllHymns extends MainActivity {
    quarolorDBAdapter quarolorDBAdapter;
    ArrayList<Bhajan> bhajans;
    Spinner spinner1;
    Spinner spinner2;
    ListView bhajanlist;
    /**
     * Kept in database order so that spinner1 position p maps to bhajancat index p-1, since an
     * "all" entry sits at position 0.
     */
    ArrayList<BhajanCat> bhajancat;
    TextView nohymn;


    public AllHymns() {
        // Built in the constructor with the activity as context, so it exists before onCreate
        // queries it.
        quarolorDBAdapter = new quarolorDBAdapter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, then added at index 0 of the inherited frame so it sits
        // beneath that frame's other children.
        View pageView = inflater.inflate(R.layout.activity_all_hymns, null, false);
        FrameLayout content = (FrameLayout) findViewById(R.id.nav_host_fragment);
        content.addView(pageView, 0);

        spinner1 = (Spinner) pageView.findViewById(R.id.spinner1);
        spinner2 = (Spinner) pageView.findViewById(R.id.spinner2);
        nohymn = (TextView) pageView.findViewById(R.id.nohymn);

        bhajancat = quarolorDBAdapter.getAllCATData();
        ArrayList<String> titlelist = new ArrayList<>();
        // Reads the language code saved under "applang", defaulting to "en"; any code other than
        // "gu" or "hi" falls back to the English category name.
        SharedPreferences sprefs= this.getSharedPreferences("applang", Context.MODE_PRIVATE);
        String langname=sprefs.getString("langname", "en");
        for(int i=0;i<bhajancat.size();i++)
        {
            BhajanCat newcat=bhajancat.get(i);
            if (langname.equals("en")) {
                titlelist.add(newcat.getEname());
            }
            else if(langname.equals("gu"))
            {
                titlelist.add(newcat.getGname());
            }
            else if(langname.equals("hi"))
            {
                titlelist.add(newcat.getHname());
            }
            else
            {
                titlelist.add(newcat.getEname());
            }
        }
        // Inserted only after the loop, so each category moves up one position;
        // populatefilteredlist undoes this with cpos-1.
        titlelist.add(0,getResources().getString(R.string.all_cats));

        ArrayAdapter<String> catadapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, titlelist);
        catadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(catadapter);

        // The order of this list sets the langsel value passed to the database: 0 means all
        // languages, then 1 English, 2 Gujarati, 3 Hindi and 4 Marathi.
        ArrayList<String> langlist = new ArrayList<>();
        langlist.add(getResources().getString(R.string.all_langs));
        langlist.add("English");
        langlist.add("ગુજરાતી (Gujarati)");
        langlist.add("हिन्दी (Hindi)");
        langlist.add("मराठी (Marathi)");
        ArrayAdapter<String> langadapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, langlist);
        langadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(langadapter);

        bhajanlist = (ListView) pageView.findViewById(R.id.bhajanlist);
        bhajans=new ArrayList<>();
        // The first load is unfiltered, and the empty-hymn label is not changed here.
        bhajans = quarolorDBAdapter.fetchallbhajans();
        BhajanListAdapter adapter = new BhajanListAdapter(bhajans, this);
        Log.d("COUNT", String.valueOf(bhajans.size()));
        bhajanlist.setAdapter(adapter);

        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                populatefilteredlist();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                populatefilteredlist();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        getSupportActionBar().setTitle(getResources().getString(R.string.menu_hymnsall));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public void populatefilteredlist()
    {
        // position 0 of each spinner is the "all" entry, meaning no filter
        int cpos=spinner1.getSelectedItemPosition();
        int catsel;
        if(cpos>0)
        {
            // For example, choosing spinner position 3 reads bhajancat.get(2) and uses that
            // category's id.
            catsel=bhajancat.get(cpos-1).getcatid();
        }
        else
        {
            catsel=0;
        }
        int langsel=spinner2.getSelectedItemPosition();
        bhajans=new ArrayList<>();
        // The filtered query runs when either filter is set, and the unset one is passed as 0; for
        // example, all categories with Hindi calls getAllLangData(0, 3).
        if(catsel>0 || langsel>0) {
            bhajans = quarolorDBAdapter.getAllLangData(catsel, langsel);
        }
        else
        {
            bhajans = quarolorDBAdapter.fetchallbhajans();
        }

        // A fresh adapter replaces the old one on every selection instead of changing the shown
        // list in place.
        BhajanListAdapter adapter = new BhajanListAdapter(bhajans, this);
        Log.d("COUNT", String.valueOf(bhajans.size()));
        bhajanlist.setAdapter(adapter);

        // The "no hymn" label appears only when the query returns nothing.
        if(bhajans.size()>0)
        {
            nohymn.setVisibility(View.GONE);
        }
        else
        {
            nohymn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The share item is made visible for this screen.
        MenuItem shareItem = menu.findItem(R.id.action_share);
        shareItem.setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        // Only the share item is handled here; every item, including this one, still goes to the
        // parent's handler afterwards.
        if (id == R.id.action_share) {
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, "All Hymns - Guruji Bhajans");
            i.putExtra(android.content.Intent.EXTRA_TEXT, "\nRead more than 10,000 Bhajans(hymns) written by Satguru Shri Arun Mehra (fondly called as Guruji) which cover various aspects of spirituality, such as devotion, inner knowledge, truth, meditation, right action and right living.\n" + "https://www.hymnlibrary.example/bhajan/category/bhajanlist.aspx");
            startActivity(Intent.createChooser(i, "Choose One"));
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
