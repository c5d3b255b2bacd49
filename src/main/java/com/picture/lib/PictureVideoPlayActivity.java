/*
 * Builds a VideoView in code as the whole content and adds a MediaController for play controls.
 * Playback starts at once from the video_path extra, parsed as a URI.
 */
package com.picture.lib;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * 播放 video_path 指定的视频
 */
public class PictureVideoPlayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("video_path")));
        videoView.start();
    }
}
