/*
 * Loads and saves levels as zip archives holding one JSON entry named map.json, using a single
 * libGDX Json instance configured in the constructor. The editor flag picks the class the JSON is
 * read as and the serializer that builds it, while the block grid always goes through
 * CellSerializer. load and save share that Json instance, and save also leaves its writer set on
 * it, so calls on one LevelIO are not independent of each other. setProperties hands graphics
 * options to the active serializer and should come before load.
 */
package de.allania.world;

import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import de.allania.MaterialRegistry;
import de.allania.WorldRegistry;
import de.allania.block.CellSerializer;
import de.allania.block.grid.BlockWorld;
import de.allania.editor.CountingWorld;
import de.allania.editor.CountingWorldFactory;
import de.allania.game.properties.GraphicsOptions;

public class LevelIO {

	private Json json;
	/**
	 * Class passed to fromJson in load; the serializer registered for it decides what kind of
	 * world is built.
	 */
	private Class levelClass;
	private CountingWorldFactory editorSerializer;
	private LevelSerializer<GameWorld> serializer;	

	public LevelIO(boolean editor, WorldRegistry worldRegistry, MaterialRegistry materialRegistry, ModelBuilder modelBuilder)  {
		json = new Json(JsonWriter.OutputType.json);
		json.setSerializer(BlockWorld.class, new CellSerializer(materialRegistry));

		if (editor) {
			levelClass = CountingWorld.class;
			CountingWorldFactory cwFactory = new CountingWorldFactory(worldRegistry, modelBuilder, materialRegistry);
			json.setSerializer(CountingWorld.class, cwFactory);
			editorSerializer = cwFactory;
		} else {
			levelClass = GameWorld.class;
			serializer = new LevelSerializer<GameWorld>(worldRegistry, materialRegistry, modelBuilder);
			json.setSerializer(GameWorld.class, serializer);
			
			json.setSerializer(CountingWorld.class, new LevelSerializer<GameWorld>(worldRegistry, materialRegistry, modelBuilder));
		}
	}
	
	public GameWorld load(InputStream in) throws IOException {
		ZipInputStream zip = new ZipInputStream(in);
		ZipEntry nextEntry;
		GameWorld level = null;
		try {
			// Every entry is scanned: if none is named map.json the result stays null, and if
			// several are, the last one wins.
			while((nextEntry = zip.getNextEntry()) != null) {
				if ("map.json".equals(nextEntry.getName())) {
					// Close is disabled so that the JSON parser closing the reader does not close
					// the zip stream, which getNextEntry still reads afterwards.
					BufferedReader reader = new BufferedReader(new InputStreamReader(zip)) {
						@Override
						public void close() {
							//prevent closing
						}
					};
					level = (GameWorld) json.fromJson(levelClass, reader);
				}
			}
		} finally {
			zip.close();
		}
		return level;

	}

	public void save(GameWorld level, OutputStream out) throws IOException {
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("map.json"));
		OutputStreamWriter writer = new OutputStreamWriter(zip) {
			@Override
			public void close() {
				//prevent closing
			}
		};
		json.setWriter(writer);
		json.writeValue(level);
		// Flushing moves the writer's buffered characters into the entry before closeEntry ends
		// it.
		writer.flush();
		zip.closeEntry();
		// Finishes the archive and closes the given output stream.
		zip.close();
	}

	public void setProperties(GraphicsOptions props) {
		if (editorSerializer != null)
			editorSerializer.properties = props;
		if (serializer != null)
			serializer.properties = props;
	}
}
