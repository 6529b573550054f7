/*
 * Stand-in for the YouTube Android Player API's player fragment (not served by any registry; no
 * video is played here). initialize hands the listener a player that remembers the video it was
 * asked to load and whether it was asked to play; the fragment shows that as text.
 */
package com.google.android.youtube.player;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {
    public final Player player = new Player();

    public static YouTubePlayerFragment newInstance() {
        return new YouTubePlayerFragment();
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, player, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setText(player.describe());
        view.setTextColor(Color.WHITE);
        return view;
    }

    public static class Player implements YouTubePlayer {
        public String videoId;
        public boolean playing;

        @Override
        public void setShowFullscreenButton(boolean show) {
        }

        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId;
            playing = false;
        }

        @Override
        public void play() {
            playing = videoId != null;
        }

        String describe() {
            return "YouTube video " + videoId + (playing ? " (playing)" : "");
        }
    }
}
