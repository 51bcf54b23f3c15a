/*
 * Caches one channel's raw ability bytes and tests bit masks against their first four bytes.
 */
package com.taltalia.eye.publico.model;

/**
 * Ability bytes of a channel, as the device returns them (custom function 1952), cached per window.
 */
public class AbilityChannel {
    private byte[] abilityData;

    public AbilityChannel() {
    }

    public byte[] getAbilityData() {
        return abilityData;
    }

    public void setAbilityData(byte[] abilityData) {
        this.abilityData = abilityData;
    }

    /**
     * 1 supported, 2 not supported (mask checked against the first ability bytes).
     */
    public int getAbilityState(int mask) {
        return hasAbility(mask) ? 1 : 2;
    }

    /**
     * Without cached data every ability counts as missing, so getAbilityState gives 2.
     */
    public boolean hasAbility(int mask) {
        if (abilityData == null) return false;
        int flags = 0;
        // Builds a little-endian int from at most four bytes: {0x05, 0x01} gives 0x0105. Bytes
        // beyond the fourth are ignored and missing ones count as zero.
        for (int i = 0; i < abilityData.length && i < 4; i++) {
            flags |= (abilityData[i] & 0xff) << (8 * i);
        }
        // Every bit of the mask must be set: 0x0105 passes mask 0x0101 but fails 0x0002.
        return (flags & mask) == mask;
    }
}
