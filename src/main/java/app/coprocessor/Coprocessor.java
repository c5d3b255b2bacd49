package app.coprocessor;

/**
 * The type every coprocessor has.
 */
public interface Coprocessor {
}
