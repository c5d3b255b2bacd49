package app.coprocessor;

/**
 * Creates coprocessors.
 */
public abstract class CoprocessorFactory {
    /**
     * Creates the {@link Coprocessor}.
     *
     * @return a new instance of the {@link Coprocessor}
     */
    public static final Coprocessor create(ValueCoprocessor value) {
        // Each call returns a new instance built by DefaultCoprocessorFactory.
        return DefaultCoprocessorFactory.create(value);
    }
}
