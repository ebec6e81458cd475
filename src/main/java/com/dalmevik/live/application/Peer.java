/*
 * Holds the state of one remote participant in a video session, along with the video View and the
 * RelativeLayout that displays it. That state covers the name, audio and video mute, joining by
 * phone, reconnecting and audio fallback. The container is expected to hold child views found by
 * tag: the name label, no-video background, phone background, muted-audio icon, spinner container
 * and audio-fallback visual. Some setters only record a flag, while the toggle, show and hide
 * methods change the overlays. swapWithPeer moves two peers' videos between their containers and
 * reapplies every overlay from the stored flags. prepareRelease resets a container's overlays.
 */
package com.dalmevik.live.application;

import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.opentok.android.Connection;
import com.dalmevik.live.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Peer {

    private boolean isInitialized;
    private boolean isVideoMuted;
    private boolean isAudioMuted;
    private boolean onAudioFallback;
    private String name;
    private String peerId;
    private boolean joinedByPhone;
    private boolean isReconnecting;
    private View videoView;
    private RelativeLayout videoContainer;
    /**
     * The TAG_ strings must match the tags set on the container's child views, or findViewWithTag
     * returns null.
     */
    public static final String SIGNAL_TYPE_MEDIA = "updateMediaStatus";
    public static final String SIGNAL_TYPE_NAME = "peerName";
    public static final String SIGNAL_TYPE_FINISH = "sessionFinished";
    public static final String TAG_PEER_AUDIO_MUTED = "peer_audio_muted";
    public static final String TAG_NO_VIDEO_BG = "no_video_bg";
    public static final String TAG_PEER_NAME = "peer_name";
    private static final String TAG_JOIN_PHONE_BG = "join_phone_bg";

    /**
     * A new peer starts uninitialized with audio and video unmuted. The name, view and container
     * stay null until set.
     */
    public Peer(String peerId) {
        this.peerId = peerId;
        this.isInitialized = false;
        this.isVideoMuted = false;
        this.isAudioMuted = false;
    }

    /**
     * The container must not be null, because setSpinnerColor looks up the spinner inside it
     * straight away.
     */
    public void setVideoContainer(RelativeLayout videoContainer) {
        this.videoContainer = videoContainer;
        setSpinnerColor();
    }

    public RelativeLayout getVideoContainer() {
        return videoContainer;
    }

    public void setVideoView(View videoView) {
        this.videoView = videoView;
    }

    public View getVideoView() {
        return videoView;
    }

    /**
     * Reads displayName from a JSON message. Unlike setName(String), it does not update the label,
     * and a JSONException keeps the old name.
     */
    public void setName(Object nameObject) {
        try {
            name = ((JSONObject) nameObject).getString(Commons.ROOM_MESSAGE_DISPLAY_NAME);
        } catch (JSONException e) {
        }
    }

    /**
     * Stores the name and shows it at once. Nothing is drawn while no container is attached.
     */
    public void setName(String newName) {
        name = newName;
        showName();
    }

    public void showName() {
        if (videoContainer != null) {
            TextView peerName = videoContainer.findViewWithTag(TAG_PEER_NAME);
            peerName.setText(name);
            peerName.setVisibility(View.VISIBLE);
        }
    }

    public String getName() { return name; }

    public void setIsInitialized(boolean value) {
        isInitialized = value;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public boolean isVideoMuted() {
        return isVideoMuted;
    }

    public void setIsVideoMuted(boolean value) {
        isVideoMuted = value;
    }

    public boolean isAudioMuted() {
        return isAudioMuted;
    }

    public void setAudioMuted(boolean isAudioMuted) {
        this.isAudioMuted = isAudioMuted;
    }

    /**
     * Both peers must already have containers. A null swapPeerFull does nothing.
     */
    public void swapWithPeer(Peer swapPeerFull) {
        if (swapPeerFull == null) return;

        // Sizes are captured before the swap. This peer's video takes the size of the other
        // container, and the other peer's video takes this container's size.
        ViewGroup.LayoutParams fullBg = new ViewGroup.LayoutParams(swapPeerFull.getVideoContainer().getWidth(),
                swapPeerFull.getVideoContainer().getHeight());
        ViewGroup.LayoutParams smallBg = new ViewGroup.LayoutParams(videoContainer.getWidth(),
                videoContainer.getHeight());

        // Each video is detached before the containers change hands, because a View can have only
        // one parent.
        swapPeerFull.getVideoContainer().removeView(swapPeerFull.getVideoView());
        videoContainer.removeView(videoView);

        RelativeLayout tempContainer = swapPeerFull.getVideoContainer();
        // Each setVideoContainer call also tints the spinner in the container just assigned.
        swapPeerFull.setVideoContainer(videoContainer);

        setVideoContainer(tempContainer);
        // Each container is tagged with the peer id of its new owner.
        swapPeerFull.getVideoContainer().setTag(swapPeerFull.getPeerId());

        if (swapPeerFull.getVideoView() != null) {
            swapPeerFull.getVideoView().setLayoutParams(smallBg);
            if (swapPeerFull.getVideoView().getVisibility() == View.VISIBLE)
                swapPeerFull.getVideoContainer().findViewWithTag(TAG_NO_VIDEO_BG).setVisibility(View.INVISIBLE);
            else
                swapPeerFull.getVideoContainer().findViewWithTag(TAG_NO_VIDEO_BG).setVisibility(View.VISIBLE);
            // Inserted at index 0 so the video sits beneath the overlay views that follow it in
            // the container.
            swapPeerFull.getVideoContainer().addView(swapPeerFull.getVideoView(), 0);
        }
        if (videoView != null) {
            videoView.setLayoutParams(fullBg);
            if (videoView.getVisibility() == View.VISIBLE)
                videoContainer.findViewWithTag(TAG_NO_VIDEO_BG).setVisibility(View.INVISIBLE);
            else
                videoContainer.findViewWithTag(TAG_NO_VIDEO_BG).setVisibility(View.VISIBLE);
            videoContainer.addView(videoView, 0);
        }
        videoContainer.setTag(peerId);

        // The other peer's label is forced visible. This peer's label keeps whatever visibility
        // its new container already had.
        TextView peerName = swapPeerFull.getVideoContainer().findViewWithTag(TAG_PEER_NAME);
        peerName.setVisibility(View.VISIBLE);
        peerName.setText(swapPeerFull.getName());
        peerName = videoContainer.findViewWithTag(TAG_PEER_NAME);
        peerName.setText(name);

        // Overlays belong to the container, not to the peer. So each one is recomputed from the
        // stored flags: phone, muted audio, reconnecting and audio fallback.
        if (swapPeerFull.isJoinedByPhone())
            swapPeerFull.getVideoContainer().findViewWithTag(TAG_JOIN_PHONE_BG).setVisibility(View.VISIBLE);
        else
            swapPeerFull.getVideoContainer().findViewWithTag(TAG_JOIN_PHONE_BG).setVisibility(View.INVISIBLE);
        if (joinedByPhone)
            videoContainer.findViewWithTag(TAG_JOIN_PHONE_BG).setVisibility(View.VISIBLE);
        else
            videoContainer.findViewWithTag(TAG_JOIN_PHONE_BG).setVisibility(View.INVISIBLE);

        if (swapPeerFull.isAudioMuted())
            swapPeerFull.getVideoContainer().findViewWithTag(TAG_PEER_AUDIO_MUTED).setVisibility(View.VISIBLE);
        else
            swapPeerFull.getVideoContainer().findViewWithTag(TAG_PEER_AUDIO_MUTED).setVisibility(View.INVISIBLE);
        if (isAudioMuted)
            videoContainer.findViewWithTag(TAG_PEER_AUDIO_MUTED).setVisibility(View.VISIBLE);
        else
            videoContainer.findViewWithTag(TAG_PEER_AUDIO_MUTED).setVisibility(View.INVISIBLE);

        if (swapPeerFull.isReconnecting())
            swapPeerFull.showSpinner();
        else
            swapPeerFull.hideSpinner();
        if (isReconnecting)
            showSpinner();
        else
            hideSpinner();

        if (swapPeerFull.isOnAudioFallback())
            swapPeerFull.showAudioFallbackVisual();
        else
            swapPeerFull.hideAudioFallbackVisual();
        if (onAudioFallback)
            showAudioFallbackVisual();
        else
            hideAudioFallbackVisual();
    }

    /**
     * The flag is recorded even when there is no video view. The views change only when one
     * exists, and then a container must also be set.
     */
    public void toggleVideo(boolean disabled) {
        if (videoView != null) {
            if (disabled) {
                videoView.setVisibility(View.INVISIBLE);
                videoContainer.findViewWithTag(TAG_NO_VIDEO_BG).setVisibility(View.VISIBLE);
            } else {
                videoView.setVisibility(View.VISIBLE);
                videoContainer.findViewWithTag(TAG_NO_VIDEO_BG).setVisibility(View.INVISIBLE);
            }
        }
        isVideoMuted = disabled;
    }

    /**
     * The icon changes only when a container is attached, but the flag is always stored.
     */
    public void toggleAudio(boolean muted) {
        if (videoContainer != null) {
            if (muted)
                videoContainer.findViewWithTag(TAG_PEER_AUDIO_MUTED).setVisibility(View.VISIBLE);
            else
                videoContainer.findViewWithTag(TAG_PEER_AUDIO_MUTED).setVisibility(View.INVISIBLE);
        }
        isAudioMuted = muted;
    }

    /**
     * A container must be set. Video views are inserted at index 0, so when the name label is not
     * the first child, the child at index 0 is removed.
     */
    public void prepareRelease() {
        TextView peerName = videoContainer.findViewWithTag(TAG_PEER_NAME);
        if (((ViewGroup) peerName.getParent()).indexOfChild(peerName) != 0) {
            videoContainer.removeViewAt(0);
        }
        peerName.setText("");
        peerName.setVisibility(View.INVISIBLE);
        View noVideoBg = videoContainer.findViewWithTag(TAG_NO_VIDEO_BG);
        // The other overlays are reset only when this container has a no-video background.
        if (noVideoBg != null) {
            noVideoBg.setVisibility(View.INVISIBLE);
            videoContainer.findViewWithTag(TAG_JOIN_PHONE_BG).setVisibility(View.INVISIBLE);
            videoContainer.findViewWithTag(TAG_PEER_AUDIO_MUTED).setVisibility(View.INVISIBLE);
            hideSpinner();
            hideAudioFallbackVisual();
        }
    }

    public void showSpinner() {
        if (videoContainer != null)
            videoContainer.findViewWithTag("reconnection_spinner_container").setVisibility(View.VISIBLE);
    }

    public void hideSpinner() {
        if (videoContainer != null)
            videoContainer.findViewWithTag("reconnection_spinner_container").setVisibility(View.INVISIBLE);
    }

    /**
     * Tints the spinner's indeterminate drawable grey using SRC_IN, which keeps the drawable's
     * shape but replaces its colour. A container without a spinner is left unchanged.
     */
    private void setSpinnerColor() {
        ProgressBar spinner = videoContainer.findViewById(R.id.reconnection_spinner);
        if (spinner != null)
            spinner.getIndeterminateDrawable().setColorFilter(videoContainer.getResources().getColor(R.color.bg_grey_progress_bar), PorterDuff.Mode.SRC_IN);

    }

    public void showAudioFallbackVisual() {
        if (videoContainer != null)
            videoContainer.findViewWithTag("peer_audio_fallback_visual").setVisibility(View.VISIBLE);
    }

    public void hideAudioFallbackVisual() {
        if (videoContainer != null)
            videoContainer.findViewWithTag("peer_audio_fallback_visual").setVisibility(View.INVISIBLE);
    }

    /**
     * Only stores the flag; showSpinner or a later swapWithPeer makes it visible.
     */
    public void setIsReconnecting(boolean reconnecting) {
        isReconnecting = reconnecting;
    }

    private boolean isReconnecting() {
        return isReconnecting;
    }

    /**
     * Only stores the flag; showAudioFallbackVisual or a later swapWithPeer makes it visible.
     */
    public void setOnAudioFallback(boolean onAudioFallback) {
        this.onAudioFallback = onAudioFallback;
    }

    private boolean isOnAudioFallback() {
        return onAudioFallback;
    }

    public String getPeerId() {
        return peerId;
    }

    /**
     * Reads the sip boolean from the connection's JSON data. Null data does nothing. A missing key
     * or invalid JSON skips both the phone background and the name update. A container must be
     * set.
     */
    public void setJoinedByPhone(Connection connection, String name) {
        String data = connection.getData();
        if (data != null) {
            try {
                JSONObject json = new JSONObject(data);
                joinedByPhone = json.getBoolean("sip");
                videoContainer.findViewWithTag(TAG_JOIN_PHONE_BG).setVisibility(joinedByPhone ? View.VISIBLE : View.INVISIBLE);
                setName(name);
            } catch (JSONException e) {
            }
        }
    }

    private boolean isJoinedByPhone() {
        return joinedByPhone;
    }
}
