package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;

/**
 * Plays one of the game's movies full screen over the activity, and goes away when it ends or
 * cannot play. The movies lie in the game's writable folder, the activity's files folder.
 */
public class VideoView extends android.widget.VideoView implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    public VideoView(Context context) {
        super(context);
    }

    public static void playVideo(final String name, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VideoView videoView = new VideoView(activity);
                videoView.setOnCompletionListener(videoView);
                videoView.setOnErrorListener(videoView);
                activity.addContentView(videoView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                videoView.setVideoPath(new File(activity.getFilesDir(), name).getPath());
                videoView.start();
            }
        });
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        ((ViewGroup) getParent()).removeView(this);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        onCompletion(mediaPlayer);
        return true;
    }
}
