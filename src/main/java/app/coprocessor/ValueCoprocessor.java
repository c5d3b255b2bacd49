package app.coprocessor;

/**
 * A {@link Coprocessor} whose value can be set.
 *
 * @see Coprocessor
 */
public interface ValueCoprocessor extends Coprocessor {

    /**
     * Accepts any Object; no type is enforced by this interface.
     */
    void setValue(Object value);
}
