package app.pool;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

import java.util.LinkedList;

/**
 * Keeps a fixed set of stage actors, made up front, split into a free list and an active list.
 */
public abstract class ObjectPool<T extends Actor> {

    /**
     * Pooled objects move themselves between these lists; Spark.remove moves itself from active
     * back to free.
     */
    public LinkedList<T> active;
    public LinkedList<T> free;
    private Stage stage;

    public abstract T create(ObjectPool<T> pool);

    /**
     * create runs from inside this constructor, before a subclass's own field initialisers or
     * constructor body, so it must not depend on them. The pool never grows beyond amount.
     */
    public ObjectPool(Stage stage, int amount){
        active = new LinkedList<T>();
        free = new LinkedList<T>();
        this.stage = stage;
        for (int i=0; i<amount; i++){
            T actor = create(this);
            free.add(actor);
        }
    }

    /**
     * Returns null when all actors are in use. Otherwise it moves the first free actor to active
     * and adds it to the stage.
     */
    public T obtain(){
        if (free.isEmpty()) return null;
        T actor = free.getFirst();
        free.remove(actor);
        active.add(actor);
        stage.addActor(actor);
        return actor;
    }

}
