package unnamed;

/**
 * Zadanie w kolejce wykonawcy wraz z oczekiwaniem wywołującego, zwalnianym po wykonaniu.
 */
class QueuedTask {

    private final Runnable task;
    private final Waiter waiter;

    QueuedTask(PetrolClient service, Waiter waiter, Runnable task) {
        this.waiter = waiter;
        this.task = task;
    }

    Runnable getTask() {
        return task;
    }

    void complete() {
        waiter.signal();
    }
}
