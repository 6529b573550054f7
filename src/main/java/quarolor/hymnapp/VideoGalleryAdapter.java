/*
 * Binds a list of Video items to rows built from video_gallery_item, showing each title. Every
 * bind installs a click listener that starts BhajanDetails with that item's hymn number under
 * "bhajno". The list is kept by reference and the item count follows it.
 */
package quarolor.hymnapp;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Home's strip of the hymns that have a video; a tap opens that hymn.
 */
public class VideoGalleryAdapter extends RecyclerView.Adapter<VideoGalleryAdapter.VideoHolder> {

    private final Context mContext;
    private final ArrayList<Video> videos;

    public VideoGalleryAdapter(Context context, ArrayList<Video> videos) {
        this.mContext = context;
        this.videos = videos;
    }

    static class VideoHolder extends RecyclerView.ViewHolder {
        final TextView title;

        VideoHolder(View view) {
            super(view);
            title = view.findViewById(R.id.video_title);
        }
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(mContext).inflate(R.layout.video_gallery_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
        // Declared final so the listener below captures the item for this bind; a recycled holder
        // gets a fresh listener on every bind, so a tap always opens the item the row currently
        // shows.
        final Video video = videos.get(position);
        holder.title.setText(video.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BhajanDetails.class);
                // Only the hymn number is sent; the id and image URL stored in Video are not read
                // here.
                intent.putExtra("bhajno", video.getBhajno());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }
}
