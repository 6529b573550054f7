/*
 * Lists four hymn languages inside the frame inherited from MainActivity and opens HymnsLanguage
 * with the chosen language's number. It reuses the activity_hymns_category layout for its
 * ListView, inserts that layout into nav_host_fragment, and makes the toolbar's back arrow behave
 * like Back.
 */
package quarolor.hymnapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

public class SelectLanguage extends MainActivity {
    ListView langlist;
    /**
     * The order here fixes the ids that are sent: the id is the list position plus one, so
     * inserting an entry shifts the ids of every entry after it.
     */
    String[] languages = {"English", "ગુજરાતી (Gujarati)", "हिन्दी (Hindi)", "मराठी (Marathi)"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View viewtoload = inflater.inflate(R.layout.activity_hymns_category, null, false);
        FrameLayout fl = (FrameLayout) findViewById(R.id.nav_host_fragment);
        // Index 0 puts the inflated view beneath any children the frame already holds.
        fl.addView(viewtoload, 0);

        langlist = (ListView) viewtoload.findViewById(R.id.bhajanlist);
        langlist.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, languages));
        langlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // For example, tapping "हिन्दी (Hindi)" at position 2 sends E = 3.
                Intent intent = new Intent(SelectLanguage.this, HymnsLanguage.class);
                intent.putExtra("E", position + 1); // lang_id 1-4 in list order
                startActivity(intent);
            }
        });

        // This runs after super.onCreate, which the screen relies on for its support action bar
        // and the inherited toolbar field.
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
}
