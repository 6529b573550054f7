/*
 * Stand-in for the YouTube Android Player API's support-library player fragment (not served by
 * any registry): the type the app's code names; the app never places one, so it plays nothing.
 */
package com.google.android.youtube.player;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
    }
}
