/*
 * Reads the media store's DATA column for one Uri. Returns null when the resolver gives no cursor
 * or the cursor has no row.
 */
package quarolor.hymnapp;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Finds the file path behind a content Uri of the media store.
 */
public class RealPathUtil {

    public static String getRealPathFromURI_API11to18(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        String result = null;
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first row is used. getColumnIndexOrThrow throws if the provider lacks
                // the DATA column.
                result = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return result;
    }
}
