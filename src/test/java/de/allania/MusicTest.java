package de.allania;

import com.badlogic.gdx.audio.Music;

import de.allania.menu.EarthScreen;

import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;

/** Job 1, music: the menu playlist in menus, silence in the editor, the menu music again after it. */
class MusicTest {

    @Test
    void menuMusicReturnsAfterTheEditor() throws Exception {
        Player.home("music");
        KulaGame game = GameHarness.start();
        Object player = GameHarness.call(() -> Player.field(game, "musicPlayer"));
        Callable<Boolean> menuMusic = () -> {
            Music music = (Music) Player.field(player, "music");
            return music != null && music.isPlaying() && "data/music/menu.ogg".equals(Player.field(player, "pendingPath"));
        };
        GameHarness.await(() -> game.getScreen() instanceof EarthScreen, 20);
        GameHarness.await(menuMusic, 5);
        GameHarness.run(game::openEditor);
        GameHarness.await(() -> Player.field(player, "music") == null && ((KulaScreen) game.getScreen()).getLevel() != null, 10);
        GameHarness.play(1);
        GameHarness.run(() -> game.returnToMenu(false));
        GameHarness.await(menuMusic, 5);
    }
}
