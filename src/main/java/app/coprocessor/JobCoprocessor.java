package app.coprocessor;

import kotlinx.coroutines.Job;

/**
 * <p>
 * Coprocessor that keeps a delegate and an optional {@link Job}.
 * </p>
 *
 * @see CoprocessorFactory
 * @see Job
 * @see Coprocessor
 */
final class JobCoprocessor implements Coprocessor {
    private final Job job;
    private final Coprocessor delegate;

    /**
     * Neither argument is checked. The default factory always passes a null job.
     */
    public JobCoprocessor(Coprocessor delegate, Job job) {
        this.job = job;
        this.delegate = delegate;
    }

}
