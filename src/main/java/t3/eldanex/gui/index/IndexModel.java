/*
 * Holds one index definition as two node trees, keys and options, and turns them into the MongoDB
 * driver's IndexOptions. The getters read typed values from options and fall back to null or false
 * when a value is missing or has another type. The setters create, retype or remove option nodes,
 * so a false, null or blank value leaves no node behind. normalizeTextKeys splits a raw definition
 * into the two trees. equals, hashCode and differsOnlyByHidden compare serialized keys and the
 * built IndexOptions, and toMap and fromMap carry both trees as Documents.
 */
package t3.eldanex.gui.index;

import com.mongodb.MongoClient;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.IndexOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.bson.BsonDocument;
import org.bson.Document;

import app.utils.CollationException;
import app.utils.CollationConverter;
import app.utils.document.FieldType;
import app.utils.document.Collection2;
import app.utils.document.DocumentNode;
import app.utils.document.Database;
import t3.utils.mongo.DocumentCodec;
import t3.eldanex.gui.index.options.IndexType;

/**
 * Mutable and not synchronized; every accessor works directly on the two collections below, which
 * setKeys, setOptions, normalizeTextKeys and fromMap replace as a whole.
 */
public final class IndexModel {
	
	private static final String NAME_FIELD = "name";
	
	public static final String COLLATION_FIELD = "collation";
	
	private static final String PARTIAL_FILTER_FIELD = "partialFilterExpression";
	
	private static final String TEXT_TYPE = "Text";
	
	private static final String WILDCARD_TYPE = "Wildcard";
	
	private static final String REGULAR_TYPE = "Regular";

	private static final String HASHED_TYPE = "Hashed";

	private static final String CLUSTERED_TYPE = "Clustered";

	private static final String GEOSPATIAL_TYPE = "Geospatial";

	/**
	 * Index key fields in order; getIndexType compares each child's value against IndexType values
	 * and matches each child's name against the wildcard pattern.
	 */
	private Collection2 keys = new Collection2();
	
	/**
	 * Every other index setting as a named child (name, unique, weights, collation and so on); all
	 * option getters and setters read and write this collection.
	 */
	private Collection2 options = new Collection2();
	
	/**
	 * Get a clone of IndexModel
	 * @return IndexModel
	 */
	public IndexModel copy() {
		// The new model gets fresh collections filled with the result of copy() on each child, so
		// adding or removing children in one model does not change the other's collections.
		IndexModel copy = new IndexModel();
		
		Collection2 targetKeys = copy.keys;
		keys.getChildren().forEach((f) -> {
			targetKeys.addChild(((DocumentNode) f).copy());
		});
		
		Collection2 targetOptions = copy.options;
		options.getChildren().forEach((f) -> {
			targetOptions.addChild(((DocumentNode) f).copy());
		});
		
		return copy;
	}
	
	/**
	 * Splits an index definition into keys and options, expanding text index keys from the weights.
	 * @param model
	 */
	public void normalizeTextKeys(Collection2 model){
		// The passed collection is mutated (its "key" child is removed) and then kept as this
		// model's options, so the caller must not reuse it as a separate definition.
		Objects.requireNonNull(model);
		DocumentNode node = model.getChild("key");
		if(node instanceof Database){
			List children = ((Database)node).getChildren();
			boolean isText = false;
			// For a plain key document each pass rebuilds keys from all key children, so after the
			// loop keys holds every key field; when "key" has no children or is not a Database,
			// keys keep their earlier value.
			for(int i=0; i < children.size(); i++){
				DocumentNode n = (DocumentNode)children.get(i);
				// Marks a text index; the expansion below runs only for an "_ftsx" entry that
				// comes after such an "_fts" entry.
				if(n.getName().equals("_fts") && n.getValue().equals("text")){
					isText = true;
				} else if(isText && n.getName().equals("_ftsx")){
					DocumentNode weights = model.getChild("weights");
					if(weights instanceof Database){
						int countNode = 0;
						for(Object itm: weights.getChildren()){
							DocumentNode item = (DocumentNode) itm;
							
							// Each weight becomes a key whose value is the text index type
							// description; the weights node itself stays in options for
							// getWeights.
							DocumentNode toAdd = new DocumentNode(node, item.getName(),FieldType.STRING, IndexType.TEXT.getDescription());
							countNode++;
							// New keys go directly after "_ftsx", in weights order. Example:
							// [_fts:"text", _ftsx:1] with weights {title:1, body:2} becomes [_fts,
							// _ftsx, title, body] at i = 1.
							children.add(i + countNode, toAdd);
						}
					}
					// Removing index i first and then i - 1 drops "_ftsx" and the entry just
					// before it, the "_fts" marker when it directly precedes; the example ends as
					// [title, body].
					children.remove(i);
					children.remove(i - 1);
					// The key collection is rebuilt with the expanded text keys before the loop ends.
					Collection2 dbText = new Collection2();
					node.getChildren().forEach(dbText::addChild);
					this.setKeys(dbText);
					// Stops the scan, so keys after "_ftsx" are neither checked again nor rebuilt
					// by the line below.
					break;
				}
				Collection2 dbNew = new Collection2();
				node.getChildren().forEach(dbNew::addChild);
				
				this.setKeys(dbNew);
			}
		}
		
		// Only the key document is taken out; every remaining child, including weights, becomes an
		// option.
		if(node != null)
			model.removeChild(node);
		
		this.setOptions(model);
	}

	public Collection2 getKeys() {
		return keys;
	}

	public void setKeys(Collection2 keys) {
		this.keys = keys;
	}
	
	public Collection2 getOptions() {
		return options;
	}
	
	public void setOptions(Collection2 options) {
		this.options = options;
	}
	
	/**
	 * The weight node is added to "weights", which is created when it does not exist yet.
	 */
	public void addWeight(DocumentNode weight){
		// Weights live under the "weights" option as a Database; when it is missing or not a
		// Database, a new one is created and appended.
		DocumentNode dn = this.options.getChild("weights");
		if(dn instanceof Database){
			Database weights = (Database) dn;
			weights.addChild(weight);
		} else {
			Database weights = new Database(this.options, "weights");
			weights.addChild(weight);
			this.options.addChild(weights);
		}
	}
	
	public void removeWeight(String fieldName){		
		DocumentNode dn = this.options.getChild("weights");
		if(dn instanceof Database){
			Database weights = (Database) dn;
			weights.removeChildByName(fieldName);
			// Keeps options free of an empty "weights" container once its last field is removed.
			removeIfEmpty(weights);
		}
	}
	
	private void removeIfEmpty(Database weights){
		List children = weights.getChildren();
		if(children.isEmpty()){
			this.options.removeChild(weights);
		}
	}
	
	public Collection getWeights(){
		DocumentNode dn = this.options.getChild("weights");
		if(dn instanceof Database){
			// Returns whatever the weights node's getChildren() gives; with no weights node the
			// caller gets a new empty list.
			return dn.getChildren();
		}
		
		return new ArrayList();
	}
	
	public void setWeights(Collection weights) {
		// A null argument leaves the current weights as they are; an empty collection still yields
		// an empty "weights" node, unlike removeWeight.
		if (weights == null) {
			return;
		} else {
			// Remove existing weights
			this.options.removeChildByName("weights");
			Database weightsDatabase = new Database(this.options, "weights");

			weights.forEach((w) -> {
				weightsDatabase.addChild((DocumentNode) w);
			});

			this.options.addChild(weightsDatabase);
		}
	}
	
	public String getName(){
		// A name stored with a non-string value reads as null.
		final Object val = options.getChildValue(NAME_FIELD);
		if (val instanceof String){
			return (String) val;
		}
		return null;
	}
	
	public void setName(String value) {
		// A null, empty or whitespace-only name removes the option instead of storing it.
		if ((value == null) || value.trim().isEmpty()) {
			options.removeChildByName(NAME_FIELD);
		} else {
			DocumentNode node = options.getChild(NAME_FIELD);
			if ( node == null ) {
				node = new DocumentNode(NAME_FIELD, FieldType.STRING);
				options.addChild(node);
			}
			// An existing node is retyped as well, so a name that came in with another type is
			// stored as a string from here on.
			node.setType(FieldType.STRING);
			node.setValue(value);
		}
	}
	
	public boolean isUnique(){
		// Only a Boolean true counts; a missing option or a value of another type reads as false.
		final Object val = options.getChildValue("unique");
		if (val instanceof Boolean){
			return (Boolean) val;
		}
		
		return false;
	}
	
	public void setUnique(Boolean unique){
		DocumentNode node = options.getChild("unique");
		// False and null are stored as absence: the node is removed, and isUnique then returns
		// false. setSparse, setHidden and setBackground follow the same rule.
		if (unique != null  && unique ) {
			if ( node == null ) {
				options.addChild(new DocumentNode( "unique", FieldType.BOOLEAN, true)); 
			} else {
				node.setType(FieldType.BOOLEAN);
				node.setValue(true);
			}
		} else {
			options.removeChild(node);
		}
	}
	
	public boolean isSparse(){
		final Object val = options.getChildValue("sparse");
		if (val instanceof Boolean){
			return (Boolean) val;
		}
		
		return false;
	}
	
	public void setSparse(Boolean sparse){
		DocumentNode node = options.getChild("sparse");
		if (sparse != null  && sparse) {
			if ( node == null ) {
				options.addChild(new DocumentNode("sparse", FieldType.BOOLEAN, true)); 
			} else {
				node.setType(FieldType.BOOLEAN);
				node.setValue(true);
			}
		} else {
			options.removeChild(node);
		}
	}

	public boolean isHidden(){
		final Object val = options.getChildValue("hidden");
		if (val instanceof Boolean){
			return (Boolean) val;
		}
		return false;
	}

	public void setHidden(Boolean hidden){
		DocumentNode node = options.getChild("hidden");
		if (hidden != null  && hidden ) {
			if ( node == null ) {
				options.addChild(new DocumentNode( "hidden", FieldType.BOOLEAN, true));
			} else {
				node.setType(FieldType.BOOLEAN);
				node.setValue(true);
			}
		} else {
			options.removeChild(node);
		}
	}

	public Long getExpireAfterSeconds() {
		final Object value = options.getChildValue("expireAfterSeconds");
		// Any Number is accepted and widened, e.g. an Integer 3600 reads as 3600L; the setter
		// always stores NUMBER_LONG.
		if ( value instanceof Number ) {
			return ((Number) value).longValue();
		}
		return null;
	}
	
	public void setExpireAfterSeconds( Long value ) {
		DocumentNode node = options.getChild("expireAfterSeconds");
		if ( value == null ) {
			options.removeChild(node);
		} else {
			if ( node == null ) {
				options.addChild(new DocumentNode("expireAfterSeconds", FieldType.NUMBER_LONG, value));
			} else {
				node.setType(FieldType.NUMBER_LONG);
				node.setValue(value);
			}
		}
	}

	public boolean isBackground(){
		final Object value = options.getChildValue("background");
		if (value instanceof Boolean){
			return (Boolean) value;
		}
		return false;
	}
	
	public void setBackground(Boolean value){
		DocumentNode node = options.getChild("background");
		if (value != null  && value ) {
			if ( node == null ) {
				options.addChild(new DocumentNode( "background", FieldType.BOOLEAN, true)); 
			} else {
				node.setType(FieldType.BOOLEAN);
				node.setValue(true);
			}
		} else {
			options.removeChild(node);
		}
	}
	
	public String getDefaultLanguage() {
		final Object value = options.getChildValue("default_language");
		if ( value instanceof String ) {
			return (String) value;
		}
		return null;
	}
	
	public void setDefaultLanguage( String value ) {
		DocumentNode node = options.getChild("default_language");
		// StringUtils.isBlank treats null, "" and whitespace-only text alike, so each of them
		// removes the option.
		if ( StringUtils.isBlank(value) ) {
			options.removeChild(node);
		} else {
			if ( node == null ) {
				options.addChild(new DocumentNode(options,"default_language", FieldType.STRING, value));
			} else {
				node.setType(FieldType.STRING);
				node.setValue(value);
			}
		}
	}
	
	public String getLanguageOverride(){
		final Object value = options.getChildValue("language_override");
		if (value instanceof String){
			return (String) value;
		}
		return null;
	}
	
	public void setLanguageOverride(String value){
		DocumentNode node = options.getChild("language_override");
		// Null or whitespace-only input removes the option, like setDefaultLanguage.
		if (value == null  || value.trim().isEmpty() ) {
			options.removeChild(node);
		} else {			
			if ( node == null ) {
				options.addChild(new DocumentNode( "language_override", FieldType.STRING, value));
			} else {
				node.setType(FieldType.STRING);
				node.setValue(value);
			}
		}
	}
	
	public Integer getTextIndexVersion(){
		final Object value = options.getChildValue("textIndexVersion");
		// Any Number is narrowed with intValue, e.g. a Long 3 reads as 3.
		if (value instanceof Number){
			return ((Number) value).intValue();
		}
		return null;
	}
	
	public void setTextIndexVersion( int value ) {
		DocumentNode node = options.getChild("textIndexVersion");
		// The primitive argument cannot be null, so 0 is the value that clears the option.
		if ( value == 0) {
			options.removeChild(node);
		} else {
			if ( node == null ) {
				options.addChild(new DocumentNode("textIndexVersion", FieldType.NUMBER_INT, value));
			} else {
				node.setType(FieldType.NUMBER_INT);
				node.setValue(value);
			}
		}
	}
	
	public Double getMin() {
		final Object value = options.getChildValue("min");
		// Any Number is accepted and returned as a double, e.g. Integer -90 reads as -90.0.
		if ( value instanceof Number ) {
			return ((Number)value).doubleValue();
		}
		return null;
	}
	
	public void setMin( Double value ) {
		DocumentNode node = options.getChild("min");
		if ( value == null ) {
			options.removeChild(node);
		} else {
			if ( node == null ) {
				options.addChild(new DocumentNode("min", FieldType.NUMBER, value));
			} else {
				node.setType(FieldType.NUMBER);
				node.setValue(value);
			}
		}
	}

	public Double getMax() {
		final Object value = options.getChildValue("max");
		if ( value instanceof Number ) {
			return ((Number)value).doubleValue();
		}
		return null;
	}
	
	public void setMax( Double value ) {
		DocumentNode node = options.getChild("max");
		if ( value == null ) {
			options.removeChild(node);
		} else {
			if ( node == null ) {
				options.addChild(new DocumentNode("max", FieldType.NUMBER, value));
			} else {
				node.setType(FieldType.NUMBER);
				node.setValue(value);
			}
		}	
	}

	public Integer getBits() {
		final Object value = options.getChildValue("bits");
		// Only an Integer is accepted; a bits value held as a Long or Double reads as null and is
		// left out of toIndexOptions.
		if ( value instanceof Integer ) {
			return (Integer) value;
		}
		return null;
	}
	
	public void setBits( Integer value ) {
		DocumentNode node = options.getChild("bits");
		if ( value == null ) {
			options.removeChild(node);
		} else {
			if ( node == null ) {
				options.addChild(new DocumentNode("bits", FieldType.NUMBER_INT, value));
			} else {
				node.setType(FieldType.NUMBER_INT);
				node.setValue(value);
			}
		}	
	}
	
	public Integer get2dSphereIndexVersion(){
		final Object value = options.getChildValue("2dsphereIndexVersion");
		// Only an Integer is accepted here, as in getBits.
		if (value instanceof Integer){
			return (Integer) value;
		}
		return null;
	}
	
	public void set2dSphereIndexVersion( Integer value ) {
		DocumentNode node = options.getChild("2dsphereIndexVersion");
		if ( value == null ) {
			options.removeChild(node);
		} else {
			if ( node == null ) {
				options.addChild(new DocumentNode("2dsphereIndexVersion", FieldType.NUMBER_INT, value));
			} else {
				node.setType(FieldType.NUMBER_INT);
				node.setValue(value);
			}
		}
	}
	
	public Double getBucketSize(){
		final Object value = options.getChildValue("bucketSize");
		// Only a Double is accepted; an Integer 1 reads as null.
		if (value instanceof Double){
			return (Double) value;
		}
		return null;
	}
	
	public void setBucketSize(Double value){
		DocumentNode node = options.getChild("bucketSize");
		if ( value == null ) {
			options.removeChild(node);
		} else {
			if ( node == null ) {
				options.addChild(new DocumentNode("bucketSize", FieldType.NUMBER, value));
			} else {
				node.setType(FieldType.NUMBER);
				node.setValue(value);
			}
		}
	}
	
	public Collation getCollation() throws CollationException {
		// The collation node is turned into a Document and then into a driver Collation;
		// CollationConverter may throw CollationException, which reaches toIndexOptions, equals
		// and hashCode.
		Database collationModel = getCollationField();
		if (collationModel == null) {
			return null;
		} else {
			Document collationDoc = DocumentCodec.toDocument(collationModel);
			return CollationConverter.toCollation(collationDoc);
		}
	}
	
	public Database getCollationField() {
		DocumentNode node = options.getChild(COLLATION_FIELD);
		if (node instanceof Database) {
			return (Database) node;
		}
		return null;
	}
	
	public void setPartialFilterExpression(Collection2 value) {
		// Null clears the filter; any other value replaces the existing node.
		if (value == null) {
			options.removeChildByName(PARTIAL_FILTER_FIELD);
			return;
		}

		Database tmpNode = (Database) options.getChild(PARTIAL_FILTER_FIELD);
		if (tmpNode != null) {
			options.removeChildByName(PARTIAL_FILTER_FIELD);
		}
		
		Database node = new Database(options, PARTIAL_FILTER_FIELD);
		
		// The children of the given collection are added to the new node, so the filter holds the
		// same field nodes as the argument.
		value.getChildren().forEach(node::addChild);
		
		this.options.addChild(node);
	}
	
	private Document getPartialFilterDocument() {
		DocumentNode node = options.getChild(PARTIAL_FILTER_FIELD);
		if (node instanceof Database) {
			// Used only by toIndexOptions, which skips the result when it is null or empty.
			return DocumentCodec.toDocument((Database) node);
		}
		return null;
	}
	
	public Database getPartialFilterField() {
		DocumentNode node = options.getChild(PARTIAL_FILTER_FIELD);
		if (node instanceof Database) {
			return (Database) node;
		}
		return null;
	}
	
	private Document getStorageEngineDocument() {
		// No setter here writes "storageEngine"; it is present only when it came in through
		// normalizeTextKeys, setOptions or fromMap.
		DocumentNode node = options.getChild("storageEngine");
		if (node instanceof Database) {
			return DocumentCodec.toDocument((Database) node);
		}
		return null;
	}
	
	public void setCollation(Document value) {
		// The old collation is always removed first, so passing null simply clears it.
		options.removeChildByName(COLLATION_FIELD);
		if (value != null) {
			Database node = new Database(COLLATION_FIELD);
			// The Document is converted to a node tree and only its value is moved onto a new
			// Database named "collation", which getCollationField then finds.
			Collection2 model = DocumentCodec.fromDocument(value);
			model.setName(COLLATION_FIELD);
			node.setValue(model.getValue());
			this.options.addChild(node);
		}
	}
	
	public IndexOptions toIndexOptions() throws CollationException {
		// The local variable hides the options field; within this method "options" means the
		// driver object being built.
		IndexOptions options = new IndexOptions();
		
		if (getName() != null) {
			options.name(getName());
		}
		
		// Boolean flags are always set, to false when absent, while the nullable settings below
		// are set only when present.
		options.unique(isUnique());
		
		options.sparse(isSparse());

		options.hidden(isHidden());

		if ( getExpireAfterSeconds() != null ) {
			options.expireAfter( getExpireAfterSeconds(), TimeUnit.SECONDS);
		}
		
		options.background(isBackground());
		
		if (getTextIndexVersion() != null) {
			options.textVersion(getTextIndexVersion());
		}
		
		if (getDefaultLanguage() != null) {
			options.defaultLanguage(getDefaultLanguage());
		}
		
		if (getLanguageOverride() != null) {
			options.languageOverride(getLanguageOverride());
		}

		Collection weights = getWeights();
		if (weights != null && !weights.isEmpty()) {
			// Each weight node becomes one entry of name to value, e.g. nodes title=1 and body=2
			// give {title: 1, body: 2}.
			Document weightDoc = new Document();
			weights.forEach((a) -> {
				DocumentNode node = (DocumentNode) a;
				weightDoc.put(node.getName(), node.getValue());
			});

			options.weights(weightDoc);
		}

		if (getMin() != null) {
			options.min(getMin());
		}
		if (getMax() != null) {
			options.max(getMax());
		}
		if (getBits() != null) {
			options.bits(getBits());
		}
		if (get2dSphereIndexVersion() != null) {
			options.sphereVersion(get2dSphereIndexVersion());
		}
		if (getBucketSize() != null) {
			options.bucketSize(getBucketSize());
		}
		
		Document filterExpression = getPartialFilterDocument();
		// An empty filter or storage engine document is left out, the same as a missing one.
		if (filterExpression != null && !filterExpression.isEmpty()) {
			options.partialFilterExpression(filterExpression);
		}
		
		Collation coll = getCollation();
		if (coll != null) {
			options.collation(coll);
		}
		
		Document storageEngine = getStorageEngineDocument();
		if (storageEngine != null && !storageEngine.isEmpty()) {
			options.storageEngine(storageEngine);
		}
		
		return options;
	}

	public String getIndexType() {
		
		// The first key that matches any rule decides the type, and the wildcard name check runs
		// before the value checks on that key. Example: keys {a: 1, b: "text"} give "Text", from
		// b.
		for(Object itm: keys.getChildren()){
			DocumentNode key = (DocumentNode) itm;
			if(key.getName().contains("$**")){
				return WILDCARD_TYPE;
			} if(key.getValue().equals(IndexType.TEXT.getValue())){
				return TEXT_TYPE;
			} if(key.getValue().equals(IndexType.SPHERE_2D.getValue()) || key.getValue().equals(IndexType.D2.getValue()) || key.getValue().equals(IndexType.GEOHAYSTACK.getValue())) {
				return GEOSPATIAL_TYPE;
			} if(key.getValue().equals(IndexType.HASHED.getValue())){
				return HASHED_TYPE;
			}
		}
		// Clustered is checked only when no key matched above, so key-based types win over the
		// clustered flag.
		for(Object itm: options.getChildren()){
			DocumentNode key = (DocumentNode) itm;
			if(key.getName().equals("clustered") && key.getValue().equals(true)){
				return CLUSTERED_TYPE;
			}
		}

		return REGULAR_TYPE;
	}

	public List getIndexFlags() {
		List result = new ArrayList<String>();
		// A text index needs more than two keys to be flagged compound: keys [title, body] give no
		// flag, keys [title, body, score] give "Compound"; other types need more than one key.
		if(keys.getChildren().size() > 1){
			if(TEXT_TYPE.equals(getIndexType()) && keys.getChildren().size() > 2) {
				result.add("Compound");
			} else if(!TEXT_TYPE.equals(getIndexType()) && keys.getChildren().size() > 1) {
				result.add("Compound");
			}
		}
		// Flags appear in the order of the option children. Unique, Sparse and Hidden need a
		// Boolean true, while TTL, Collation and Partial are added whenever the option exists,
		// whatever its value.
		for(Object itm: options.getChildren()){
			DocumentNode ft = (DocumentNode) itm;
			switch(ft.getName()){
				case "unique":
					if(null != ft.getValue()){
						Object val = ft.getValue();
						if( val instanceof Boolean){
							if((boolean)val == true ) result.add("Unique");
						}
					}
					break;
				case "sparse":
					if(null != ft.getValue()){
						Object val = ft.getValue();
						if( val instanceof Boolean){
							if((boolean)val == true ) result.add("Sparse");
						}
					}
					break;
				case "hidden":
					if(null != ft.getValue()){
						Object val = ft.getValue();
						if( val instanceof Boolean){
							if((boolean)val == true ) result.add("Hidden");
						}
					}
					break;
				case "expireAfterSeconds":
					result.add("TTL");
					break;
				case "collation":
					result.add("Collation");
					break;
				case "partialFilterExpression":
					result.add("Partial");
					break;
			}
		}
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		IndexModel that = (IndexModel) o;

		// Hidden is checked here and not in optionsEqual, so differsOnlyByHidden can reuse
		// optionsEqual.
		boolean optionsEqual = optionsEqual(that);

		boolean equals = (this.isHidden() == that.isHidden());

		return  equals && optionsEqual;
	}

	private boolean optionsEqual(IndexModel that) {
		// Keys are compared as JSON text, so the order of key fields counts: {a: 1, b: 1} and {b:
		// 1, a: 1} are not equal.
		if (!DocumentCodec.toDocument(this.getKeys()).toJson().equals(DocumentCodec.toDocument(that.getKeys()).toJson())) return false;

		try{
			IndexOptions a = this.toIndexOptions();
			IndexOptions b = that.toIndexOptions();

			if(a.isBackground() != b.isBackground()) return false;
			if(a.isUnique() != b.isUnique()) return false;
			if (null != a.getName() ? !a.getName().equals(b.getName()) : null != b.getName()) return false;
			if (a.isSparse() != b.isSparse()) return false;
			if (null != this.getExpireAfterSeconds() ? !a.getExpireAfter(TimeUnit.SECONDS).equals(b.getExpireAfter(TimeUnit.SECONDS)) : null != that.getExpireAfterSeconds()) return false;

			if (null != a.getVersion() ? !a.getVersion().equals(b.getVersion()) : null != b.getVersion()) return false;
			// A default language of "english" is treated the same as no default language on either
			// side.
			if (!Objects.equals(null != a.getDefaultLanguage() && "english".equals(a.getDefaultLanguage()) ? null : a.getDefaultLanguage(),
					null != b.getDefaultLanguage() && "english".equals(b.getDefaultLanguage()) ? null : b.getDefaultLanguage())) return false;
			if (null != a.getLanguageOverride() ? !a.getLanguageOverride().equals(b.getLanguageOverride()) : null != b.getLanguageOverride()) return false;
			if (null != a.getTextVersion() ? !a.getTextVersion().equals(b.getTextVersion()) : null != b.getTextVersion())
				return false;
			if (null != a.getSphereVersion() ? !a.getSphereVersion().equals(b.getSphereVersion()) : null != b.getSphereVersion())
				return false;
			if (null != a.getBits() ? !a.getBits().equals(b.getBits()) : null != b.getBits()) return false;
			if (null != a.getMin() ? !a.getMin().equals(b.getMin()) : null != b.getMin()) return false;
			if (null != a.getMax() ? !a.getMax().equals(b.getMax()) : null != b.getMax()) return false;
			if (null != a.getBucketSize() ? !a.getBucketSize().equals(b.getBucketSize()) : null != b.getBucketSize())
				return false;
			if (null != a.getStorageEngine() ? !a.getStorageEngine().equals(b.getStorageEngine()) : null != b.getStorageEngine())
				return false;
			if (null != a.getPartialFilterExpression()
					? !a.getPartialFilterExpression().equals(b.getPartialFilterExpression())
					: null != b.getPartialFilterExpression())
				return false;
			if (null != a.getCollation() ? !a.getCollation().equals(b.getCollation()) : null != b.getCollation())
				return false;
			if (null != a.getWildcardProjection() ? !a.getWildcardProjection().equals(b.getWildcardProjection()) : null != b.getWildcardProjection())
				return false;
			if (null != a.getWeights() && null == b.getWeights() || null == a.getWeights() && null != b.getWeights()) {
				return false;
			}
			// Weights are compared as BsonDocuments built with the driver's default codec registry
			// rather than as Document objects.
			if (null != a.getWeights() && null != b.getWeights()
					&& !(a.getWeights().toBsonDocument(BsonDocument.class, MongoClient.getDefaultCodecRegistry()).equals(b.getWeights().toBsonDocument(BsonDocument.class, MongoClient.getDefaultCodecRegistry())))) {
				return false;
			}

			return true;
		} catch(CollationException xf){

		}

		// Reached only when building either IndexOptions throws CollationException, so such models
		// never compare as equal.
		return false;
	}

	public boolean differsOnlyByHidden(IndexModel o) {
		// Fully equal models return false, so a true result means every setting except hidden
		// matches and hidden differs.
		if (this.equals(o)) return false;
		if (o == null || getClass() != o.getClass()) return false;

		IndexModel that = (IndexModel) o;

		boolean optionsEqual = optionsEqual(that);

		boolean differsOnlyByHidden = (this.isHidden() != that.isHidden());

		return optionsEqual && differsOnlyByHidden;
	}

	@Override
	public int hashCode() {
		// When toIndexOptions throws CollationException, no line below runs and the hash stays 0.
		int result = 0;
		try {
			IndexOptions a = toIndexOptions();

			result = 31 * result + (null != a.getName() ? a.getName().hashCode() : 0);
			result = 31 * result + (null != a.getVersion() ? a.getVersion().hashCode() : 0);
			result = 31 * result + (null != a.getWeights() ? a.getWeights().hashCode() : 0);
			// "english" hashes like a missing default language, matching equals; keys are not part
			// of the hash, so models that differ only in keys share a hash value.
			result = 31 * result + (null != a.getDefaultLanguage() && !"english".equals(a.getDefaultLanguage()) ? a.getDefaultLanguage().hashCode() : 0);
			result = 31 * result + (null != a.getLanguageOverride() ? a.getLanguageOverride().hashCode() : 0);
			result = 31 * result + (null != a.getTextVersion() ? a.getTextVersion().hashCode() : 0);
			result = 31 * result + (null != a.getSphereVersion() ? a.getSphereVersion().hashCode() : 0);
			result = 31 * result + (null != a.getBits() ? a.getBits().hashCode() : 0);
			result = 31 * result + (null != a.getMin() ? a.getMin().hashCode() : 0);
			result = 31 * result + (null != a.getMax() ? a.getMax().hashCode() : 0);
			result = 31 * result + (null != a.getBucketSize() ? a.getBucketSize().hashCode() : 0);
			result = 31 * result + (null != a.getStorageEngine() ? a.getStorageEngine().hashCode() : 0);
			result = 31 * result + (null != a.getPartialFilterExpression() ? a.getPartialFilterExpression().hashCode() : 0);
			result = 31 * result + (null != a.getCollation() ? a.getCollation().hashCode() : 0);
			result = 31 * result + (null != a.getWildcardProjection() ? a.getWildcardProjection().hashCode() : 0);
			result = 31 * result + (Boolean.valueOf(a.isBackground()).hashCode());
			result = 31 * result + (Boolean.valueOf(a.isUnique()).hashCode());
			result = 31 * result + (Boolean.valueOf(a.isSparse()).hashCode());
			result = 31 * result + (Boolean.valueOf(a.isHidden()).hashCode());
		} catch(CollationException xf){

		}

		return result;
	}

	public Map toMap() {
		Map map = new HashMap();

		// Both trees become Documents under "docFields" and "docOptions", the two entries fromMap
		// reads back.
		map.put("docFields", DocumentCodec.toDocument(keys));
		map.put("docOptions", DocumentCodec.toDocument(options));

		return map;
	}

	public static IndexModel fromMap(Map map) {
		IndexModel model = new IndexModel();

		// Each entry is cast to Document, so a map not shaped like toMap's output fails here with
		// a ClassCastException.
		model.setKeys(DocumentCodec.fromDocument((Document) map.get("docFields")));
		model.setOptions(DocumentCodec.fromDocument((Document) map.get("docOptions")));

		return model;
	}
}
