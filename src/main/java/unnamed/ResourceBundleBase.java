package unnamed;

import java.util.ResourceBundle;

/**
 * Teksty wczytywane z pliku .properties o nazwie podanej przez klasę pochodną.
 */
abstract class ResourceBundleBase {

    private ResourceBundle bundle;

    public abstract String getBundleNameJar();

    void createBundle() {
        if (bundle == null) {
            bundle = ResourceBundle.getBundle(getBundleNameJar());
        }
    }

    String getString(String key) {
        return bundle.getString(key);
    }
}
