/*
 * Unchecked exception with no message or extra data of its own.
 */
package de.allania.world;

public class WorldException extends RuntimeException {
}
