/*
 * Checks music in the running game and the track order of a Playlist. The game cases share one
 * game started by GameHarness. They read MusicPlayer's private fields music and pendingPath
 * through Player.field and poll them on the render thread with GameHarness.await. Methods run in
 * name order, so which case meets the freshly started game is fixed.
 */
package de.allania;

import com.badlogic.gdx.audio.Music;

import app.music.MusicPlayer;
import app.music.Playlist;
import de.allania.menu.EarthScreen;

import java.util.concurrent.Callable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Music: the menu playlist in menus, silence in the editor, the menu music again after it. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class MusicTest {

    @Test
    void menuMusicReturnsAfterTheEditor() throws Exception {
        Player.home("music");
        KulaGame game = GameHarness.start();
        Object player = GameHarness.call(() -> Player.field(game, "musicPlayer"));
        Callable<Boolean> menuMusic = () -> {
            Music music = (Music) Player.field(player, "music");
            // Menu music counts only when a stream exists, is playing, and the pending path is the
            // menu track.
            return music != null && music.isPlaying() && "data/music/menu.ogg".equals(Player.field(player, "pendingPath"));
        };
        GameHarness.await(() -> game.getScreen() instanceof EarthScreen, 20);
        GameHarness.await(menuMusic, 5);
        GameHarness.run(game::openEditor);
        // The editor must have released the stream and loaded its level before the return to the
        // menu is tried.
        GameHarness.await(() -> Player.field(player, "music") == null && ((KulaScreen) game.getScreen()).getLevel() != null, 10);
        GameHarness.play(1);
        GameHarness.run(() -> game.returnToMenu(false));
        GameHarness.await(menuMusic, 5);
    }

    @Test
    void trackAddedAfterTheFirstWasPlayedComesNext() {
        Playlist list = new Playlist("menu");
        list.addTrack("a");
        assertEquals("a", list.getCurrentTrack());
        // Adding "b" while "a" is current makes "b" the next track, and after it the list wraps
        // back to "a".
        list.addTrack("b");
        assertEquals("b", list.nextTrack());
        assertEquals("a", list.nextTrack());
    }

    /** A track started without fade-in, as a raised music volume starts one, keeps playing and fades out. */
    @Test
    void trackStartedWithoutFadeInPlaysOnAndFadesOut() throws Exception {
        KulaGame game = GameHarness.start();
        MusicPlayer player = GameHarness.call(() -> (MusicPlayer) Player.field(game, "musicPlayer"));
        GameHarness.await(() -> Player.field(player, "music") != null, 20);
        GameHarness.run(() -> {
            player.setVolume(0);
            player.setVolume(1);
            player.play("data/music/Rise.ogg", true, 0, false);
        });
        GameHarness.await(() -> "data/music/Rise.ogg".equals(Player.field(player, "pendingPath")), 10);
        Music rise = GameHarness.call(() -> (Music) Player.field(player, "music"));
        GameHarness.play(1);
        // The same Music object one second later shows the track was not restarted or replaced.
        GameHarness.run(() -> assertTrue(Player.field(player, "music") == rise && rise.isPlaying(), "the same stream plays on"));
        GameHarness.run(player::fadeOut);
        GameHarness.play(0.5f);
        // Half a second into fadeOut the stream is still the current one, so the fade has not cut
        // it.
        GameHarness.run(() -> assertTrue(Player.field(player, "music") == rise, "a two-second fade, not cut off"));
    }
}
