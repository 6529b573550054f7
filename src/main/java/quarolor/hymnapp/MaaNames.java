/*
 * Shows a ListView inside the nav_host_fragment container, filled from
 * MaaNamesDBAdapter.getAllData through MaaNameListAdapter. The screen has the menu_namavali title
 * and a back arrow that calls onBackPressed.
 */
package quarolor.hymnapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

public class MaaNames extends MainActivity {
    ListView namelist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View viewtoload = inflater.inflate(R.layout.activity_hymns_category, null, false);
        FrameLayout fl = (FrameLayout) findViewById(R.id.nav_host_fragment);
        fl.addView(viewtoload, 0);

        namelist = (ListView) viewtoload.findViewById(R.id.bhajanlist);
        // The data is read on the main thread while the screen is being built. The adapter is
        // given this activity as its context.
        namelist.setAdapter(new MaaNameListAdapter(new MaaNamesDBAdapter(this).getAllData(), this));

        getSupportActionBar().setTitle(getResources().getString(R.string.menu_namavali));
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
