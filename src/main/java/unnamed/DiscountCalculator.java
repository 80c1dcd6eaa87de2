package unnamed;

/**
 * Wartość po rabacie procentowym.
 */
class DiscountCalculator {

    /**
     * Kwota, która zostaje z aGross po rabacie aPercent procent; rabat jest zaokrąglany do groszy.
     * Liczona jest tu jedna kwota bez ilości, więc oba tryby rabatu dają ten sam wynik.
     */
    static Result calculate(Decimal aPercent, Decimal aGross, DiscountMode aMode) {
        Decimal discount = aGross.multiply(aPercent).divide(Decimals.HUNDRED, 2);
        return new Result(aGross.subtract(discount));
    }

    static class Result {

        private final Decimal value;

        Result(Decimal value) {
            this.value = value;
        }

        Decimal getValue() {
            return value;
        }
    }
}
