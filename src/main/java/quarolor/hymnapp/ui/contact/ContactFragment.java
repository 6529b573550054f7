/*
 * Builds the contact screen: inflates its layout and shows the ContactViewModel text in one
 * TextView, refreshed whenever that text changes.
 */
package quarolor.hymnapp.ui.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import quarolor.hymnapp.R;

public class ContactFragment extends Fragment {
    private ContactViewModel contactViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fragment-scoped, so the same model survives configuration changes.
        contactViewModel = ViewModelProviders.of(this).get(ContactViewModel.class);
        View root = inflater.inflate(R.layout.fragment_contact, container, false);
        final TextView textView = root.findViewById(R.id.text_home);
        // The view lifecycle owner detaches this observer when the view is destroyed, avoiding
        // duplicates after the view is recreated.
        contactViewModel.getText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                textView.setText(s);
            }
        });
        return root;
    }
}
