/*
 * Seven constants, each carrying a string equal to its own name. convert matches that string
 * ignoring case, so "l18" yields L18, and it returns null for text with no match or for null
 * input.
 */
package com.brivilio.cdc.configuration.enums;

public enum FrequencyEnum {
    L07("L07"),
    L09("L09"),
    L18("L18"),
    L21("L21"),
    L23("L23"),
    L26("L26"),
    L35("L35");

    public String frequencyValue;

    private FrequencyEnum(String frequencyValue) {
        this.frequencyValue = frequencyValue;
    }

    public String getValue() {
        return frequencyValue;
    }

    public static FrequencyEnum convert(String value) {
        for (FrequencyEnum frequency : FrequencyEnum.values()) {
            if (frequency.getValue().equalsIgnoreCase(value)) {
                return frequency;
            }
        }
        return null;
    }
}
