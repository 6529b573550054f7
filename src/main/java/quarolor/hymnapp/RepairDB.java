package quarolor.hymnapp;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

/**
 * Puts the prefilled databases (hymns, mother's names, login profile) in place from the assets,
 * creating the databases folder first, which a fresh install does not have yet.
 */
public class RepairDB {

    private final Context context;

    public RepairDB(Context context) {
        this.context = context;
    }

    public boolean RepairNow() {
        context.getDatabasePath("x").getParentFile().mkdirs();
        try {
            new quarolorDBManager(context).createDataBase();
            new maanamesDBManager(context).createDataBase();
            new BhajProfileDBManager(context).createDataBase();
            return true;
        } catch (IOException e) {
            Log.e("RepairDB", "database copy failed", e);
            return false;
        }
    }
}
