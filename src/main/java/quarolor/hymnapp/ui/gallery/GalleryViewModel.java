/*
 * Provides a fixed placeholder string as observable data, exposed read-only through getText.
 */
package quarolor.hymnapp.ui.gallery;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class GalleryViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public GalleryViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is gallery fragment");
    }

    /**
     * Returns the same instance on every call.
     */
    public LiveData<String> getText() {
        return mText;
    }
}
