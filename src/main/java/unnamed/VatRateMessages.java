/*
 * A lazily created singleton message bundle. getInstance makes the instance on its first call and
 * calls createBundle on every call before returning it.
 */
package unnamed;

/**
 * Teksty komunikatów zestawienia stawek VAT.
 */
public class VatRateMessages extends ResourceBundleBase {

    private static VatRateMessages instance = null;

    private VatRateMessages() {
    }

    public static VatRateMessages getInstance() {

        if (instance == null) {
            instance = new VatRateMessages();
        }

        instance.createBundle();

        return instance;

    }

    @Override
    public String getBundleNameJar() {
        // The bundle base name passed to ResourceBundleBase.
        return "pl.com.galnolix.retail.vatrate.messages";
    }

}
