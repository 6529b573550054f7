/*
 * Holds the contact screen's placeholder text, which ContactFragment observes and shows in its
 * TextView.
 */
package quarolor.hymnapp.ui.contact;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ContactViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public ContactViewModel() {
        mText = new MutableLiveData<>();
        // The first observer receives this value once active.
        mText.setValue("This is Contact Us");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
