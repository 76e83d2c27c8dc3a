package t3.utils.config;

import java.util.EnumMap;
import java.util.Map;

import app.utils.uuid.AppContext;
import app.utils.uuid.PropertyStore;
import t3.eldanex.gui.notifications.Promotion;

/**
 * Settings of the main window's connection tree kept between sessions: whether other views may
 * select items in the tree, and the promotions already shown, each with the build that showed it.
 */
public final class ConnectionSettings {

    private static final String KEY_ENABLED = "treeSelectionEnabled";
    private static final String PROMOTION_PREFIX = "shownPromotion.";
    private static final ConnectionSettings INSTANCE = new ConnectionSettings();

    private final PropertyStore store = AppContext.getInstance().getStore("ConnectionSettings");
    private final Map<Promotion, Object> shownPromotions = new EnumMap<>(Promotion.class);

    private ConnectionSettings() {
        for (Promotion promotion : Promotion.values()) {
            String build = store.get(PROMOTION_PREFIX + promotion.name());
            if (build != null) {
                shownPromotions.put(promotion, build);
            }
        }
    }

    public static ConnectionSettings getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return store.getBoolean(KEY_ENABLED, true);
    }

    /** The shown promotions; changes are written by {@link #save()}. */
    public Map<Promotion, Object> getShownPromotions() {
        return shownPromotions;
    }

    public void save() {
        for (Promotion promotion : Promotion.values()) {
            Object build = shownPromotions.get(promotion);
            store.put(PROMOTION_PREFIX + promotion.name(), build == null ? null : String.valueOf(build));
        }
        store.save();
    }
}
