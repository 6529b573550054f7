/*
 * Lists every hymn category and opens the hymns of the one that is tapped. The click handler
 * passes the category id, and its name in the saved app language, to HymnsCatlist; the share item
 * sends the site's category index link.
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
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;

public class HymnsCategory extends MainActivity {
    ListView bhajanlist;
    Spinner spinner;
    quarolorDBAdapter quarolorDBAdapter = new quarolorDBAdapter(this);
    ArrayList<BhajanCat> bhajancat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View viewtoload = inflater.inflate(R.layout.activity_hymns_category, null, false);
        FrameLayout fl = (FrameLayout) findViewById(R.id.nav_host_fragment);
        fl.addView(viewtoload,0);

        bhajanlist = (ListView) viewtoload.findViewById(R.id.bhajanlist);
        bhajancat = new ArrayList<>();
        // Rows appear in this list's order with no header row, so a clicked position indexes
        // bhajancat directly.
        bhajancat = quarolorDBAdapter.getAllCATData();
        BhajanCatListAdapter bhajanCatListAdapter = new BhajanCatListAdapter(bhajancat, HymnsCategory.this);
        Log.d("COUNT",String.valueOf(bhajancat.size()));
        bhajanlist.setAdapter(bhajanCatListAdapter);
        getSupportActionBar().setTitle(getResources().getString(R.string.menu_hymnscat));

        // Read once in onCreate and captured by the click listener, so a later language change
        // affects the passed name only after this screen is recreated.
        final SharedPreferences shari = getSharedPreferences("applang", MODE_PRIVATE);
        final String langname = shari.getString("langname","en");

        bhajanlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(HymnsCategory.this, HymnsCatlist.class);
                // The extra keys catid and catname are the ones HymnsCatlist reads.
                intent.putExtra("catid",bhajancat.get(position).getcatid());
                // Unlike the spinner labels in HymnsAudio, any other language code falls back to
                // the base category name rather than the English one.
                if(langname.equals("en"))
                    intent.putExtra("catname",bhajancat.get(position).getEname());
                else if(langname.equals("gu"))
                    intent.putExtra("catname",bhajancat.get(position).getGname());
                else if(langname.equals("hi"))
                    intent.putExtra("catname",bhajancat.get(position).getHname());
                else
                    intent.putExtra("catname",bhajancat.get(position).getCat_name());

                startActivity(intent);
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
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
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Bhajan Categories - Dada Bhajans");
            String shareMessage = "\nView all Dada Bhajans by categories.\n";
            // The shared category index link maps to the CATHM section in GetDeepLink.
            shareMessage = shareMessage + "https://www.songsite.example/bhajan/category/";
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(shareIntent, "Choose One"));
        }

        return super.onOptionsItemSelected(item);
    }
}
