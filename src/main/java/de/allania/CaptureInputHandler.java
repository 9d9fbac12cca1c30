/*
 * Turns key releases into capture actions. R starts or stops recording by setting the video
 * FrameCapture as the screen's render listener or clearing it, and S saves one screenshot. The
 * screenshot and video captures each keep their own file counter, under the prefixes Screenshot
 * and Video. Every callback returns false, so each event is reported as unhandled.
 */
package de.allania;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;

public class CaptureInputHandler implements InputProcessor {
    private KulaScreen screen;
    private FrameCapture videoCapture;
    private FrameCapture screenshotCapture;
    /**
     * Tracks whether the video capture is installed on the screen. It is flipped only while a
     * screen is present.
     */
    private boolean recording;

    public CaptureInputHandler(KulaScreen screen) {
        this.screen = screen;
        this.screenshotCapture = new FrameCapture("Screenshot");
        this.videoCapture = new FrameCapture("Video");
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        // Acting on release gives one toggle per press of R.
        if (keycode == Keys.R) {
            // With a null screen, R is ignored and the recording flag is left unchanged, while S
            // still saves screenshots.
            if (screen != null) {
                if (!recording) {
                    recording = true;
                    screen.setRenderListener(videoCapture);
                } else {
                    recording = false;
                    screen.clearRenderListener();
                }
            }
        }
        if (keycode == Keys.S) {
            screenshotCapture.saveNext();
        }
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }
}
