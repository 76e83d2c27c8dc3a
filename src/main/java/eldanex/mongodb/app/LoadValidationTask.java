package eldanex.mongodb.app;

import org.bson.Document;

import app.utils.connman.Connection2;
import t3.eldanex.gui.validation.ValidationRules;
import t3.utils.mongo.ops.AbstractTask;

/**
 * Background part of reading a collection's validation: copies its validator, level and action
 * from the collection's options into the rules.
 */
class LoadValidationTask extends AbstractTask {

    final Connection2 connection;
    final String database;
    final String collection;
    final ValidationRules rules;
    final AppController mainController;

    LoadValidationTask(AppController mainController, Connection2 connection, String database, String collection,
            ValidationRules rules) {
        this.mainController = mainController;
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        this.rules = rules;
    }

    @Override
    public void run() {
        final Document info = connection.getDatabase(database).listCollections()
                .filter(new Document("name", collection)).first();
        if (info == null) {
            throw new IllegalStateException("Collection '" + collection + "' not found in " + database);
        }
        final Document options = info.get("options", new Document());
        rules.validator = options.get("validator", new Document());
        // The server's defaults apply when a collection has no validation settings of its own.
        rules.validationLevel = options.get("validationLevel", "strict");
        rules.validationAction = options.get("validationAction", "error");
    }
}
