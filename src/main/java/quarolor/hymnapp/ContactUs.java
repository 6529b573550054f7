/*
 * Opens the contact screen by putting a ContactFragment into the nav_host_fragment container, with
 * a back arrow that calls onBackPressed.
 */
package quarolor.hymnapp;

import android.os.Bundle;
import android.view.View;

import quarolor.hymnapp.ui.contact.ContactFragment;

public class ContactUs extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the earlier ContactFragment, so adding only
        // on a fresh start keeps a single copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.nav_host_fragment, new ContactFragment()).commit();
        }

        getSupportActionBar().setTitle(getResources().getString(R.string.menu_contactus));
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
