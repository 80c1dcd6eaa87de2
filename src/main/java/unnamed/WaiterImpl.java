/*
 * Lets one caller block until a single signal arrives, using a one-count latch; a signal before
 * await lets await return at once, and interruption is rethrown as WaitInterruptedException.
 */
package unnamed;

import java.util.concurrent.CountDownLatch;

class WaiterImpl implements Waiter {

    private final CountDownLatch done = new CountDownLatch(1);

    @Override
    public void await() throws WaitInterruptedException {
        try {
            done.await();
        } catch (InterruptedException e) {
            throw new WaitInterruptedException(e);
        }
    }

    @Override
    public void signal() {
        done.countDown();
    }
}
