/*
 * Holds a single placeholder string as observable data, set during construction and read through
 * getText.
 */
package quarolor.hymnapp.ui.publications;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class PublicationsViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public PublicationsViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is Publications List");
    }

    public LiveData<String> getText() {
        // Upcast return hides setValue from callers.
        return mText;
    }
}
