/*
 * Holds a fixed placeholder string as observable data, set once at construction.
 */
package quarolor.hymnapp.ui.aboutteaching;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class AboutTeachingViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public AboutTeachingViewModel() {
        mText = new MutableLiveData<>();
        // setValue requires the main thread, so this view model must be created there.
        mText.setValue("This is about Teachng");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
