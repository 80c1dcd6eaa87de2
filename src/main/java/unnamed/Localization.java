/*
 * Lazily creates a single shared instance; getInstance calls createBundle on each call, not only
 * when the instance is first made.
 */
package unnamed;

public class Localization extends ResourceBundleBase {

    private static Localization instance = null;

    private Localization() {
    }

    public static Localization getInstance() {

        if (instance == null) {
            instance = new Localization();
        }

        instance.createBundle();

        return instance;
    }

    @Override
    public String getBundleNameJar() {
        return "pl.com.galnolix.retail.localization";
    }
}
