/*
 * Registers one instance each of the start and finish objects, the key, coin, time pill and
 * diamond pickups, the spike, trampoline and grill types, and the info item with the world
 * registry. All of this is done in the constructor, in the order written.
 */
package de.allania.game;

import de.allania.WorldRegistry;
import de.allania.world.pickup.CoinItem;
import de.allania.world.pickup.DiamondItem;
import de.allania.world.pickup.FinishKeyItem;
import de.allania.world.pickup.InfoItem;
import de.allania.world.pickup.TimePillItem;
import de.allania.world.bounce.FinishObjectType;
import de.allania.world.bounce.GrillType;
import de.allania.world.bounce.SpikeType;
import de.allania.world.bounce.StartObject;
import de.allania.world.bounce.TrampolineType;

public class WorldComponents extends WorldRegistry {

	public WorldComponents() {
		// ------ Bounce components ------//
		register(new StartObject());
		register(new FinishObjectType());

		// ----- Props ------//
		register(new FinishKeyItem());
		register(new CoinItem());
		register(new TimePillItem());
		register(new DiamondItem());

		register(new SpikeType());
		register(new TrampolineType());
		register(new GrillType());

		// ----- Info ------//
		register(new InfoItem());
	}

}
