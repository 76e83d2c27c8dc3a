package app.utils.connman;

import com.mongodb.Tag;
import com.mongodb.TagSet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Shows a read preference tag set of the connection dialog as name:value pairs.
 */
class TagLabelProvider extends LabelProvider {

    final ConnectionDialog owner;

    TagLabelProvider(ConnectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        if (!(element instanceof TagSet tagSet)) {
            return super.getText(element);
        }
        final List<String> parts = new ArrayList<>();
        for (final Tag tag : tagSet) {
            parts.add(tag.getName() + ":" + tag.getValue());
        }
        // An empty set matches any member.
        return parts.isEmpty() ? "{ }" : "{ " + String.join(", ", parts) + " }";
    }
}
