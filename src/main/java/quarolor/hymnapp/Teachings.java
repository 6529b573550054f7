/*
 * Shows the text from AboutTeachingViewModel inside the frame inherited from MainActivity, reusing
 * the fragment_contact layout. The text is observed as LiveData with this activity as the
 * lifecycle owner, so the view updates on every change and updates stop when the activity is
 * destroyed.
 */
package quarolor.hymnapp;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import quarolor.hymnapp.ui.aboutteaching.AboutTeachingViewModel;

public class Teachings extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent, which is why the lint warning is suppressed; the
        // XML root's layout attributes are dropped, and addView gives it the FrameLayout's default
        // match_parent params instead.
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.fragment_contact, null, false);
        ((FrameLayout) findViewById(R.id.nav_host_fragment)).addView(view, 0);
        final TextView textView = view.findViewById(R.id.text_home);
        // ViewModelProviders.of(this) returns the same view model across configuration changes of
        // this activity, so the text is not rebuilt on rotation.
        ViewModelProviders.of(this).get(AboutTeachingViewModel.class).getText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Runs on the main thread with the latest value, including straight away if the
                // LiveData already holds one.
                textView.setText(s);
            }
        });

        getSupportActionBar().setTitle(getResources().getString(R.string.menu_teachings));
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
