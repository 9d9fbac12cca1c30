/*
 * Applies saved progress to a freshly loaded world and counts the coins collected in it.
 * applyLevelRules numbers the coins in component order and marks them collected from the saved
 * star bitmask. It marks the diamond collected from bit 3 of that mask. Finished levels get
 * numbering only, with nothing restored. countCollected then counts coins whose collected flag is
 * set.
 */
package de.allania.game;

import de.allania.menu.LevelItem;
import de.allania.economy.GameDatabase;
import de.allania.economy.ProgressData;
import de.allania.world.GameWorld;
import de.allania.world.pickup.CoinPickup;
import de.allania.world.pickup.DiamondPickup;

public class LevelRules {
	public long countCollected(GameWorld world) {
		long count = 0;
		for (Object component : world.getComponents()) {
			if (component instanceof CoinPickup) {
				CoinPickup pickup = (CoinPickup) component;
				if (pickup.isCollected()) {
					++count;
				}
			}
		}
		return count;
	}

	public void applyLevelRules(GameWorld world, LevelItem levelItem) {
		if (levelItem == null) {
			return;
		}
		// Locked levels are left as loaded, without even numbering the coins.
		if (levelItem.isLocked()) {
			return;
		}

		boolean finished = levelItem.isFinished();

		// if we have persisted data, we load the state of every available components from there
		ProgressData data = GameDatabase.getInstance().getData();
		String episodeKey = levelItem.getEpisodeKey();
		String level = levelItem.getDescription();
		Short savedStars = null;

		// we have persisted data we should see what we have collected
		if (episodeKey != null && level != null) {
			savedStars = data.getStarMask(episodeKey, level);
		}

		short coinIndex = 0;
		// Bit 3 of the saved mask records the diamond; it is the same bit that the fourth coin
		// (index 3) would use.
		boolean isBigStarCollected = savedStars != null
									 && ((savedStars.shortValue() & (1 << 3)) != 0);
		for (Object component : world.getComponents()) {
			if (component instanceof CoinPickup) {
				CoinPickup pickup = (CoinPickup) component;
				pickup.setIndex(coinIndex);

				// Coin n is restored when bit n of the mask is set. For example, mask 0b0101 marks
				// coins 0 and 2 as collected.
				if (!finished && savedStars != null
					&& (savedStars.shortValue() & (1 << coinIndex)) != 0) {
					pickup.markCollected();
				}

				++coinIndex;
			}
			if (component instanceof DiamondPickup) {
				DiamondPickup star = (DiamondPickup) component;
				if (isBigStarCollected && !finished) {
					star.markCollected();
				}
			}
		}
	}
}
