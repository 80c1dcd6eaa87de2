package unnamed;

/**
 * Ustawienia stanowiska POS: pary klucz-wartość.
 */
public class PosSettings extends Settings {
}
