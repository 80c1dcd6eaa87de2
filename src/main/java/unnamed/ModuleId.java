package unnamed;

/** Moduł terminala, do którego należy pakiet (dwie cyfry w nagłówku). */
enum ModuleId {
    tt_00TerminalManagementModule("00"), tt_01CardPayment("01"), tt_02Fleet("02"), tt_04EVoucher("04"),
    tt_05TransKasa("05"), tt_06Server("06"), tt_07Loyalty("07"), tt_08Bill("08"), tt_09Coupon("09"),
    tt_10GiftCard("10");

    final String code;

    ModuleId(String code) {
        this.code = code;
    }
}
