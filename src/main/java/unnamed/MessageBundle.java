/*
 * Provides a single message bundle for the collector; getInstance creates the instance on first
 * use but calls createBundle on every call.
 */
package unnamed;

public class MessageBundle extends ResourceBundleBase {
    
    private static MessageBundle instance = null;
    
    private MessageBundle() {
    }
    
    public static MessageBundle getInstance() {

        if (instance == null) {
            instance = new MessageBundle();
        }
        
        instance.createBundle();
        
        return instance;
        
    }

    @Override
    public String getBundleNameJar() {
        return "pl.com.galnolix.retail.virtualinventory.messages";
    }
    
}
