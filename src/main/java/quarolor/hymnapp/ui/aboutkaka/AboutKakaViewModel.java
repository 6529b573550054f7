/*
 * Holds a fixed placeholder string as observable data, set once at construction.
 */
package quarolor.hymnapp.ui.aboutkaka;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class AboutKakaViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public AboutKakaViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is About Kaka Text");
    }

    /**
     * Widened to LiveData so callers cannot change the value.
     */
    public LiveData<String> getText() {
        return mText;
    }
}
