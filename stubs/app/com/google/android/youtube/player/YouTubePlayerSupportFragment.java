/*
 * Stand-in for the YouTube Android Player API's support-library player fragment (not served by
 * any registry): initialize hands the listener a player that remembers what it was asked to do.
 */
package com.google.android.youtube.player;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    public final YouTubePlayerFragment.Player player = new YouTubePlayerFragment.Player();

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, player, false);
    }
}
