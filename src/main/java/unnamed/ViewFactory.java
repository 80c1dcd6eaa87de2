package unnamed;

/**
 * Przekazywany przez program POS panelowi ustawień.
 */
public interface ViewFactory {
}
