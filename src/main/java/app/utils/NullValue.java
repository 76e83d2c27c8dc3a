/*
 * Placeholder object for null that equals null and its own instance only, and prints as "null".
 */
package app.utils;

/**
 * Stands in for a null value; it is equal to null and to itself.
 *
 */
final class NullValue {

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return true;
        }
        if (!(o instanceof NullValue)) {
            return false;
        }
        return (o == this);
    }

    @Override
    public String toString() {
        return "null";
    }

}
