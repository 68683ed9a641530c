/*
 * Fuel types of a vehicle. parse matches a name ignoring case, e.g. "diesel" gives DIESEL. Any
 * unmatched text gives UNDEF, and a null argument throws.
 */
package app.dtc;

public enum FuelType {
    ESSENCE,
    DIESEL,
    ELECTRIC,
    HYBRID,
    UNDEF;

    public static FuelType parse(String type) {
        if (type.equalsIgnoreCase(FuelType.ESSENCE.name())) {
            return FuelType.ESSENCE;
        }

        if (type.equalsIgnoreCase(FuelType.DIESEL.name())) {
            return FuelType.DIESEL;
        }

        if (type.equalsIgnoreCase(FuelType.ELECTRIC.name())) {
            return FuelType.ELECTRIC;
        }

        if (type.equalsIgnoreCase(FuelType.HYBRID.name())) {
            return FuelType.HYBRID;
        }

        return FuelType.UNDEF;
    }
}
