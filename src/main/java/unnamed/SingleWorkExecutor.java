/*
 * Runs queued tasks one at a time on its own thread, which the constructor starts. The main inbox
 * is drained first. Deferred tasks then run one by one, and the worker returns to the main inbox
 * as soon as it holds work. After each task, complete is called on its QueuedTask. When the loop
 * finds nothing to do, it sleeps 10 ms before polling again.
 */
package unnamed;

import java.util.concurrent.LinkedBlockingQueue;

class SingleWorkExecutor extends Thread {
    private LinkedBlockingQueue<QueuedTask>  inbox = new LinkedBlockingQueue<>();
    private LinkedBlockingQueue<QueuedTask> deferredInbox = new LinkedBlockingQueue<>();
    private volatile boolean stopped;
    final PetrolClient service;

    SingleWorkExecutor(PetrolClient service) {
        super();
        this.service = service;
        setName("TPetrolClientService.TSingleWorkExecutor");
        start();
    }

    @Override
    public void run() {
        do {
            // run all queued tasks
            QueuedTask task = inbox.poll();
            while (task != null && !stopped) {
                task.getTask().run();
                task.complete();
                task = inbox.poll();
            }
            // perform tasks with low priority
            boolean isIdle = true;
            task = deferredInbox.poll();
            while (task != null && !stopped) {
                task.getTask().run();
                task.complete();
                // yield to the main queue as soon as it has work
                if (inbox.size()>0) {
                    isIdle = false;
                    break;
                }
                task = deferredInbox.poll();
            }
            // The sleep is skipped when the deferred loop broke off for main-queue work.
            if (isIdle && !stopped) {
                try {
                    sleep(10);
                } catch (InterruptedException ee) {
                    // An interrupt during the sleep ends the loop and the thread.
                    break;
                }
            }
        } while (!stopped);
    }

    void submit(QueuedTask task) {
        inbox.add(task);
    }

    void submitDeferred(QueuedTask task) {
        deferredInbox.add(task);
    }

    void shutdown() {
        // Checked between tasks, so join waits for the current task and at most one 10 ms sleep.
        // Tasks still queued then are not run.
        stopped = true;
        try {
            join();
        } catch (InterruptedException ee) {
            return;
        }
    }
}
