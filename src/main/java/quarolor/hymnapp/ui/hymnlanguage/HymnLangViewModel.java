/*
 * Keeps one placeholder string in MutableLiveData, published read-only through getText.
 */
package quarolor.hymnapp.ui.hymnlanguage;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class HymnLangViewModel extends ViewModel {

    /**
     * Private so only this class can change the value.
     */
    private MutableLiveData<String> mText;

    public HymnLangViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is Hymns By Language");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
