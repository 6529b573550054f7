/*
 * Shows the hymns that have audio, with two spinners that narrow the list by category and by
 * language. onCreate loads the full audio list and fills the category spinner (with an
 * all-categories row on top) and the language spinner from entries that have audio. A selection in
 * either spinner calls populatefilteredlist, which rebuilds the list from both current selections
 * and shows the empty-state text when nothing matches. The share menu item sends the site's audio
 * page link.
 */
package quarolor.hymnapp;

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

public class HymnsAudio extends MainActivity {
    ListView bhajanlist;
    Spinner spinner1,spinner2;
    /**
     * Created with the activity as context when the object is constructed, before onCreate runs;
     * every query on this screen goes through it.
     */
    quarolorDBAdapter quarolorDBAdapter = new quarolorDBAdapter(this);

    ArrayList<Bhajan> bhajans;
    ArrayList<BhajanCat> bhajancat;
    ArrayList<String> langs;
    TextView nohymn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The screen layout is inflated and placed into MainActivity's nav_host_fragment frame, so
        // the inherited toolbar and menu stay around it.
        View viewtoload = inflater.inflate(R.layout.activity_hymns_audio, null, false);
        FrameLayout fl = (FrameLayout) findViewById(R.id.nav_host_fragment);
        fl.addView(viewtoload,0);

        bhajanlist = (ListView) viewtoload.findViewById(R.id.bhajanlist);

        bhajans = new ArrayList<>();
        // The unfiltered list is shown first; nohymn visibility is set only later, by
        // populatefilteredlist.
        bhajans = quarolorDBAdapter.fetchallbhajansaudios();
        BhajanListAdapter bhajanListAdapter = new BhajanListAdapter(bhajans,HymnsAudio.this);
        Log.d("COUNT",String.valueOf(bhajans.size()));
        bhajanlist.setAdapter(bhajanListAdapter);
        getSupportActionBar().setTitle(getResources().getString(R.string.menu_hymnsaudio));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        spinner1 = (Spinner)viewtoload.findViewById(R.id.spinner1);
        spinner2 = (Spinner)viewtoload.findViewById(R.id.spinner2);

        // bhajancat must keep the same order as the spinner labels built from it, because
        // populatefilteredlist maps a spinner position back to an index in this list.
        bhajancat = quarolorDBAdapter.getAllCATDataWithAudio();
        langs = quarolorDBAdapter.getAllLangDataWithAudio();
        nohymn= (TextView) viewtoload.findViewById(R.id.nohymn);

        SharedPreferences shari = getSharedPreferences("applang", MODE_PRIVATE);
        String langname = shari.getString("langname","en");
        ArrayList<String> categories = new ArrayList<>();
        // Labels follow the saved app language; any code other than en, gu or hi shows the English
        // name.
        for(int i=0;i<bhajancat.size();i++)
        {
            BhajanCat bhajanCat = bhajancat.get(i);
            if(langname.equals("en"))
                categories.add(bhajanCat.getEname());
            else if(langname.equals("gu"))
                categories.add(bhajanCat.getGname());
            else if(langname.equals("hi"))
                categories.add(bhajanCat.getHname());
            else
                categories.add(bhajanCat.getEname());
        }
        // Inserting the all-categories row at 0 shifts every category down one place, so spinner
        // position 3 refers to bhajancat index 2.
        categories.add(0,getResources().getString(R.string.all_cats));
        ArrayAdapter<String> catarrayAdapter = new ArrayAdapter<String>(HymnsAudio.this,android.R.layout.simple_spinner_item, categories);
        catarrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(catarrayAdapter);

        ArrayAdapter<String> langadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, langs);
        langadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(langadapter);

        // Both spinners share the same handler; Android also reports the initial selection once a
        // spinner is laid out, which runs the filter without any user input.
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                populatefilteredlist();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                populatefilteredlist();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void populatefilteredlist(){
        int catid = 0;
        // Position 0 is the all-categories row and leaves catid at 0, meaning no category filter.
        if(spinner1.getSelectedItemPosition() > 0)
            catid = bhajancat.get(spinner1.getSelectedItemPosition()-1).getcatid();
        // The language spinner has no header row, so its position indexes langs directly;
        // getLangID must return a decimal string or parseInt throws.
        String lang = String.valueOf(langs.get(spinner2.getSelectedItemPosition()));
        String langid = quarolorDBAdapter.getLangID(lang);
        int selectedlangid = Integer.parseInt(langid);
        bhajans = new ArrayList<>();
        // With neither filter above 0 the full audio list is fetched; otherwise one query handles
        // the category, the language or both.
        if(catid > 0 || selectedlangid > 0)
            bhajans = quarolorDBAdapter.getAllLangDatawithAudio(catid,selectedlangid);
        else
            bhajans = quarolorDBAdapter.fetchallbhajansaudios();
        BhajanListAdapter bhajanListAdapter = new BhajanListAdapter(bhajans,HymnsAudio.this);
        Log.d("COUNT",String.valueOf(bhajans.size()));
        bhajanlist.setAdapter(bhajanListAdapter);
        // The empty-state text is toggled on every refresh so it matches the current filter.
        if(bhajans.size() > 0)
            nohymn.setVisibility(View.GONE);
        else
            nohymn.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Makes the share action from MainActivity's menu visible on this screen.
        MenuItem shareItem = menu.findItem(R.id.action_share);
        shareItem.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Audio Hymns - Dada Bhajans");
            String shareMessage = "\nListen to Bhajans(hymns) written by Satguru Shri Ramesh Vora (fondly called as Dada).\n";
            // The shared link points at the audio page, which GetDeepLink maps back to the AUDHM
            // section when it is opened.
            shareMessage = shareMessage + "https://www.songsite.example/bhajan/category/audio.aspx";
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(shareIntent, "Choose One"));
        }

        // The superclass result is returned for every item, including share, so MainActivity still
        // sees each selection.
        return super.onOptionsItemSelected(item);
    }
}
