package de.allania.world.event;

import de.allania.world.pickup.CoinPickup;

/**
 * Coin event; the pickup and amount are not stored, only the type.
 */
public class CoinEvent extends GameEvent {

	public CoinEvent(CoinPickup pickup, short amount) {
		super(EventType.COLLECT_COIN);
	}

}
