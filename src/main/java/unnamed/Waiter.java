package unnamed;

/**
 * Oczekiwanie wywołującego na zakończenie jednego zadania.
 */
interface Waiter {

    void await() throws WaitInterruptedException;

    void signal();
}
