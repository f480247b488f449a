/*
 * Keeps a playlist and the index of the item on screen. play switches which of the three views is
 * visible by content type and loads the URL into that view. When audio or video completes, the
 * duration is saved as its state and the next item plays, stopping after the last one. Pausing the
 * screen saves the current position instead.
 */
package com.qualadex.android.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.model.AttachmentAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Plays the attachments handed to it one after the other, starting with the first extra: audio
 * and video in a player, pictures in an image view, any other file in a web view. How far the user
 * played audio and video is stored as the attachment's state.
 */
public class PlayerActivity extends BaseActivity implements MediaPlayer.OnCompletionListener {

    private ArrayList<AttachmentAsset> mPlaylist;
    /**
     * Position in mPlaylist of the attachment shown. onCompletion, onPause and saveAttachmentState
     * all read it, so play sets it before anything else.
     */
    private int mIndex;
    private VideoView mVideoView;
    private ImageView mImageView;
    private WebView mWebView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry this bundle with an asset list; there is no empty-playlist path.
        Bundle bundle = getIntent().getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA);
        mPlaylist = bundle.getParcelableArrayList(FragmentFactory.KEY_ASSETS);
        mVideoView = findViewById(R.id.video_view);
        mImageView = findViewById(R.id.image);
        mWebView = findViewById(R.id.web_view);
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setOnCompletionListener(this);
        // indexOf gives -1 when the start extra is absent or not in the list, and Math.max turns
        // that into 0. An extra found at position 2 starts playback at 2.
        play(Math.max(0, mPlaylist.indexOf(bundle.getParcelable(FragmentFactory.KEY_EXTRAS + 0))));
    }

    /**
     * Shows the attachment at this position of the playlist.
     */
    private void play(int index) {
        mIndex = index;
        AttachmentAsset attachment = mPlaylist.get(index);
        String contentType = attachment.getContentContentType();
        Debug.v("index: %d, contentType: %s, url: %s", index, contentType, attachment.getUrl());
        setTitle(MediaHelper.getMediaTitle(attachment));
        boolean audioVideo = MediaHelper.isAttachmentMediaTypeAudioVideo(contentType);
        boolean image = MediaHelper.isMediaTypeImage(contentType);
        mVideoView.setVisibility(audioVideo ? View.VISIBLE : View.GONE);
        mImageView.setVisibility(image ? View.VISIBLE : View.GONE);
        // The web view shows only when the type is neither audio/video nor image.
        mWebView.setVisibility(audioVideo || image ? View.GONE : View.VISIBLE);
        // With no URL, the title and visibility still change but nothing is loaded.
        if (attachment.getUrl() == null) {
            return;
        }
        if (audioVideo) {
            mVideoView.setVideoURI(Uri.parse(attachment.getUrl()));
            mVideoView.start();
        } else if (image) {
            Picasso.get().load(attachment.getUrl()).into(mImageView);
        } else {
            mWebView.loadUrl(attachment.getUrl());
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The duration is divided by 1000 like the position in onPause, so a completed item is
        // saved at its full length: 95000 becomes 95.
        saveAttachmentState((int) (mPlaylist.get(mIndex).getDuration() / 1000));
        // After the last item nothing more plays, and the screen stays on that item.
        if (mIndex + 1 < mPlaylist.size()) {
            play(mIndex + 1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
        // VideoView reports milliseconds, truncated here to whole seconds: 61500 becomes 61. For
        // images and web pages, saveAttachmentState skips the save by type.
        saveAttachmentState(mVideoView.getCurrentPosition() / 1000);
    }

    /**
     * Stores the position, in seconds, the user reached in the audio or video shown.
     */
    private void saveAttachmentState(int currentTimestamp) {
        AttachmentAsset attachment = mPlaylist.get(mIndex);
        if (MediaHelper.isAttachmentMediaTypeAudioVideo(attachment.getContentContentType())) {
            AssetHelper.saveAttachmentState(this, attachment.getId(), currentTimestamp, (int) (attachment.getDuration() / 1000));
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_player;
    }
}
