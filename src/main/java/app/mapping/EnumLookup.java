/*
 * Resolves an enum constant by name when the class is wildcard-typed.
 */
package app.mapping;

class EnumLookup {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object valueOf(Class<? extends Enum<?>> type, String name) {
        return Enum.valueOf((Class) type, name);
    }
}
