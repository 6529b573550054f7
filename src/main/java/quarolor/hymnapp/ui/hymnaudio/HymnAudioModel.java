/*
 * A ViewModel holding one placeholder string as observable data, set once at construction.
 */
package quarolor.hymnapp.ui.hymnaudio;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class HymnAudioModel extends ViewModel {
    private MutableLiveData<String> mText;

    public HymnAudioModel() {
        mText = new MutableLiveData<>();
        // Set synchronously, so getText never returns an empty holder.
        mText.setValue("This is Audio Hymns");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
