/*
 * Saves the current frame buffer as numbered PNG files named prefix, counter and ".png". Each
 * instance keeps its own counter, starting at 1.
 */
package de.allania;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.ScreenUtils;

import java.nio.ByteBuffer;

public class FrameCapture {
    private int counter = 1;
    private String prefix;

    public FrameCapture(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Reads an RGBA rectangle from the frame buffer, 4 bytes per pixel. When flipping, it copies
     * the rows in reverse order into a w*h*4 buffer and writes them back from position 0; for
     * example with h=3, row 0 receives source row 2.
     */
    private static Pixmap getFramePixmap(int x, int y, int w, int h, boolean shouldFlipY) {
        Pixmap pixmap = ScreenUtils.getFrameBufferPixmap(x, y, w, h);
        if (shouldFlipY) {
            ByteBuffer pixels = pixmap.getPixels();
            byte[] lines = new byte[w*h*4];
            int numBytes = w*4;
            for (int i = 0; i < h; i++) {
                pixels.position((h - i - 1) * numBytes);
                pixels.get(lines, i*numBytes, numBytes);
            }
            pixels.clear();
            pixels.put(lines);
        }
        return pixmap;
    }

    public void saveNext() {
        try {
            FileHandle handle;
            // The counter skips past any names that already exist, so no file is overwritten. For
            // example, with Screenshot1.png and Screenshot2.png present, this writes
            // Screenshot3.png and leaves the counter at 4.
            do {
                handle = new FileHandle(prefix + (counter++) + ".png");
            } while (handle.exists());
            // The rows are read unflipped here, and the PNG writer flips them instead, using
            // compression level 1.
            Pixmap pixmap = getFramePixmap(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), false);
            PixmapIO.PNG writer = new PixmapIO.PNG();
            writer.setFlipY(true);
            writer.setCompression(1);
            writer.write(handle, pixmap);
            writer.dispose();
            pixmap.dispose();
        } catch (Exception e) {
        }
    }
}
