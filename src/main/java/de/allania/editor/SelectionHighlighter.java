/*
 * Draws an outline, yellow by default, over the selected face of a cell. setTarget builds a
 * transform from the cell position, the face normal and the per-side face transform, and tells the
 * toolbar to show the face's model. render draws alpha-faded line segments in that local space,
 * and only while the outline is visible and a target has been set. Hiding clears the toolbar's
 * model.
 */
package de.allania.editor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import de.allania.GameUtils;
import de.allania.block.grid.Cell;
import de.allania.block.grid.Face;
import de.allania.editor.share.EditorToolbar;

public class SelectionHighlighter
{
	private static Vector3 tmpVector = new Vector3();
	private Matrix4 transform = new Matrix4();
	private Color color = new Color(Color.YELLOW);
	private boolean visible=false;
	private boolean hasTarget=false;
	private EditorToolbar toolbar;
	
	
	public SelectionHighlighter(EditorToolbar toolbar) 
	{
		this.toolbar=toolbar;
	}

	public void render(ShapeRenderer renderer)
	{
		if (!visible || !hasTarget) {
			return;
		}
		
		// tmp2 later gets twice the color's alpha and tmp a fifth of it, so each half-edge fades
		// from bright corners toward its middle.
		Color tmp = new Color(color);
		tmp.a=0f;
		
		Color tmp2 = new Color(color);
		
		renderer.setTransformMatrix(transform);

		Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA,GL20.GL_ONE_MINUS_SRC_ALPHA );
		Gdx.gl20.glEnable(GL20.GL_BLEND);
		Gdx.gl20.glEnable(GL20.GL_DEPTH_TEST);
		
        Gdx.gl20.glLineWidth( 5*GameUtils.getUiScale());
        renderer.begin(ShapeRenderer.ShapeType.Line);
        // The square spans -1 to 1 in x and z at height 0. Each side is drawn as two halves,
        // followed by four corner lines rising 1 unit and fading to fully transparent.
        float s=1f;
		float o=0f;

        tmp2.set(color);
        tmp2.a=color.a*2f;
		tmp.set(color);
		tmp.a=color.a*0.2f;
        renderer.line(-s, o, 1f, o, o, 1f,tmp2,tmp);
        renderer.line(o, o, 1f, s, o, 1f,tmp,tmp2);
        renderer.line(-s, o, -1f, o, o, -1f,tmp2,tmp);
        renderer.line(o, o, -1f, s, o, -1f,tmp,tmp2);
        renderer.line(-s, o, 1f, -s, o, o,tmp2,tmp);
        renderer.line(-s, o, o, -s, o, -1f,tmp,tmp2);
        renderer.line(s, o, 1f, s, o, o,tmp2,tmp);
        renderer.line(s, o, o, s, o, -1f,tmp,tmp2);

        tmp.set(color);
        tmp.a=0f;
        
        renderer.line(1f, o, 1f, 1f, o + 1f, 1f,tmp2,tmp);
        renderer.line(-1f, o, 1f, -1f, o + 1f, 1f,tmp2,tmp);
        renderer.line(1f, o, -1f, 1f, o + 1f, -1f,tmp2,tmp);
        renderer.line(-1f, o, -1f, -1f, o + 1f, -1f,tmp2,tmp);
        renderer.end();
	
	
	
	}

	public void setColor(Color color)
	{
		this.color.set(color);
	}

	public void setTarget(Face face)
	{
		this.transform.idt();
		
		// The normal shifts the frame one unit off the cell center. Doubling the cell position
		// matches a cell 2 units wide, the width of the drawn square.
		face.getNormal().toVector(tmpVector);
		transform.translate(tmpVector);
		face.getCell().getPosition().toVector(tmpVector);
		transform.translate(tmpVector.scl(2f));
		// The face transform is applied last, so the outline is drawn in face-local coordinates.
		transform.mul(Cell.getFaceTransform(face.getSide()));

		toolbar.showModel(face);
		// Only this class's setTarget sets hasTarget, and nothing here clears it; hiding turns off
		// only visible.
		hasTarget = true;
	}

	public void setVisible(boolean b)
	{
		this.visible=b;
		if (!this.visible) this.toolbar.showModel(null);
	}
	

}
