/*
 * Supplies one unchanging placeholder line as LiveData for a screen to observe.
 */
package quarolor.hymnapp.ui.allhymns;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class AllHymnsViewModel extends ViewModel {

    /**
     * Never reassigned after construction, so every observer sees the same instance.
     */
    private MutableLiveData<String> mText;

    public AllHymnsViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is All Hymns List");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
