package app.utils.uuid;

/**
 * The application's persistent flags, kept in their own settings store and written out by flush.
 */
public class KerberosLinkListener {

    private final PropertyStore store = AppContext.getInstance().getStore("persistent-flags");

    public void flush() {
        store.flush();
    }
}
