/*
 * Exposes one constant placeholder string as observable data for a screen to display.
 */
package quarolor.hymnapp.ui.hymncat;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class HymnCatViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public HymnCatViewModel() {
        mText = new MutableLiveData<>();
        // Present from construction, so each observer receives it once active.
        mText.setValue("This is Hymns By Category");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
