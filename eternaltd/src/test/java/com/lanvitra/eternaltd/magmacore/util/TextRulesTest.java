/*
 * Checks colour-code conversion and two-decimal half-up rounding.
 */
package com.lanvitra.eternaltd.magmacore.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TextRulesTest {
    @Test
    void colourCodesAreConvertedAndOtherAmpersandsKept() {
        assertEquals("§6Cost: §l5", ChatColorConverter.convert("&6Cost: &l5"));
        // Neither a lone ampersand nor &z is a colour code, so both stay unchanged.
        assertEquals("Salt & pepper &z", ChatColorConverter.convert("Salt & pepper &z"));
        assertEquals("", ChatColorConverter.convert(null));
    }

    @Test
    void roundingIsHalfUpToTwoDecimals() {
        assertEquals(0.13, Round.twoDecimalPlaces(0.125));
        // Half-up rounds toward positive infinity: -0.125 becomes -0.12.
        assertEquals(-0.12, Round.twoDecimalPlaces(-0.125));
        assertEquals(0.67, Round.twoDecimalPlaces(2d / 3));
        assertEquals(20.0, Round.twoDecimalPlaces(20));
    }
}
