/*
 * Empty type whose instance is passed to the DepthComparator constructor.
 */
package de.allania.shadow;

public class DepthSortToken {

}
