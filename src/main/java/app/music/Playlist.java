/*
 * Holds a named list of track paths and cycles through them, wrapping to the first track after the
 * last. It also keeps a saved playback offset for the current track, which nextTrack resets to
 * zero.
 */
package app.music;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

public class Playlist {
    private String name;
    private LinkedList<String> tracks = new LinkedList<>();
    private String currentTrack;
    private Iterator<String> trackIterator;
    private float trackOffset;

    public Playlist(String name) {
        this.name = name;
    }

    public void addTrack(String path) {
        tracks.add(path);
        // The add invalidates a running iterator; a new one goes on after the current track.
        if (trackIterator != null)
            trackIterator = tracks.listIterator(tracks.indexOf(currentTrack) + 1);
    }

    public float getTrackOffset() {
        return trackOffset;
    }

    public String getCurrentTrack() {

        // The first track is picked lazily on first access.
        if (currentTrack == null)
            currentTrack = nextTrack();

        return currentTrack;
    }

    public String getName() {
        return name;
    }

    public String nextTrack() {
        // A fresh iterator starts when none exists or the last track has been played. For example,
        // with tracks A and B and B current, the next track is A. On an empty list, next throws
        // NoSuchElementException.
        if (trackIterator == null || !trackIterator.hasNext())
            trackIterator = tracks.iterator();
        trackOffset = 0;
        return currentTrack = trackIterator.next();
    }

    public void setTrackOffset(float offset) {
        this.trackOffset = offset;
    }

    public void shuffle() {
        // Only the order changes; the current track and its offset are kept.
        Collections.shuffle(tracks);
    }


}
