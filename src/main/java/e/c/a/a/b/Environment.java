/*
 * Exposes one Executor, named for running callbacks.
 */
package e.c.a.a.b;

import java.util.concurrent.Executor;

public interface Environment {
    Executor getCallbackExecutor();
}
