package unnamed;

/**
 * Rodzaj danych odpowiedzi: obiekt albo tablica.
 */
enum ReceiveDataType {
    UdrStruct,
    UdrIterator
}
