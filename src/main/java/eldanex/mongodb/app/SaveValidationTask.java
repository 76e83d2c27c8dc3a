package eldanex.mongodb.app;

import org.bson.Document;

import app.utils.connman.Connection2;
import t3.eldanex.gui.validation.ValidationRules;
import t3.utils.mongo.ops.AbstractTask;

/**
 * Background part of saving a collection's validation: sets the validator, level and action on
 * the server with collMod.
 */
class SaveValidationTask extends AbstractTask {

    final Connection2 connection;
    final String database;
    final String collection;
    final ValidationRules rules;
    final AppController mainController;

    SaveValidationTask(AppController mainController, Connection2 connection, String database, String collection,
            ValidationRules rules) {
        this.mainController = mainController;
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        this.rules = rules;
    }

    @Override
    public void run() {
        connection.getDatabase(database).runCommand(new Document("collMod", collection)
                .append("validator", Document.parse(rules.validator.toJson()))
                .append("validationLevel", rules.validationLevel)
                .append("validationAction", rules.validationAction));
    }
}
