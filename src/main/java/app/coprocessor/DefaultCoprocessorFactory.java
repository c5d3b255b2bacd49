package app.coprocessor;

abstract class DefaultCoprocessorFactory {

    /**
     * Creates the {@link Coprocessor}.

     * @return a new instance of the {@link Coprocessor}
     */
    public static final Coprocessor create(final ValueCoprocessor value) {
        // The given value becomes the delegate. Job is always null here.
        return new JobCoprocessor(value, null);
    }
}
