/*
 * Request type with no fields; its instances carry no data.
 */
package de.allania.dto;

public class KontoRequestDTO {
}
