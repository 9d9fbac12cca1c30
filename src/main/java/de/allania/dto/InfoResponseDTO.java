/*
 * Response wrapper whose only field is an Info with online totals.
 */
package de.allania.dto;

public class InfoResponseDTO {
    public Info info;
}
