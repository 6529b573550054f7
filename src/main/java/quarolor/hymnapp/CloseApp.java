package quarolor.hymnapp;

import android.app.Activity;
import android.content.Context;

/**
 * Leaves the app: ends the task of the given activity and takes it out of the recent apps.
 */
public class CloseApp {

    public static void exitApplicationAnRemoveFromRecent(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).finishAndRemoveTask();
        }
    }
}
