package quarolor.hymnapp;

import android.content.Context;

import java.util.ArrayList;

/** The Mataji grid of ImageGallery: the same grid as SatguruGalleryAdapter. */
public class MataGalleryAdapter extends SatguruGalleryAdapter {

    public MataGalleryAdapter(Context context, ArrayList<Integer> images) {
        super(context, images);
    }
}
