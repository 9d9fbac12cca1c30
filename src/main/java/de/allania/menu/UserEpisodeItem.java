/*
 * Describes a user-made episode entry whose key, creator and "v" value come from stored fields,
 * with a lock flag kept only in memory.
 */
package de.allania.menu;

public class UserEpisodeItem extends LevelItem {

    private boolean locked = false;

    @Override
    public boolean isFinished() {

        return false;
    }

    @Override
    public String getDescription() {

        // The description is the key, a colon, then "v" as a whole number; with no stored values
        // it is "X:0".
        return getKey()+":"+ (long)getInt("v", 0);
    }

    @Override
    public String getEpisodeKey() {

        // All user episodes share the episode key "UserEpisode".
        return "UserEpisode";
    }

    @Override
    public String getSubtitle() {

        return getKey();
    }

    @Override
    public int getRequiredStars() {

        return getInt("requiredStars", 0);
    }

    @Override
    public boolean isLocked() {

        // Locked reflects only what setLocked last set, false by default, not any stored value.
        return locked;
    }

    @Override
    public boolean isPlayable() {

        return true;
    }

    public UserEpisodeItem(long id) {

        super(id);
    }

    public String getCreator() {

        return getString("creator", null);
    }

    public String getKey() {

        return getString("key", "X");
    }

    public void setLocked(boolean b) {

        locked = b;
    }
}
