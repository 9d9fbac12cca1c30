package de.allania.world.event;

import de.allania.world.pickup.CoinPickup;

/**
 * Coin event; the pickup and index are not stored, only the type.
 */
public class CoinEvent extends GameEvent {

	public CoinEvent(CoinPickup pickup, short index) {
		super(EventType.COLLECT_COIN);
	}

}
