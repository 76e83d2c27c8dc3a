/*
 * XStream converter for MongoDB TagSet values. Marshalling writes each Tag as a complete child
 * item, and unmarshalling reads every child back as a Tag and builds a new TagSet from them. An
 * empty set writes no children and reads back as an empty TagSet.
 */
package app.utils.connman;

import com.mongodb.Tag;
import com.mongodb.TagSet;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.AbstractCollectionConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.ArrayList;
import java.util.List;

public class TagSetConverter extends AbstractCollectionConverter {
    public TagSetConverter(Mapper mapper) {
        super(mapper);
    }

    public boolean canConvert(Class cls) {
        // Accepts TagSet and its subclasses and rejects null, so only those types are routed here.
        return cls != null && TagSet.class.isAssignableFrom(cls);
    }

    public void marshal(Object obj, HierarchicalStreamWriter hierarchicalStreamWriter, MarshallingContext marshallingContext) {
        ((TagSet) obj).iterator().forEachRemaining(tag -> {
            writeCompleteItem(tag, marshallingContext, hierarchicalStreamWriter);
        });
    }

    public Object unmarshal(HierarchicalStreamReader hierarchicalStreamReader, UnmarshallingContext unmarshallingContext) {
        ArrayList arrayList = new ArrayList();
        while (hierarchicalStreamReader.hasMoreChildren()) {
            // Children are read in document order, so tags keep their written order.
            arrayList.add((Tag) readCompleteItem(hierarchicalStreamReader, unmarshallingContext, null));
        }
        return new TagSet(arrayList);
    }
}
