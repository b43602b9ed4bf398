/*
 * Immutable pair of a Long x and a y of any type; either may be null.
 */
package com.brivilio.cdc.server.dto;

public class ChartDTO {
    private final Long x;
    private final Object y;

    public ChartDTO(Long x, Object y) {
        this.x = x;
        this.y = y;
    }

    public Long getX() {
        return x;
    }

    public Object getY() {
        return y;
    }
}
