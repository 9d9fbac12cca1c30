/*
 * Loads the player's progress once from a JSON file, keeps it for the rest of the process, hands
 * out that single ProgressData through getInstance, and writes it back on save. Load and save both
 * go through ProgressDataSerializer and resolve the same file location, so data read at start is
 * written back to where it came from.
 */
package de.allania.economy;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

import de.allania.progress.store.ProgressDataSerializer;
import de.allania.progress.store.ProgressDataStore;
import de.allania.game.properties.GameProperties;

import java.io.File;

public class GameDatabase{
    private static GameDatabase instance;

    private ProgressData data;
    
    /**
     * On desktop the file sits in the data directory from GameProperties, which that call creates
     * if it is missing; elsewhere it is "db.json" in the application's local storage.
     */
    private FileHandle getDbFile(){
        FileHandle file;
        if(Gdx.app.getType() == Application.ApplicationType.Desktop){
            File path = GameProperties.getDataDirectory();
            File dbFile = new File(path, "db.json");
            file = new FileHandle(dbFile);
        }else
            file = Gdx.files.local("db.json");
        return file;
    }

    public static GameDatabase getInstance(){
        if(instance == null)
            instance = new GameDatabase();
        return instance;
    }

    private GameDatabase(){
    	ProgressData data;
    	FileHandle dbFile = getDbFile();
    	if(!dbFile.exists()) {
    		data = new ProgressDataStore();
    	}else {
    		Json json = new Json();
    		json.setSerializer(ProgressDataStore.class, new ProgressDataSerializer());
    		data = json.fromJson(ProgressDataStore.class, dbFile);
    	}
    	this.data = data;
    }

    public ProgressData getData(){
        return data;
    }

    public void save(){
        Json json = new Json();
        json.setOutputType(JsonWriter.OutputType.javascript);
        json.setSerializer(ProgressDataStore.class, new ProgressDataSerializer());
        json.toJson(data, getDbFile());
    }
}
