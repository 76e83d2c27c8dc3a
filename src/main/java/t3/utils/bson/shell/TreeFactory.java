package t3.utils.bson.shell;

import java.util.Date;
import java.util.Map;
import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.types.BSONTimestamp;
import org.bson.types.Binary;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;

import app.utils.document.Collection2;
import app.utils.document.Database;

/**
 * Builds the serializer trees: the shell form (ObjectId(...), ISODate(...), NumberInt(...)) or the
 * extended-JSON form ({ "$oid" : ... }, { "$date" : ... }).
 */
class TreeFactory
{
    private TreeFactory()
    {
    }

    static SerializerTree create()
    {
        return create(false);
    }

    static SerializerTree create(boolean jsonMode)
    {
        SerializerTree tree = new SerializerTree();

        tree.register(Database.class, new DocumentSerializer(tree));
        tree.register(Collection2.class, new ArraySerializer(tree));
        tree.register(Map.class, new MapSerializer(tree));
        tree.register(CodeWScope.class, new CodeWScopeSerializer(tree));
        tree.register(CodeWithScope.class, new CodeWScopeSerializer(tree));
        tree.register(Float.class, new FloatSerializer());
        tree.register(Pattern.class, new RegexSerializer());
        tree.register(BsonRegularExpression.class, new RegexSerializer());
        tree.register(MinKey.class, new MinKeySerializer());
        tree.register(Decimal128.class, new NumberDecimalSerializer());

        if(jsonMode)
        {
            tree.register(ObjectId.class, new OidSerializer());
            tree.register(Date.class, new DateSerializer());
            tree.register(Binary.class, new Base64Serializer());
            tree.register(byte[].class, new Base64Serializer());
            TimestampSerializer timestamps = new TimestampSerializer("{ \"$date\" : \"", "\" }", true);
            tree.register(BSONTimestamp.class, timestamps);
            tree.register(BsonTimestamp.class, timestamps);
        }
        else
        {
            tree.register(ObjectId.class, new ObjectIdSerializer());
            tree.register(Date.class, new ISODateSerializer());
            tree.register(Binary.class, new BinarySerializer());
            tree.register(byte[].class, new BinarySerializer());
            tree.register(Integer.class, new Int32Serializer());
            tree.register(Long.class, new LongSerializer());
            tree.register(BSONTimestamp.class, new TimestampSerializer());
            tree.register(BsonTimestamp.class, new TimestampSerializer());
        }
        return tree;
    }
}
