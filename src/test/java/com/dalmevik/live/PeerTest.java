/*
 * Checks how Peer drives its video tile, an inflated view_peer layout whose marks are found by
 * tag: the name label, the no-video and muted marks, the phone mark, the reconnection spinner and
 * the audio fallback visual. No server is needed, and each peer gets a fresh tile holding a plain
 * View as its video.
 */
package com.dalmevik.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmevik.live.application.Peer;
import com.opentok.android.Connection;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PeerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The video view is inserted at index 0 so it sits under the tile's marks; it must be a child
     * of the tile for the swap and release checks to hold.
     */
    private Peer peerOnTile(String id) {
        Peer peer = new Peer(id);
        RelativeLayout tile = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.view_peer, null);
        peer.setVideoContainer(tile);
        peer.setVideoView(new View(context));
        tile.addView(peer.getVideoView(), 0);
        return peer;
    }

    private static int shown(Peer peer, String tag) {
        return peer.getVideoContainer().findViewWithTag(tag).getVisibility();
    }

    private static String name(Peer peer) {
        return ((TextView) peer.getVideoContainer().findViewWithTag(Peer.TAG_PEER_NAME)).getText().toString();
    }

    @Test
    public void tileShowsTheNameAndTheMarksOfThePeer() throws Exception {
        Peer peer = peerOnTile("a");
        // The cast selects the Object overload of setName, which takes the name from the
        // displayName entry.
        peer.setName((Object) new JSONObject().put("displayName", "Ana"));
        peer.showName();
        assertEquals("Ana", name(peer));
        assertEquals(View.VISIBLE, shown(peer, Peer.TAG_PEER_NAME));

        // toggleVideo(true) means the video is off: the video view turns INVISIBLE and the
        // no-video background shows, and false hides that background again.
        peer.toggleVideo(true);
        assertEquals(View.INVISIBLE, peer.getVideoView().getVisibility());
        assertEquals(View.VISIBLE, shown(peer, Peer.TAG_NO_VIDEO_BG));
        peer.toggleVideo(false);
        assertEquals(View.INVISIBLE, shown(peer, Peer.TAG_NO_VIDEO_BG));
        peer.toggleAudio(true);
        assertEquals(View.VISIBLE, shown(peer, Peer.TAG_PEER_AUDIO_MUTED));

        // A connection whose data has sip false leaves the phone mark hidden; sip true shows it
        // and puts the given name on the label.
        peer.setJoinedByPhone(new Connection("{\"sip\": false}"), "Ana");
        assertEquals(View.INVISIBLE, shown(peer, "join_phone_bg"));
        peer.setJoinedByPhone(new Connection("{\"sip\": true}"), "Phone guest");
        assertEquals(View.VISIBLE, shown(peer, "join_phone_bg"));
        assertEquals("Phone guest", name(peer));

        peer.showSpinner();
        peer.showAudioFallbackVisual();
        assertEquals(View.VISIBLE, shown(peer, "reconnection_spinner_container"));
        assertEquals(View.VISIBLE, shown(peer, "peer_audio_fallback_visual"));
        peer.hideSpinner();
        peer.hideAudioFallbackVisual();
        assertEquals(View.INVISIBLE, shown(peer, "reconnection_spinner_container"));
        assertEquals(View.INVISIBLE, shown(peer, "peer_audio_fallback_visual"));

        // Release clears the name, hides the name label and the phone mark, and removes the video
        // view from the tile, so indexOfChild returns -1.
        peer.prepareRelease();
        assertEquals("", name(peer));
        assertEquals(View.INVISIBLE, shown(peer, Peer.TAG_PEER_NAME));
        assertEquals(View.INVISIBLE, shown(peer, "join_phone_bg"));
        assertEquals(-1, peer.getVideoContainer().indexOfChild(peer.getVideoView()));
    }

    @Test
    public void swapExchangesTheTilesWithTheirViewsNamesAndMarks() {
        Peer small = peerOnTile("small");
        Peer full = peerOnTile("full");
        RelativeLayout smallTile = small.getVideoContainer();
        small.setName("Ana");
        small.toggleAudio(true);
        small.setIsReconnecting(true);
        full.setName("Bob");
        full.toggleVideo(true);

        // The peers trade tiles: the full peer takes the small tile, each video view moves to its
        // peer's new tile, and the name, muted mark, no-video background and spinner follow the
        // peer rather than the tile.
        small.swapWithPeer(full);
        assertSame(smallTile, full.getVideoContainer());
        assertSame(smallTile, full.getVideoView().getParent());
        assertSame(small.getVideoContainer(), small.getVideoView().getParent());
        assertEquals("Ana", name(small));
        assertEquals("Bob", name(full));
        assertEquals(View.VISIBLE, shown(small, Peer.TAG_PEER_AUDIO_MUTED));
        assertEquals(View.INVISIBLE, shown(full, Peer.TAG_PEER_AUDIO_MUTED));
        assertEquals(View.VISIBLE, shown(full, Peer.TAG_NO_VIDEO_BG));
        assertEquals(View.VISIBLE, shown(small, "reconnection_spinner_container"));
    }
}
