/*
 * Plays the video at the intent's path with a standard media controller, starting playback as soon
 * as the activity is created.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity.videoPlay;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.lanmefen.base.BaseActivity;

/**
 * 播放视频：path为本地文件路径或网络地址
 */
public class VideoPlayerActivity extends BaseActivity {

    private VideoView videoview_activity_player;
    //视频路径
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        path = getIntent().getStringExtra("path");
        initView();
        initData();
    }

    @Override
    public void initView() {
        videoview_activity_player = (VideoView) findViewById(R.id.videoview_activity_player);
        // The controller attaches to the VideoView and shows play, pause and seek controls on
        // touch.
        videoview_activity_player.setMediaController(new MediaController(this));
    }

    @Override
    public void initData() {
        // start can be called right after setVideoPath: VideoView records the request and begins
        // once preparation finishes.
        videoview_activity_player.setVideoPath(path);
        videoview_activity_player.start();
    }

    /**
     * No listeners are needed, because the media controller handles all interaction.
     */
    @Override
    public void initListener() {

    }
}
