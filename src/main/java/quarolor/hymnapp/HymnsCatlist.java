/*
 * Shows the hymns of one category, with a spinner that filters them by language. The category id
 * and the title name arrive as intent extras from HymnsCategory. onCreate fills the spinner with
 * the languages that have hymns in that category and loads the list with language 0; each spinner
 * selection calls populatefilteredlist to reload the list for the chosen language.
 */
package quarolor.hymnapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;

public class HymnsCatlist extends MainActivity {
    ListView bhajanlist;
    Spinner spinner2;
    quarolorDBAdapter quarolorDBAdapter = new quarolorDBAdapter(this);
    ArrayList<Bhajan> bhajans;
    ArrayList<BhajanCat> bhajancat;
    ArrayList<String> langs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View viewtoload = inflater.inflate(R.layout.activity_hymns_cat_list, null, false);
        FrameLayout fl = (FrameLayout) findViewById(R.id.nav_host_fragment);
        fl.addView(viewtoload,0);

        spinner2 = (Spinner) viewtoload.findViewById(R.id.spinner2);

        Intent intent = getIntent();
        // Falls back to category 1 when the extra is absent; final so the spinner listener can
        // pass it on.
        final int catid = intent.getIntExtra("catid",1);
        String catname = intent.getStringExtra("catname");

        ////Spinner Items
        langs = quarolorDBAdapter.getAllLangDataWithcatid(catid);
        // The first spinner entry is a real language, with no header row, so a position maps
        // straight into langs.
        ArrayAdapter<String> langadapter = new ArrayAdapter<String>(HymnsCatlist.this, android.R.layout.simple_spinner_dropdown_item, langs);
        langadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(langadapter);

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                populatefilteredlist(catid);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ////Spinner Items

        bhajanlist = (ListView) viewtoload.findViewById(R.id.bhajanlist);
        bhajans = new ArrayList<>();
        // The first load passes 0 as the language id, the value HymnsAudio treats as no language
        // selected.
        bhajans = quarolorDBAdapter.getAllLangData(catid,0);
        BhajanListAdapter bhajanListAdapter = new BhajanListAdapter(bhajans,HymnsCatlist.this);
        Log.d("COUNT",String.valueOf(bhajans.size()));
        bhajanlist.setAdapter(bhajanListAdapter);
        // catname comes from the caller in the app language and is placed before the localized
        // hymns label.
        getSupportActionBar().setTitle(catname + " " + getResources().getString(R.string.menu_hymns));


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * The language name is turned into an id by getLangID, which must yield a decimal string for
     * parseInt; the list gets a new adapter, and this screen has no empty-state text.
     */
    public void populatefilteredlist(int catid){
        String lang = String.valueOf(langs.get(spinner2.getSelectedItemPosition()));
        String langid = quarolorDBAdapter.getLangID(lang);
        int selectedlangid = Integer.parseInt(langid);

        bhajans = new ArrayList<>();
        bhajans = quarolorDBAdapter.getAllLangData(catid,selectedlangid);
        BhajanListAdapter bhajanListAdapter = new BhajanListAdapter(bhajans,HymnsCatlist.this);
        Log.d("COUNT",String.valueOf(bhajans.size()));
        bhajanlist.setAdapter(bhajanListAdapter);
    }
}
