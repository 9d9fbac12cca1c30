/*
 * Bullet contact callbacks for one ball. Each pair of ids is reduced to the id that is not the
 * ball's group id. On a start, the face of a hit box on the ball's faceIndex becomes ground when
 * the ball is not behind it, a non-rolling hit sends a BounceEvent, the contact is recorded, and
 * an open jump window triggers a jump. On an end, the contact is dropped.
 */
package de.allania.world.ball;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.ContactListener;

import de.allania.block.grid.Face;
import de.allania.block.grid.GridPos;
import de.allania.world.GameWorld;
import de.allania.world.PhysicsObject;
import de.allania.world.event.BounceEvent;
import de.allania.world.event.GameEvent;
import app.event.EventBus;

/**
 * Tracks the ball's contacts with other bodies and updates its ground,
 * bounce and jump state accordingly.
 */
public class BallContactListener extends ContactListener {

    /** The ball. */
    private Ball ball;
    private GameWorld world;
    private Integer ballId;

    
    private Vector3 tempNormal=new Vector3();
    
    /**
     * Only PhysicsBox bodies give a face; any other body gives null.
     */
    private Face findFace(int id) {
    	
    	PhysicsObject object=world.bodiesById.get(id);
    	if(object instanceof PhysicsBox) {
    		PhysicsBox box=(PhysicsBox)object;
    		return box.cell.getFace(ball.getFaceIndex());
    		
    	}
    	return null;
    }
    /**
     * Instantiates a new ball contact listener.
     *
     * @param ball the ball
     */
    public BallContactListener(Ball ball, GameWorld world) {
        this.ball = ball;
        this.world=world;
        this.ballId=ball.getGroupId();
    }
    /**
     * Returns the first id that differs from the ball's id, so a pair without the ball returns
     * id1, and null only when both ids are the ball's.
     */
    public Integer otherContactId(int id1, int id2) {
    	if(!ballId.equals(id1)) {
    		return id1;
    	}
    	if(!ballId.equals(id2)) {
    		return id2;
    	}
    	return null;
    }

    @Override
    public void onContactEnded(int id1, boolean m1, int id2, boolean m2) {

         Integer otherId = otherContactId(id1, id2);    
        if (otherId != null) {
        	
             ball.removeContact(otherId);

        }
       
    }

    @Override
    public void onContactStarted(int id1, boolean m1, int id2, boolean m2) {
    	 Integer otherId = otherContactId(id1, id2);
        if (otherId != null) {
           
        	boolean autoJump=false;
        	Face other= findFace(otherId);
        	
        	if(other!=null) {
        		Face otherFace=findFace(otherId);
        		ball.getPosition(tempNormal);
        		if(!otherFace.isBehind(tempNormal)) {
        			ball.setGround(findFace(otherId),true);
        			// The window is read before addContact and jump, while it is still open.
        			autoJump=ball.isJumpWindowOpen();
        		}
        	
        	}
        	
        	// Force for a non-rolling hit is the velocity along the face normal. When there
        	// is no face, it is the negative speed.
        	if (ball.getState() != Ball.State.ROLLING) {
        		float force=0;
        		if(other!=null) {
        			Vector3 currentVel = ball.getBody().getLinearVelocity();
        			GridPos up = other.getNormal();
            		up.toVector(tempNormal);
        			 force=currentVel.dot(tempNormal);
        		}
        		else {
        			 force = - ball.getBody().getLinearVelocity().len();
        		}
        		
        		
        		EventBus.getInstance().dispatchAs(new BounceEvent(force), GameEvent.class);
        	
        	}
        	
        	ball.addContact(otherId);
        	if(autoJump) {
        		// This runs after addContact, so the state is already BOUNCING, and airSupport
        		// skips the one-contact check.
        		ball.jump(true);
        	}
        }
    }
}
