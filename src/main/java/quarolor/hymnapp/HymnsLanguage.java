/*
 * Shows the hymns in one language, with a spinner that filters them by category. The language id
 * arrives in the intent extra "E". onCreate fills the spinner with the categories that have hymns
 * in that language, behind an all-categories row, loads every hymn of the language and sets the
 * title from the id. Each spinner selection calls populatefilteredlist, which turns the chosen
 * position back into a category id and reloads the list.
 */
package quarolor.hymnapp;

import android.content.Intent;
import android.content.SharedPreferences;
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

public class HymnsLanguage extends MainActivity {
    ListView bhajanlist;
    Spinner spinner1;
    quarolorDBAdapter quarolorDBAdapter = new quarolorDBAdapter(this);
    ArrayList<Bhajan> bhajans;
    ArrayList<BhajanCat> bhajancat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View viewtoload = inflater.inflate(R.layout.activity_hymns_language, null, false);
        FrameLayout fl = (FrameLayout) findViewById(R.id.nav_host_fragment);
        fl.addView(viewtoload,0);

        spinner1 = (Spinner) viewtoload.findViewById(R.id.spinner1);

        Intent intent = getIntent();
        // The language id defaults to 1 when extra "E" is missing; final because the spinner
        // listener uses it.
        final int langid = intent.getIntExtra("E",1);

        SharedPreferences shari = getSharedPreferences("applang", MODE_PRIVATE);
        String langname = shari.getString("langname","en");

        // bhajancat must stay in the same order as the spinner labels built from it, since the
        // filter maps spinner positions back into this list.
        bhajancat = quarolorDBAdapter.getAllCATDataWithLang(langid);

        ArrayList<String> categories = new ArrayList<>();
        for(int i=0;i<bhajancat.size();i++)
        {
            BhajanCat bhajanCat = bhajancat.get(i);
            // Any language code other than en, gu or hi shows the English name.
            if(langname.equals("en"))
                categories.add(bhajanCat.getEname());
            else if(langname.equals("gu"))
                categories.add(bhajanCat.getGname());
            else if(langname.equals("hi"))
                categories.add(bhajanCat.getHname());
            else
                categories.add(bhajanCat.getEname());
        }
        // The all-categories row at 0 shifts the categories by one: spinner position 2 means
        // bhajancat index 1.
        categories.add(0,getResources().getString(R.string.all_cats));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(HymnsLanguage.this, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(dataAdapter);

        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                populatefilteredlist(langid);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        bhajanlist = (ListView) viewtoload.findViewById(R.id.bhajanlist);
        bhajans = new ArrayList<>();
        // Category 0 is the same value the filter uses for the all-categories row, so the first
        // load shows every category in this language.
        bhajans = quarolorDBAdapter.getAllLangData(0,langid);
        BhajanListAdapter bhajanListAdapter = new BhajanListAdapter(bhajans,HymnsLanguage.this);
        Log.d("COUNT",String.valueOf(bhajans.size()));
        bhajanlist.setAdapter(bhajanListAdapter);
        // Ids 1 to 4 have their own titles; any other id gets the generic language title.
        if(langid == 1)
            getSupportActionBar().setTitle(getResources().getString(R.string.menu_hymnslang_eng));
        else if(langid == 2)
            getSupportActionBar().setTitle(getResources().getString(R.string.menu_hymnslang_guj));
        else if(langid == 3)
            getSupportActionBar().setTitle(getResources().getString(R.string.menu_hymnslang_hin));
        else if(langid == 4)
            getSupportActionBar().setTitle(getResources().getString(R.string.menu_hymnslang_mar));
        else
            getSupportActionBar().setTitle(getResources().getString(R.string.menu_hymnslang));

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
     * Position 0 keeps catid at 0, and position 1 reads bhajancat.get(0); the language id stays
     * fixed for the whole screen.
     */
    public void populatefilteredlist(int langid){
        int catid = 0;
        if(spinner1.getSelectedItemPosition() > 0)
            catid = bhajancat.get(spinner1.getSelectedItemPosition()-1).getcatid();

        bhajans = new ArrayList<>();
        bhajans = quarolorDBAdapter.getAllLangData(catid,langid);
        BhajanListAdapter bhajanListAdapter = new BhajanListAdapter(bhajans,HymnsLanguage.this);
        Log.d("COUNT",String.valueOf(bhajans.size()));
        bhajanlist.setAdapter(bhajanListAdapter);
    }
}
