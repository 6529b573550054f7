package quarolor.hymnapp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ViewExp extends MainActivity {
    TextView exptext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.view_exp, null, false);
        ((FrameLayout) findViewById(R.id.nav_host_fragment)).addView(view, 0);
        exptext = view.findViewById(R.id.exptext);

        Intent in = getIntent();
        // The argument order must match ExpCardItems' constructor, and the extra keys must match
        // the sender's; any missing extra leaves that field null.
        final ExpCardItems item = new ExpCardItems(in.getStringExtra("id"), in.getStringExtra("name"), in.getStringExtra("email"),
                in.getStringExtra("status"), in.getStringExtra("subdate"), in.getStringExtra("comments"), in.getStringExtra("title"),
                in.getStringExtra("quali"), in.getStringExtra("lang"), in.getStringExtra("ename"), in.getStringExtra("gname"),
                in.getStringExtra("hname"), in.getStringExtra("etitle"), in.getStringExtra("gtitle"), in.getStringExtra("htitle"));
        // The language falls back to "en" when no app language has been stored under
        // applang/langname.
        PostExpAdapter.showItem(view, item, getSharedPreferences("applang", MODE_PRIVATE).getString("langname", "en"));

        // The lists pass the address of the text, Home the text itself
        if (item.comments.startsWith("http://") || item.comments.startsWith("https://")) {
            // Android does not allow network reads on the main thread, so the fetch runs on its
            // own thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Any exception, such as a bad address, no connection or a read error, is
                    // caught without a message, and exptext keeps whatever the layout gave it.
                    try {
                        final String text = new XMLParser().getXmlFromUrl(item.comments);
                        // Views may only be changed on the UI thread, so the fetched text is
                        // handed back through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                exptext.setText(text);
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            }).start();
        } else {
            // Here comments already holds the body text itself.
            exptext.setText(item.comments);
        }

        getSupportActionBar().setTitle(getResources().getString(R.string.devoteeExp));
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
