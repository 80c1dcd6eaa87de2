package unnamed;

/** Kierunek pakietu: UP0 do terminala, UP1 do kasy. */
enum MessageDirection {
    UP0_toTerminal("UP0"), UP1_toPC("UP1");

    final String code;

    MessageDirection(String code) {
        this.code = code;
    }
}
