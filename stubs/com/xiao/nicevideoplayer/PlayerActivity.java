// Stand-in for nicevideoplayer's customised PlayerActivity: a plain screen that plays "vedioUrl" in a VideoView,
// with the "imageUrl" poster over it until playback starts.
package com.xiao.nicevideoplayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.bumptech.glide.Glide;

public class PlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        VideoView video = new VideoView(this);
        final ImageView poster = new ImageView(this);
        root.addView(video);
        root.addView(poster);
        setContentView(root);
        String imageUrl = getIntent().getStringExtra("imageUrl");
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(this).load(imageUrl).into(poster);
        }
        video.setMediaController(new MediaController(this));
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                poster.setVisibility(View.GONE);
            }
        });
        video.setVideoURI(Uri.parse(getIntent().getStringExtra("vedioUrl")));
        video.start();
    }
}
