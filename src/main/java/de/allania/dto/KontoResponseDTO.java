/*
 * Response pairing an Info with a newDiamonds count that defaults to zero.
 */
package de.allania.dto;

public class KontoResponseDTO {
    public Info info;
    public long newDiamonds = 0;
}
