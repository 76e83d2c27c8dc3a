package eldanex.gui;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Menu;

/**
 * Menu contributor that hands the menu to a consumer, which adds its own items.
 */
class ConsumerMenuContributor implements ViewContext {
    private final Consumer consumer;

    ConsumerMenuContributor(Consumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public void addTo(Menu menu) {
        consumer.accept(menu);
    }
}
