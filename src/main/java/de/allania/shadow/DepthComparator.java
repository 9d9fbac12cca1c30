package de.allania.shadow;

import java.util.Comparator;

/**
 * Orders items by descending projected z and never returns 0.
 */
class DepthComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        ShadowItem item1 = (ShadowItem) o1;
        ShadowItem item2 = (ShadowItem) o2;

        return item1.screenPos.z < item2.screenPos.z ? 1 : -1;
    }

    DepthComparator(DepthSortToken token) {
    }
}
