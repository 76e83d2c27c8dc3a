package app.sharing.invite;

import org.bson.types.ObjectId;

import app.sharing.MenuBuilder;
import app.sharing.QueryKeys;
import t3.items.ItemKind;
import t3.items.ItemMapper;
import t3.sharing.ResourceDescriptor;
import t3.utils.gui.icons.IconName;

/**
 * A shared or local resource as the resource trees show it: its name, icon, kind and descriptor,
 * the item it holds, and the tree node that stands for it.
 */
public interface ResourceAdapter<T, U> {

    String getName();

    IconName getIcon();

    ItemKind getKind();

    ResourceDescriptor getDescriptor();

    /** The item the resource holds, such as a connection or a saved query; null until loaded. */
    ItemMapper getContent();

    /** The item with the id and parent id under which the resource is placed in its tree. */
    ItemMapper getInfo();

    ItemMapper getItem();

    /** The id, parent id and state of the resource as the sharing service keeps them. */
    ResourceDescriptor getMetadata();

    /** The item whose kind decides the tabs in which the resource is listed. */
    ItemMapper getTarget();

    /** The tree node for this resource under the given parent. */
    QueryKeys createNode(MenuBuilder parent);

    /** The id under which the sharing service keeps the resource; null for a resource it does not hold. */
    static ObjectId toObjectId(ResourceAdapter resource) {
        return resource instanceof t3.model.ItemRecord record ? record.getObjectId() : null;
    }
}
