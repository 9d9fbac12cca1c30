/*
 * Sorts ShadowItems by screenPos.z, which must be set before sorting; any other element type fails
 * the cast.
 */
package de.allania.shadow;

import java.util.Comparator;

/**
 * Orders items by descending projected z.
 */
class DepthComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        ShadowItem item1 = (ShadowItem) o1;
        ShadowItem item2 = (ShadowItem) o2;

        return Float.compare(item2.screenPos.z, item1.screenPos.z);
    }

    DepthComparator(DepthSortToken token) {
    }
}
