package de.allania.progress.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

import org.junit.jupiter.api.Test;

/** Progress rules: star bits 0-2, the diamond bit 3, episode totals, pack limits, db.json. */
class ProgressDataStoreTest {

    @Test
    void coinsAreStarsAndTheDiamondIsNot() {
        ProgressDataStore p = new ProgressDataStore();
        for (short coin = 0; coin < 3; coin++) assertTrue(p.recordStar("Basics", "1", coin));
        assertFalse(p.recordStar("Basics", "1", (short) 1), "a coin counts once");
        assertTrue(p.recordStar("Basics", "1", (short) 3));
        assertEquals(3, p.getNumStars());
        assertEquals(1, p.getNumDiamonds());
        assertEquals(15, (short) p.getStarMask("Basics", "1"));
        assertEquals(3, p.getEpisodeStarTotal("Basics"));
        assertEquals(0, p.getEpisodeStarTotal("Materials"));
    }

    @Test
    void packsRaiseTheEditorLimitsOnce() {
        ProgressDataStore p = new ProgressDataStore();
        assertEquals(6, p.getItemLimit("spike"));
        p.addSingleItem("editorPack2");
        p.addSingleItem("editorSpikes");
        assertFalse(p.addSingleItem("editorSpikes"));
        assertEquals(17, p.getItemLimit("spike"));
        assertEquals(11, p.getItemLimit("grill"));
        p.addSingleItem("editorPack1");
        assertEquals(40, p.getItemLimit("metal"));
    }

    @Test
    void dbJsonRoundTrip() {
        ProgressDataStore p = new ProgressDataStore();
        p.recordStar("Basics", "2", (short) 1);
        p.recordStar("Basics", "2", (short) 3);
        p.addSingleItem("football");
        p.setActiveBallSkin("football");
        p.addRatedLevel("K:1");
        Json json = new Json();
        json.setOutputType(JsonWriter.OutputType.javascript);
        json.setSerializer(ProgressDataStore.class, new ProgressDataSerializer());
        ProgressDataStore read = json.fromJson(ProgressDataStore.class, json.toJson(p));
        assertEquals(10, (short) read.getStarMask("Basics", "2"));
        assertEquals(1, read.getNumStars());
        assertEquals(1, read.getNumDiamonds());
        assertTrue(read.isSingleItemOwned("football"));
        assertEquals("football", read.getActiveBallSkin());
        assertTrue(read.isRated("K:1"));
    }
}
