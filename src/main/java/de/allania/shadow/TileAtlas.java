/*
 * Lays out a grid of equal tiles in a framebuffer supplied by the caller, draws one texture per
 * tile and returns that tile's normalized corner coordinates. The constructor builds the free
 * tiles and clears the target to white. Each drawToTile call takes the next free tile, going row
 * by row from the bottom, so calls must not outnumber tiles.
 */
package de.allania.shadow;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import java.util.LinkedList;

public class TileAtlas {

    private FrameBuffer target;
    private int width;
    private int height;
    private SpriteBatch batch;
    private OrthographicCamera camera;
    private LinkedList<Rectangle> freeTiles = new LinkedList<>();

    public TileAtlas(FrameBuffer buffer, int maxElements) {
        this.target = buffer;
        width = buffer.getWidth();
        height = buffer.getHeight();

        batch = new SpriteBatch();

        camera = new OrthographicCamera();
        camera.viewportHeight = height;
        camera.viewportWidth = width;
        camera.position.set(width * 0.5f, height * 0.5f, 0);
        camera.update();

        // The grid holds at least 4 tiles.
        if (maxElements < 4) {
            maxElements = 4;
        }

        // cols is the floor of the square root, and rows grow until cols times rows covers the
        // count. For example, 10 elements give 3 columns and 4 rows, which is 12 tiles.
        double root = Math.sqrt(maxElements);
        int cols = (int) (root - (root % 1.0));
        int rows = cols;
        int remaining = maxElements - (cols * cols);
        while (remaining > 0) {
            rows++;
            remaining -= cols;
        }

        // Both sizes come from integer division, so leftover pixels go unused, and a 3 pixel strip
        // at the bottom stays empty. For example, a 512 pixel high target with 4 rows gives tiles
        // 127 pixels high starting at y = 3.
        float tileWidth = width / cols;
        float tileHeight = (height - 3) / rows;

        for (int y = 0; y < rows; ++y) {
            for (int x = 0; x < cols; ++x) {
                Rectangle rect = new Rectangle();
                rect.x = x * tileWidth;
                rect.y = y * tileHeight + 3;
                rect.width = tileWidth;
                rect.height = tileHeight;
                freeTiles.add(rect);
            }
        }

        target.begin();
        Gdx.gl20.glClearColor(1, 1, 1, 1);
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
        target.end();
    }

    // returns texture coordinates
    public Vector2[] drawToTile(Texture texture) {

        // getFirst throws once every tile has been used.
        Rectangle tile = freeTiles.getFirst();
        freeTiles.remove(tile);

        target.begin();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        batch.draw(texture, tile.x, tile.y, tile.width, tile.height);
        batch.end();
        target.end();

        // Half-pixel insets keep sampling inside the tile. Corners come back as bottom-right,
        // bottom-left, top-left and top-right.
        float paddingX = 0.5f / ((float) width);
        float paddingY = 0.5f / ((float) height);

        float data[] = new float[8];
        int i = 0;
        data[i++] = ((tile.x + tile.width) / width) - paddingX;
        data[i++] = (tile.y / height) + paddingY;

        data[i++] = (tile.x / width) + paddingX;
        data[i++] = (tile.y / height) + paddingY;

        data[i++] = (tile.x / width) + paddingX;
        data[i++] = ((tile.y + tile.height) / height) - paddingY;

        data[i++] = ((tile.x + tile.width) / width) - paddingX;
        data[i++] = ((tile.y + tile.height) / height) - paddingY;

        return new Vector2[]{
                new Vector2(data[0], data[1]),
                new Vector2(data[2], data[3]),
                new Vector2(data[4], data[5]),
                new Vector2(data[6], data[7])
        };
    }

    /**
     * Only the batch is released; the target framebuffer belongs to the caller.
     */
    public void dispose() {
        batch.dispose();
    }
}
