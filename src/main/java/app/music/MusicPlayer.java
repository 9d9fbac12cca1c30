/*
 * Plays one streamed music track at a time and cross-fades between tracks. A play request while a
 * track is open only stores the request and starts a fade-out. update, called each frame with the
 * frame time, lowers the level, disposes the old track at zero and then starts the stored one.
 * Below a volume of 0.05 no track is opened, and the last requested path is kept so that raising
 * the volume starts it again. Subclasses supply onCompletion, because the player registers itself
 * as each track's completion listener.
 */
package app.music;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.Disposable;

public abstract class MusicPlayer implements Disposable, Music.OnCompletionListener {

    private enum FadeState {FADEOUT, FADEIN, NONE}

    protected Music music;
    private float volume = 1.0f;
    private FadeState fadeState = FadeState.NONE;
    /**
     * Multiplier from 0 to 1 applied to volume while a fade runs; the track's actual volume is
     * volume * fadeLevel.
     */
    private float fadeLevel = 0;
    private String nextPath;
    private boolean nextLooping;
    private float nextPosition;
    private boolean nextFadeIn;
    /**
     * Last path passed to play while no track was open; setVolume replays it once the volume rises
     * above 0.05.
     */
    private String pendingPath = null;

    public void fadeOut() {
        if (music != null)
            fadeState = FadeState.FADEOUT;
        // Clearing the queued path means that when this fade reaches zero the track is released
        // and nothing follows.
        nextPath = null;
    }

    public void play(String path, boolean looping, float position, boolean fadeIn) {
        if (music != null) {
            this.nextPath = path;
            this.nextLooping = looping;
            this.nextPosition = position;
            this.nextFadeIn = fadeIn;
            fadeState = FadeState.FADEOUT;
            return;
        }

        this.pendingPath = path;

        // At or below 0.05 no Music object is created, so music stays null and the fade-in branch
        // below does nothing.
        if (volume > 0.05f) {
            music = Gdx.audio.newMusic(Gdx.files.internal(path));
            music.setOnCompletionListener(this);
            music.setLooping(looping);
            music.setVolume(volume);
            music.play();
            music.setPosition(position);
        }

        if (fadeIn) {
            if (music != null) {
                fadeState = FadeState.FADEIN;
                // fadeLevel is not reset here; after a completed fade-out it is 0, so the fade-in
                // starts from silence.
                music.setVolume(0);
            }
        } else {
            fadeState = FadeState.NONE;
            fadeLevel = 1;
        }
    }

    public void update(float delta) {
        if (music == null)
            return;

        if (fadeState != FadeState.NONE && music.isPlaying()) {
            if (fadeState == FadeState.FADEOUT) {
                // At 0.5 per second a full fade from 1 to 0 takes two seconds, for example 0.008
                // per frame at a delta of 0.016.
                fadeLevel -= delta * 0.5f;
                if (fadeLevel <= 0) {
                    fadeLevel = 0;
                    // The dispose comes first so that music is null and play opens the stored
                    // track at once instead of queuing it again.
                    dispose();
                    if (nextPath != null)
                        play(nextPath, nextLooping, nextPosition, nextFadeIn);
                    return;
                } else {
                    music.setVolume(volume * fadeLevel);
                }
            } else if (fadeState == FadeState.FADEIN) {
                fadeLevel += delta * 0.5f;
                // The state stays FADEIN after the clamp, so each update keeps applying volume * 1
                // and volume changes still reach the track.
                if (fadeLevel >= 1.0f)
                    fadeLevel = 1.0f;
                music.setVolume(volume * fadeLevel);
            }
        }
    }

    @Override
    public void dispose() {
        if (music != null) {
            music.stop();
            music.dispose();
            music = null;
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;

        if (music != null) {
            if (fadeState == FadeState.NONE)
                music.setVolume(volume);
            // A muted player releases its track but keeps pendingPath, so a later raise restarts
            // it.
            if (volume < 0.05f)
                dispose();
        } else {
            if (volume > 0.05f && pendingPath != null) {
                // The track restarts from the beginning, looping, with no fade.
                play(pendingPath, true, 0, false);
            }
        }
    }
}
