/*
 * Shows a list of drawable resource ids as image thumbnails in a RecyclerView, and turns taps and
 * long presses on its rows into calls that carry the row's view and adapter position. The adapter
 * inflates gallery_thumbnail for each holder and sets the drawable at the bound position, and its
 * item count follows the list it was given. RecyclerTouchListener is separate from the adapter:
 * the caller attaches it to the RecyclerView together with a ClickListener, and a GestureDetector
 * inside it decides which touches count as taps or long presses.
 */
package quarolor.hymnapp;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class SatguruGalleryAdapter extends RecyclerView.Adapter<SatguruGalleryAdapter.MyViewHolder> {
    /**
     * Kept by reference from the constructor, so later changes to the caller's list reach the
     * adapter only once the caller notifies it.
     */
    private ArrayList<Integer> images;
    private Context mContext;

    static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        MyViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
        }
    }

    public SatguruGalleryAdapter(Context context, ArrayList<Integer> images) {
        this.mContext = context;
        this.images = images;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.gallery_thumbnail, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.thumbnail.setImageResource(images.get(position));
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * The position passed to either callback comes from getChildAdapterPosition, so it is -1
     * (RecyclerView.NO_POSITION) when the touched row no longer has an adapter position.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Watches touches without consuming them: onInterceptTouchEvent feeds events to the detector
     * and reports a tap as a click, while a long press is reported from the detector's own
     * callback.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            // Returning true from onSingleTapUp makes gestureDetector.onTouchEvent return true on
            // the finger-up of a plain tap, and that return value is what triggers onClick below.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // A long press fires on the detector's timer rather than as a return value, so
                    // the row is looked up again from the press point; it is null when the press
                    // lands between rows.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Because of the short-circuit, the detector only receives events that land on a row,
            // and onClick runs only when the detector reports a completed single tap.
            if (child != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false never claims the gesture, so scrolling and child views still get
            // every event and onTouchEvent here is never called.
            return false;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
