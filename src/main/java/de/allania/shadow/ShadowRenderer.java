/*
 * Bakes a shadow texture for block faces that other faces or objects shade from the main light,
 * and writes each face's atlas coordinates into its uv field. renderShadows builds items for faces
 * and attached objects and computes each face's light-space bounds and texture coordinates. It
 * then sorts all items by depth to find, for each face, the items nearer the light inside its
 * view. Those occluders are rendered into shadowMapA, the face's footprint is remapped into
 * shadowMapB, and the result is copied into a TileAtlas tile of the target buffer. The constructor
 * creates modelBatch and both framebuffers once; every call reuses them, and dispose releases
 * them.
 */
package de.allania.shadow;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.utils.DefaultShaderProvider;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.GLFrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

import app.shader.FileShaderProgram;
import de.allania.block.BlockMeshBuilder;
import de.allania.block.grid.Face;
import de.allania.block.grid.GridPos;
import de.allania.scene.SceneEnvironment;
import de.allania.world.AttachedObject;
import de.allania.world.GameWorld;
import de.allania.world.WorldObject;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ShadowRenderer {

    private ModelBatch modelBatch;
    private FrameBuffer shadowMapA;
    private FrameBuffer shadowMapB;

    public void renderShadows(GameWorld world, SceneEnvironment environment, FrameBuffer target) {
        if (target == null) {
            return;
        }

        // The light is an orthographic camera at the origin with a unit view. mainDir is then
        // pointed at the camera's normalized direction for the facing tests.
        Vector3 mainDir = environment.getMainLight().direction.cpy();
        OrthographicCamera light = new OrthographicCamera();
        light.direction.set(mainDir).nor();
        light.up.set(0, 1, 0);
        light.near = -1;
        light.far = 1;
        light.position.setZero();
        light.viewportHeight = 1;
        light.viewportWidth = 1;
        light.update();
        mainDir = light.direction;

        BlockMeshBuilder blockBuilder = new BlockMeshBuilder();
        LinkedList<ShadowItem> items = new LinkedList<>();

        for (Face node : world.getNodes()) {
            Vector3 tmp = node.getNormal().toVector(new Vector3());
            ShadowItem item;

            // A negative dot product means the face points against the light direction, toward the
            // light. Faces turned away are kept only when their cell type casts shadows.
            if (mainDir.dot(tmp) < 0) {
                item = blockBuilder.buildInstance(node, false);
            } else {
                if (!node.getCell().getType().castsShadow) {
                    continue;
                }
                item = blockBuilder.buildInstance(node, true);
                item.castsShadow = true;
            }

            items.add(item);
        }
        // The face models built above are this method's own; the objects' instances are not.
        LinkedList<ShadowItem> built = new LinkedList<>(items);

        Vector3 nodePos = new Vector3();
        List<WorldObject> objects = world.getComponents();
        Vector3 tmp = new Vector3();
        for (WorldObject wo : objects) {
            // Only active attached objects with a model take part. Each is placed 0.1 units off
            // its anchor face's center along the normal, has no face, and does not cast shadows.
            if (wo.instance != null && wo.active && (wo instanceof AttachedObject)) {
                Face node = ((AttachedObject) wo).getAnchor();
                node.getCenter().toVector(nodePos);
                node.getNormal().toVector(tmp);
                nodePos.add(tmp.scl(0.1f));

                ShadowItem item = new ShadowItem(wo.instance, null, nodePos.cpy());

                item.castsShadow = false;
                items.add(item);
            }
        }

        // calculate texture coordinates.
        for (ShadowItem item : items) {
            if (item.node == null) {
                // items without a node are purely occluders for other items, but don't cast shadows themselves.
                continue;
            }
            // The light is reset to its unit view at the origin for each face, because the
            // previous iteration left it centered and sized on another face.
            light.position.set(0, 0, 0);
            light.near = -1;
            light.far = 1;
            light.viewportHeight = 1;
            light.viewportWidth = 1;
            light.update();

            BoundingBox viewRect = new BoundingBox();
            BoundingBox objRect = new BoundingBox();
            Vector3 center = new Vector3();

            LinkedList<Vector3> worldCorners = new LinkedList<>();
            LinkedList<Vector3> viewCorners = new LinkedList<>();
            // toVector writes into center and project then overwrites it in place, so the world
            // copy has to be taken before projecting.
            for (GridPos pos : item.node.getCorners()) {
                pos.toVector(center);
                worldCorners.add(center.cpy());
                viewCorners.add(light.project(center, -0.5f, -0.5f, 1f, 1f).cpy());
            }
            // viewRect is the face's extent as seen from the light; objRect is its extent in world
            // space.
            viewRect.set(viewCorners);
            objRect.set(worldCorners);

            // update the light camera to match the object's world size and view position
            Vector3 worldCenter = new Vector3();
            objRect.getCenter(worldCenter);
            light.position.set(worldCenter);
            light.viewportHeight = viewRect.getHeight();
            light.viewportWidth = viewRect.getWidth();
            // A depth range of 100 each way keeps occluders far along the light ray inside the
            // view.
            light.near = -100f;
            light.far = 100f;
            light.update();

            // get the uv coordinates from the current face
            Vector2[] uvs = new Vector2[4];
            int count = 0;
            for (Vector3 corner : worldCorners) {
                // With a 0 to 1 viewport, each corner projects to its place in this face's light
                // view. These unit-square coordinates later cut the face's region out of
                // shadowMapA.
                Vector3 screen = light.project(corner, 0, 0, 1, 1);
                uvs[count++] = new Vector2(screen.x, screen.y);
            }

            item.uvs = uvs;
            item.viewHeight = light.viewportHeight;
            item.viewWidth = light.viewportWidth;
        }

        DepthSortToken token = new DepthSortToken();

        // sort by light-view depth
        for (ShadowItem item : items) {
            // project works in place, so the position is copied first. All items use the same
            // camera, so only their z order matters: larger z lies farther along the light
            // direction, and the comparator puts those first.
            item.screenPos = light.project(item.position.cpy(), -0.5f, -0.5f, 1f, 1f);
        }
        Collections.sort(items, new DepthComparator(token));

        // and calculate occlusion
        LinkedList<ShadowItem> candidates = new LinkedList<>(items);
        // Each item is removed before its occluders are copied. Its candidates are therefore only
        // the items after it in sorted order, which lie nearer the light, and never the item
        // itself.
        for (Iterator<ShadowItem> i = candidates.iterator(); i.hasNext(); ) {
            ShadowItem item = i.next();
            i.remove();

            if (!item.castsShadow) {
                continue;
            }

            LinkedList<ShadowItem> occluders = new LinkedList<>(candidates);

            if (!item.castsShadow) {
                occluders.clear();
            } else {
                item.node.getPlane();

                for (Iterator<ShadowItem> j = occluders.iterator(); j.hasNext(); ) {
                    ShadowItem occluder = j.next();
                }
            }

            // The camera is set to this item's face view, and any candidate whose bounding sphere
            // of radius 1.73 misses that frustum is dropped.
            light.viewportHeight = item.viewHeight;
            light.viewportWidth = item.viewWidth;
            light.position.set(item.position);
            light.update(true);

            for (Iterator<ShadowItem> j = occluders.iterator(); j.hasNext(); ) {
                ShadowItem occluder = j.next();

                // an item can be fully outside the view rect but still partially
                // touching it. therefore this calculation uses spheres too.
                if (!light.frustum.sphereInFrustum(occluder.position, 1.73f)) {
                    j.remove();
                }

            }

            // occluders stays null when no candidate is left, and the next filter uses that to
            // drop the item.
            if (!occluders.isEmpty()) {
                item.occluders = occluders;
            }
        }

        // don't build the map for things that don't cast shadows or have no occlusion
        for (Iterator<ShadowItem> i = items.iterator(); i.hasNext(); ) {
            ShadowItem item = i.next();

            if (item.occluders == null || !item.castsShadow) {
                i.remove();
            }
        }

        // The atlas is sized for the items that passed the filter, so drawToTile is called once
        // per item and never runs out of tiles.
        TileAtlas atlas = new TileAtlas(target, items.size());
        ShaderProgram shader = new FileShaderProgram("Blur.vertex.glsl", "BlurX.fragment.glsl");
        for (ShadowItem item : items) {
            GLFrameBuffer source = shadowMapA;

            light.viewportHeight = item.viewHeight;
            light.viewportWidth = item.viewWidth;
            light.position.set(item.position);

            // Occluders are drawn over a white clear with alpha blending and no depth test into
            // shadowMapA, which has no depth buffer.
            source.begin();
            Gdx.gl20.glEnable(GL20.GL_BLEND);
            Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            Gdx.gl20.glViewport(0, 0, source.getWidth(), source.getHeight());
            Gdx.gl20.glClearColor(1, 1, 1, 1);
            Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
            Gdx.gl20.glDisable(GL20.GL_DEPTH_TEST);
            light.update();

            modelBatch.begin(light);

            for (ShadowItem occluder : item.occluders) {
                if (occluder != item) {
                    modelBatch.render(occluder.instance);
                }
            }
            modelBatch.end();
            source.end();

            Vector2[] uvs = item.uvs;

            Face node = item.node;
            // Texturing a unit quad with the face's footprint coordinates stretches just that
            // region of shadowMapA over the whole of shadowMapB.
            Mesh mesh = new Mesh(true, 4, 6,
                    new VertexAttribute(VertexAttributes.Usage.Position, 2, "a_position"),
                    new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoord0"));

            // Corners (1,0), (0,0), (0,1) and (1,1) pair with uvs 0 to 3, the same corner order
            // that drawToTile returns.
            float[] vertices = {
                    1f, 0f, uvs[0].x, uvs[0].y,
                    0f, 0f, uvs[1].x, uvs[1].y,
                    0f, 1f, uvs[2].x, uvs[2].y,
                    1f, 1f, uvs[3].x, uvs[3].y,
            };

            mesh.setVertices(vertices);
            mesh.setIndices(new short[]{2, 1, 0, 3, 2, 0});

            // upscaleCam centers a 1 by 1 view on (0.5, 0.5), so quad positions from 0 to 1 cover
            // the whole framebuffer.
            OrthographicCamera upscaleCam = new OrthographicCamera();
            upscaleCam.position.x = 0.5f;
            upscaleCam.position.y = 0.5f;
            upscaleCam.viewportHeight = 1;
            upscaleCam.viewportWidth = 1;
            upscaleCam.update();

            shadowMapB.begin();
            Gdx.gl20.glClearColor(1, 1, 1, 1);
            Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
            shader.begin();
            shader.setUniformf("v_blurSize", 0f);
            shader.setUniformMatrix("u_projTrans", upscaleCam.combined);
            Texture texture = (Texture) source.getColorBufferTexture();
            texture.bind();
            mesh.render(shader, GL20.GL_TRIANGLES);
            shader.end();
            shadowMapB.end();
            mesh.dispose();

            // The face keeps the atlas coordinates of its tile, where shadowMapB's content now
            // lies.
            node.uv = atlas.drawToTile(shadowMapB.getColorBufferTexture());
            Gdx.gl20.glClearColor(0, 0, 0, 0);
        }
        shader.dispose();
        // The atlas owns only its SpriteBatch; the target framebuffer stays with the caller.
        atlas.dispose();
        for (ShadowItem item : built) {
            item.instance.model.dispose();
        }
    }

    public ShadowRenderer() {
        DefaultShaderProvider shaderProvider = new DefaultShaderProvider(
                Gdx.files.internal("data/shaders/shadowmap.vertex.glsl"),
                Gdx.files.internal("data/shaders/shadowmap.fragment.glsl"));

        modelBatch = new ModelBatch(shaderProvider);

        // Both maps are 512 pixel square RGBA buffers without depth. A receives the occluder
        // renders, and B receives the remapped face region that goes to the atlas.
        int shadowMapSize = 512;
        shadowMapA = new FrameBuffer(Pixmap.Format.RGBA8888, shadowMapSize, shadowMapSize, false);
        shadowMapB = new FrameBuffer(Pixmap.Format.RGBA8888, shadowMapSize, shadowMapSize, false);
    }

    public void dispose() {
        modelBatch.dispose();
        shadowMapA.dispose();
        shadowMapB.dispose();
    }
}
