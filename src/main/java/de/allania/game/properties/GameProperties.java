/*
 * Holds user settings and login details in one JProperties object, which is read from
 * "Properties.json" on first access and written back by save. The single instance comes from
 * getInstance, and its constructor fills the static properties field. getProperties, the
 * credential methods and save therefore all need getInstance to have run first.
 */
package de.allania.game.properties;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;

import app.account.CredentialStore;

import java.io.File;
import java.util.Locale;

public class GameProperties implements CredentialStore{
    private static GameProperties instance;
    private static JProperties properties;

    private FileHandle getPropertiesFile(){
        FileHandle file;
        if(Gdx.app.getType() == Application.ApplicationType.Desktop){
            // On desktop the file lives in a ".blix" folder under the user's home directory, the
            // same folder getDataDirectory returns; missing folders are created before the path is
            // used.
            File path = new File(System.getProperty("user.home") + File.separator + ".blix" + File.separator);
            if(!path.exists()){
                path.mkdirs();
            }
            File propFile = new File(path, "Properties.json");
            file = new FileHandle(propFile);
        }else
            file = Gdx.files.local("Properties.json");
        return file;
    }
    
    public static File getDataDirectory() {
    	File path = new File(System.getProperty("user.home") + File.separator + ".blix" + File.separator);
        if(!path.exists()){
        	path.mkdirs();
        }
        return path;
    }

    public static GameProperties getInstance(){
        if(instance == null)
            instance = new GameProperties();
        return instance;
    }

    private GameProperties(){

        Json json = new Json();
        // Keys in the file with no matching JProperties field are skipped instead of failing the
        // load.
        json.setIgnoreUnknownFields(true);
        FileHandle file = getPropertiesFile();
        properties = file.exists() ? json.fromJson(JProperties.class, file): new JProperties();

        if(properties.language == null || properties.language.isEmpty())
            properties.language = Locale.getDefault().getLanguage();
    }

    @Override
	public String getPassword(){
        return properties.password;
    }

    public JProperties getProperties(){
        return properties;
    }

    @Override
	public String getUsername(){
        return properties.username;
    }

    public void save(){
        FileHandle file = getPropertiesFile();
        Json json = new Json();
        json.toJson(properties, file);
    }

    @Override
	public void setPassword(String password){
        properties.password = password;
    }
}
