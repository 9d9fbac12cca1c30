/*
 * Stateless static helpers. They read a zip entry into memory, inset texture regions, do vector
 * and matrix math, scale values against a 60 Hz frame, and copy materials. UI sizing flows from
 * the display density through getScaledDensity, then the uiScale property in getUiScale, then
 * updateViewport.
 */
package de.allania;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.viewport.Viewport;

import de.allania.block.grid.Axis;
import de.allania.game.properties.GameProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class GameUtils {
    /**
     * Reads the zip sequentially and buffers the first entry whose name matches exactly, in 16 KiB
     * chunks, and returns null if none matches. Closing the ZipInputStream also closes the passed
     * stream.
     */
    public static ByteArrayInputStream extractZipEntry(InputStream stream, String entryName) throws IOException {
        ByteArrayInputStream entryStream = null;
        ZipInputStream zip = new ZipInputStream(stream);
        ZipEntry entry;

        while ((entry = zip.getNextEntry()) != null) {
            if (entryName.equals(entry.getName())) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                final byte[] buffer = new byte[16*1024];
                int bytesRead;
                while((bytesRead = zip.read(buffer, 0, buffer.length)) != -1) {
                    bytes.write(buffer, 0, bytesRead);
                }
                bytes.flush();
                entryStream = new ByteArrayInputStream(bytes.toByteArray());
                break;
            }
        }
        zip.close();
        return entryStream;
    }

    /**
     * Moves each edge of the region half a texel inward; for example, on a 1024-wide texture, U
     * grows and U2 shrinks by 1/2048. Each call insets the region again.
     */
    public static void fixBleeding(TextureRegion region) {
        float vTexelOffset = (1 / (float)region.getTexture().getHeight()) * 0.5f;
        float uTexelOffset = (1 / (float)region.getTexture().getWidth()) * 0.5f;
        region.setU(region.getU() + uTexelOffset);
        region.setU2(region.getU2() - uTexelOffset);
        region.setV(region.getV() + vTexelOffset);
        region.setV2(region.getV2() - vTexelOffset);
    }

    public static ByteArrayInputStream extractZipEntry(FileHandle file, String entryName) throws IOException {
        return extractZipEntry(file.read(), entryName);
    }

    /**
     * Returns the component along the given axis. Any other value, including null, yields 0.
     */
    public static float getAxisComponent(Axis referenceAxis, Vector3 change) {
        if (Axis.X.equals(referenceAxis)) {
            return change.x;
        } else if (Axis.Y.equals(referenceAxis)) {
            return change.y;
        } else if (Axis.Z.equals(referenceAxis)) {
            return change.z;
        } else {
            return 0;
        }
    }

    /**
     * On iOS and Android the density is divided by 1.6, and the result never drops below 1. For
     * example, 2.0 gives 1.25 and 1.2 gives 1.
     */
    public static float getScaledDensity() {
        float scale = Gdx.graphics.getDensity();
        Application.ApplicationType appType = Gdx.app.getType();
        if (appType == Application.ApplicationType.iOS || appType == Application.ApplicationType.Android) {
            scale /= 1.6f;
        }
        if (scale < 1) scale = 1;

        return scale;
    }

    /**
     * Copies the matrix's translation column into the given vector and returns that same vector.
     */
    public static Vector3 getTranslation(Matrix4 transform, Vector3 translation) {
        float val[] = transform.val;
        translation.x = val[Matrix4.M03];
        translation.y = val[Matrix4.M13];
        translation.z = val[Matrix4.M23];
        return translation;
    }

    /**
     * Only the three lowest bits are examined: 0b101 gives 2 and 0b1000 gives 0. Null counts as 0.
     */
    public static int countSetBits(Short bitMask) {
        if (bitMask == null) return 0;

        int count = 0;
        int mask = 1;
        for (int i = 0; i < 3; i++) {
            if ((bitMask & mask) != 0) {
                count++;
            }
            mask <<= 1;
        }
        return count;
    }

    /**
     * Ratio of a 60 Hz frame to the last delta time: 1 at 60 fps, 0.5 at 30 fps.
     */
    public static float getFrameScale() {
        return 0.016666668f / Gdx.graphics.getDeltaTime();
    }

    public static float getUiScale() {
        float uiScale = GameProperties.getInstance().getProperties().uiScale;
        return uiScale * getScaledDensity();
    }

    /**
     * Raises base to the power frameDeltaTime times 60. For example, base 0.9 with delta 1/30
     * gives 0.81. A zero delta gives exponent 0, and so 1.
     */
    public static float powByFrameScale(float base, float frameDeltaTime) {
        float deltaFrameScale = 0.016666668f / frameDeltaTime;
        return (float)Math.pow(base, 1 / deltaFrameScale);
    }

    /**
     * Projects up onto dir as dir times (up·dir)/|dir|². The dot product is taken before result is
     * written, so result may be either input. A zero-length dir gives NaN components.
     */
    public static Vector3 projectOnto(Vector3 up, Vector3 dir, Vector3 result) {
        float dirLen = dir.len();
        float dot = up.dot(dir);
        return result.set(dir).scl(dot / (dirLen * dirLen));
    }

    /**
     * Clearing first leaves target with exactly source's attributes.
     */
    public static void copyMaterial(Material target, Material source) {
        target.clear();
        for (Attribute attr : source) {
            target.set(attr);
        }
    }

    public static void applyMaterial(Model model, Material material) {
        for (Material mat : model.materials) {
            copyMaterial(mat, material);
        }
    }

    /**
     * World size is the screen size divided by the UI scale; for example, 1920×1080 at scale 2
     * gives 960×540. The true flag recenters the camera.
     */
    public static void updateViewport(Viewport viewport) {
        float scale = getUiScale();
        int width = Gdx.graphics.getWidth();
        int height = Gdx.graphics.getHeight();
        viewport.setWorldSize(width/scale, height/scale);
        viewport.update(width, height, true);
    }

    /**
     * Returns the angle in radians from the normalized dot product. Zero-length inputs give NaN.
     */
    public static float angleBetween(Vector3 a, Vector3 b) {
        float dot = a.dot(b);
        float cos = dot/(a.len() * b.len());
        return (float)Math.acos(cos);
    }
}
