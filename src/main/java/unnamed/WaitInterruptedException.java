package unnamed;

/**
 * Oczekiwanie na wykonanie zadania zostało przerwane.
 */
class WaitInterruptedException extends Exception {

    WaitInterruptedException(InterruptedException cause) {
        super(cause);
    }
}
