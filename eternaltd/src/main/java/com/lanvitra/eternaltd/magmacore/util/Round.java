package com.lanvitra.eternaltd.magmacore.util;

public class Round {
    private Round() {
    }

    /**
     * Rounds half up to two decimals, e.g. 1.005 stays 1.0 because it is stored just below, while
     * 0.125 gives 0.13 and -0.125 gives -0.12.
     */
    public static double twoDecimalPlaces(double value) {
        // NaN gives 0.0, because Math.round maps NaN to 0.
        return Math.round(value * 100d) / 100d;
    }
}
