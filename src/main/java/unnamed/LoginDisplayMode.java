package unnamed;

/**
 * Sposób wyświetlania zalogowanego użytkownika; LoginModeSetting podaje go jako indeks.
 */
public enum LoginDisplayMode {
    NAME_SURNAME,
    LOGIN
}
