// Stand-in for the Paper server API.
package org.bukkit.persistence;

/**
 * Bukkit's interface also has getComplexType, toPrimitive and fromPrimitive, which are absent
 * here.
 */
public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Byte> BYTE = new PrimitivePersistentDataType<>(Byte.class);
    PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>(String.class);
    Class<P> getPrimitiveType();

    class PrimitivePersistentDataType<T> implements PersistentDataType<T, T> {
        private final Class<T> type;

        PrimitivePersistentDataType(Class<T> type) {
            this.type = type;
        }

        @Override public Class<T> getPrimitiveType() { return type; }

    }
}
