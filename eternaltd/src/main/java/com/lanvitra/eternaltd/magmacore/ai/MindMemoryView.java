/*
 * Typed key-value memory for a mind, with a set overload that also takes an expiration game tick.
 */
package com.lanvitra.eternaltd.magmacore.ai;

import java.util.Optional;

public interface MindMemoryView {
    <T> Optional<T> get(MindMemoryKey<T> key);

    <T> void set(MindMemoryKey<T> key, T value);

    <T> void set(MindMemoryKey<T> key, T value, long expirationGameTick);

    void forget(MindMemoryKey<?> key);

    boolean contains(MindMemoryKey<?> key);
}
