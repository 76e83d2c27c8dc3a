package app.utils.connman;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bson.Document;

public class IndexSpec implements Comparable {

  public String name = "";
  public String viewOn = null;
  public List pipeline = new ArrayList<>();
  public Map extraFields = new HashMap<>();

  public int compareName(IndexSpec o) {
    return this.name.compareTo(o.name);
  }

  public Document toDocument() {
    Document result = new Document().append("create", name).append("viewOn", viewOn)
        .append("pipeline", pipeline);
    // Applied last, so an extra field with the same key as one above would replace it;
    // fromDocument never stores those keys in extraFields.
    result.putAll(extraFields);
    return result;
  }

  public static IndexSpec fromDocument(Document source) {
    IndexSpec result = new IndexSpec();
    for (Iterator it = source.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry next = (Map.Entry) it.next();
      // For example, {create: "v", viewOn: "c", collation: {...}} sets name "v" and viewOn "c",
      // keeps the empty default pipeline, and puts collation in extraFields.
      switch ((String) next.getKey()) {
        case "create" -> {
          result.name = (String) next.getValue();
        }
        case "viewOn" -> result.viewOn = (String) next.getValue();
        case "pipeline" -> result.pipeline = (List) next.getValue();
        default -> result.extraFields.put((String) next.getKey(), next.getValue());
      }
    }
    return result;
  }

  @Override
  public int compareTo(Object o) {
    return compareName((IndexSpec) o);
  }
}
