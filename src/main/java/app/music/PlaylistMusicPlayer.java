/*
 * Switches between named playlists and stores each one's playback position, so returning to a
 * playlist resumes its current track at that offset with a fade-in. When a track ends, the next
 * track of the current playlist starts from zero.
 */
package app.music;

import com.badlogic.gdx.audio.Music;

import java.util.HashMap;

public class PlaylistMusicPlayer extends MusicPlayer {

    private HashMap<String, Playlist> playlists = new HashMap<>();
    private Playlist currentPlaylist;

    private void storePosition() {
        if(currentPlaylist == null)
            return;
        // The offset is the open track's position in seconds, or 0 when no track is open, for
        // example while muted.
        currentPlaylist.setTrackOffset(music != null ? music.getPosition() : 0);
    }

    public void addPlaylist(Playlist playlist) {
        playlists.put(playlist.getName(), playlist);
    }

    public void switchPlaylist(String name) {
        // The name must be one given to addPlaylist; an unknown name yields null here.
        Playlist p = playlists.get(name);
        // Switching to the playlist already selected keeps the current track playing untouched.
        if(currentPlaylist == p)
            return;

        storePosition();

        currentPlaylist = p;
        play(p.getCurrentTrack(), false, p.getTrackOffset(), true);
    }

    @Override
    public void onCompletion(Music music) {
        // The ended track is released first, so play starts the next one immediately rather than
        // queuing it behind a fade-out.
        dispose();
        if(currentPlaylist != null)
            play(currentPlaylist.nextTrack(), false, 0,  true);
    }

    public void stop() {
        storePosition();
        // Forgets the playlist, so the next switch to it plays again.
        currentPlaylist = null;
        fadeOut();
    }


}
