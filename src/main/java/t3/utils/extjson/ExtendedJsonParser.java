/*
 * Recognises MongoDB extended JSON wrapper objects such as {"$oid": ...} or {"$date": ...} in an
 * already-parsed Database node and turns each into a typed DocumentNode carrying the matching BSON
 * value. parseValue calls the private recognisers one after another and returns the first non-null
 * result. Each recogniser checks the exact child count, key names and value types it expects, and
 * returns null when the shape does not fit. Malformed $numberInt and $binary content throws
 * JsonValidationException, while a malformed $numberLong, $numberDecimal or $oid string only makes
 * its recogniser return null. The recognisers share no state.
 */
package t3.utils.extjson;

import com.google.common.io.BaseEncoding;
import com.mongodb.DBRef;

import java.time.Instant;
import java.util.Base64;
import java.util.Date;

import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import app.utils.document.FieldType;
import app.utils.document.DocumentNode;
import app.utils.document.Database;
import t3.utils.mongo.DocumentCodec;
import t3.utils.extjson.JsonParser2;
import t3.utils.jsoneditor.JsonValidationException;

/**
 * Parses MongoDB extended json format
 *
 */
public class ExtendedJsonParser {
	/**
	 * Every method is static, so the private constructor keeps the class from being instantiated.
	 */
	private ExtendedJsonParser() {
	}
	
	/**
	 * parse value surrounded by {} to a DocumentNode.
	 * 
	 * @param element
	 * @return DocumentNode
	 * @throws JsonValidationException
	 */
	static DocumentNode parseValue(Database element) throws JsonValidationException {
		// The first non-null result wins. Most recognisers demand an exact child count and
		// distinct keys, so at most one usually fits. A recogniser that throws, such as $numberInt
		// with "12a", ends the chain, and later recognisers never get to try.
		DocumentNode value1 = parseObjectId(element);
		
		if (value1 != null) {
			return value1;
		}
		
		DocumentNode value2 = parseNumberInt(element);
		
		if (value2 != null) {
			return value2;
		}
		
		// A $numberLong string that Long.parseLong rejects, such as "9223372036854775808", returns
		// null here and the chain continues, unlike $numberInt.
		DocumentNode value3 = parseNumberLong(element);
		
		if (value3 != null) {
			return value3;
		}
		
		DocumentNode value4 = parseNumberDecimal(element);
		
		if (value4 != null) {
			return value4;
		}
		
		DocumentNode value5 = parseDate(element);
		
		if (value5 != null) {
			return value5;
		}
		
		DocumentNode value6 = parseBinary(element);
		
		if (value6 != null) {
			return value6;
		}
		
		DocumentNode value7 = parseTimestamp(element);
		
		if (value7 != null) {
			return value7;
		}
		
		DocumentNode value8 = parseRegex(element);
		
		if (value8 != null) {
			return value8;
		}
		
		DocumentNode value9 = parseDbRef(element);
		
		if (value9 != null) {
			return value9;
		}
		
		// {$code} alone needs one child and {$code, $scope} needs two, so these two recognisers
		// never both match one element.
		DocumentNode value10 = parseCode(element);
		
		if (value10 != null) {
			return value10;
		}
		
		DocumentNode value11 = parseCodeWithScope(element);
		
		if (value11 != null) {
			return value11;
		}
		
		DocumentNode value12 = parseMinKey(element);
		
		if (value12 != null) {
			return value12;
		}
		
		DocumentNode value13 = parseMaxKey(element);
		
		if (value13 != null) {
			return value13;
		}
		
		DocumentNode value14 = parseUndefined(element);
		
		if (value14 != null) {
			return value14;
		}
		
		// This is the last recogniser, so its null means no extended-JSON form matched and
		// parseValue itself returns null.
		return parseSymbol(element);
	}
	
	private static DocumentNode parseDate(Database element) {
		// Only a lone $date child qualifies. A string value goes through JsonParser2.parseInstant,
		// and a numeric one is taken as milliseconds since the epoch.
		if (element.getChildren().size() == 1 && (element.getChild("$date") != null)) {
			if (element.getChild("$date").getValue() instanceof String) {
				Instant instant = JsonParser2.parseInstant((String) element.getChild("$date").getValue());
				
				// A null Instant, or a $date value that is neither String nor Number, falls
				// through to the final return null.
				if (instant != null) {
					return new DocumentNode(element.getName(), FieldType.DATE, Date.from(instant));
				}
			} else if (element.getChild("$date").getValue() instanceof Number) {
				Number value = (Number) element.getChild("$date").getValue();
				
				// longValue truncates fractions, so 1500.9 becomes 1500 ms, which is
				// 1970-01-01T00:00:01.500Z.
				return new DocumentNode(element.getName(), FieldType.DATE, new Date(value.longValue()));
			}
		} else {
			return null;
		}
		
		return null;
	}
	
	private static DocumentNode parseRegex(Database element) {
		// One child means {$regularExpression: {pattern, options}} and two children mean {$regex,
		// $options}. Both forms need string pattern and options.
		if (element.getChildren().size() == 1) {
			String regex = "$regularExpression";
			
			if (element.getChild(regex) instanceof Database) {
				Database value = (Database) element.getChild(regex);
				String p = "pattern";
				String o = "options";
				
				if (value.getChild(p) != null && value.getChild(p).getValue() instanceof String
						&& value.getChild(o) != null && value.getChild(o).getValue() instanceof String) {
					String pattern = (String) value.getChild(p).getValue();
					String options = (String) value.getChild(o).getValue();
					
					return new DocumentNode(element.getName(), FieldType.REGEX, new BsonRegularExpression(pattern, options));
				}
			} else {
				return null;
			}
		} else if (element.getChildren().size() == 2) {
			String regex = "$regex";
			String op = "$options";
			
			if (element.getChild(regex) != null && element.getChild(regex).getValue() instanceof String
					&& element.getChild(op) != null && element.getChild(op).getValue() instanceof String) {
				String pattern = (String) element.getChild(regex).getValue();
				String options = (String) element.getChild(op).getValue();
				
				return new DocumentNode(element.getName(), FieldType.REGEX, new BsonRegularExpression(pattern, options));
			}
		} else {
			return null;
		}
		
		return null;
	}
	
	private static DocumentNode parseTimestamp(Database element) {
		if (element.getChildren().size() == 1 && (element.getChild("$timestamp") != null)) {
			if (!(element.getChild("$timestamp") instanceof Database)) {
				return null;
			}
				
			Database value = (Database) element.getChild("$timestamp");
			
			// Exactly the keys t and i are required, and any extra key rejects the timestamp.
			if (value.getChildren().size() == 2 && value.getChild("t") != null &&
					value.getChild("i") != null) {
				if (value.getChild("t").getValue() instanceof Number && value.getChild("i").getValue() instanceof Number) {
					Number time = (Number) value.getChild("t").getValue();
					Number inc = (Number) value.getChild("i").getValue();

					// intValue narrows each number, so a t of 4294967295 held as a long reaches
					// BsonTimestamp as -1.
					return new DocumentNode(element.getName(), FieldType.TIMESTAMP, new BsonTimestamp(time.intValue(), inc.intValue()));
				} else {
					return null;
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	private static DocumentNode parseCode(Database element) {
		if (element.getChildren().size() == 1 && (element.getChild("$code") != null)) {
			if (!(element.getChild("$code").getValue() instanceof String)) {
				return null;
			}
				
			String code = (String) element.getChild("$code").getValue();
			
			return new DocumentNode(element.getName(), FieldType.CODE, new Code(code));
		} else {
			return null;
		}
	}
	
	private static DocumentNode parseCodeWithScope(Database element) {
		if (element.getChildren().size() == 2 && (element.getChild("$code") != null) && 
				element.getChild("$scope") != null) {
				// Both tests sit inside one negation, so either a non-string $code or a $scope
				// that is not a nested object rejects the element.
				if (!(element.getChild("$code").getValue() instanceof String 
						&& (element.getChild("$scope") instanceof Database))) {
						return null;
					}
						
				String code = (String) element.getChild("$code").getValue();
				Document scope = DocumentCodec.toDocument((Database) element.getChild("$scope"));
			
				return new DocumentNode(element.getName(), FieldType.CODE_WITH_SCOPE, new CodeWithScope(code, scope));
		} else {
			return null;
		}
	}
	
	private static DocumentNode parseNumberInt(Database element) throws JsonValidationException {
		if (element.getChildren().size() == 1 && (element.getChild("$numberInt") != null)) {
			if (!((element.getChild("$numberInt").getValue()) instanceof String)) {
				return null;
			}
				
			String value = (String) element.getChild("$numberInt").getValue();
			int value2;
			
			// Integer.parseInt accepts only an optional sign and decimal digits, so "2147483648"
			// and "1.0" both fail.
			try {
				value2 = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				// Unlike the other numeric recognisers, this throws instead of returning null,
				// which aborts parseValue.
				throw new JsonValidationException("$numberInt field value is not valid.", 0, 0, 0);
			}
			
			return new DocumentNode(element.getName(), FieldType.NUMBER_INT, value2);
		} else {
			return null;
		}
	}
	
	private static DocumentNode parseNumberDecimal(Database element) {
		if (element.getChildren().size() == 1 && (element.getChild("$numberDecimal") != null)) {
			if (!(element.getChild("$numberDecimal").getValue() instanceof String)) {
				return null;
			}
			
			String value = (String) element.getChild("$numberDecimal").getValue();
			Decimal128 value2;
			
			try {
				// Decimal128.parse reports bad text with NumberFormatException, which becomes a
				// null result.
				value2 = Decimal128.parse(value);
			} catch (NumberFormatException e) {
				return null;
			}
			
			return new DocumentNode(element.getName(), FieldType.NUMBER_DECIMAL, value2);
		} else {
			return null;
		}
	}
	
	private static DocumentNode parseNumberLong(Database element) {
		if (element.getChildren().size() == 1 && (element.getChild("$numberLong") != null)) {
			if (!(element.getChild("$numberLong").getValue() instanceof String)) {
				return null;
			}
				
			String value = (String) element.getChild("$numberLong").getValue();
			long value2;
			
			try {
				value2 = Long.parseLong(value);
			} catch (NumberFormatException e) {
				return null;
			}
			
			return new DocumentNode(element.getName(), FieldType.NUMBER_LONG, value2);
		} else {
			return null;
		}
	}
	
	private static DocumentNode parseObjectId(Database element) {
		if (element.getChildren().size() == 1 && (element.getChild("$oid") != null)) {
			if (!(element.getChild("$oid").getValue() instanceof String)) {
				return null;
			}
			
			String value = (String) element.getChild("$oid").getValue();
			ObjectId value2;
			
			// The ObjectId constructor needs a 24-character hexadecimal string; anything else
			// raises IllegalArgumentException, which is mapped to null.
			try {
				value2 = new ObjectId(value);
			} catch (IllegalArgumentException e) {
				return null;
			}
			
			return new DocumentNode(element.getName(), FieldType.OBJECT_ID, value2);
		} else {
			return null;
		}
	}
	
	/**
	 * Accepts one child {$binary: {base64, subType}} or two children {$binary, $type}. The subtype
	 * is a hex byte: "7f" gives 127, and "80" to "ff" are stored as the same unsigned byte.
	 */
	private static DocumentNode parseBinary(Database element) throws JsonValidationException {
		if (element.getChildren().size() == 1) {
			String bin = "$binary";
			
			if (!(element.getChild(bin) instanceof Database)) {
				return null;
			}
	
			Database value = (Database) element.getChild(bin);
			String bs64 = "base64";
			String subt = "subType";
			
			// The nested object must hold exactly base64 and subType, both as strings. A missing
			// key or a non-string value returns null rather than throwing.
			if (value.getChildren().size() == 2 && value.getChild(bs64) != null 
					&& value.getChild(bs64).getValue() instanceof String
					&& value.getChild(subt) != null && value.getChild(subt).getValue() instanceof String) {
				String data = (String) value.getChild(bs64).getValue();
				byte[] value2;
				
				try {
					// The basic decoder throws on characters outside the standard base64 alphabet,
					// including the URL-safe - and _, and that becomes a validation error.
					value2 = Base64.getDecoder().decode(data);
				} catch (Exception e) {
					throw new JsonValidationException("base64 field under $binary field is not valid.", 0, 0, 0);
				}
				
				String single_byte = (String) value.getChild(subt).getValue();
				byte value3;
				
				try {
					int parsed = Integer.parseInt(single_byte, 16);
					// parseInt in radix 16 accepts a sign, so -128 to 255 pass: "-80" gives byte
					// -128, while "100" (256) and "-81" are rejected.
					if (parsed < Byte.MIN_VALUE || parsed > 0xFF) {
						throw new NumberFormatException();
					}
					value3 = (byte) parsed;
				} catch (NumberFormatException e) {
					throw new JsonValidationException("$type field value is not valid.", 0, 0, 0);
				}
				
				return new DocumentNode(element.getName(), FieldType.BINARY, new Binary(value3, value2));
			} else {
				return null;
			}
		} else if (element.getChildren().size() == 2) {
			String bin = "$binary";
			String type = "$type";
			
			if (element.getChild(bin) != null && element.getChild(bin).getValue() instanceof String 
					&& element.getChild(type) != null && element.getChild(type).getValue() instanceof String) {
				String data = (String)  element.getChild(bin).getValue();
				byte[] value;
				
				// base64 first, hex as fallback
				try {
					// A string valid in both alphabets, such as "00FF", is decoded as base64; hex
					// is tried only when the base64 decoder throws.
					value = Base64.getDecoder().decode(data);
				} catch (Exception e) {
					try {
						value = BaseEncoding.base16().decode(data);
					} catch (Exception e2) {
						throw new JsonValidationException("$binary field value is not valid.", 0, 0, 0);
					}
				}
				
				String single_byte = (String) element.getChild(type).getValue();
				byte value2;
				
				try {
					// The subtype follows the same rule as the one-child form: radix-16 parse,
					// -128 to 255 kept, then narrowed to a byte.
					int parsed = Integer.parseInt(single_byte, 16);
					if (parsed < Byte.MIN_VALUE || parsed > 0xFF) {
						throw new NumberFormatException();
					}
					value2 = (byte) parsed;
				} catch (NumberFormatException e) {
					throw new JsonValidationException("$type field value is not valid.", 0, 0, 0);
				}
				
				return new DocumentNode(element.getName(), FieldType.BINARY, new Binary(value2, value));
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	private static DocumentNode parseDbRef(Database element) {
		// Two or three children are allowed, with $ref and $id required.
		if (!(element.getChildren().size() == 2 || element.getChildren().size() == 3)) {
			return null;
		}
		
		if (element.getChild("$ref") != null && element.getChild("$id") != null) {
			if (!(element.getChild("$ref").getValue() instanceof String)) {
				return null;
			}
			
			String collection = (String) element.getChild("$ref").getValue();
			// $id keeps whatever raw value its node holds, with no type check.
			Object id = element.getChild("$id").getValue();
			DBRef value;
			
			// A missing or non-string $db is ignored, so {$ref, $id, other} still yields a DBRef
			// without a database name.
			if (element.getChild("$db") != null && element.getChild("$db").getValue() instanceof String) {
				String db = (String) element.getChild("$db").getValue();
				
				value = new DBRef(db, collection, id);
			} else {
				value = new DBRef(collection, id);
			}
			
			return new DocumentNode(element.getName(), FieldType.DBREF, value);
		} else {
			return null;
		}
	}
	
	private static DocumentNode parseMinKey(Database element) {
		if (element.getChildren().size() == 1 && (element.getChild("$minKey") != null)) {
			// The marker must be an Integer equal to 1; a Long or Double 1 fails instanceof and
			// returns null.
			if (!(element.getChild("$minKey").getValue() instanceof Integer)) {
				return null;
			}
			
			Integer value = (Integer) element.getChild("$minKey").getValue();
			
			if (value != null && value == 1) {
				return new DocumentNode(element.getName(), FieldType.MIN_KEY, new MinKey());
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	private static DocumentNode parseMaxKey(Database element) {
		if (element.getChildren().size() == 1 && (element.getChild("$maxKey") != null)) {
			if (!(element.getChild("$maxKey").getValue() instanceof Integer)) {
				return null;
			}
			
			Integer value = (Integer) element.getChild("$maxKey").getValue();
			
			if (value != null && value == 1) {
				return new DocumentNode(element.getName(), FieldType.MAX_KEY, new MaxKey());
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	private static DocumentNode parseUndefined(Database element) {
		if (element.getChildren().size() == 1 && (element.getChild("$undefined") != null)) {
			if (!(element.getChild("$undefined").getValue() instanceof Boolean)) {
				return null;
			}
			
			boolean value = (Boolean) element.getChild("$undefined").getValue();
			
			// Only $undefined: true yields a value; false returns null.
			if (value == false) {
				return null;
			}
			
			return new DocumentNode(element.getName(), FieldType.UNDEFINED, new BsonUndefined());
		} else {
			return null;
		}
	}
	
	private static DocumentNode parseSymbol(Database element) {
		if (element.getChildren().size() == 1 && (element.getChild("$symbol") != null)) {
			if (!(element.getChild("$symbol").getValue() instanceof String)) {
				return null;
			}
			
			String value = (String) element.getChild("$symbol").getValue();
			
			return new DocumentNode(element.getName(), FieldType.SYMBOL, new Symbol(value));
		} else {
			return null;
		}
	}
}
