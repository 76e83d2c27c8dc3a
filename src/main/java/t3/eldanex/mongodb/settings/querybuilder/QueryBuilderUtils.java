package t3.eldanex.mongodb.settings.querybuilder;

import org.pmw.tinylog.Logger;

import app.utils.uuid.PropertyStore;

/**
 * Keeps the sash weights between a query editor and its visual query builder in the builder's
 * settings store.
 */
public class QueryBuilderUtils {

    private static final String WEIGHTS_KEY = "sashWeights";

    private QueryBuilderUtils() {
    }

    /** Stores the weights, as comma-separated numbers, and saves the store. */
    public static void writeWeights(PropertyStore store, int[] weights) {
        StringBuilder text = new StringBuilder();
        for (int weight : weights) {
            if (text.length() > 0) {
                text.append(',');
            }
            text.append(weight);
        }
        store.put(WEIGHTS_KEY, text.toString());
        store.save();
    }

    /** The stored weights of the two parts; the given defaults when none or invalid ones are stored. */
    public static int[] readWeights(PropertyStore store, int first, int second) {
        String text = store.get(WEIGHTS_KEY);
        if (text != null) {
            String[] parts = text.split(",");
            if (parts.length == 2) {
                try {
                    int[] weights = {Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
                    if (weights[0] > 0 && weights[1] > 0) {
                        return weights;
                    }
                } catch (NumberFormatException e) {
                    Logger.debug("Invalid query builder weights: " + text);
                }
            }
        }
        return new int[] {first, second};
    }
}
