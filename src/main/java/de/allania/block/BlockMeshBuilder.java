/*
 * Turns a block world's visible faces into a libGDX Model, with one mesh part per material and
 * winding, and builds single-face instances for shadow items. buildModel filters the world's faces
 * by material and visibility and sets up an optional UV atlas transform. It hands each face list
 * to addPart, which fixes the vertex layout and feeds every face to addFace. addFace writes four
 * vertices and two triangles per quad into scratch fields that every call overwrites. Vertex
 * colours are references to defaultColor and shadedColor, which buildModel re-tints between
 * passes.
 */
package de.allania.block;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import de.allania.MaterialRegistry;
import de.allania.block.grid.BlockWorld;
import de.allania.block.grid.Cell;
import de.allania.block.grid.Face;
import de.allania.block.grid.GridPos;
import de.allania.render.MaterialTile;
import de.allania.render.TileSource;
import de.allania.shadow.ShadowItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class BlockMeshBuilder extends ModelBuilder {
	/**
	 * Per-vertex colour slots. They hold references to defaultColor or shadedColor, not copies, so
	 * a later set() on those fields changes what the next vertices read.
	 */
	private Color[] vertexColors = new Color[4];
	private Vector3[] corners = new Vector3[4];
	private Color defaultColor = new Color(1, 1, 1, 1);
	/**
	 * Tint for a shadowed corner; buildModel switches it between 0.55 grey for front faces and
	 * 0.35 for back faces.
	 */
	private Color shadedColor = new Color(0.55f, 0.55f, 0.55f, 1);
	private Color litColor = new Color(1, 1, 1, 1);
	/**
	 * Scratch UV and normal that every addFace call reuses.
	 */
	private Vector2 texCoord = new Vector2();
	private Vector3 normal = new Vector3();
	/**
	 * Vertex indices of the current quad, filled by addFace before its two triangles are emitted.
	 */
	private short[] indices = new short[4];
	/**
	 * Per-corner UV offsets added to the face's base UV, set up in the constructor.
	 */
	private Vector2[] uvs = new Vector2[4];

	/**
	 * Emits one quad for face into partBuilder. The float layout must match the part's attributes:
	 * position, UV, then normal, colour and second UV only when the matching flag is set.
	 */
	private void addFace(Face face, MeshPartBuilder partBuilder, HashMap<GridPos, LinkedList<GridPos>> shadows, boolean invert, Matrix3 transform, boolean centerCorners, boolean hasNormal, boolean hasColor, boolean hasUv2) {
		float[] vert;
		GridPos[] faceCorners ;
		Vector2 uv = new Vector2();
		faceCorners = face.getCorners();
		int side = face.getSide();
		Cell.getNormal(side).toVector(normal);
		face.cornerUv(uv);
		// Corners are copied into the reused scratch vectors, overwriting the previous face's
		// values.
		for(int i=0; i<4; i++) faceCorners[i].toVector(corners[i]);
		// With centerCorners the quad is shifted so the face centre sits at the origin, for a
		// model whose position comes from its transform.
		if(centerCorners) {
			Vector3 v = new Vector3();
			face.getCenter().toVector(v);
			for(int i=0; i<4; i++) corners[i].sub(v);
		}
		// Inverted faces use the default colour too, so the grey set for back faces reaches them.
		for(int i=0; i<4; i++) vertexColors[i] = defaultColor;
		// Flipping the normal keeps lighting on the side that the reversed winding below makes
		// visible.
		if(invert) normal.scl(-1);
		if(shadows != null) {
			// darken a corner when one of its shadow directions points along the face normal
			for(int i=0; i<4; i++) {
				if(shadows.containsKey(faceCorners[i])) {
					LinkedList<GridPos> slist;
					slist = shadows.get(faceCorners[i]);
					for(GridPos s : slist) {
						// Example: on a top face the normal is (0,1,0), so a shadow direction
						// (0,1,0) gives a dot of 1 and shades the corner, while (1,0,0) gives 0
						// and leaves it lit. The test uses the side's own normal even when invert
						// is set.
						GridPos n = Cell.getNormal(side);
						// The colour goes to slot 3-i because vertex j below uses corner 3-j, so
						// corner i and its colour land on the same vertex.
						if(s.x * n.x + s.y * n.y + s.z * n.z > 0) vertexColors[3-i] = shadedColor;
					}
				}
			}
		}
		for(int j=0; j<4; j++) {
			// Base UV plus this corner's offset, then mapped by transform. With the scaleUv
			// matrix, a UV of (0.25,0.25) with size (0.5,0.5) and origin (0.5,0) becomes
			// (0.625,0.125).
			texCoord.set(uv).add(uvs[j]);
			texCoord.mul(transform);
			Vector3 v = corners[3-j];
			Color c = vertexColors[j];
			// Five floats for position and UV, then 3, 4 and 2 more for normal, colour and second
			// UV; with all three flags the size is 14.
			int size = 5;
			if(hasNormal) size += 3;
			if(hasColor) size += 4;
			if(hasUv2) size += 2;
			vert = new float[size];
			vert[0] = v.x;
			vert[1] = v.y;
			vert[2] = v.z;
			vert[3] = texCoord.x;
			vert[4] = texCoord.y;
			int idx;
			if(hasNormal) {
				vert[5] = normal.x;
				vert[6] = normal.y;
				vert[7] = normal.z;
				idx = 8;
			} else {
				idx = 5;
			}
			if(hasColor) {
				vert[idx++] = c.r;
				vert[idx++] = c.g;
				vert[idx++] = c.b;
				vert[idx++] = c.a;
			}
			if(hasUv2) {
				// Faces without their own UV array get (0,0) as the second texture coordinate.
				if(face.uv == null) {
					vert[idx++] = 0;
					vert[idx] = 0;
				} else {
					vert[idx++] = face.uv[j].x;
					vert[idx] = face.uv[j].y;
				}
			}
			// vertex() returns the index of the vertex it added, which the triangles below refer
			// to.
			indices[j] = partBuilder.vertex(vert);
		}
		// Reversing the order in both triangles flips their facing, so inverted quads are seen
		// from the other side.
		if(invert) {
			partBuilder.index(indices[2], indices[1], indices[0]);
			partBuilder.index(indices[3], indices[2], indices[0]);
		} else {
			partBuilder.index(indices[0], indices[1], indices[2]);
			partBuilder.index(indices[0], indices[2], indices[3]);
		}
		
	}

	/**
	 * Builds one Model from every face in cells, grouped by registry material. With renderShadows
	 * off the shadow map is dropped, which also removes the colour attribute from every part.
	 * scaleUv maps each tile's UVs into its atlas region, and texCoord2 adds the second UV set.
	 */
	public Model buildModel(BlockWorld cells, MaterialRegistry dataSource, HashMap<GridPos, LinkedList<GridPos>> shadows, boolean renderShadows, boolean backFaces, boolean renderHiddenFaces, boolean scaleUv, boolean texCoord2) {
		LinkedList<Face> list;
		if(renderShadows) for(int i=0; i<4; i++) vertexColors[i] = defaultColor;
		else shadows = null;
		// Every part added below goes into the Model that end() returns.
		begin();
		for(Map.Entry<MaterialType, MaterialTile> e : dataSource.getEntries()) {
			MaterialTile state = e.getValue();
			Matrix3 scale = new Matrix3();
			// A copy, so the removals below leave the world's face collection untouched.
			list = new LinkedList<Face>(cells.getFaces());
			// Keeps only faces whose cell state is this very tile object.
			Iterator<Face> it = list.iterator();
			while(it.hasNext()) if(it.next().getCell().getState() != state) it.remove();
			it = list.iterator();
			while(it.hasNext()) {
				Face face = it.next();
				// Only covered faces that are not exposed are dropped; uncovered hidden faces
				// are still kept.
				if(face.isCovered() && !renderHiddenFaces && !face.isExposed()) {
					// Removing through the iterator keeps the loop valid while the list shrinks.
					it.remove();
				}
			}
			// Builds u' = u * size + origin: scale sets the diagonal and trn adds the origin as
			// translation. Without scaleUv the matrix stays identity.
			if(scaleUv) {
				Vector2 vScale = new Vector2();
				state.getUvSize(vScale);
				scale.scale(vScale);
				state.getUvOrigin(vScale);
				scale.trn(vScale);
			}
			// Non-solid tiles get an extra inverted, darker pass so their inner side shows. The
			// colours must be set before addPart because vertices read them through the references
			// in vertexColors.
			if(!state.solid && backFaces) {
				defaultColor.set(0.7f, 0.7f, 0.7f, 1);
				shadedColor.set(0.35f, 0.35f, 0.35f, 1);
				addPart(list, state.getMaterial(), shadows, true, scale, texCoord2);
			}
			// Reset to the front-face tints on every tile, so the back-face greys never reach the
			// next material.
			defaultColor.set(1f, 1f, 1f, 1);
			shadedColor.set(0.55f, 0.55f, 0.55f, 1);
			addPart(list, state.getMaterial(), shadows, false, scale, texCoord2);
		}
		return end();
	}

	/**
	 * The four offsets span a square from (0,0) to (0.25,0.25), listed in the order the vertices
	 * are written.
	 */
	public BlockMeshBuilder() {
		for(int i=0; i<4; i++) corners[i] = new Vector3();
		for(int i=0; i<4; i++) uvs[i] = new Vector2();
		uvs[0].set(0.25f, 0.25f);
		uvs[1].set(0, 0.25f);
		uvs[2].set(0, 0);
		uvs[3].set(0.25f, 0);
	}
	
	/**
	 * Puts every face of list into one part with the given material. The part is created lazily,
	 * so an empty list adds no part. The normal is always in the layout, and colour follows
	 * shadows != null, matching the hasColor flag passed to addFace.
	 */
	private void addPart(LinkedList<Face> list, Material mat, HashMap<GridPos, LinkedList<GridPos>> shadows, boolean invert, Matrix3 scale, boolean texCoord2) {
		MeshPartBuilder partBuilder = null;
		LinkedList<VertexAttribute> attrs = new LinkedList<VertexAttribute>();
		attrs.add(VertexAttribute.Position());
		attrs.add(VertexAttribute.TexCoords(0));
		attrs.add(VertexAttribute.Normal());
		if(shadows != null) attrs.add(VertexAttribute.ColorUnpacked());
		if(texCoord2) attrs.add(VertexAttribute.TexCoords(1));
		VertexAttributes attributes = new VertexAttributes(attrs.toArray(new VertexAttribute[attrs.size()]));
		for(Face f : list) {
			if(partBuilder == null) partBuilder = part("s_0", GL30.GL_TRIANGLES, attributes, mat);
			addFace(f, partBuilder, shadows, invert, scale, false, true, shadows != null, texCoord2);
		}
	}

	/**
	 * Builds a single-face model centred on the origin and then moved to the face centre, so its
	 * transform carries the position; invert selects the inverted winding.
	 */
	public ShadowItem buildInstance(Face face, boolean invert) {
		Model instanceModel;
		ModelInstance instance;
		Vector3 center = new Vector3();
		for(int i=0; i<4; i++) vertexColors[i] = defaultColor;
		begin();
		// Only position and texture coordinates, matching the false flags given to addFace below.
		// The cell's state must be a TileSource.
		MeshPartBuilder partBuilder = part("s", GL30.GL_TRIANGLES, VertexAttributes.Usage.Position | VertexAttributes.Usage.TextureCoordinates, ((TileSource) face.getCell().getState()).getMaterial());
		// An identity matrix keeps the face's own UVs, and centerCorners builds the quad around
		// the origin.
		addFace(face, partBuilder, null, invert, new Matrix3(), true, false, false, false);
		instanceModel = end();
		instance = new ModelInstance(instanceModel);
		face.getCenter().toVector(center);
		instance.transform.translate(center);
		return new ShadowItem(instance, face, center.cpy());
	}

}
