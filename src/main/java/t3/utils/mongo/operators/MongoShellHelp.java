package t3.utils.mongo.operators;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.eldanex.gui.aggregation.AggregationStage;
import app.utils.CompletionItem;
import t3.utils.connman.version.MongoToolVersion;
import t3.utils.editor.source.DocSection;
import app.utils.DocUrls;
import app.utils.ServerType;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import static app.utils.ServerType.MONGO;
import static app.utils.ServerType.MONGOSH;
import static t3.utils.editor.source.DocSection.DESCRIPTION;
import static t3.utils.editor.source.DocSection.EXAMPLE;
import t3.utils.connman.version.MongoServerVersion;

// Helpers that build help documents, and the constant lists of shell helpers and builtin functions.
public class MongoShellHelp {

    /**
     * The result has no link and one DESCRIPTION element holding the definition.
     */
    private static Document describe(String definition) {
        return buildDocument(null,
                DocSection.DESCRIPTION, definition);
    }

    // Arguments: a link, then pairs of section type and section text.
    private static Document buildDocument(Object... parts) {
        // parts[0] must be a String or null; a null link is stored as null in the result. Any
        // other type throws ClassCastException.
        String link = (String) parts[0];
        List elements = new ArrayList();
        // Stepping by two reads one section and its text together. With an even number of parts
        // the last section has no text and parts[i+1] throws ArrayIndexOutOfBoundsException; for
        // example four parts give i=1 and then i=3, which reads parts[4].
        for (int i = 1; i < parts.length; i+=2) {
            // The section is stored by its toString(), so renaming a DocSection constant changes
            // the stored "type" value.
            DocSection section = (DocSection) parts[i];
            String value = (String) parts[i+1];
            elements.add(new Document()
                    .append("type", section.toString())
                    .append("value", value));
        }
        return new Document().append("link", link).append("elements", elements);
    }

    /**
     * The completion label is the operator name and its help is built only from the definition.
     */
    private static CompletionItem operatorCompletion(AggregationStage operator) {
        return new CompletionItem(operator.getOperatorName(), "operator",
                describe(operator.getDefinition()));
    }

    /**
     * Items with withVersions are limited to a version range; the first argument is null here, so
     * those items have no lower bound.
     */
    public static final ImmutableList shellHelpers = ImmutableList.of(
            // Shell helpers
            new CompletionItem("help", "shell-helper", ""),
            new CompletionItem("show ", "shell-helper", ""),
            new CompletionItem("it", "shell-helper", ""),
            new CompletionItem("exit", "shell-helper", ""),
            new CompletionItem("help admin", "shell-helper", ""),
            new CompletionItem("help connect", "shell-helper", ""),
            new CompletionItem("help keys", "shell-helper", ""),
            new CompletionItem("help misc", "shell-helper", ""),
            new CompletionItem("help mr", "shell-helper", ""),
            new CompletionItem("show databases", "shell-helper", ""),
            new CompletionItem("show dbs", "shell-helper", ""),
            new CompletionItem("show collections", "shell-helper", ""),
            new CompletionItem("show users", "shell-helper", "").withPrimaryRenderer(null, MongoToolVersion.of(0,3,1)),
            new CompletionItem("show profile", "shell-helper", "").withPrimaryRenderer(null, MongoToolVersion.of(0,3,1)),
            new CompletionItem("show logs", "shell-helper", "").withPrimaryRenderer(null, MongoToolVersion.of(0,3,1)),
            new CompletionItem("show log", "shell-helper", "").withPrimaryRenderer(null, MongoToolVersion.of(0,3,1)),
            new CompletionItem("show roles", "shell-helper", ""),
            new CompletionItem("use <database-name>", "shell-helper", "")
    );

    /**
     * The signature strings use "?" to mark optional arguments. Two items are version-limited, and
     * one of them has bounds on both sides.
     */
    public static final ImmutableList builtinFunctions = ImmutableList.of(
            // Builtin functions
            new CompletionItem("ObjectId", "function", "ObjectId(text?)"),
            new CompletionItem("BinData", "function", "BinData(type, base64)"),
            new CompletionItem("Date", "function", "Date(text?)"),
            new CompletionItem("DBRef", "function", "DBRef(ref, id, db?)"),
            new CompletionItem("Code", "function", "Code(script?)"),
            new CompletionItem("NumberInt", "function", "NumberInt(number?)"),
            new CompletionItem("NumberLong", "function", "NumberLong(number?)"),
            new CompletionItem("NumberDecimal", "function", "NumberDecimal(number?)")
                    .withPrimaryRenderer(MongoToolVersion.of(3,4,0), null),
            new CompletionItem("Timestamp", "function", "Timestamp(time?, offset?)"),
            new CompletionItem("MinKey", "function", "MinKey()"),
            new CompletionItem("MaxKey", "function", "MaxKey()"),
            new CompletionItem("convertShardKeyToHashed", "function", "convertShardKeyToHashed()")
                    .withPrimaryRenderer(MongoToolVersion.of(4,0,0), MongoToolVersion.of(1,6,1))

    );


    /**
     * These are all the operators that we provide context help for.
     */
    public static final ImmutableList operators =
            ImmutableList.of(
                    /*
                     * Query and Projection Operators
                     */
                        new CompletionItem("$eq", "operator", describe("Matches values that are equal to a specified value.")),
                        new CompletionItem("$gt", "operator", describe("Matches values that are greater than a specified value.")),
                        new CompletionItem("$gte", "operator", describe("Matches values that are greater than or equal to a specified value.")),
                        new CompletionItem("$in", "operator", describe("Matches any of the values specified in an array.")),
                        new CompletionItem("$lt", "operator", describe("Matches values that are less than a specified value.")),
                        new CompletionItem("$lte", "operator", describe("Matches values that are less than or equal to a specified value.")),
                        new CompletionItem("$ne", "operator", describe("Matches all values that are not equal to a specified value.")),
                        new CompletionItem("$nin", "operator", describe("Matches none of the values specified in an array.")),

                        new CompletionItem("$and", "operator", describe("Joins query clauses with a logical AND " +
                                "returns all documents that match the conditions of both clauses.")),
                        new CompletionItem("$not", "operator", describe("Inverts the effect of a query expression and " +
                                "returns documents that do not match the query expression.")),
                        new CompletionItem("$nor", "operator", describe("Joins query clauses with a logical NOR " +
                                "returns all documents that fail to match both clauses.")),
                        new CompletionItem("$or", "operator", describe("Joins query clauses with a logical OR " +
                                "returns all documents that match the conditions of either clause.")),

                        new CompletionItem("$exists", "operator", describe("Matches documents that have the specified field.")),
                        new CompletionItem("$type", "operator", describe("Selects documents if a field is of the specified type.")),
                        new CompletionItem("$expr", "operator", describe("Allows use of aggregation expressions within the query language.")),
                        new CompletionItem("$jsonSchema", "operator", describe("Validate documents against the given JSON Schema.")).withPrimaryRenderer(MongoServerVersion.of(3, 6, 0)),
                        new CompletionItem("$mod", "operator", describe("Performs a modulo operation on the value of a field and selects " +
                                "documents with a specified result.")),
                        new CompletionItem("$regex", "operator", describe("Selects documents where values match a specified regular expression.")),
                        new CompletionItem("$text", "operator", describe("Performs text search.")),
                        new CompletionItem("$where", "operator", describe("Matches documents that satisfy a JavaScript expression.")),

                        new CompletionItem("$search", "operator", describe("A string of terms that MongoDB parses and uses to query the text index.")),
                        new CompletionItem("$language", "operator", describe("The language that determines the list of stop words" +
                                " for the search and the rules for the stemmer and tokenizer.")),
                        new CompletionItem("$diacriticSensitive", "operator", describe("A boolean flag to enable or disable diacritic " +
                                "sensitive search against version 3 text indexes.")),
                        new CompletionItem("$caseSensitive", "operator", describe("A boolean flag to enable or disable case sensitive search.")),

                        new CompletionItem("$geoIntersects", "operator", describe("Selects geometries that intersect with a " +
                                "GeoJSON geometry. The 2dsphere index supports $geoIntersects.")),
                        new CompletionItem("$geoWithin", "operator", describe("Selects geometries within a bounding GeoJSON geometry. The 2dsphere and 2d indexes support $geoWithin.")),
                        new CompletionItem("$near", "operator", describe("Returns geospatial objects in " +
                                "proximity to a point. Requires a geospatial index. The 2dsphere and 2d indexes support $near.")),
                        new CompletionItem("$nearSphere", "operator", describe("Returns geospatial objects in proximity " +
                                "to a point on a sphere. Requires a geospatial index. The 2dsphere and 2d indexes support $nearSphere.")),

                        new CompletionItem("$all", "operator", describe("Matches arrays that contain all elements specified in the query.")),
                        new CompletionItem("$elemMatch", "operator", describe("Selects documents if element in the array field matches all the specified $elemMatch conditions.")),
                        new CompletionItem("$size", "operator", describe("Selects documents if the array field is a specified size.")),

                        new CompletionItem("$bitsAllClear", "operator", describe("Matches numeric or binary values in which a set of bit positions " +
                                "all have a value of 0.")),
                        new CompletionItem("$bitsAllSet", "operator", describe("Matches numeric or binary values in which a set of bit positions all have a value of 1.")),
                        new CompletionItem("$bitsAnyClear", "operator", describe("Matches numeric or binary values in which " +
                                "any bit from a set of bit positions has a value of 0.")),
                        new CompletionItem("$bitsAnySet", "operator", describe("Matches numeric or binary values in which any " +
                                "bit from a set of bit positions has a value of 1.")),

                        new CompletionItem("$", "operator", describe("Acts as a placeholder to update or project the first" +
                                " element that matches the query condition.")),
                        new CompletionItem("$elemMatch", "operator", describe("Projects the first element in an array " +
                                "that matches the specified $elemMatch condition.")),
                        new CompletionItem("$meta", "operator", describe("Projects the document's score assigned during $text operation.")),
                        new CompletionItem("$slice", "operator", describe("Limits the number of elements projected from " +
                                "an array. Supports skip and limit slices.")),

                        new CompletionItem("$comment", "operator", describe("Adds a comment to a query predicate.")),
                        new CompletionItem("$rand", "operator", describe("Generates a random float between 0 and 1.")).withPrimaryRenderer(MongoServerVersion.of(5, 0, 0)),

                    /*
                     * Update Operators
                     */

                        new CompletionItem("$currentDate", "operator", describe("Sets the value of a field to current date, either as a Date or a Timestamp.")),
                        new CompletionItem("$inc", "operator", describe("Increments the value of the field by the specified amount.")),
                        new CompletionItem("$min", "operator", describe("Only updates the field if the specified value is " +
                                "less than the existing field value.")),
                        new CompletionItem("$max", "operator", describe("Only updates the field if the specified value is " +
                                "greater than the existing field value.")),
                        new CompletionItem("$mul", "operator", describe("Multiplies the value of the field by the specified amount.")),
                        new CompletionItem("$rename", "operator", describe("Renames a field.")),
                        new CompletionItem("$set", "operator", describe("Sets the value of a field in a document.")),
                        new CompletionItem("$setOnInsert", "operator", describe("Sets the value of a field if an update results" +
                                " in an insert of a document. Has no effect on update operations that modify existing documents.")),
                        new CompletionItem("$unset", "operator", describe("Removes the specified field from a document.")),

                        new CompletionItem("$[]", "operator", describe("Acts as a placeholder to update all elements in an array " +
                                "for the documents that match the query condition.")).withPrimaryRenderer(MongoServerVersion.of(3, 6, 0)),
                        new CompletionItem("$[<identifier>]", "operator", describe("Acts as a placeholder to update all elements " +
                                "that match the arrayFilters condition for the documents that match the query condition.")).withPrimaryRenderer(MongoServerVersion.of(3, 6, 0)),

                        new CompletionItem("$addToSet", "operator", describe("Adds elements to an array only if they do not already exist in the set.")),
                        new CompletionItem("$pop", "operator", describe("Removes the first or last item of an array.")),
                        new CompletionItem("$pull", "operator", describe("Removes all array elements that match a specified query.")),
                        new CompletionItem("$push", "operator", describe("Adds an item to an array.")),
                        new CompletionItem("$pullAll", "operator", describe("Removes all matching values from an array.")),
                        new CompletionItem("$sortArray", "operator", describe("Sorts an array based on its elements. The sort order is user specified.")).withPrimaryRenderer(MongoServerVersion.of(5, 2, 0)),

                        new CompletionItem("$each", "operator", describe("Modifies the $push and $addToSet operators " +
                                "to append multiple items for array updates.")),
                        new CompletionItem("$position", "operator", describe("Modifies the $push operator to specify the position in the array to add elements.")),
                        new CompletionItem("$slice", "operator", describe("Modifies the $push operator to limit the size of updated arrays.")),
                        new CompletionItem("$sort", "operator", describe("Modifies the $push operator to reorder documents stored in an array.")),

                        new CompletionItem("$bit", "operator", describe("Performs bitwise AND, OR, and XOR updates of integer values.")),
                        new CompletionItem("$isolated", "operator", describe("Prevents a write operation that affects multiple " +
                                "documents from yielding to other reads or writes once the first document is written.")),

                    /*
                     * Aggregation Pipeline Stages
                     */
                       operatorCompletion(AggregationStage.ADDFIELDS),
                       operatorCompletion(AggregationStage.BUCKET),
                       operatorCompletion(AggregationStage.BUCKETAUTO),
                       operatorCompletion(AggregationStage.COLLSTATS),
                       operatorCompletion(AggregationStage.COUNT),
                       operatorCompletion(AggregationStage.CURRENTOP),
                       operatorCompletion(AggregationStage.DENSIFY),
                       operatorCompletion(AggregationStage.DOCUMENTS),
                       operatorCompletion(AggregationStage.FACET),
                       operatorCompletion(AggregationStage.FILL),
                       operatorCompletion(AggregationStage.GEONEAR),
                       operatorCompletion(AggregationStage.GRAPHLOOKUP),
                       operatorCompletion(AggregationStage.GROUP),
                       operatorCompletion(AggregationStage.INDEXSTATS),
                       operatorCompletion(AggregationStage.LIMIT),
                       operatorCompletion(AggregationStage.LISTLOCALSESSIONS),
                       operatorCompletion(AggregationStage.LISTSAMPLEDQUERIES),
                       operatorCompletion(AggregationStage.LISTSEARCHINDEXES),
                       operatorCompletion(AggregationStage.LISTSESSIONS),
                       operatorCompletion(AggregationStage.LOOKUP),
                       operatorCompletion(AggregationStage.MATCH),
                       operatorCompletion(AggregationStage.MERGE),
                       operatorCompletion(AggregationStage.OUT),
                       operatorCompletion(AggregationStage.PLANCACHESTATS),
                       operatorCompletion(AggregationStage.PROJECT),
                       operatorCompletion(AggregationStage.REDACT),
                       operatorCompletion(AggregationStage.REPLACEROOT),
                       operatorCompletion(AggregationStage.REPLACEWITH),
                       operatorCompletion(AggregationStage.SAMPLE),
                       operatorCompletion(AggregationStage.SEARCH),
                       operatorCompletion(AggregationStage.SET),
                       operatorCompletion(AggregationStage.SETWINDOWFIELDS),
                       operatorCompletion(AggregationStage.SKIP),
                       operatorCompletion(AggregationStage.SORT),
                       operatorCompletion(AggregationStage.SORTBYCOUNT),
                       operatorCompletion(AggregationStage.UNIONWITH),
                       operatorCompletion(AggregationStage.UNSET),
                       operatorCompletion(AggregationStage.UNWIND),

                    /*
                     * Aggregation Pipeline Operators
                     */
                        /*
                         * Arithmetic Aggregation Operators
                         */
                        new CompletionItem("$abs", "operator", describe("Returns the absolute value of a number.")),
                        new CompletionItem("$add", "operator", describe("Adds numbers to return the sum, or adds numbers and a date to return a new date. If adding numbers and a date, treats the numbers as milliseconds. Accepts any number of argument expressions, but at most, one expression can resolve to a date.")),
                        new CompletionItem("$ceil", "operator", describe("Returns the smallest integer greater than or equal to the specified number.")),
                        new CompletionItem("$divide", "operator", describe("Returns the result of dividing the first number by the second. Accepts two argument expressions.")),
                        new CompletionItem("$exp", "operator", describe("Raises e to the specified exponent.")),
                        new CompletionItem("$floor", "operator", describe("Returns the largest integer less than or equal to the specified number.")),
                        new CompletionItem("$ln", "operator", describe("Calculates the natural log of a number.")),
                        new CompletionItem("$log", "operator", describe("Calculates the log of a number in the specified base.")),
                        new CompletionItem("$log10", "operator", describe("Calculates the log base 10 of a number.")),
                        new CompletionItem("$mod", "operator", describe("Returns the remainder of the first number divided by the second. Accepts two argument expressions.")),
                        new CompletionItem("$multiply", "operator", describe("Multiplies numbers to return the product. Accepts any number of argument expressions.")),
                        new CompletionItem("$pow", "operator", describe("Raises a number to the specified exponent.")),
                        new CompletionItem("$round", "operator", describe("Rounds a number to a whole integer or to a specified decimal place.")).withPrimaryRenderer(MongoServerVersion.of(4, 2, 0)),
                        new CompletionItem("$sqrt", "operator", describe("Calculates the square root.")),
                        new CompletionItem("$subtract", "operator", describe("Returns the result of subtracting the second value from the first. If the two values are numbers, return the difference. If the two values are dates, return the difference in milliseconds. If the two values are a date and a number in milliseconds, return the resulting date. Accepts two argument expressions. If the two values are a date and a number, specify the date argument first as it is not meaningful to subtract a date from a number.")),
                        new CompletionItem("$trunc", "operator", describe("Truncates a number to a whole integer or to a specified decimal place.")),

                        /*
                         * Array Aggregation Operators
                         */
                        new CompletionItem("$arrayElemAt", "operator", describe("Returns the element at the specified array index.")),
                        new CompletionItem("$arrayToObject", "operator", describe("Converts an array of key value pairs to a document.")).withPrimaryRenderer(MongoServerVersion.of(3, 4, 4)),
                        new CompletionItem("$concatArrays", "operator", describe("Concatenates arrays to return the concatenated array.")),
                        new CompletionItem("$filter", "operator", describe("Selects a subset of the array to return an " +
                                "array with only the elements that match the filter condition.")),
                        new CompletionItem("$first", "operator", describe("Returns the first array element.")),
                        new CompletionItem("$in", "operator", describe("Returns a boolean indicating whether a specified value is in an array.")).withPrimaryRenderer(MongoServerVersion.of(3, 4, 0)),
                        new CompletionItem("$indexOfArray", "operator", describe("Searches an array for an occurrence of a " +
                                "specified value and returns the array index of the first occurrence. If the substring is not found, returns -1.")).withPrimaryRenderer(MongoServerVersion.of(3, 4, 0)),
                        new CompletionItem("$isArray", "operator", describe("Determines if the operand is an array. Returns a boolean.")),
                        new CompletionItem("$last", "operator", describe("Returns the last array element.")),
                        new CompletionItem("$map", "operator", describe("Applies a subexpression to each element of an " +
                                "array and returns the array of resulting values in order. Accepts named parameters.")),
                        new CompletionItem("$range", "operator", describe("Outputs an array containing a sequence of integers according to user-defined inputs.")).withPrimaryRenderer(MongoServerVersion.of(3, 4, 0)),
                        new CompletionItem("$reduce", "operator", describe("Applies an expression to each element in an array and combines them into a single value.")).withPrimaryRenderer(MongoServerVersion.of(3, 4, 0)),
                        new CompletionItem("$reverseArray", "operator", describe("Returns an array with the elements in reverse order.")).withPrimaryRenderer(MongoServerVersion.of(3, 4, 0)),
                        new CompletionItem("$size", "operator", describe("Returns the number of elements in the array. Accepts a single expression as argument.")),
                        new CompletionItem("$slice", "operator", describe("Returns a subset of an array.")),
                        new CompletionItem("$zip", "operator", describe("Merge two arrays together.")).withPrimaryRenderer(MongoServerVersion.of(3, 4, 0)),

                        /*
                         * Boolean Aggregation Operators
                         */
                        new CompletionItem("$and", "operator", describe("Returns true only when all its expressions evaluate to true. Accepts any number of argument expressions.")),
                        new CompletionItem("$not", "operator", describe("Returns the boolean value that is the opposite of its argument expression. Accepts a single argument expression.")),
                        new CompletionItem("$or", "operator", describe("Returns true when any of its expressions evaluates to true. Accepts any number of argument expressions.")),

                        /*
                         * Comparison Aggregation Operators
                         */
                        new CompletionItem("$cmp", "operator", describe("Returns 0 if the two values are equivalent, 1 if the first value is greater than the second, and -1 if the first value is less than the second.")),
                        new CompletionItem("$eq", "operator", describe("Returns true if the values are equivalent.")),
                        new CompletionItem("$gt", "operator", describe("Returns true if the first value is greater than the second.")),
                        new CompletionItem("$gte", "operator", describe("Returns true if the first value is greater than or equal to the second.")),
                        new CompletionItem("$lt", "operator", describe("Returns true if the first value is less than the second.")),
                        new CompletionItem("$lte", "operator", describe("Returns true if the first value is less than or equal to the second.")),
                        new CompletionItem("$ne", "operator", describe("Returns true if the values are not equivalent.")),

                        /*
                         * Conditional Aggregation Operators
                         */
                        new CompletionItem("$cond", "operator", describe("A ternary operator that evaluates one expression, and depending on the result, returns the value of one of the other two expressions. Accepts either three expressions in an ordered list or three named parameters.")),
                        new CompletionItem("$ifNull", "operator", describe("Returns either the non-null result of the first expression or the result of the second expression if the first expression results in a null result. Null result encompasses instances of undefined values or missing fields. Accepts two expressions as arguments. The result of the second expression can be null.")).withSecondaryRenderer(MongoServerVersion.of(5, 0, 0)),
                        new CompletionItem("$ifNull", "operator", describe("Evaluates input expressions for null values and returns:\n\n* The first non-null input expression value found.\n* Or a replacement expression value if all input expressions evaluate to null. \n\nNull result encompasses instances of undefined values or missing fields. Accepts multiple input expressions as arguments before a replacement expression.")).withPrimaryRenderer(MongoServerVersion.of(5, 0, 0)),
                        new CompletionItem("$switch", "operator", describe("Evaluates a series of case expressions. When it finds an expression which evaluates to true, $switch executes a specified expression and breaks out of the control flow.")).withPrimaryRenderer(MongoServerVersion.of(3, 4, 0)),

                        /*
                         * Custom Aggregation Expression Operators
                         */
                        new CompletionItem("$function", "operator", describe("Defines a custom function.")).withPrimaryRenderer(MongoServerVersion.of(4, 4, 0)),

                        /*
                         * Data Size Aggregation Operators
                         */
                        new CompletionItem("$binarySize", "operator", describe("Returns the size of a given string or binary data value's content in bytes.")).withPrimaryRenderer(MongoServerVersion.of(4, 4, 0)),
                        new CompletionItem("$bsonSize", "operator", describe("Returns the size in bytes of a given document (i.e. bsontype Object) when encoded as BSON.")).withPrimaryRenderer(MongoServerVersion.of(4, 4, 0)),

                        /*
                         * Date Aggregation Operators
                         */
                        new CompletionItem("$dateAdd", "operator", describe("Adds a number of time units to a date object.")).withPrimaryRenderer(MongoServerVersion.of(5, 0, 0)),
                        new CompletionItem("$dateDiff", "operator", describe("Returns the difference between two dates.")).withPrimaryRenderer(MongoServerVersion.of(5, 0, 0)),
                        new CompletionItem("$dateFromParts", "operator", describe("Constructs a BSON Date object given the date's constituent parts.")).withPrimaryRenderer(MongoServerVersion.of(3, 6, 0)),
                        new CompletionItem("$dateFromString", "operator", describe("Converts a date/time string to a date object.")).withPrimaryRenderer(MongoServerVersion.of(3, 6, 0)),
                        new CompletionItem("$dateSubtract", "operator", describe("Subtracts a number of time units from a date object.")).withPrimaryRenderer(MongoServerVersion.of(5, 0, 0)),
                        new CompletionItem("$dateToParts", "operator", describe("Returns a document containing the constituent parts of a date.")).withPrimaryRenderer(MongoServerVersion.of(3, 6, 0)),
                        new CompletionItem("$dateToString", "operator", describe("Returns the date as a formatted string.")),
                        new CompletionItem("$dateTrunc", "operator", describe("Truncates a date.")).withPrimaryRenderer(MongoServerVersion.of(5, 0, 0)),
                        new CompletionItem("$dayOfMonth", "operator", describe("Returns the day of the month for a date as a number between 1 and 31.")),
                        new CompletionItem("$dayOfWeek", "operator", describe("Returns the day of the week for a date as a number between 1 (Sunday) and 7 (Saturday).")),
                        new CompletionItem("$dayOfYear", "operator", describe("Returns the day of the year for a date as a number between 1 and 366 (leap year).")),
                        new CompletionItem("$hour", "operator", describe("Returns the hour for a date as a number between 0 and 23.")),
                        new CompletionItem("$isoDayOfWeek", "operator", describe("Returns the weekday number in ISO 8601 format, ranging from 1 (for Monday) to 7 (for Sunday).")).withPrimaryRenderer(MongoServerVersion.of(3, 4, 0)),
                        new CompletionItem("$isoWeek", "operator", describe("Returns the week number in ISO 8601 format, ranging from 1 to 53. Week numbers start at 1 with the week (Monday through Sunday) that contains the year's first Thursday.")).withPrimaryRenderer(MongoServerVersion.of(3, 4, 0)),
                        new CompletionItem("$isoWeekYear", "operator", describe("Returns the year number in ISO 8601 format. The year starts with the Monday of week 1 (ISO 8601) and ends with the Sunday of the last week (ISO 8601).")).withPrimaryRenderer(MongoServerVersion.of(3, 4, 0)),
                        new CompletionItem("$millisecond", "operator", describe("Returns the milliseconds of a date as a number between 0 and 999.")),
                        new CompletionItem("$minute", "operator", describe("Returns the minute for a date as a number between 0 and 59.")),
                        new CompletionItem("$month", "operator", describe("Returns the month for a date as a number between 1 (January) and 12 (December).")),
                        new CompletionItem("$second", "operator", describe("Returns the seconds for a date as a number between 0 and 60 (leap seconds).")),
                        new CompletionItem("$toDate", "operator", describe("Converts value to a Date.")).withPrimaryRenderer(MongoServerVersion.of(4, 0, 0)),
                        new CompletionItem("$week", "operator", describe("Returns the week number for a date as a number between 0 (the partial week that precedes the first Sunday of the year) and 53 (leap year).")),
                        new CompletionItem("$year", "operator", describe("Returns the year for a date as a number (e.g. 2014).")),

                        /*
                         * Literal Aggregation Operator
                         */
                        new CompletionItem("$literal", "operator", describe("Returns a value without parsing. Use for values " +
                                "that the aggregation pipeline may interpret as an expression.")),

                        new CompletionItem("$getField", "operator", describe("Returns the value of a specified field from a document. You can use $getField to retrieve the value of fields with names that contain periods (.) or start with dollar signs ($).")).withPrimaryRenderer(MongoServerVersion.of(5, 0, 0)),
                        new CompletionItem("$sampleRate", "operator", describe("Randomly select documents at a given rate. Although the exact number of documents selected varies on each run, " +
                                "the quantity chosen approximates the sample rate expressed as a percentage of the total number of documents.")).withPrimaryRenderer(MongoServerVersion.of(5, 0, 0)),
                        new CompletionItem("$objectToArray", "operator", describe("Converts a document to an array of documents representing key-value pairs.")).withPrimaryRenderer(MongoServerVersion.of(3, 4, 4)),
                        new CompletionItem("$setField", "operator", describe("Adds, updates, or removes a specified field in a document. You can use $setField to add, " +
                                "update, or remove fields with names that contain periods (.) or start with dollar signs ($).")).withPrimaryRenderer(MongoServerVersion.of(5, 0, 0)),
                        new CompletionItem("$unsetField", "operator", describe("Removes a specified field from a document. " +
                                "An alias for $setField to remove fields with names that contain periods (.) or that " +
                                "start with dollar signs ($).")).withPrimaryRenderer(MongoServerVersion.of(5, 0, 0)),

                        /*
                         * Set Aggregation Operators
                         */
                        new CompletionItem("$allElementsTrue", "operator", describe("Returns true if no element of a set evaluates to false, otherwise, returns false. Accepts a single argument expression.")),
                        new CompletionItem("$anyElementTrue", "operator", describe("Returns true if any elements of a set evaluate to true; otherwise, returns false. Accepts a single argument expression.")),
                        new CompletionItem("$setDifference", "operator", describe("Returns a set with elements that appear in " +
                                "the first set but not in the second set; i.e. performs a relative complement of the " +
                                "second set relative to the first. Accepts exactly two argument expressions.")),
                        new CompletionItem("$setEquals", "operator", describe("Returns true if the input sets have the same distinct elements. Accepts two or more argument expressions.")),
                        new CompletionItem("$setIntersection", "operator", describe("Returns a set with elements that appear in all of the input sets. Accepts any number of argument expressions.")),
                        new CompletionItem("$setIsSubset", "operator", describe("Returns true if all elements of the first set " +
                                "appear in the second set, including when the first set equals the second set; " +
                                "i.e. not a strict subset. Accepts exactly two argument expressions.")),
                        new CompletionItem("$setUnion", "operator", describe("Returns a set with elements that appear in any of the input sets.")),

                        /*
                         * Time Series Expression Operator
                         */
                        new CompletionItem("$tsIncrement", "operator", describe("Returns the incrementing ordinal from a timestamp as a long.")).withPrimaryRenderer(MongoServerVersion.of(5, 1, 0)),

                        new CompletionItem("$tsSecond", "operator", describe("Returns the seconds from a timestamp as a long.")).withPrimaryRenderer(MongoServerVersion.of(5, 1, 0)),

                        /*
                         * String Aggregation Operators
                         */
                        new CompletionItem("$concat", "operator", describe("Concatenates any number of strings.")),
                        new CompletionItem("$indexOfBytes", "operator", describe("Searches a string for an occurrence of a substring and returns the UTF-8 byte index of the first occurrence. If the substring is not found, returns -1.")).withPrimaryRenderer(MongoServerVersion.of(3, 4, 0)),
                        new CompletionItem("$indexOfCP", "operator", describe("Searches a string for an occurrence of a substring and returns the UTF-8 code point index of the first occurrence. If the substring is not found, returns -1.")).withPrimaryRenderer(MongoServerVersion.of(3, 4, 0)),
                        new CompletionItem("$ltrim", "operator", describe("Removes whitespace or the specified characters from the beginning of a string.")).withPrimaryRenderer(MongoServerVersion.of(4, 0, 0)),
                        new CompletionItem("$regexFind", "operator", describe("Applies a regular expression (regex) to a string and returns information on the first matched substring.")).withPrimaryRenderer(MongoServerVersion.of(4, 2, 0)),
                        new CompletionItem("$regexFindAll", "operator", describe("Applies a regular expression (regex) to a string and returns information on the all matched substrings.")).withPrimaryRenderer(MongoServerVersion.of(4, 2, 0)),
                        new CompletionItem("$regexMatch", "operator", describe("Applies a regular expression (regex) to a string and returns a boolean that indicates if a match is found or not.")).withPrimaryRenderer(MongoServerVersion.of(4, 2, 0)),
                        new CompletionItem("$replaceOne", "operator", describe("Replaces the first instance of a matched string in a given input.")).withPrimaryRenderer(MongoServerVersion.of(4, 4, 0)),
                        new CompletionItem("$replaceAll", "operator", describe("Replaces all instances of a matched string in a given input.")).withPrimaryRenderer(MongoServerVersion.of(4, 4, 0)),
                        new CompletionItem("$rtrim", "operator", describe("Removes whitespace or the specified characters from the end of a string.")).withPrimaryRenderer(MongoServerVersion.of(4, 0, 0)),
                        new CompletionItem("$split", "operator", describe("Splits a string into substrings based on a delimiter. Returns an array of substrings. If the delimiter is not found within the string, returns an array containing the original string.")).withPrimaryRenderer(MongoServerVersion.of(3, 4, 0)),
                        new CompletionItem("$strLenBytes", "operator", describe("Returns the number of UTF-8 encoded bytes in a string.")).withPrimaryRenderer(MongoServerVersion.of(3, 4, 0)),
                        new CompletionItem("$strLenCP", "operator", describe("Returns the number of UTF-8 code points in a string.")).withPrimaryRenderer(MongoServerVersion.of(3, 4, 0)),
                        new CompletionItem("$strcasecmp", "operator", describe("Performs case-insensitive string comparison and " +
                                "returns: 0 if two strings are equivalent, 1 if the first string is greater than the second, and -1 if the first string is less than the second.")),
                        new CompletionItem("$substr", "operator", describe("Deprecated. Use $substrBytes or $substrCP.")),
                        new CompletionItem("$substrBytes", "operator", describe("Returns the substring of a string. Starts with the character at the specified UTF-8 byte index (zero-based) in the string and continues for the specified number of bytes.")).withPrimaryRenderer(MongoServerVersion.of(3, 4, 0)),
                        new CompletionItem("$substrCP", "operator", describe("Returns the substring of a string. Starts with the character at the specified UTF-8 code point (CP) index (zero-based) in the string and continues for the number of code points specified.")).withPrimaryRenderer(MongoServerVersion.of(3, 4, 0)),
                        new CompletionItem("$toLower", "operator", describe("Converts a string to lowercase. Accepts a single argument expression.")),
                        new CompletionItem("$toString", "operator", describe("Converts value to a string.")).withPrimaryRenderer(MongoServerVersion.of(4, 0, 0)),
                        new CompletionItem("$trim", "operator", describe("Removes whitespace or the specified characters from the beginning and end of a string.")).withPrimaryRenderer(MongoServerVersion.of(4, 0, 0)),
                        new CompletionItem("$toUpper", "operator", describe("Converts a string to uppercase. Accepts a single argument expression.")),

                        /*
                         * Text Expression Operator
                         */
                        new CompletionItem("$meta", "operator", describe("Access available per-document metadata related to the aggregation operation.")),

                        /*
                         * Trigonometry Expression Operators
                         */
                        new CompletionItem("$sin", "operator", describe("Returns the sine of a value that is measured in radians.")).withPrimaryRenderer(MongoServerVersion.of(4, 2, 0)),
                        new CompletionItem("$cos", "operator", describe("Returns the cosine of a value that is measured in radians.")).withPrimaryRenderer(MongoServerVersion.of(4, 2, 0)),
                        new CompletionItem("$tan", "operator", describe("Returns the tangent of a value that is measured in radians.")).withPrimaryRenderer(MongoServerVersion.of(4, 2, 0)),
                        new CompletionItem("$asin", "operator", describe("Returns the inverse sin (arc sine) of a value in radians.")).withPrimaryRenderer(MongoServerVersion.of(4, 2, 0)),
                        new CompletionItem("$acos", "operator", describe("Returns the inverse cosine (arc cosine) of a value in radians.")).withPrimaryRenderer(MongoServerVersion.of(4, 2, 0)),
                        new CompletionItem("$atan", "operator", describe("Returns the inverse tangent (arc tangent) of a value in radians.")).withPrimaryRenderer(MongoServerVersion.of(4, 2, 0)),
                        new CompletionItem("$atan2", "operator", describe("Returns the inverse tangent (arc tangent) of " +
                                "y / x in radians, where y and x are the first and second values passed to the expression respectively.")).withPrimaryRenderer(MongoServerVersion.of(4, 2, 0)),
                        new CompletionItem("$asinh", "operator", describe("Returns the inverse hyperbolic sine (hyperbolic arc sine) of a value in radians.")).withPrimaryRenderer(MongoServerVersion.of(4, 2, 0)),
                        new CompletionItem("$acosh", "operator", describe("Returns the inverse hyperbolic cosine (hyperbolic arc cosine) of a value in radians.")).withPrimaryRenderer(MongoServerVersion.of(4, 2, 0)),
                        new CompletionItem("$atanh", "operator", describe("Returns the inverse hyperbolic tangent (hyperbolic arc tangent) of a value in radians.")).withPrimaryRenderer(MongoServerVersion.of(4, 2, 0)),
                        new CompletionItem("$sinh", "operator", describe("Returns the hyperbolic sine of a value that is measured in radians.")).withPrimaryRenderer(MongoServerVersion.of(4, 2, 0)),
                        new CompletionItem("$cosh", "operator", describe("Returns the hyperbolic cosine of a value that is measured in radians.")).withPrimaryRenderer(MongoServerVersion.of(4, 2, 0)),
                        new CompletionItem("$tanh", "operator", describe("Returns the hyperbolic tangent of a value that is measured in radians.")).withPrimaryRenderer(MongoServerVersion.of(4, 2, 0)),
                        new CompletionItem("$degreesToRadians", "operator", describe("Converts a value from degrees to radians.")).withPrimaryRenderer(MongoServerVersion.of(4, 2, 0)),
                        new CompletionItem("$radiansToDegrees", "operator", describe("Converts a value from radians to degrees.")).withPrimaryRenderer(MongoServerVersion.of(4, 2, 0)),

                        /*
                         * Type Expression Operator
                         */
                        new CompletionItem("$convert", "operator", describe("Converts a value to a specified type.")).withPrimaryRenderer(MongoServerVersion.of(4, 0, 0)),
                        new CompletionItem("$isNumber", "operator", describe("Returns boolean true if the specified expression resolves to an integer, decimal, double, or long.\nReturns boolean false if the expression resolves to any other BSON type, null, or a missing field.")).withPrimaryRenderer(MongoServerVersion.of(4, 4, 0)),
                        new CompletionItem("$toBool", "operator", describe("Converts value to a boolean.")).withPrimaryRenderer(MongoServerVersion.of(4, 0, 0)),
                        new CompletionItem("$toDecimal", "operator", describe("Converts value to a Decimal128.")).withPrimaryRenderer(MongoServerVersion.of(4, 0, 0)),
                        new CompletionItem("$toDouble", "operator", describe("Converts value to a double.")).withPrimaryRenderer(MongoServerVersion.of(4, 0, 0)),
                        new CompletionItem("$toInt", "operator", describe("Converts value to an integer.")).withPrimaryRenderer(MongoServerVersion.of(4, 0, 0)),
                        new CompletionItem("$toLong", "operator", describe("Converts value to a long.")).withPrimaryRenderer(MongoServerVersion.of(4, 0, 0)),
                        new CompletionItem("$toObjectId", "operator", describe("Converts value to an ObjectId.")).withPrimaryRenderer(MongoServerVersion.of(4, 0, 0)),
                        new CompletionItem("$type", "operator", describe("Returns a string that specifies the BSON type of the argument.")).withPrimaryRenderer(MongoServerVersion.of(3, 4, 0)),

                        /*
                         * Group Accumulators
                         */
                        new CompletionItem("$accumulator", "operator", describe("Returns the result of a user-defined accumulator function.")).withPrimaryRenderer(MongoServerVersion.of(4, 4, 0)),
                        new CompletionItem("$addToSet", "operator", describe("Returns an array of unique expression values for each group. Order of the array elements is undefined.")),
                        new CompletionItem("$avg", "operator", describe("Returns an average of numerical values. Ignores non-numeric values.")),
                        new CompletionItem("$count", "operator", describe("Returns the number of documents in a group.")),
                        new CompletionItem("$first", "operator", describe("Returns a value from the first document for each " +
                                "group. Order is only defined if the documents are sorted.")).withPrimaryRenderer(MongoServerVersion.of(4, 4, 0)),
                        new CompletionItem("$last", "operator", describe("Returns a value from the last document for each " +
                                "group. Order is only defined if the documents are sorted.")).withPrimaryRenderer(MongoServerVersion.of(4, 4, 0)),
                        new CompletionItem("$max", "operator", describe("Returns the highest expression value for each group.")),
                        new CompletionItem("$mergeObjects", "operator", describe("Returns a document created by combining the " +
                                "input documents for each group.")).withPrimaryRenderer(MongoServerVersion.of(3, 6, 0)),
                        new CompletionItem("$min", "operator", describe("Returns the lowest expression value for each group.")),
                        new CompletionItem("$push", "operator", describe("Returns an array of expression values for documents in each group.")),
                        new CompletionItem("$stdDevPop", "operator", describe("Returns the population standard deviation of the input values.")),
                        new CompletionItem("$stdDevSamp", "operator", describe("Returns the sample standard deviation of the input values.")),
                        new CompletionItem("$sum", "operator", describe("Returns a sum of numerical values. Ignores non-numeric values.")),
                        new CompletionItem("$bottom", "operator", describe("Returns the bottom element within a group according to the specified sort order.")).withPrimaryRenderer(MongoServerVersion.of(5, 2, 0)),
                        new CompletionItem("$bottomN", "operator", describe("Returns an aggregation of the bottom n fields within a group, according to the specified sort order.")).withPrimaryRenderer(MongoServerVersion.of(5, 2, 0)),
                        new CompletionItem("$firstN", "operator", describe("Returns an aggregation of the first n elements within a group. Only meaningful when documents are in a defined order.\n\n\nWhen used as an 'array operator', returns a specified number of elements from the beginning of an array.")).withPrimaryRenderer(MongoServerVersion.of(5, 2, 0)),
                        new CompletionItem("$lastN", "operator", describe("Returns an aggregation of the last n elements within a group. Only meaningful when documents are in a defined order.\n\n\nWhen used as an 'array operator', returns a specified number of elements from the end of an array.")).withPrimaryRenderer(MongoServerVersion.of(5, 2, 0)),
                        new CompletionItem("$maxN", "operator", describe("Returns an aggregation of the n maximum valued elements in a group.\n\n\nWhen used as an 'array operator', returns the n largest values in an array.")).withPrimaryRenderer(MongoServerVersion.of(5, 2, 0)),
                        new CompletionItem("$top", "operator", describe("Returns the top element within a group according to the specified sort order.")).withPrimaryRenderer(MongoServerVersion.of(5, 2, 0)),
                        new CompletionItem("$topN", "operator", describe("Returns an aggregation of the top n fields within a group, according to the specified sort order.")).withPrimaryRenderer(MongoServerVersion.of(5, 2, 0)),

                        /*
                         * Accumulators (in Projection Stage)
                         */
                        new CompletionItem("$median", "operator", describe("Returns an approximation of the median, the 50th percentile, as a scalar value.")).withPrimaryRenderer(MongoServerVersion.of(7, 0, 0)),
                        new CompletionItem("$percentile", "operator", describe("Returns an array of scalar values that correspond to specified percentile values.")).withPrimaryRenderer(MongoServerVersion.of(7, 0, 0)),

                        new CompletionItem("$let", "operator", describe("Defines variables for use within the scope of a subexpression and returns the result of the subexpression. Accepts named parameters. Accepts any number of argument expressions.")),

                        /*
                         * Window Operators
                         */
                        new CompletionItem("$covariancePop", "operator", describe("Returns the population covariance of two numeric expressions.")).withPrimaryRenderer(MongoServerVersion.of(5, 0, 0)),
                        new CompletionItem("$covarianceSamp", "operator", describe("Returns the sample covariance of two numeric expressions.")).withPrimaryRenderer(MongoServerVersion.of(5, 0, 0)),
                        new CompletionItem("$denseRank", "operator", describe("Returns the document position (known as the rank) relative to other documents in the $setWindowFields stage partition. There are no gaps in " +
                                "the ranks. Ties receive the same rank.")).withPrimaryRenderer(MongoServerVersion.of(5, 0, 0)),
                        new CompletionItem("$derivative", "operator", describe("Returns the average rate of change within the specified window.")).withPrimaryRenderer(MongoServerVersion.of(5, 0, 0)),
                        new CompletionItem("$documentNumber", "operator", describe("Returns the position of a document (known as the document number) in the $setWindowFields stage partition. Ties result in different adjacent document numbers.")).withPrimaryRenderer(MongoServerVersion.of(5, 0, 0)),
                        new CompletionItem("$expMovingAvg", "operator", describe("Returns the exponential moving average for the numeric expression.")).withPrimaryRenderer(MongoServerVersion.of(5, 0, 0)),
                        new CompletionItem("$integral", "operator", describe("Returns the approximation of the area under a curve.")).withPrimaryRenderer(MongoServerVersion.of(5, 0, 0)),
                        new CompletionItem("$linearFill", "operator", describe("Fills null and missing fields in a window using linear interpolation based on surrounding field values.")).withPrimaryRenderer(MongoServerVersion.of(5, 3, 0)),
                        new CompletionItem("$locf", "operator", describe("Last observation carried forward. Sets values for null and missing fields in a window to the last non-null value for the field.")).withPrimaryRenderer(MongoServerVersion.of(5, 3, 0)),
                        new CompletionItem("$minN", "operator", describe("Returns an aggregation of the n minimum valued elements in a group.\n\n\nWhen used as an array operator, returns " +
                                "the n smallest values in an array")).withPrimaryRenderer(MongoServerVersion.of(5, 2, 0)),
                        new CompletionItem("$rank", "operator", describe("Returns the document position (known as the rank) relative to other documents " +
                                "in the $setWindowFields stage partition.")).withPrimaryRenderer(MongoServerVersion.of(5, 0, 0)),
                        new CompletionItem("$shift", "operator", describe("Returns the value from an expression applied " +
                                "to a document in a specified position relative to the current document in the " +
                                "$setWindowFields stage partition.")).withPrimaryRenderer(MongoServerVersion.of(5, 0, 0)),

                    /*
                     * Query Modifiers-- These are meta-level operators
                     */
                        new CompletionItem("$comment", "operator", describe("Adds a comment to the query to identify queries in the database profiler output.")),
                        new CompletionItem("$explain", "operator", describe("Forces MongoDB to report on query execution plans. See explain().")),
                        new CompletionItem("$hint", "operator", describe("Forces MongoDB to use a specific index. See hint()")),
                        new CompletionItem("$maxScan", "operator", describe("Limits the number of documents scanned.")),
                        new CompletionItem("$max", "operator", describe("Specifies an exclusive upper limit for the index to use in a query. See max().")),
                        new CompletionItem("$maxTimeMS", "operator", describe("Specifies a cumulative time limit in milliseconds for processing operations on a cursor. See maxTimeMS().")),
                        new CompletionItem("$min", "operator", describe("Specifies an inclusive lower limit for the index to use in a query. See min().")),
                        new CompletionItem("$orderby", "operator", describe("Returns a cursor with documents sorted according to a sort specification. See sort().")),
                        new CompletionItem("$query", "operator", describe("Wraps a query document.")),
                        new CompletionItem("$returnKey", "operator", describe("Forces the cursor to only return fields included in the index.")),
                        new CompletionItem("$showDiskLoc", "operator", describe("Modifies the documents returned to include references to the on-disk location of each document.")),
                        new CompletionItem("$natural", "operator", describe("A special sort order that orders documents using the order of documents on disk.")));



    public static final ImmutableList shellFunctions = ImmutableList.of(
    new CompletionItem("aggregate", "function",
      "aggregate(pipeline, options?)",
      "aggregate([{|}])",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.aggregate/",
        DESCRIPTION,
        "Runs a specified admin/diagnostic pipeline which does not require an underlying collection.",
        DESCRIPTION,
        "The pipeline parameter is an array of " +
          "stages to execute. It must start with a compatible stage that does not require an underlying collection, such as $currentOp or $listLocalSessions.",
        DESCRIPTION,
        "The following example runs a pipeline with two stages. The first stage runs the $currentOp operation and the second stage filters the results of that operation.",
        EXAMPLE,
        "use admin\n" +
          "db.aggregate([\n" +
          "{ $currentOp : { allUsers: true, idleConnections: true } },\n" +
          "{ $match : { shard: \"shard01\" } }\n" +
          "])"
      )
    ).
      withPrimaryRenderer(MongoToolVersion.of(3, 6, 0), null),
    new CompletionItem("cloneCollection", "function",
      "cloneCollection(from, collection, query?)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.cloneCollection/",
        DESCRIPTION,
        "Removed in MongoDB 4.4",
        DESCRIPTION,
        "Copies data directly between MongoDB instances.",
        DESCRIPTION,
        "mongos does not support db.cloneCollection(). " +
          "db.cloneCollection() cannot be used if the from server has authorization enabled.",
        DESCRIPTION,
        "This operation copies the profiles collection from the users database on the server at mongodb.example.net. " +
          "The operation only copies documents that satisfy the query { 'active' : true }.",
        EXAMPLE,
        "db.cloneCollection('mongodb.example.net:27017', 'users.profile',\n" +
          "                    { 'active' : true } )"
      )).
      withFlags(new ServerType[]{ServerType.MONGO}).withSecondaryRenderer(MongoToolVersion.of(4, 4, 0), null),
    new CompletionItem("cloneDatabase", "function",
      "cloneDatabase(hostname)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.cloneDatabase/",
        DESCRIPTION,
        "Copies a remote database to the current database. The command assumes that the remote database has the same name as the current database.",
        DESCRIPTION,
        "To clone a database named importdb on a host named hostname, issue the following:",
        EXAMPLE,
        "use importdb\n" +
          "db.cloneDatabase(\"hostname\")"
      )).withFlags(new ServerType[]{ServerType.MONGO}).withSecondaryRenderer(MongoToolVersion.of(4, 2, 0), null),
    new CompletionItem("commandHelp", "function",
      "commandHelp(command)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.commandHelp/",
        DESCRIPTION,
        "Displays help text for the specified database command."
      )),
    new CompletionItem("copyDatabase", "function",
      "copyDatabase(fromdb, todb, fromhost?, username?, password?, mechanism?)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.copyDatabase/",
        DESCRIPTION,
        "Copies a database either from one mongod instance to the current mongod instance or within the current mongod.",
        DESCRIPTION,
        "The following operation copies a database named records into a database named archive_records:",
        EXAMPLE,
        "db.copyDatabase('records', 'archive_records')"
      )).withFlags(new ServerType[]{ServerType.MONGO}).withSecondaryRenderer(MongoToolVersion.of(4, 2, 0), null),
    new CompletionItem("createCollection", "function",
      "createCollection(name, options?)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.createCollection/",
        DESCRIPTION,
        "Because MongoDB creates a collection implicitly when the collection is first referenced in a command, " +
          "this method is used primarily for creating new collections that use specific options. For example, you use db.createCollection() to " +
          "create a capped collection, or to create a new collection that uses document validation.",
        DESCRIPTION,
        "This command creates a collection named log with a maximum size of 5 megabytes and a maximum of 5000 documents.",
        EXAMPLE,
        "db.createCollection(\"log\", { capped : true, size : 5242880, max : 5000 } )",
        DESCRIPTION,
        "The following example creates a contacts collection with a validator that specifies " +
          "that inserted or updated documents should match at least one of three following conditions:",
        EXAMPLE,
        "db.createCollection( \"contacts\",\n" +
          "{  validator: { $or:\n" +
          "    [\n" +
          "      { phone: { $type: \"string\" } },\n" +
          "      { email: { $regex: /@mongodb\\.com$/ } },\n" +
          "      { status: { $in: [ \"Unknown\", \"Incomplete\" ] } }\n" +
          "    ]\n" +
          "  }\n" +
          "})"
      )
    ),
    new CompletionItem("createView", "function",
      "createView(view, source, pipeline, options?)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.createView/",
        DESCRIPTION,
        "Creates a view as the result of the applying the specified aggregation pipeline to the source collection or view. " +
          "Views act as read-only collections, and are computed on demand during read operations. MongoDB executes read operations on views as part of the underlying aggregation pipeline.",
        DESCRIPTION,
        "The following operation creates a managementRatings view with the _id, feedback.management, and department fields:",
        EXAMPLE,
        "db.createView(\n" +
          "  \"managementRatings\",\n" +
          "  \"survey\",\n" +
          "  [ { $project: {\n" +
          "    management: \"$feedback.management\",\n" +
          "    department: 1  } } ]\n" +
          ")"
      )),
    new CompletionItem("currentOp", "function",
      "currentOp(operations?)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.currentOp/",
        DESCRIPTION,
        "Returns a document that contains information on in-progress operations for the database instance.",
        DESCRIPTION,
        "The following example returns information on all write operations that are waiting for a lock:",
        EXAMPLE,
        "db.currentOp({\n" +
          "  \"waitingForLock\" : true,\n" +
          "  $or: [\n" +
          "    { \"op\" : { \"$in\" : [ \"insert\", \"update\", \"remove\" ] } },\n" +
          "    { \"query.findandmodify\": { $exists: true } }\n" +
          "  ]\n" +
          "})",
        DESCRIPTION,
        "The following example returns information on all active operations for database db1 that have been " +
          "running longer than 3 seconds:",
        EXAMPLE,
        "db.currentOp({\n" +
          "  \"active\" : true,\n" +
          "  \"secs_running\" : { \"$gt\" : 3 },\n" +
          "  \"ns\" : /^db1\\./\n" +
          "})"
      )).withPrimaryRenderer(null, MongoToolVersion.of(0, 2, 2)),
    new CompletionItem("disableFreeMonitoring", "function",
      "disableFreeMonitoring()",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.disableFreeMonitoring/",
        DESCRIPTION,
        "Disables free Cloud monitoring.",
        DESCRIPTION,
        "To run db.disableFreeMonitoring(), you must have specified --enableFreeMonitoring command-line option or cloud.monitoring.free.state configuration file set to runtime.\n" +
        "Otherwise, you can only enable or disable at startup."
      )).withPrimaryRenderer(MongoToolVersion.of(4, 0, 0), MongoToolVersion.of(0, 2, 2)),
    new CompletionItem("dropDatabase", "function",
      "dropDatabase(writeConcern?)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.dropDatabase/",
        DESCRIPTION,
        "Removes the current database, deleting the associated data files.",
        DESCRIPTION,
        "WARNING\n" +
          "  This command obtains a global write lock and will block other operations until it has completed.",
        DESCRIPTION,
        "The following example in the MongoDB Shell uses the use <database> operation to switch the current database to the temp database and then uses the db.dropDatabase() method to drops the temp database:",
        EXAMPLE,
        "use temp\n" +
          "db.dropDatabase()"
      )),
    new CompletionItem("enableFreeMonitoring", "function",
      "enableFreeMonitoring()",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.enableFreeMonitoring/",
        DESCRIPTION,
        "Enables free monitoring for standalones and replica sets and returns the free monitoring status.",
        DESCRIPTION,
        "To run db.enableFreeMonitoring(), you must have specified --enableFreeMonitoring command-line option or cloud.monitoring.free.state configuration file set to runtime.\n" +
        "Otherwise, you can only enable or disable at startup."
      )).withPrimaryRenderer(MongoToolVersion.of(4, 0, 0), null),
    new CompletionItem("eval", "function",
      "eval(function, arguments?)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.eval/",
        DESCRIPTION,
        "Provides the ability to run JavaScript code on the MongoDB server.",
        DESCRIPTION,
        "The following is an example of the db.eval() method:",
        EXAMPLE,
        "db.eval( function(name, incAmount) {\n" +
          "  var doc = db.myCollection.findOne( { name : name } );\n" +
          "\n" +
          "  doc = doc || { name : name , num : 0 , total : 0 , avg : 0 };\n" +
          "\n" +
          "   doc.num++;\n" +
          "   doc.total += incAmount;\n" +
          "   doc.avg = doc.total / doc.num;\n" +
          "\n" +
          "  db.myCollection.insert( doc );\n" +
          "  return doc;\n" +
          "}, \"eliot\", 5 );"
      )),
    new CompletionItem("fsyncLock", "function",
      "fsyncLock()",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.fsyncLock/",
        DESCRIPTION,
        "Forces the mongod to flush all pending write operations to disk and locks the entire mongod instance to prevent " +
          "additional writes until the user releases the lock with the db.fsyncUnlock() command.",
        DESCRIPTION,
        "db.fsyncLock() is an administrative command."
      )),
    new CompletionItem("fsyncUnlock", "function",
      "fsyncUnlock()",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.fsyncUnlock/",
        DESCRIPTION,
        "Unlocks a mongod instance to allow writes and reverses the operation of a db.fsyncLock() operation. " +
          "Typically you will use db.fsyncUnlock() following a database backup operation.",
        DESCRIPTION,
        "db.fsyncUnlock() is an administrative operation."
      )),
    new CompletionItem("getCollection", "function",
      "getCollection(name)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.getCollection/",
        DESCRIPTION,
        "Returns a collection object that is functionally equivalent to using the db.<collectionName> syntax. " +
          "The method is useful for a collection whose name might interact with the shell itself, " +
          "such as names that begin with _ or that match a database shell method.",
        DESCRIPTION,
        "The following example uses db.getCollection() to access the auth collection and insert a document into it.",
        EXAMPLE,
        "var authColl = db.getCollection(\"auth\")\n" +
        "\n" +
        "authColl.insertOne({\n" +
        "  usrName : \"John Doe\",\n" +
        "  usrDept : \"Sales\",\n" +
        "  usrTitle : \"Executive Account Manager\",\n" +
        "  authLevel : 4,\n" +
        "  authDept : [ \"Sales\", \"Customers\"]\n" +
        "})"
      )),
    new CompletionItem("getCollectionInfos", "function",
      "getCollectionInfos(filter?)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.getCollectionInfos/",
        DESCRIPTION,
        "Returns an array of documents with collection information, i.e. collection name and options, for the current database.",
        DESCRIPTION,
        "The following returns information for all collections in the example database:",
        EXAMPLE,
        "use example\n" +
          "db.getCollectionInfos()",
        DESCRIPTION,
        "To request collection information for a specific collection, specify the collection name when calling the method, as in the following:",
        EXAMPLE,
        "use example\n" +
          "db.getCollectionInfos( { name: \"restaurants\" } )"
      )),
    new CompletionItem("getCollectionNames", "function",
      "getCollectionNames()",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.getCollectionNames/",
        DESCRIPTION,
        "Returns an array containing the names of all collections in the current database.",
        DESCRIPTION,
        "The following returns the names of all collections in the records database:",
        EXAMPLE,
        "use records\n" +
          "db.getCollectionNames()"
      )),
    new CompletionItem("getFreeMonitoringStatus", "function",
      "getFreeMonitoringStatus()",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.getFreeMonitoringStatus/",
        DESCRIPTION,
        "Returns information on free monitoring status.",
        DESCRIPTION,
        "The following returns a document with information on free monitoring status",
        EXAMPLE,
        "db.getFreeMonitoringStatus()"
      )).withPrimaryRenderer(MongoToolVersion.of(4, 0, 0), null),
    new CompletionItem("getLastError", "function",
      "getLastError(w?, wtimeout?)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.getLastError/",
        DESCRIPTION,
        "Specifies the level of write concern for confirming the success of previous write operation issued over the same connection and returns the error string for that operation.",
        DESCRIPTION,
        "When using db.getLastError(), clients must issue the db.getLastError() on the same connection as the write operation they wish to confirm.",
        DESCRIPTION,
        "The following example issues a db.getLastError() operation that " +
          "verifies that the preceding write operation, issued over the same connection, " +
          "has propagated to at least two members of the replica set.",
        EXAMPLE,
        "db.getLastError(2)"
      )).withPrimaryRenderer(null, MongoToolVersion.of(0, 3, 1)),
    new CompletionItem("getLastErrorObj", "function",
      "getLastErrorObj(w?, wtimeout?)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.getLastErrorObj/",
        DESCRIPTION,
        "Specifies the level of write concern for confirming the success of previous write operation issued over the same connection and returns the document for that operation.",
        DESCRIPTION,
        "When using db.getLastErrorObj(), clients must issue the db.getLastErrorObj() on the same connection as the write operation they wish to confirm.",
        DESCRIPTION,
        "The following example issues a db.getLastErrorObj() operation that " +
          "verifies that the preceding write operation, issued over the same connection, " +
          "has propagated to at least two members of the replica set.",
        EXAMPLE,
        "db.getLastErrorObj(2)"
      )).withPrimaryRenderer(null, MongoToolVersion.of(0, 3, 1)),
    new CompletionItem("getLogComponents", "function",
      "getLogComponents()",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.getLogComponents/",
        DESCRIPTION,
        "Returns the current verbosity settings. The verbosity settings determine the amount of Log Messages that MongoDB produces for each log message component."
      )),
    new CompletionItem("getMongo", "function",
      "getMongo()",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.getMongo/",
        DESCRIPTION,
        "Returns the current database connection."
      )),
    new CompletionItem("getName", "function",
      "getName()",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.getName/",
        DESCRIPTION,
        "Returns the current database name."
      )),
    new CompletionItem("getPrevError", "function",
      "getPrevError()",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.getPrevError/",
        DESCRIPTION,
        "Removed in MongoDB 4.2",
        DESCRIPTION,
        "This output reports all errors since the last time the database received a resetError (also db.resetError()) command."
      )).withFlags(new ServerType[]{ServerType.MONGO}).withSecondaryRenderer(MongoToolVersion.of(4, 2, 0), null),
    new CompletionItem("getProfilingLevel", "function",
      "getProfilingLevel()",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.getProfilingLevel/",
        DESCRIPTION,
        "This method provides a wrapper around the database command “profile” and returns the current profiling level.",
        DESCRIPTION,
        "Deprecated since version 1.8.4: Use db.getProfilingStatus() for related functionality."
      )),
    new CompletionItem("getProfilingStatus", "function",
      "getProfilingStatus()",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.getProfilingStatus/",
        DESCRIPTION,
        "Returns the current profile level and slowOpThresholdMs setting."
      )),
    new CompletionItem("getReplicationInfo", "function",
      "getReplicationInfo()",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.getReplicationInfo/",
        DESCRIPTION,
        "Returns a document with the status of the replica set, using data polled from the oplog. Use this output when diagnosing issues with replication."
      )).withPrimaryRenderer(null, MongoToolVersion.of(0, 5, 0)),
    new CompletionItem("getSiblingDB", "function",
      "getSiblingDB(database)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.getSiblingDB/",
        DESCRIPTION,
        "Used to return another database without modifying the db variable in the shell environment.",
        DESCRIPTION,
        "You can use db.getSiblingDB() as an alternative to the use <database> helper. " +
          "This is particularly useful when writing scripts using the MongoDB Shell where the use helper is not available. " +
          "Consider the following sequence of operations:",
        EXAMPLE,
        "db = db.getSiblingDB('users')\n" +
          "db.active.count()",
        DESCRIPTION,
        "This operation sets the db object to point to the database named users, and then returns a count of the collection named active. " +
          "You can create multiple db objects, that refer to different databases, as in the following sequence of operations:",
        EXAMPLE,
        "users = db.getSiblingDB('users')\n" +
          "records = db.getSiblingDB('records')\n" +
          "\n" +
          "users.active.count()\n" +
          "users.active.findOne()\n" +
          "\n" +
          "records.requests.count()\n" +
          "records.requests.findOne()"
      )),
    new CompletionItem("hello", "function",
      "hello()",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.hello/",
        DESCRIPTION,
        "Returns a document that describes the role of the mongod instance."
      )).withPrimaryRenderer(MongoToolVersion.of(3, 6, 21), MongoToolVersion.of(0, 12, 1)),
    new CompletionItem("help", "function",
      "help()",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.help/",
        DESCRIPTION,
        "Returns text output listing common methods on the db object."
      )),
    new CompletionItem("hostInfo", "function",
      "hostInfo()",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.hostInfo/",
        DESCRIPTION,
        "Returns a document with information about the underlying system that the mongod or mongos runs on. " +
          "Some of the returned fields are only included on some platforms."
      )),
    new CompletionItem("isMaster", "function",
      "isMaster()",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.isMaster/",
        DESCRIPTION,
        "Returns a document that describes the role of the mongod instance.",
        DESCRIPTION,
        "If the mongod is a member of a replica set, then the ismaster and secondary fields report if the instance is " +
          "the primary or if it is a secondary member of the replica set."
      )).withPrimaryRenderer(null, MongoToolVersion.of(0, 5, 0)),
    new CompletionItem("killOp", "function",
      "killOp(opid)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.killOp/",
        DESCRIPTION,
        "Terminates an operation as specified by the operation ID. To find operations and their corresponding IDs, see db.currentOp().",
        DESCRIPTION,
        "WARNING\n" +
          "  Terminate running operations with extreme caution. Only use db.killOp() to terminate operations initiated by clients and do not terminate internal database operations."
      )).withPrimaryRenderer(null, MongoToolVersion.of(0, 2, 2)),
    new CompletionItem("listCommands", "function",
      "listCommands()",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.listCommands/",
        DESCRIPTION,
        "Provides a list of all database commands."
      )).withPrimaryRenderer(null, MongoToolVersion.of(0, 2, 2)),
    new CompletionItem("loadServerScripts", "function",
      "loadServerScripts()",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.loadServerScripts/",
        DESCRIPTION,
        "db.loadServerScripts() loads all scripts in the system.js collection for the current database into the MongoDB Shell session.",
        DESCRIPTION,
        "The documents in the system.js collection provide functions that your applications can use in any JavaScript context with MongoDB in this database. " +
          "These contexts include $where clauses and mapReduce operations."
      )),
    new CompletionItem("logout", "function",
      "logout()",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.logout/",
        DESCRIPTION,
        "Ends the current authentication session. This function has no effect if the current session is not authenticated."
      )),
    new CompletionItem("printCollectionStats", "function",
      "printCollectionStats()",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.printCollectionStats/",
        DESCRIPTION,
        "Provides a wrapper around the db.collection.stats() method. Returns statistics from every collection separated by three hyphen characters."
      )),
    new CompletionItem("printReplicationInfo", "function",
      "printReplicationInfo()",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.printReplicationInfo/",
        DESCRIPTION,
        "Prints a formatted report of the replica set member’s oplog."
      )).withPrimaryRenderer(null, MongoToolVersion.of(0, 5, 0)),
    new CompletionItem("printShardingStatus", "function",
      "printShardingStatus(verbose?)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.printShardingStatus/",
        DESCRIPTION,
        "Prints a formatted report of the sharding configuration and the information regarding existing chunks in a sharded cluster."
      )).withPrimaryRenderer(null, MongoToolVersion.of(0, 5, 0)),
    new CompletionItem("printSlaveReplicationInfo", "function",
      "printSlaveReplicationInfo()",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.printSlaveReplicationInfo/",
        DESCRIPTION,
        "Returns a formatted report of the status of a replica set from the perspective of the secondary member of the set."
      )).withPrimaryRenderer(null, MongoToolVersion.of(0, 5, 0)),
    new CompletionItem("repairDatabase", "function",
      "repairDatabase()",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.repairDatabase/",
        DESCRIPTION,
        "Removed in MongoDB 4.2",
        DESCRIPTION,
        "db.repairDatabase() provides a wrapper around the database command repairDatabase, " +
          "and has the same effect as the run-time option mongod --repair option, limited to only the current database."
      )).withFlags(new ServerType[]{ServerType.MONGO}).withSecondaryRenderer(MongoToolVersion.of(4, 2, 0), null),
    new CompletionItem("resetError", "function",
      "resetError()",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.resetError/",
        DESCRIPTION,
        "Removed in MongoDB 5.0.",
        DESCRIPTION,
        "Resets the error message returned by db.getPrevError or getPrevError."
      )).withFlags(new ServerType[]{ServerType.MONGO}).withSecondaryRenderer(MongoToolVersion.of(5, 0, 0), null),
    new CompletionItem("runCommand", "function",
      "runCommand(command)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.runCommand/",
        DESCRIPTION,
        "Provides a helper to run specified database commands. This is the preferred method to issue database commands," +
          " as it provides a consistent interface between the shell and drivers."
      )),
    new CompletionItem("serverBuildInfo", "function",
      "serverBuildInfo()",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.serverBuildInfo/",
        DESCRIPTION,
        "Provides a wrapper around the buildInfo database command. buildInfo returns a document that contains an " +
          "overview of parameters used to compile this mongod instance."
      )).withPrimaryRenderer(null, MongoToolVersion.of(0, 2, 2)),
    new CompletionItem("serverCmdLineOpts", "function",
      "serverCmdLineOpts()",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.serverCmdLineOpts/",
        DESCRIPTION,
        "Returns a document that reports on the arguments and configuration options used to start the mongod or mongos instance."
      )),
    new CompletionItem("serverStatus", "function",
      "serverStatus(options?)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.serverStatus/",
        DESCRIPTION,
        "Returns a document that provides an overview of the database process’s state."
      )).withPrimaryRenderer(null, MongoToolVersion.of(0, 2, 2)),
    new CompletionItem("setLogLevel", "function",
      "setLogLevel(level, component?)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.setLogLevel/",
        DESCRIPTION,
        "Sets a single verbosity level for log messages.",
        DESCRIPTION,
        "Omit the <component> parameter to set the default verbosity for all components; i.e. the systemLog.verbosity setting. " +
          "The operation sets the default verbosity to 1:",
        EXAMPLE,
        "db.setLogLevel(1)",
        DESCRIPTION,
        "Specify the <component> parameter to set the verbosity for the component. " +
          "The following operation updates the systemLog.component.storage.journal.verbosity to 2:",
        EXAMPLE,
        "db.setLogLevel(2, \"storage.journal\" )"
      )).withPrimaryRenderer(null, MongoToolVersion.of(0, 2, 2)),
    new CompletionItem("setProfilingLevel", "function",
      "setProfilingLevel(level, slowms?)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.setProfilingLevel/",
        DESCRIPTION,
        "Modifies the current database profiler level used by the database profiling system to capture data about performance."
      )),
    new CompletionItem("shutdownServer", "function",
      "shutdownServer()",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.shutdownServer/",
        DESCRIPTION,
        "Shuts down the current mongod or mongos process cleanly and safely."
      )),
    new CompletionItem("stats", "function",
      "stats(scale?)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.stats/",
        DESCRIPTION,
        "Returns statistics that reflect the use state of a single database.",
        DESCRIPTION,
        "The following example converts the returned values to kilobytes:",
        EXAMPLE,
        "db.stats(1024)"
      )),
    new CompletionItem("version", "function",
      "version()",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.version/",
        DESCRIPTION,
        "Returns the version of the mongod or mongos instance."
      )),
    new CompletionItem("upgradeCheck", "function",
      "upgradeCheck({ collection? }?)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.upgradeCheck/",
        DESCRIPTION,
        "Performs a preliminary check for upgrade preparedness to 2.6. The helper, available in the 2.6 MongoDB Shell, " +
          "can run connected to either a 2.4 or a 2.6 server.",
        DESCRIPTION,
        "The following example connects to a secondary running on localhost and runs db.upgradeCheck() against the employees collection " +
          "in the records database. Because the output from the method can be quite large, the example pipes the output to a file.",
        EXAMPLE,
        "./mongo --eval \"db.getMongo().setSlaveOk(); db.upgradeCheck( { collection: 'employees' } )\"  " +
          "localhost/records | tee /tmp/upgradecheck.txt"
      )),
    new CompletionItem("upgradeCheckAllDBs", "function",
      "upgradeCheckAllDBs()",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.upgradeCheckAllDBs/",
        DESCRIPTION,
        "Performs a preliminary check for upgrade preparedness to 2.6. " +
          "The helper, available in the 2.6 MongoDB Shell, can run connected to either a 2.4 or a 2.6 server in the admin database.",
        DESCRIPTION,
        "The following example connects to a secondary running on localhost and runs db.upgradeCheckAllDBs() against the admin database. " +
          "Because the output from the method can be quite large, the example pipes the output to a file.",
        EXAMPLE,
        "./mongo --eval \"db.getMongo().setSlaveOk(); db.upgradeCheckAllDBs();\" " +
          "localhost/admin | tee /tmp/upgradecheckalldbs.txt"
      )),
    new CompletionItem("auth", "function",
      "auth(username, password)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.auth/",
        DESCRIPTION,
        "Allows a user to authenticate to the database from within the shell.",
        DESCRIPTION,
        "The db.auth() method can accept either the username and password:",
        EXAMPLE,
        "db.auth( <username>, <password> )",
        DESCRIPTION,
        "a user document that contains the username and password, and optionally, the authentication mechanism and a digest password flag:",
        EXAMPLE,
        "db.auth({\n" +
          "  user: <username>,\n" +
          "  pwd: <password>,\n" +
          "  mechanism: <authentication mechanism>,\n" +
          "  digestPassword: <boolean>\n" +
          "})"
      )),
    new CompletionItem("createUser", "function",
      "createUser(user, writeConcern?)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.createUser/",
        DESCRIPTION,
        "Creates a new user for the database where the method runs. db.createUser() returns a duplicate user error if " +
          "the user already exists on the database.",
        DESCRIPTION,
        "The following operation creates accountUser in the products database and gives the user the readWrite and dbAdmin roles.",
        EXAMPLE,
        "use products\n" +
          "db.createUser({\n" +
          "  user: \"accountUser\",\n" +
          "  pwd: \"password\",\n" +
          "  roles: [ \"readWrite\", \"dbAdmin\" ],\n" +
          "  authenticationRestrictions: [\n" +
          "        {\n" +
          "          clientSource: [\"<IP>\" | \"<CIDR range>\", ...],\n" +
          "          serverAddress: [\"<IP>\", | \"<CIDR range>\", ...]\n" +
          "        }],    // Optional, added in MongoDB 3.6\n" +
          "  mechanisms: [ \"SCRAM-SHA-256\" ]    " +
          "// Optional, added in MongoDB 4.0\n" +
          "})",
        DESCRIPTION,
        "The following operation creates a user named appAdmin in the admin database and gives the user readWrite access " +
          "to the config database, which lets the user change certain settings for sharded clusters, " +
          "such as to the balancer setting.",
        EXAMPLE,
        "use admin\n" +
          "db.createUser({\n" +
          "  user: \"appAdmin\",\n" +
          "  pwd: \"password\",\n" +
          "  roles:\n" +
          "    [\n" +
          "      { role: \"readWrite\", db: \"config\" },\n" +
          "      \"clusterAdmin\"\n" +
          "    ],\n" +
          "  authenticationRestrictions: [{\n" +
          "        clientSource: [\"192.0.2.0\"],\n" +
          "        serverAddress: [\"198.51.100.0\"]\n" +
          "     }],    // Optional, added in MongoDB 3.6\n" +
          "  mechanisms: [ \"SCRAM-SHA-256\" ]    " +
          "// Optional, added in MongoDB 4.0\n" +
          "})"
      )),
    new CompletionItem("updateUser", "function",
      "updateUser(username, update, writeConcern?)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.updateUser/",
        DESCRIPTION,
        "Updates the user’s profile on the database on which you run the method. " +
          "An update to a field completely replaces the previous field’s values. " +
          "This includes updates to the user’s roles array.",
        DESCRIPTION,
        "The following db.updateUser() method completely replaces the user’s customData and roles data:",
        EXAMPLE,
        "use products\n" +
          "db.updateUser( \"appClient01\", {\n" +
          "  customData : { employeeId : \"0x3039\" },\n" +
          "  roles : [\n" +
          "    { role : \"read\", db : \"assets\"  }\n" +
          "  ],\n" +
          "  authenticationRestrictions: [ {\n" +
          "        clientSource: [\"192.0.2.0\"],\n" +
          "        serverAddress: [\"198.51.100.0\"]\n" +
          "     }],    // Optional,  in version 3.6\n" +
          "  mechanisms: [ \"SCRAM-SHA-256\" ]    " +
          "// Optional, added in MongoDB 4.0\n" +
          "})"
      )),
    new CompletionItem("changeUserPassword", "function",
      "changeUserPassword(username, password, mechanism?, digestPassword?)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.changeUserPassword/",
        DESCRIPTION,
        "Updates a user’s password. Run the method in the database where the user is defined, i.e. the database you created the user.",
        DESCRIPTION,
        "The following operation changes the password of the user named accountUser in the products database to SOh3TbYhx8ypJPxmt1oOfL:",
        EXAMPLE,
        "use products\n" +
          "db.changeUserPassword(\n" +
          "  \"accountUser\", \"SOh3TbYhx8ypJPxmt1oOfL\"\n" +
          ")"
      )),
    new CompletionItem("removeUser", "function",
      "removeUser(username)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.removeUser/",
        DESCRIPTION,
        "Removes the specified username from the database.",
        DESCRIPTION,
        "Deprecated since version 2.6: Use db.dropUser() instead of db.removeUser()"
      )),
    new CompletionItem("dropAllUsers", "function",
      "dropAllUsers(writeConcern?)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.dropAllUsers/",
        DESCRIPTION,
        "Removes all users from the current database.",
        DESCRIPTION,
        "The following db.dropAllUsers() operation drops every user from the products database.",
        EXAMPLE,
        "use products\n" +
          "db.dropAllUsers( {w: \"majority\", wtimeout: 5000} )"
      )),
    new CompletionItem("dropUser", "function",
      "dropUser(username, writeConcern?)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.dropUser/",
        DESCRIPTION,
        "Removes the user from the current database.",
        DESCRIPTION,
        "The following db.dropUser() operation drops the reportUser1 user on the products database.",
        EXAMPLE,
        "use products\n" +
          "db.dropUser(\"reportUser1\", {w: \"majority\", wtimeout: 5000})"
      )),
    new CompletionItem("grantRolesToUser", "function",
      "grantRolesToUser(username, roles, writeConcern?)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.grantRolesToUser/",
        DESCRIPTION,
        "Grants additional roles to a user.",
        DESCRIPTION,
        "The following grantRolesToUser() operation gives accountUser01 the readWrite role on the products database and the read role on the stock database.",
        EXAMPLE,
        "use products\n" +
          "db.grantRolesToUser(\n" +
          "  \"accountUser01\",\n" +
          "  [ \"readWrite\" , { role: \"read\", db: \"stock\" } ],\n" +
          "  { w: \"majority\" , wtimeout: 4000 }\n" +
          ")"
      )),
    new CompletionItem("revokeRolesFromUser", "function",
      "revokeRolesFromUser(user, roles, writeConcern?)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.revokeRolesFromUser/",
        DESCRIPTION,
        "Removes a one or more roles from a user on the current database.",
        DESCRIPTION,
        "The following db.revokeRolesFromUser() method removes the two of the user’s roles: " +
          "the read role on the stock database and the readWrite role on the products database, which is also the database on which the method runs:",
        EXAMPLE,
        "use products\n" +
          "db.revokeRolesFromUser( \"accountUser01\",\n" +
          "  [ { role: \"read\", db: \"stock\" }, \"readWrite\" ],\n" +
          "  { w: \"majority\" }\n" +
          ")"
      )),
    new CompletionItem("getUser", "function",
      "getUser(username, { showPrivileges?, showCredentials? }?)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.getUser/",
        DESCRIPTION,
        "Returns user information for a specified user. Run this method on the user’s database. " +
          "The user must exist on the database on which the method runs.",
        DESCRIPTION,
        "The following sequence of operations returns information about the appClient user on the accounts database:",
        EXAMPLE,
        "use accounts\n" +
          "db.getUser(\"appClient\")"
      )),
    new CompletionItem("getUsers", "function",
      "getUsers(options?)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.getUsers/",
        DESCRIPTION,
        "Returns information for all the users in the database.",
        DESCRIPTION,
        "The \n" +
          " db.getUsers() method can take the following options:",
        DESCRIPTION,
        "db.getUsers( {\n" +
          "   showCredentials: <Boolean>,    // Optional\n" +
          "   showCustomData: <Boolean>,    // Optional, added in MongoDB 5.2\n" +
          "   filter: <document>    // Optional, added in MongoDB 4.0\n" +
          "} )"
      )),
    new CompletionItem("createRole", "function",
      "createRole(role, writeConcern?)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.createRole/",
        DESCRIPTION,
        "Creates a role in a database. You can specify privileges for the role by explicitly listing the privileges or " +
          "by having the role inherit privileges from other roles or both. The role applies to the database on which you run the method.",
        DESCRIPTION,
        "The following db.createRole() method creates the myClusterwideAdmin role on the admin database:",
        EXAMPLE,
        "use admin\n" +
          "db.createRole(\n" +
          "  {\n" +
          "    role: \"myClusterwideAdmin\",\n" +
          "    privileges: [\n" +
          "      { resource: { cluster: true }, actions: [ \"addShard\" ] },\n" +
          "      { resource: { db: \"config\", collection: \"\" }, actions: [ \"find\", \"update\", \"insert\", \"remove\" ] },\n" +
          "      { resource: { db: \"users\", collection: \"usersCollection\" }, actions: [ \"update\", \"insert\", \"remove\" ] },\n" +
          "      { resource: { db: \"\", collection: \"\" }, actions: [ \"find\" ] }\n" +
          "    ],\n" +
          "    roles: [\n" +
          "      { role: \"read\", db: \"admin\" }\n" +
          "    ],\n" +
          "  authenticationRestrictions: [ {\n" +
          "        clientSource: [\"192.0.2.0\"],\n" +
          "        serverAddress: [\"198.51.100.0\"]\n" +
          "     }],    // Optional, added in MongoDB 3.6\n" +
          "  },\n" +
          "  { w: \"majority\" , wtimeout: 5000 }\n" +
          ")"
      )),
    new CompletionItem("updateRole", "function",
      "updateRole(rolename, update, writeConcern?)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.updateRole/",
        DESCRIPTION,
        "Updates a user-defined role. The db.updateRole() method must run on the role’s database.",
        DESCRIPTION,
        "The following db.updateRole() method replaces the privileges and the roles for the inventoryControl role " +
          "that exists in the products database. The method runs on the database that contains inventoryControl:",
        EXAMPLE,
        "use products\n" +
          "db.updateRole(\n" +
          "  \"inventoryControl\",\n" +
          "  {\n" +
          "    privileges:\n" +
          "      [\n" +
          "        {\n" +
          "          resource: { db:\"products\", collection:\"clothing\" },\n" +
          "          actions: [ \"update\", \"createCollection\", \"createIndex\"]\n" +
          "        }\n" +
          "      ],\n" +
          "    roles:\n" +
          "      [\n" +
          "        {\n" +
          "          role: \"read\",\n" +
          "          db: \"products\"\n" +
          "        }\n" +
          "      ],\n" +
          "  authenticationRestrictions: [ {\n" +
          "        clientSource: [\"192.0.2.0\"],\n" +
          "        serverAddress: [\"198.51.100.0\"]\n" +
          "     }],    // Optional, added in MongoDB 3.6\n" +
          "  },\n" +
          "  { w:\"majority\" }\n" +
          ")"
      )),
    new CompletionItem("dropRole", "function",
      "dropRole(rolename, writeConcern?)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.dropRole/",
        DESCRIPTION,
        "Deletes a user-defined role from the database on which you run the method.",
        DESCRIPTION,
        "The following operations remove the readPrices role from the products database:",
        EXAMPLE,
        "use products\n" +
          "db.dropRole( \"readPrices\", { w: \"majority\" } )"
      )),
    new CompletionItem("dropAllRoles", "function",
      "dropAllRoles(writeConcern?)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.dropAllRoles/",
        DESCRIPTION,
        "Deletes all user-defined roles on the database where you run the method.",
        DESCRIPTION,
        "The following operations drop all user-defined roles from the products database and uses a write concern of majority.",
        EXAMPLE,
        "use products\n" +
          "db.dropAllRoles( { w: \"majority\" } )"
      )),
    new CompletionItem("grantPrivilegesToRole", "function",
      "grantPrivilegesToRole(rolename, privileges, writeConcern?)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.grantPrivilegesToRole/",
        DESCRIPTION,
        "Grants additional privileges to a user-defined role.",
        DESCRIPTION,
        "The following db.grantPrivilegesToRole() operation grants two additional privileges to the role inventoryCntrl01, " +
          "which exists on the products database. The operation is run on that database:",
        EXAMPLE,
        "use products\n" +
          "db.grantPrivilegesToRole(\n" +
          "  \"inventoryCntrl01\",\n" +
          "  [\n" +
          "    {\n" +
          "      resource: { db: \"products\", collection: \"\" },\n" +
          "      actions: [ \"insert\" ]\n" +
          "    },\n" +
          "    {\n" +
          "      resource: { db: \"products\", collection: \"system.js\" },\n" +
          "      actions: [ \"find\" ]\n" +
          "    }\n" +
          "  ],\n" +
          "  { w: \"majority\" }\n" +
          ")"
      )),
    new CompletionItem("revokePrivilegesFromRole", "function",
      "revokePrivilegesFromRole(rolename, privileges, writeConcern?)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.revokePrivilegesFromRole/",
        DESCRIPTION,
        "Removes the specified privileges from the user-defined role on the database where the method runs.",
        DESCRIPTION,
        "The following operation removes multiple privileges from the associates role:",
        EXAMPLE,
        "db.revokePrivilegesFromRole(\n" +
          "  \"associate\",\n" +
          "  [\n" +
          "    {\n" +
          "       resource: { db: \"products\", collection: \"\" },\n" +
          "       actions: [ \"createCollection\", \"createIndex\", \"find\" ]\n" +
          "    },\n" +
          "    {\n" +
          "      resource: { db: \"products\", collection: \"orders\" },\n" +
          "      actions: [ \"insert\" ]\n" +
          "    }\n" +
          "  ],\n" +
          "  { w: \"majority\" }\n" +
          ")"
      )),
    new CompletionItem("grantRolesToRole", "function",
      "grantRolesToRole(rolename, roles, writeConcern?)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.grantRolesToRole/",
        DESCRIPTION,
        "Grants roles to a user-defined role.",
        DESCRIPTION,
        "The following grantRolesToRole() operation updates the productsReaderWriter role in the products database " +
          "to inherit the privileges of productsReader role:",
        EXAMPLE,
        "use products\n" +
          "db.grantRolesToRole(\n" +
          "  \"productsReaderWriter\",\n" +
          "  [ \"productsReader\" ],\n" +
          "  { w: \"majority\" , wtimeout: 5000 }\n" +
          ")"
      )),
    new CompletionItem("revokeRolesFromRole", "function",
      "revokeRolesFromRole(rolename, roles, writeConcern?)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.revokeRolesFromRole/",
        DESCRIPTION,
        "Removes the specified inherited roles from a role.",
        DESCRIPTION,
        "The following db.revokeRolesFromRole() operation on the emea database removes two roles from the purchaseAgents role:",
        EXAMPLE,
        "use emea\n" +
          "db.revokeRolesFromRole( \n" +
          "  \"purchaseAgents\",\n" +
          "  [\n" +
          "    \"writeOrdersCollection\",\n" +
          "    \"readOrdersCollection\"\n" +
          "  ],\n" +
          "  { w: \"majority\" , wtimeout: 5000 }\n" +
          ")"
      )),
    new CompletionItem("getRole", "function",
      "getRole(rolename, { showPrivileges?, showBuiltinRoles? }?)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.getRole/",
        DESCRIPTION,
        "Returns the roles from which this role inherits privileges. " +
          "Optionally, the method can also return all the role’s privileges.",
        DESCRIPTION,
        "The following operation returns role inheritance information for the role associate defined on the products database:",
        EXAMPLE,
        "use products\n" +
          "db.getRole( \"associate\" )",
        DESCRIPTION,
        "The following operation returns role inheritance information and privileges for the role associate defined on the products database:",
        EXAMPLE,
        "use products\n" +
          "db.getRole( \"associate\", { showPrivileges: true } )"
      )),
    new CompletionItem("getRoles", "function",
      "getRoles({ rolesInfo?, showPrivileges?, showBuiltinRoles? }?)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.getRoles/",
        DESCRIPTION,
        "Returns information for all the roles in the database on which the command runs.",
        DESCRIPTION,
        "The following operations return documents for all the roles on the products database, including role privileges and built-in roles:",
        EXAMPLE,
        "db.getRoles({\n" +
          "  rolesInfo: 1,\n" +
          "  showPrivileges:true,\n" +
          "  showBuiltinRoles: true\n" +
          "})"
      )),
    new CompletionItem("addUser", "function", "addUser(document)"),
    new CompletionItem("adminCommand", "function", "adminCommand(command)"),
    new CompletionItem("currentOP", "function", "currentOP(operations?)"),
    new CompletionItem("dbEval", "function", "dbEval(function, arguments?)"),
    new CompletionItem("forceError", "function", "forceError()"),
    new CompletionItem("getLastErrorCmd", "function", "getLastErrorCmd()"),
    new CompletionItem("getSisterDB", "function", "getSisterDB(database)"),
    new CompletionItem("getSlaveOk", "function", "getSlaveOk()"),
    new CompletionItem("getWriteConcern", "function", "getWriteConcern()").withFlags(new ServerType[]{ServerType.MONGO}),
    new CompletionItem("group", "function", "group(parameters)"),
    new CompletionItem("groupcmd", "function", "groupcmd(parameters)"),
    new CompletionItem("groupeval", "function", "groupeval(parameters)"),
    new CompletionItem("killOP", "function", "killOP(opid)"),
    new CompletionItem("serverBits", "function", "serverBits()"),
    new CompletionItem("setSlaveOk", "function", "setSlaveOk(ok?)"),
    new CompletionItem("setWriteConcern", "function", "setWriteConcern(writeConcern)").withFlags(new ServerType[]{ServerType.MONGO}),
    new CompletionItem("tojson", "function", "tojson()"),
    new CompletionItem("toString", "function", "toString()"),
    new CompletionItem("unsetWriteConcern", "function", "unsetWriteConcern()"),
    new CompletionItem("watch", "function", "watch(pipeline?, options?)",
      buildDocument(
        DocUrls.mongoShell.baseUrl() + "db.watch/",
        DESCRIPTION,
        "For replica sets and sharded clusters only.\n" +
          "Opens a change stream cursor for a database to report on all its non-system collections."
      ))
  );


    /**
     * Outer key is a shell object type; inner key is a method on it; the set holds the types its
     * result may have. Each result type can be looked up again as an outer key to chain calls, so
     * a method missing here yields no types for that step. Types such as "prettyable",
     * "collection_explain", "planCache" and "bulk_find_upsert" have no entry of their own and end
     * the chain. Every query-cursor method maps back to query-cursor, so modifier chains like
     * find().sort().limit() of any length stay resolvable. Builders are raw, so lookups return
     * Object and callers must cast. ImmutableMap.builder().build() throws on a duplicate key, so a
     * method name added twice under one type fails at class load.
     */
    public static final ImmutableMap memberTypes = ImmutableMap.builder().put("collection", ImmutableMap.builder().put
            ("find", ImmutableSet.of("query-cursor", "prettyable")).put("aggregate", ImmutableSet.of
            ("command-cursor", "prettyable")).put("explain", ImmutableSet.of("collection_explain")).put
            ("getPlanCache", ImmutableSet.of("planCache")).put("initializeOrderedBulkOp", ImmutableSet.of("bulk"))
            .put
                    ("initializeUnorderedBulkOp", ImmutableSet.of("bulk")).build()).put("query-cursor",
            ImmutableMap.builder().put("_addSpecial", ImmutableSet.of("query-cursor", "prettyable")).put
                    ("addOption", ImmutableSet.of("query-cursor", "prettyable")).put("batchSize", ImmutableSet.of
                    ("query-cursor", "prettyable")).put("collation", ImmutableSet.of("query-cursor", "prettyable"))
                    .put
                            ("hint", ImmutableSet.of("query-cursor", "prettyable")).put("limit", ImmutableSet.of
                    ("query-cursor", "prettyable")).put("max", ImmutableSet.of("query-cursor", "prettyable")).put
                    ("maxScan", ImmutableSet.of("query-cursor", "prettyable")).put("maxTimeMS", ImmutableSet.of
                    ("query-cursor", "prettyable")).put("min", ImmutableSet.of("query-cursor", "prettyable")).put
                    ("noCursorTimeout", ImmutableSet.of("query-cursor", "prettyable")).put("readConcern",
                    ImmutableSet.of("query-cursor", "prettyable")).put("readPref", ImmutableSet.of("query-cursor",
                    "prettyable")).put("returnKey", ImmutableSet.of("query-cursor", "prettyable")).put("showDiskLoc",
                    ImmutableSet.of("query-cursor", "prettyable")).put("showRecordId", ImmutableSet.of
                    ("query-cursor", "prettyable")).put("skip", ImmutableSet.of("query-cursor", "prettyable")).put
                    ("snapshot", ImmutableSet.of("query-cursor", "prettyable")).put("sort", ImmutableSet.of
                    ("query-cursor", "prettyable")).put
                    ("pretty", ImmutableSet.of("query-cursor", "prettyable")).put("tailable", ImmutableSet.of
                    ("query-cursor", "prettyable")).put("allowPartialResults", ImmutableSet.of("query-cursor",
                    "prettyable")).put("allowDiskUse", ImmutableSet.of("query-cursor", "prettyable")).build()).put
            ("bulk", ImmutableMap.builder().put("find", ImmutableSet.of("bulk_find")).build()).put("bulk_find",
            ImmutableMap.builder().put("upsert", ImmutableSet.of("bulk_find_upsert")).build()).put("database",
            ImmutableMap.builder().put("getMongo", ImmutableSet.of("connection")).put("getSiblingDB", ImmutableSet
                    .of("database")).put("getSisterDB", ImmutableSet.of("database")).put("getCollection",
                    ImmutableSet.of("collection")).build()).put("connection", ImmutableMap.builder().put("getDB",
            ImmutableSet.of("database")).build()).build();


    // Shell completion entries with their documentation, keyed by the scope they belong to.
    public static final ImmutableMap<String, ImmutableList<CompletionItem>> apiDocs = ImmutableMap.<String, ImmutableList<CompletionItem>>builder()
            .put("root", ImmutableList.of(
                    new CompletionItem("rs","object",""),
                    new CompletionItem("sh","object",""),
                    new CompletionItem("db","database",""),
                    new CompletionItem("connect","function","connect(url, user?, password?)"),
                    new CompletionItem("cat","function","cat(filename)"),
                    new CompletionItem("version","function","version()"),
                    new CompletionItem("cd","function","cd(path)"),
                    new CompletionItem("sleep","function","sleep(timeout)"),
                    new CompletionItem("copyDbpath","function","copyDbpath()"),
                    new CompletionItem("resetDbpath","function","resetDbpath()"),
                    new CompletionItem("fuzzFile","function","fuzzFile(filename)"),
                    new CompletionItem("getHostName","function","getHostName()"),
                    new CompletionItem(
                            "getMemInfo","function","getMemInfo()"),
                    new CompletionItem("hostname","function","hostname()"),
                    new CompletionItem("_isWindows","function","_isWindows()"),
                    new CompletionItem("listFiles", "function","listFiles()"),
                    new CompletionItem("load","function","load(filename)")
                            .withPrimaryRenderer(null,MongoToolVersion.of(0,9,0)),
                    new CompletionItem("ls","function","ls()"),
                    new CompletionItem("md5sumFile","function","md5sumFile(filename)"),
                    new CompletionItem("mkdir","function","mkdir(path)"),
                    new CompletionItem("pwd","function","pwd()"),
                    new CompletionItem("quit","function","quit()"),
                    new CompletionItem("_rand","function","_rand()"),
                    new CompletionItem("removeFile","function","removeFile(filename)"),
                    new CompletionItem("setVerboseShell","function","setVerboseShell(isVerbose?)"),
                    new CompletionItem("_srand","function","_srand()"),
                    new CompletionItem("print","function","print(text)")

            ))
            .put("root.db", MongoShellHelp.shellFunctions)
            .put("collection_explain", ImmutableList.of(
                    new CompletionItem("aggregate", "function", "aggregate(pipeline, options?)", "aggregate([{|}])"),
                    new CompletionItem("count", "function", "count(query?, options?)")
                            .withPrimaryRenderer(null,MongoToolVersion.of(0,7,7)),
                    new CompletionItem("distinct", "function", "distinct(field, query?)")
                            .withPrimaryRenderer(null,MongoToolVersion.of(0,7,7)),
                    new CompletionItem("find", "function", "find(criteria?, projection?)", "find({|})"),
                    new CompletionItem("findAndModify", "function", "findAndModify(document)", "findAndModify({|})")
                            .withPrimaryRenderer(null,MongoToolVersion.of(0,7,7)),
                    new CompletionItem("group", "function", "group({ key, reduce, initial, keyf?, cond?, finalize? })"),
                    new CompletionItem("remove", "function", "remove(query, justOne?, writeConcern?)")
                            .withPrimaryRenderer(null,MongoToolVersion.of(0,7,7)),
                    new CompletionItem("update", "function", "update(query, update, options?)")
                            .withPrimaryRenderer(null,MongoToolVersion.of(0,7,7))
            ))
            .put("collection", ImmutableList.of(
                    new CompletionItem("help","function","help()",
                            buildDocument(DocUrls.mongoDocs.baseUrl(), DESCRIPTION,
                            "Show help on collection methods.", DESCRIPTION,
                            "The <collection> can be the name of an existing collection or a non-existing collection.")),
                    new CompletionItem("aggregate", "function","aggregate(pipeline, options?)", "aggregate([{|}])",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.aggregate/", DESCRIPTION,
                            "Calculates aggregate values for the data in a collection.", DESCRIPTION, "The following aggregation operation selects documents with status equal to \"A\", groups the matching documents by the cust_id field and calculates the total for each cust_id field from the sum of the amount field, and sorts the results by the total field in descending order:",
                            EXAMPLE, "db.orders.aggregate([\n  { $match: { status: \"A\" } },\n  { $group: {\n    _id: \"$cust_id\",\n    total: { $sum: \"$amount\" }\n  } },\n  { $sort: { total: -1 } }\n])")),
                    new CompletionItem("bulkWrite", "function", "bulkWrite(operations, { writeConcern? , ordered? }?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl()+ "db.collection.bulkWrite/", DESCRIPTION,
                            "Performs multiple write operations with controls for order of execution.",DESCRIPTION, "bulkWrite() has the following syntax:", EXAMPLE,
                            "db.collection.bulkWrite(\n  [ <operation 1>, <operation 2>, ... ],\n  {\n    writeConcern : <document>,\n    ordered : <boolean>\n  }\n)",
                            DESCRIPTION, "The following code represents an unordered bulkWrite() with six operations:", EXAMPLE, "db.collection.bulkWrite(\n  [\n    { insertOne : <document> },\n    { updateOne : <document> },\n    { updateMany : <document> },\n    { replaceOne : <document> },\n    { deleteOne : <document> },\n    { deleteMany : <document> }\n  ],\n  { ordered : false }\n)")),
                    new CompletionItem("count", "function","count(query?, options?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.count/", DESCRIPTION,
                            "Returns the count of documents that would match a find() query. The db.collection.count() method does not perform the find() operation but instead counts and returns the number of results that match a query.", DESCRIPTION, "To count the number of all documents in the orders collection, use the following operation:", EXAMPLE, "db.orders.count()", DESCRIPTION, "Count the number of the documents in the orders collection with the field ord_dt greater than new Date('01/01/2012'):", EXAMPLE,
                            "db.orders.count({\n  ord_dt: { $gt: new Date('01/01/2012') }\n})")),
                    new CompletionItem("countDocuments", "function","countDocuments(query?, options?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.countDocuments/", DESCRIPTION,
                            "Returns the count of documents that match the query for a collection or view.", DESCRIPTION,
                            "Unlike db.collection.count(), db.collection.countDocuments() does not use the metadata \nto return the count. Instead, it performs an aggregation of the document to return an accurate count.", DESCRIPTION,
                            "The following operation counts the number of the documents in the orders collection with the field ord_dt greater than new Date('01/01/2012') with the limit of 100:",
                            EXAMPLE,
                            "db.orders.countDocuments(\n  { ord_dt: { $gt: new Date('01/01/2012') } },\n  { limit: 100 }\n)")),
                    new CompletionItem("estimatedDocumentCount", "function","estimatedDocumentCount(options?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.estimatedDocumentCount/", DESCRIPTION,
                            "Returns the count of all documents in a collection or view.", DESCRIPTION,
                            "db.collection.estimatedDocumentCount() does not take a query filter\nand instead uses metadata to return the count for a collection.", DESCRIPTION,
                            "The following example uses \ndb.collection.estimatedDocumentCount()\n to retrieve the count of all documents in the orders collection:",
                            EXAMPLE,
                            "db.orders.estimatedDocumentCount({})")),
                    new CompletionItem("copyTo","function","copyTo(newCollection)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.copyTo/", DESCRIPTION,
                            "Copies all documents from collection into newCollection using server-side JavaScript. If newCollection does not exist, MongoDB creates it.", DESCRIPTION,
                            "The following operation copies all documents from the source collection into the target collection.",
                            EXAMPLE,
                            "db.source.copyTo(target)")),
                    new CompletionItem("createIndex", "function","createIndex(keys, options?, commitQuorum?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.createIndex/", DESCRIPTION,
                            "Creates indexes on collections.", DESCRIPTION, "The following example creates an ascending index on the field orderDate.", EXAMPLE,
                            "db.collection.createIndex( { orderDate: 1 } )", DESCRIPTION,
                            "The following example creates a compound index on the orderDate field (in ascending order) and the zipcode field (in descending order).",
                            EXAMPLE, "db.collection.createIndex(\n  { orderDate: 1, zipcode: -1 },\n  { },\n  \"majority\"    // commitQuorum parameter is added in MongoDB 4.4\n)")),
                    new CompletionItem("createIndexes", "function","createIndexes([ keyPatterns ], options?, commitQuorum?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.createIndexes/", DESCRIPTION,
                            "Creates one or more indexes on a collection.", DESCRIPTION, "The following example creates an ascending index on the field orderDate.", EXAMPLE,
                            "db.collection.createIndex( { orderDate: 1 } )", DESCRIPTION,
                            "The following example creates two indexes on the restaurants collection: an ascending index on the borough field and a 2dsphere index on the location field.",
                            EXAMPLE, "db.restaurants.createIndexes(\n  [\n    {\"borough\": 1},\n    {\"location\": \"2dsphere\"}\n  ],\n  { },\n  \"majority\"    // commitQuorum parameter is added in MongoDB 4.4. It is supported in mongosh since v1.2.3\n)")),
                    new CompletionItem("dataSize","function","dataSize()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.dataSize/", DESCRIPTION,
                            "The size of the collection. This method provides a wrapper around the size output of the collStats (i.e. db.collection.stats()) command.")),
                    new CompletionItem("deleteOne","function","deleteOne(filter, { writeConcern?, collation? }?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.deleteOne/", DESCRIPTION,
                            "Removes a single document from a collection.", DESCRIPTION,
                            "The following operation deletes the order with _id: ObjectId(\"563237a41a4d68582c2509da\"):", EXAMPLE,
                            "try {\n  db.orders.deleteOne({\n    \"_id\" : ObjectId(\"563237a41a4d68582c2509da\")\n  });\n} catch (e) {\n  print(e);\n}", DESCRIPTION, "The following operation deletes the first document with expiryts greater than ISODate(\"2015-11-01T12:40:15Z\"):",
                            EXAMPLE, "try {\n  db.orders.deleteOne({\n    \"expiryts\" : {\n      $lt: ISODate(\"2015-11-01T12:40:15Z\")\n    }\n  });\n} catch (e) {\n  print(e);\n}")),
                    new CompletionItem("deleteMany","function","deleteMany(filter, { writeConcern?, collation? }? )",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.deleteMany/", DESCRIPTION, 
                            "Removes all documents that match the filter from a collection.", DESCRIPTION,
                            "The following operation deletes all documents where client : \"Crude Traders Inc.\":", EXAMPLE, 
                            "try {\n  db.orders.deleteMany({\n    \"client\" : \"Crude Traders Inc.\"\n  });\n} catch (e) {\n  print (e);\n}", DESCRIPTION, "The following operation deletes all documents where stock : \"Brent Crude Futures\" and limit is greater than 48.88:",
                            EXAMPLE, "try {\n  db.orders.deleteMany({\n    \"stock\" : \"Brent Crude Futures\",\n    \"limit\" : { $gt : 48.88 }\n  });\n} catch (e) {\n  print (e);\n}")),
                    new CompletionItem("distinct","function","distinct(field, { collation? }? )",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.distinct/", DESCRIPTION,
                            "Finds the distinct values for a specified field across a single collection and returns the results in an array.", DESCRIPTION,
                            "The following example returns the distinct values for the field dept from all documents in the inventory collection:", EXAMPLE,
                            "db.inventory.distinct( \"dept\" )", DESCRIPTION, "The following example returns the distinct values for the field sku, embedded in the item field, from the documents whose dept is equal to \"A\":",
                            EXAMPLE, "db.inventory.distinct( \"item.sku\", { dept: \"A\" } )")),
                    new CompletionItem("drop", "function","drop()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.drop/", DESCRIPTION,
                            "Removes a collection from the database. The method also removes any indexes associated with the dropped collection.", DESCRIPTION,
                            "db.collection.drop() has the form:", EXAMPLE, "db.collection.drop()", DESCRIPTION, "The following operation drops the students collection in the current database.", EXAMPLE,
                            "db.students.drop()")),
                    new CompletionItem("hideIndex", "function","hideIndex(index)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.hideIndex/", DESCRIPTION,
                            "Hides an existing index from the query planner..", DESCRIPTION,
                            "To hide an index, you must have featureCompatibilityVersion set to 4.4 or greater.", DESCRIPTION, "NOTE\n  You cannot hide the _id index.", DESCRIPTION, "To hide the index catIdx, you can use either the index name:", EXAMPLE,
                            "db.pets.hideIndex( \"catIdx\" )", DESCRIPTION, "Or you can use the index specification document { \"cat\" : -1 }:", EXAMPLE, "db.pets.hideIndex( { \"cat\" : -1 } )"))
                            .withPrimaryRenderer(MongoToolVersion.of(4,4,0), null),
                    new CompletionItem("unhideIndex", "function","unhideIndex(index)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.unhideIndex/", DESCRIPTION, 
                            "Unhides an existing index from the query planner..", DESCRIPTION,
                            "To hide an index, you must have featureCompatibilityVersion set to 4.4 or greater.", DESCRIPTION, "To unhide the index catIdx, you can use either the index name:", EXAMPLE,
                            "db.pets.unhideIndex( \"catIdx\" )", DESCRIPTION, "Or you can use the index specification document { \"cat\" : -1 }:", EXAMPLE, "db.pets.unhideIndex( { \"cat\" : -1 } )"))
                            .withPrimaryRenderer(MongoToolVersion.of(4,4,0), null),
                    new CompletionItem("dropIndex","function","dropIndex(index)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.dropIndex/", DESCRIPTION,
                                    "Drops or removes the specified index from a collection.", DESCRIPTION, "NOTE\n  You cannot drop the default index on the _id field.",
                                    DESCRIPTION, "To drop the index catIdx, you can use either the index name:", EXAMPLE,
                                    "db.pets.dropIndex( \"catIdx\" )", DESCRIPTION, "Or you can use the index specification document { \"cat\" : -1 }:", EXAMPLE, "db.pets.dropIndex( { \"cat\" : -1 } )")),
                    new CompletionItem("dropIndexes", "function","dropIndexes(indexes?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.dropIndexes/", DESCRIPTION, "To drop all but the _id index from the collection, omit the parameter.\n\nTo drop a single index, specify either the index name, the index specification document (unless the index is a text index), or an array of the index name. To drop a text index, specify the index name or an array of the index name instead of the index specification document.\n\nTo drop multiple indexes (Available starting in MongoDB 4.2), specify an array of the index names.")),
                    new CompletionItem("ensureIndex","function","ensureIndex(keys, options?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.ensureIndex/", DESCRIPTION, "Removed in MongoDB 5.0.", DESCRIPTION, "Creates an index on the specified field if the index does not already exist.", DESCRIPTION, "The following example creates an ascending index on the field orderDate.", EXAMPLE,
                                    "db.collection.ensureIndex( { orderDate: 1 } )", DESCRIPTION, "The following example creates a compound index on the orderDate field (in ascending order) and the zipcode field (in descending order).",
                                    EXAMPLE, "db.collection.ensureIndex( { orderDate: 1, zipcode: -1 } )"))
                            .withSecondaryRenderer(MongoToolVersion.of(5,0,0), null),
                    new CompletionItem("explain","function","explain(verbosity?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.explain/", DESCRIPTION,
                            "Returns information on the query plan for the following operations: aggregate(); count(); distinct(); find(); group(); remove(); and update() methods.", DESCRIPTION, "To use db.collection.explain(), append to db.collection.explain() the method(s) available to explain:", EXAMPLE,
                                          "db.products.explain().remove( { category: \"apparel\" }, { justOne: true } )")),
                    new CompletionItem("find","function","find(criteria?, projection?)","find({|})",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.find/", DESCRIPTION,
                            "Selects documents in a collection and returns a cursor to the selected documents.", DESCRIPTION,
                            "The following query uses $gt to return documents where the value of qty is greater than 4.",
                            EXAMPLE, "db.collection.find( { qty: { $gt: 4 } } )", DESCRIPTION, "The following operation uses dot notation to access fields in an embedded document.", EXAMPLE,
                            "db.bios.find({\n  \"name.first\": \"Yukihiro\",\n  \"name.last\": \"Matsumoto\"\n})")),
                    new CompletionItem("findAndModify", "function","findAndModify(document)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.findAndModify/", DESCRIPTION,
                            "Modifies and returns a single document. By default, the returned document does not include the modifications made on the update. To return the document with the modifications made on the update, use the new option.", DESCRIPTION,
                            "The following method updates and returns an existing document in the people collection where the document matches the query criteria:",
                            EXAMPLE,
                            "db.people.findAndModify({\n  query: { name: \"Tom\", state: \"active\", rating: { $gt: 10 } },\n  sort: { rating: 1 },\n  update: { $inc: { score: 1 } }\n})")),
                    new CompletionItem("findOne", "function","findOne(criteria?, projection?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.findOne/", DESCRIPTION,
                            "Returns one document that satisfies the specified query criteria.", DESCRIPTION,
                            "The following operation returns a single document from the bios collection:", EXAMPLE, "db.bios.findOne()", DESCRIPTION, "The following operation returns the first matching document from the bios collection where either the field first in the embedded document name starts with the letter G or where the field birth is less than new Date('01/01/1945'):",
                            EXAMPLE, "db.bios.findOne({\n  $or: [\n    { 'name.first' : /^G/ },\n    { birth: { $lt: new Date('01/01/1945') } }\n  ]\n})")),
                    new CompletionItem("findOneAndDelete","function","findOneAndDelete(filter, options?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.findOneAndDelete/", DESCRIPTION,
                            "Deletes a single document based on the filter and sort criteria, returning the deleted document.", DESCRIPTION, "The following operation finds the first document where name : M. Tagnum and deletes it:",
                            EXAMPLE, "db.scores.findOneAndDelete(\n  { \"name\" : \"M. Tagnum\" }\n)", DESCRIPTION, "The following operation first finds all documents where name : \"A. MacDyver\". It then sorts by points ascending before deleting the document with the lowest points value:",
                            EXAMPLE, "db.scores.findOneAndDelete(\n  { \"name\" : \"A. MacDyver\" },\n  { sort : { \"points\" : 1 } }\n)")),
                    new CompletionItem("findOneAndReplace", "function","findOneAndReplace(filter, replacement, options?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.findOneAndReplace/", DESCRIPTION,
                            "Modifies and replaces a single document based on the filter and sort criteria.", DESCRIPTION,
                            "The following operation finds the first document with score less than 20000 and replaces it:",
                            EXAMPLE, "db.scores.findOneAndReplace(\n  { \"score\" : { $lt : 20000 } },\n  { \"team\" : \"Observant Badgers\", \"score\" : 20000 }\n)", DESCRIPTION, "The following operation sorts the result of the filter by score ascending, and replaces the lowest scoring document:",
                            EXAMPLE, "db.scores.findOneAndReplace(\n  { \"score\" : { $lt : 20000 } },\n  { \"team\" : \"Observant Badgers\", \"score\" : 20000 },\n  { sort: { \"score\" : 1 } }\n)")),
                    new CompletionItem("findOneAndUpdate", "function","findOneAndUpdate(filter, update, options?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.findOneAndUpdate/", DESCRIPTION,
                            "Updates a single document based on the filter and sort criteria.", DESCRIPTION, "The following operation finds the first document where name : R. Stiles and increments the score by 5:", EXAMPLE,
                            "db.scores.findOneAndUpdate(\n  { \"name\" : \"R. Stiles\" },\n  { $inc: { \"points\" : 5 } }\n)", DESCRIPTION,
                            "The following operation updates a document where name : \"A. MacGyver\". The operation sorts the matching documents by points ascending to update the matching document with the least points.",
                            EXAMPLE, "db.scores.findOneAndUpdate(\n  { \"name\" : \"A. MacDyver\" },\n  { $inc : { \"points\" : 5 } },\n  { sort : { \"points\" : 1 } }\n)")),
                    new CompletionItem("getIndexes", "function","getIndexes()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.getIndexes/", DESCRIPTION,
                            "Returns an array that holds a list of documents that identify and describe the existing indexes on the collection.")),
                    new CompletionItem("getShardDistribution", "function","getShardDistribution()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.getShardDistribution/", DESCRIPTION,
                            "Prints the data distribution statistics for a sharded collection.",
                            DESCRIPTION, "You must call the getShardDistribution() method on a sharded collection, as in the following example:",
                            EXAMPLE, "db.myShardedCollection.getShardDistribution()"))
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("getShardVersion", "function", "getShardVersion()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.getShardVersion/", DESCRIPTION,
                            "This method returns information regarding the state of data in a sharded cluster that is useful when diagnosing underlying issues with a sharded cluster.", DESCRIPTION,
                            "For internal and diagnostic use only."))
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("group", "function","group({ key, reduce, initial, keyf?, cond?, finalize?, collation? })",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.group/", DESCRIPTION, "Removed in MongoDB 4.2", DESCRIPTION, "Groups documents in a collection by the specified keys and performs simple aggregation functions such as computing counts and sums.", DESCRIPTION,
                                    "NOTE\nBecause db.collection.group() uses JavaScript, it is subject to a number of performance limitations. For most cases the $group operator in the aggregation pipeline provides a suitable alternative with fewer restrictions.", DESCRIPTION,
                                    "The following example groups by the ord_dt and item.sku fields, those documents that have ord_dt greater than 01/01/2011 and calculates the sum of the qty field for each grouping:",
                                    EXAMPLE, "db.orders.group({\n  key: { ord_dt: 1, 'item.sku': 1 },\n  cond: { ord_dt: { $gt: new Date( '01/01/2012' ) } },\n  reduce: function( curr, result ) {\n      result.total += curr.item.qty;\n    },\n  initial: { total : 0 }\n})"))
                            .withFlags(MONGO)
                            .withSecondaryRenderer(MongoToolVersion.of(4,2,0), null),
                    new CompletionItem("insert","function","insert(document, { writeConcern?, ordered? }?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.insert/", DESCRIPTION,
                            "Inserts a document or documents into a collection.", DESCRIPTION, "In the following example, the document passed to the insert() method does not contain the _id field:", EXAMPLE, "db.products.insert( { item: \"card\", qty: 15 } )", DESCRIPTION, "The following example performs a bulk insert of three documents by passing an array of documents to the insert() method.",
                                    EXAMPLE, "db.products.insert([\n  { _id: 11, item: \"pencil\", qty: 50, type: \"no.2\" },\n  { item: \"pen\", qty: 20 },\n  { item: \"eraser\", qty: 25 }\n])")),
                    new CompletionItem("insertOne", "function","insertOne(document, { writeConcern? }?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.insertOne/", DESCRIPTION,
                            "Inserts a document into a collection.", DESCRIPTION,
                            "In the following example, the document passed to the insertOne() method does not contain the _id field:",
                            EXAMPLE, "try {\n  db.products.insertOne( { item: \"card\", qty: 15 } );\n} catch (e) {\n  print (e);\n};")),
                    new CompletionItem("insertMany", "function","insertMany(documents, { writeConcern?, ordered? }?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.insertMany/", DESCRIPTION, "Inserts multiple documents into a collection.",
                                    DESCRIPTION, "The following example uses db.collection.insertMany() to insert documents that do not contain the _id field:",
                                    EXAMPLE, "try {\n  db.products.insertMany([\n    { item: \"card\", qty: 15 },\n    { item: \"envelope\", qty: 20 },\n    { item: \"stamps\" , qty: 30 }\n  ]);\n} catch (e) {\n  print (e);\n}")),
                    new CompletionItem("isCapped", "function","isCapped()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.isCapped/", DESCRIPTION,
                            "Returns true if the collection is a capped collection, otherwise returns false.")),
                    new CompletionItem("latencyStats", "function","latencyStats({ histograms? }?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.latencyStats/", DESCRIPTION,
                            "Returns latency statistics for a given collection. It is a wrapper around $collStats."))
                            .withPrimaryRenderer(MongoToolVersion.of(3,4,0), null),
                    new CompletionItem("mapReduce", "function","mapReduce(map, reduce, options)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.mapReduce/", DESCRIPTION,
                                    "The db.collection.mapReduce() method allows you to run map-reduce aggregation operations over a collection.", DESCRIPTION, "Perform the map-reduce operation on the orders collection to group by the cust_id, and calculate the sum of the price for each cust_id:",
                                    EXAMPLE, "var mapFunction1 = function() {\n  emit(this.cust_id, this.price);\n};\nvar reduceFunction1 = function(keyCustId, valuesPrices) {\n return Array.sum(valuesPrices);\n};\ndb.orders.mapReduce(\n  mapFunction1,\n  reduceFunction1,\n  { out: \"map_reduce_example\" }\n)", DESCRIPTION, "This operation outputs the results to a collection named map_reduce_example."))
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,4,0)),
                    new CompletionItem("reIndex", "function","reIndex()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.reIndex/", DESCRIPTION,
                            "The db.collection.reIndex() drops all indexes on a collection and recreates them. This operation may be expensive for collections that have a large amount of data and/or a large number of indexes.", DESCRIPTION, "Call this method, which takes no arguments, on a collection object. For example:", EXAMPLE, "db.collection.reIndex()")),
                    new CompletionItem("replaceOne", "function","replaceOne(filter, replacement, options?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.replaceOne/", DESCRIPTION,
                            "Replaces a single document within the collection based on the filter.", DESCRIPTION,
                            "The following operation replaces a single document where name: \"Central Perk Cafe\":", EXAMPLE, "try {\n  db.restaurant.replaceOne(\n    { \"name\" : \"Central Perk Cafe\" },\n    { \"name\" : \"Central Pork Cafe\", \"Borough\" : \"Manhattan\" }\n  );\n} catch (e){\n  print(e);\n}", DESCRIPTION, "The following operation attempts to replace the document with name : \"Pizza Rat's Pizzaria\", with upsert : true:",
                                    EXAMPLE, "try {\n  db.restaurant.replaceOne(\n    { \"name\" : \"Pizza Rat's Pizzaria\" },\n    { \"_id\": 4, \"name\" : \"Pizza Rat's Pizzaria\", \"Borough\" : \"Manhattan\", \"violations\" : 8 },\n    { upsert: true }\n  );\n} catch (e){\n  print(e);\n}")),
                    new CompletionItem("remove", "function","remove(query, { justOne?, writeConcern?, collation? }?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.remove/", DESCRIPTION,
                            "Removes documents from a collection.", DESCRIPTION,
                            "To remove all documents in a collection, call the remove method with an empty query document {}. The following operation deletes all documents from the bios collection:",
                            EXAMPLE, "db.bios.remove( { } )", DESCRIPTION, "The following operation removes all the documents from the collection products where qty is greater than 20:",
                            EXAMPLE, "db.products.remove( { qty: { $gt: 20 } } )")),
                    new CompletionItem("renameCollection", "function","renameCollection(target, dropTarget?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.renameCollection/", DESCRIPTION,
                            "Renames a collection.", DESCRIPTION,
                            "Call the db.collection.renameCollection() method on a collection object. For example:", EXAMPLE, "db.rrecord.renameCollection(\"record\")", DESCRIPTION, "This operation will rename the rrecord collection to record. If the target name (i.e. record) is the name of an existing collection, then the operation will fail.")),
                    new CompletionItem("save", "function","save(document, { writeConcern? }?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.save/", DESCRIPTION,
                            "Updates an existing document or inserts a new document, depending on its document parameter.", DESCRIPTION,
                            "In the following example, save() method performs an insert since the document passed to the method does not contain the _id field:", EXAMPLE, "db.products.save( { item: \"book\", qty: 40 } )", DESCRIPTION, "In the following example, save() performs an update with upsert:true since the document contains an _id field:",
                                    EXAMPLE, "db.products.save( { _id: 100, item: \"water\", qty: 30 } )"))
                            .withFlags(MONGO),
                    new CompletionItem("stats", "function","stats(scale?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.stats/", DESCRIPTION,
                            "Returns statistics about the collection.", DESCRIPTION, "The following operation returns stats on the restaurants collection:",
                            EXAMPLE, "db.restaurants.stats()", DESCRIPTION, "The following operation changes the scale of data from bytes to kilobytes by specifying a scale of 1024:",
                            EXAMPLE, "db.restaurants.stats( { scale : 1024 } )")),
                    new CompletionItem("storageSize", "function","storageSize()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.storageSize/", DESCRIPTION,
                            "The total amount of storage allocated to this collection for document storage.")),
                    new CompletionItem("totalSize", "function","totalSize()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.totalSize/", DESCRIPTION,
                            "The total size in bytes of the data in the collection plus the size of every indexes on the collection.")),
                    new CompletionItem("totalIndexSize", "function","totalIndexSize()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.totalIndexSize/", DESCRIPTION,
                            "The total size of all indexes for the collection. ")),
                    new CompletionItem("update", "function", "update(query, update, options?)", buildDocument(
                            DocUrls.mongoDocs.baseUrl() +"db.collection.update/", DESCRIPTION,
                            "Modifies an existing document or documents in a collection.", DESCRIPTION, "The following operation uses the $inc operator to increment the stock field; and the $set operator to replace the value of the item field, the publisher field in the info embedded document, the tags field, and the second element in the ratings array.",
                            EXAMPLE, "db.books.update(\n  { _id: 1 },\n  {\n    $inc: { stock: 5 },\n    $set: {\n      item: \"ABC123\",\n      \"info.publisher\": \"2222\",\n      tags: [ \"software\" ],\n      \"ratings.1\": { by: \"xyz\", rating: 3 }\n    }\n  }\n)", DESCRIPTION, "The following operation uses the $unset operator to remove the tags field:", EXAMPLE,
                            "db.books.update( { _id: 1 }, { $unset: { tags: 1 } } )")),
                    new CompletionItem("updateOne","function","updateOne(filter, update, options?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.updateOne/", DESCRIPTION,
                            "Updates a single document within the collection based on the filter.", DESCRIPTION,
                            "The following operation updates a single document where name: \"Central Perk Cafe\" with the violations field:", EXAMPLE,
                            "try {\n  db.restaurant.updateOne(\n    { \"name\" : \"Central Perk Cafe\" },\n    { $set: { \"violations\" : 3 } }\n  );\n} catch (e) {\n  print(e);\n}", DESCRIPTION, "The following operation attempts to update the document with name : \"Pizza Rat's Pizzaria\", while upsert: true :",
                            EXAMPLE, "try {\n  db.restaurant.updateOne(\n    { \"name\" : \"Pizza Rat's Pizzaria\" },\n    { $set: {\"_id\" : 4, \"violations\" : 7, \"borough\" : \"Manhattan\" } },\n    { upsert: true }\n  );\n} catch (e) {\n  print(e);\n}")),
                    new CompletionItem("updateMany","function","updateMany(filter, update, options?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.updateMany/", DESCRIPTION,
                            "Updates multiple documents within the collection based on the filter.", DESCRIPTION, "The following operation updates all documents where violations are greater than 4 and $set a flag for review:",
                            EXAMPLE, "try {\n  db.restaurant.updateMany(\n    { violations: { $gt: 4 } },\n    { $set: { \"Review\" : true } }\n  );\n} catch (e) {\n  print(e);\n}")),
                    new CompletionItem("validate", "function","validate(documents?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.validate/", DESCRIPTION,
                            "Validates a collection.", DESCRIPTION, "The method scans a collection\u2019s data structures for correctness and returns a single document that describes the relationship between the logical collection and the physical representation of the data.", DESCRIPTION,
                            "The db.collection.validate() method has the following syntax:", DESCRIPTION, "db.collection.validate({\n   full: <boolean>,    // Optional\n   repair: <boolean>    // Optional, added in MongoDB 5.0\n})"))
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,4,0)),
                    new CompletionItem("getPlanCache","function","getPlanCache()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.getPlanCache/", DESCRIPTION,
                            "Returns an interface to access the query plan cache for a collection. The interface provides methods to view and clear the query plan cache."))
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,3,1)),
                    new CompletionItem("initializeOrderedBulkOp", "function","initializeOrderedBulkOp()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.initializeOrderedBulkOp/", DESCRIPTION,
                                    "Initializes and returns a new Bulk() operations builder for a collection. The builder constructs an ordered list of write operations that MongoDB executes in bulk.", DESCRIPTION, "The following initializes a Bulk() operations builder on the users collection, adds a series of write operations, and executes the operations:",
                                    EXAMPLE, "var bulk = db.users.initializeOrderedBulkOp();\nbulk.insert( { user: \"abc123\", status: \"A\", points: 0 } );\nbulk.insert( { user: \"ijk123\", status: \"A\", points: 0 } );\nbulk.insert( { user: \"mop123\", status: \"P\", points: 0 } );\nbulk.find( { status: \"D\" } ).remove();\nbulk.find( { status: \"P\" } ).update( { $set: { comment: \"Pending\" } } );\nbulk.execute();"))
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,2,2)),
                    new CompletionItem("initializeUnorderedBulkOp", "function","initializeUnorderedBulkOp()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.initializeUnorderedBulkOp/", DESCRIPTION,
                                    "Initializes and returns a new Bulk() operations builder for a collection. The builder constructs an unordered list of write operations that MongoDB executes in bulk.", DESCRIPTION, "The following initializes a Bulk() operations builder and adds a series of insert operations to add multiple documents:",
                                    EXAMPLE, "var bulk = db.users.initializeUnorderedBulkOp();\nbulk.insert( { user: \"abc123\", status: \"A\", points: 0 } );\nbulk.insert( { user: \"ijk123\", status: \"A\", points: 0 } );\nbulk.insert( { user: \"mop123\", status: \"P\", points: 0 } );\nbulk.execute();"))
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,2,2)),
                    new CompletionItem("watch", "function","watch(pipeline?, options?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "db.collection.watch/", DESCRIPTION,
                                    "For replica sets and sharded clusters only\nOpens a change stream cursor on the collection.\n"))
            ))
            .put("query-cursor", ImmutableList.of(
                    new CompletionItem("_addSpecial","function","_addSpecial(name, value)"),
                    new CompletionItem("addOption", "function","addOption(flag)"),
                    new CompletionItem("batchSize", "function","batchSize(size)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.batchSize/", DESCRIPTION, "Specifies the number of documents to return in each batch of the response from the MongoDB instance. In most cases, modifying the batch size will not affect the user or the application, as the MongoDB Shell and most drivers return results as if MongoDB returned a single batch.", DESCRIPTION, "The following example sets the batch size for the results of a query (i.e. find()) to 10. The batchSize() method does not change the output in the MongoDB Shell, which, by default, iterates over the first 20 documents.", EXAMPLE, "db.inventory.find().batchSize(10)"))
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,7,7)),
                    new CompletionItem("close","function","close()",
                            buildDocument( DocUrls.mongoDocs.baseUrl() + "cursor.close/", DESCRIPTION, "Instructs the server to close a cursor and free associated server resources.", DESCRIPTION,
                                    "The server will automatically close cursors that have no remaining results, as well as cursors that have been idle for a period of time and lack the cursor.noCursorTimeout() option.")),
                    new CompletionItem("collation", "function","collation(<collation document>)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.collation/", DESCRIPTION, "Specifies the collation for the cursor returned by the db.collection.find(). To use, append to the db.collection.find().", DESCRIPTION,
                                    "The following operation specifies a query filter of 'x: \"a\"'. The operation also includes a collation option with 'locale: \"en_US\"' (US English locale) and 'strength: 1' (compare base characters only; i.e. ignore case and diacritics):",
                                    EXAMPLE, "db.foo.find( { x: \"a\" } ).collation( {\n  locale: \"en_US\",\n  strength: 1\n} )"))
                            .withPrimaryRenderer(MongoToolVersion.of(3,4,0), null),
                    new CompletionItem("comment","function","comment(comment)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.comment/", DESCRIPTION, "Adds a comment field to the query.", DESCRIPTION,
                                    "The following operation attaches a comment to a query on the restaurants collection:", EXAMPLE,
                                    "db.restaurants.find(\n  { \"borough\" : \"Manhattan\" }\n).comment( \"Find all Manhattan restaurants\" )")),
                    new CompletionItem("count","function","count(applySkipLimit?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.count/", DESCRIPTION,
                            "Counts the number of documents referenced by a cursor.", DESCRIPTION,
                            "The following operation counts the number of all documents in the orders collection:",
                            EXAMPLE, "db.orders.find().count()", DESCRIPTION, "The following operation counts the number of the documents in the orders collection with the field ord_dt greater than new Date('01/01/2012') taking into account the effect of the limit(5):", EXAMPLE, "db.orders.find({\n  ord_dt: { $gt: new Date('01/01/2012') }\n}).limit(5).count(true)")),
                    new CompletionItem("explain","function","explain(verbosity?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.explain/", DESCRIPTION, "Provides information on the query plan for the db.collection.find() method.", DESCRIPTION,
                                    "The following example runs cursor.explain() in \u201cexecutionStats\u201d verbosity mode to return the query planning and execution information for the specified db.collection.find() operation:",
                                    EXAMPLE, "db.products.find(\n  { quantity: { $gt: 50 }, category: \"apparel\" }\n).explain(\"executionStats\")")),
                    new CompletionItem("forEach", "function","forEach(function)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.forEach/", DESCRIPTION,
                            "Iterates the cursor to apply a JavaScript function to each document from the cursor.", DESCRIPTION,
                            "The following example invokes the forEach() method on the cursor returned by find() to print the name of each user in the collection:",
                            EXAMPLE, "db.users.find().forEach(function(myDoc) {\nprint( \"user: \" + myDoc.name );\n});")),
                    new CompletionItem("hasNext","function","hasNext()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.hasNext/", DESCRIPTION,
                            "cursor.hasNext() returns true if the cursor returned by the db.collection.find() query can iterate further to return more documents.")),
                    new CompletionItem("hint", "function","hint(index)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.hint/", DESCRIPTION,
                            "Call this method on a query to override MongoDB\u2019s default index selection and query optimization process.", DESCRIPTION,
                            "The following example returns all documents in the collection named users using the index on the age field.",
                            EXAMPLE, "db.users.find().hint( { age: 1 } )", DESCRIPTION, "You can also specify the index using the index name:",
                            EXAMPLE, "db.users.find().hint( \"age_1\" )")),
                    new CompletionItem("itcount", "function","itcount()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.itcount/", DESCRIPTION, "Counts the number of documents remaining in a cursor.")),
                    new CompletionItem("limit", "function","limit(maxNumDocuments)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.limit/", DESCRIPTION,
                                    "Use the limit() method on a cursor to specify the maximum number of documents the cursor will return.", DESCRIPTION, "Use limit() to maximize performance and prevent MongoDB from returning more results than required for processing.")),
                    new CompletionItem("map","function","map(function)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.map/", DESCRIPTION, "Applies function to each document visited by the cursor and collects the return values from successive application into an array.",
                                    EXAMPLE, "db.users.find().map(function(u) {\n  return u.name;\n});")),
                    new CompletionItem("maxScan", "function","maxScan(maxScan)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.maxScan/", DESCRIPTION, "Removed in MongoDB 4.2", DESCRIPTION, "Specifies a maximum number of documents or index keys the query plan will scan. Once the limit is reached, the query terminates execution and returns the current batch of results.", DESCRIPTION, "Assuming this query were answered with a collection scan, the following limits the number of documents to scan to 5:",
                                    EXAMPLE, "db.collection.find({\n  \"status\" : \"OK\"\n}).maxScan(5)"))
                            .withFlags(MONGO)
                            .withSecondaryRenderer(MongoToolVersion.of(4,2,0), null),
                    new CompletionItem("maxTimeMS", "function","maxTimeMS(timeLimit)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.maxTimeMS/", DESCRIPTION, "Specifies a cumulative time limit in milliseconds for processing operations on a cursor.",
                                    DESCRIPTION, "The following query specifies a time limit of 50 milliseconds:", EXAMPLE, "db.collection.find({\n  description: /August [0-9]+, 1969/\n}).maxTimeMS(50)")),
                    new CompletionItem("maxAwaitTimeMS", "function", "maxAwaitTimeMS(timeLimit)", buildDocument(
                            DocUrls.mongoDocs.baseUrl() + "cursor.maxAwaitTimeMS/", DESCRIPTION,
                            "Specifies the maximum time for the server to wait for new documents that match a tailable cursor query on a capped collection.",
                            DESCRIPTION, "The following example Queries the capped sales collection to find agent Mary Kay's weekly sales totals::", EXAMPLE, "db.sales.find(\n   { agent: \"Mary Kay\" },\n   { _id: 0, agent: 1, weeklyTotal: 1}\n).tailable({ \nawaitData: true \n}).maxAwaitTimeMS(1000)"))
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,4,0)),
                    new CompletionItem("max","function","max(<index bounds>)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.max/", DESCRIPTION, "Specifies the exclusive upper bound for a specific index in order to constrain the results of find(). max() provides a way to specify an upper bound on compound key indexes.",
                                    DESCRIPTION, "Using the ordering of { item: 1, type: 1 } index, max() limits the query to the documents that are below the bound of item equal to apple and type equal to jonagold:",
                                    EXAMPLE, "db.products.find().max({\n  item: 'apple', type: 'jonagold'\n}).hint({\n  item: 1, type: 1\n})")),
                    new CompletionItem("min","function","min(<index bounds>)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.min/", DESCRIPTION, "Specifies the inclusive lower bound for a specific index in order to constrain the results of find(). min() provides a way to specify lower bounds on compound key indexes.",
                                    DESCRIPTION, "Using the ordering of the { item: 1, type: 1 } index, min() limits the query to the documents that are at or above the index key bound of item equal to apple and type equal to jonagold, as in the following:",
                                    EXAMPLE, "db.products.find().min({\n  item: 'apple', type: 'jonagold'\n}).hint({\n  item: 1, type: 1\n})")),
                    new CompletionItem("next", "function","next()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.next/", DESCRIPTION, "The next document in the cursor returned by the db.collection.find() method.")),
                    new CompletionItem("noCursorTimeout", "function","noCursorTimeout()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.noCursorTimeout/", DESCRIPTION, "Instructs the server to avoid closing a cursor automatically after a period of inactivity.")),
                    new CompletionItem("objsLeftInBatch","function","objsLeftInBatch()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.objsLeftInBatch/", DESCRIPTION, "cursor.objsLeftInBatch() returns the number of documents remaining in the current batch.")),
                    new CompletionItem("readConcern", "function","readConcern(level)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.readConcern/", DESCRIPTION, "Specify a read concern for the db.collection.find() method.")),
                    new CompletionItem("readPref", "function","readPref(mode, tagSet?)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.readPref/", DESCRIPTION, "Append readPref() to a cursor to control how the client routes the query to members of the replica set.", DESCRIPTION, "NOTE\n  You must apply readPref() to the cursor before retrieving any documents from the database.")),
                    new CompletionItem("returnKey","function","returnKey()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.returnKey/", DESCRIPTION, "Modifies the cursor to return index keys rather than the documents.")),
                    new CompletionItem("showDiskLoc","function","showDiskLoc()"),
                    new CompletionItem("showRecordId", "function","showRecordId()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.showRecordId/", DESCRIPTION,
                            "Modifies the output of a query by adding a field $recordId to matching documents. $recordId is the internal key which uniquely identifies a document in a collection.",
                            DESCRIPTION, "The following operation appends the showRecordId() method to the db.collection.find() method in order to include storage engine record information in the matching documents:",
                            EXAMPLE, "db.collection.find(\n  { a: 1 }\n).showRecordId()")),
                    new CompletionItem("size","function","size()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.size/", DESCRIPTION,
                            "A count of the number of documents that match the db.collection.find() query after applying any cursor.skip() and cursor.limit() methods.")),
                    new CompletionItem("skip","function","skip(numDocumentsToSkip)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.skip/", DESCRIPTION,
                            "Call the cursor.skip() method on a cursor to control where MongoDB begins returning results.", DESCRIPTION,
                            "NOTE\n  You must apply cursor.skip() to the cursor before retrieving any documents from the database.")),
                    new CompletionItem("snapshot", "function","snapshot()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.snapshot/", DESCRIPTION,
                            "Append the snapshot() method to a cursor to toggle the \u201csnapshot\u201d mode.", DESCRIPTION,
                            "This ensures that the query will not return a document multiple times, even if intervening write operations result in a move of the document  due to the growth in document size.")),
                    new CompletionItem("sort", "function","sort(sort)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.sort/", DESCRIPTION,
                            "Specifies the order in which the query returns matching documents.", DESCRIPTION, "The following query specifies a sort on the amount field in descending order.",
                            EXAMPLE, "db.orders.find().sort({ amount: -1 })", DESCRIPTION, "The following query specifies the sort order using the fields from an embedded document item. The query sorts first by the category field in ascending order, and then within each category, by the type field in ascending order.",
                            EXAMPLE, "db.orders.find().sort(\n  { \"item.category\": 1, \"item.type\": 1 }\n)")),
                    new CompletionItem("tailable", "function","tailable(isAwaitData)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.tailable/", DESCRIPTION, "Marks the cursor as tailable. A tailable cursor performs a collection scan over a capped collection. It remains open even after reaching the end of the collection. Applications can continue to iterate the tailable cursor as new data is inserted into the collection.", DESCRIPTION, "For use against a capped collection only. Using tailable against a non-capped collection will return an error.")),
                    new CompletionItem("toArray", "function","toArray()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.toArray/", DESCRIPTION,
                            "The toArray() method returns an array that contains all the documents from a cursor.",
                            DESCRIPTION, "The method iterates completely the cursor, loading all the documents into RAM and exhausting the cursor.")),
                    new CompletionItem("allowPartialResults","function","allowPartialResults()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.allowPartialResults/", DESCRIPTION,
                                    "When used with db.collection.find() operations against a sharded collection, returns partial results, rather than an error, if one or more queried shards are unavailable.")),
                    new CompletionItem("allowDiskUse", "function","allowDiskUse()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.allowDiskUse/", DESCRIPTION,
                            "allowDiskUse() is used to either allow or prohibit writing temporary files on disk when a pipeline stage exceeds the 100 megabyte limit.",
                            DESCRIPTION, "Starting in MongoDB 6.0, operations that require greater than 100 megabytes of memory automatically write data to temporary files by default.", DESCRIPTION, "allowDiskUse() has the following form:", EXAMPLE, "db.collection.find(<match>)\n     .sort(<sort>)\n     .allowDiskUse()"))
                            .withFlags(MONGOSH)
            ))
            .put("command-cursor", ImmutableList.of(
                    new CompletionItem("close","function","close()",
                            buildDocument( DocUrls.mongoDocs.baseUrl() + "cursor.close/", DESCRIPTION, "Instructs the server to close a cursor and free associated server resources.", DESCRIPTION,
                                    "The server will automatically close cursors that have no remaining results, as well as cursors that have been idle for a period of time and lack the cursor.noCursorTimeout() option.")),
                    new CompletionItem("forEach", "function","forEach(function)",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.forEach/", DESCRIPTION,
                            "Iterates the cursor to apply a JavaScript function to each document from the cursor.", DESCRIPTION,
                            "The following example invokes the forEach() method on the cursor returned by find() to print the name of each user in the collection:",
                            EXAMPLE, "db.users.find().forEach(function(myDoc) {\nprint( \"user: \" + myDoc.name );\n});")),
                    new CompletionItem("hasNext","function","hasNext()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.hasNext/", DESCRIPTION,
                            "cursor.hasNext() returns true if the cursor returned by the db.collection.find() query can iterate further to return more documents.")),
                    new CompletionItem("itcount", "function","itcount()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.itcount/", DESCRIPTION, "Counts the number of documents remaining in a cursor.")),
                    new CompletionItem("next", "function","next()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.next/", DESCRIPTION, "The next document in the cursor returned by the db.collection.find() method.")),
                    new CompletionItem("objsLeftInBatch","function","objsLeftInBatch()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.objsLeftInBatch/", DESCRIPTION, "cursor.objsLeftInBatch() returns the number of documents remaining in the current batch.")),
                    new CompletionItem("toArray", "function","toArray()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.toArray/", DESCRIPTION,
                                          "The toArray() method returns an array that contains all the documents from a cursor.",
                                          DESCRIPTION, "The method iterates completely the cursor, loading all the documents into RAM and exhausting the cursor."))
            ))
            .put("prettyable", ImmutableList.of(
                    new CompletionItem("pretty", "function","pretty()",
                            buildDocument(DocUrls.mongoDocs.baseUrl() + "cursor.pretty/", DESCRIPTION,
                                    "Configures the cursor to display results in an easy-to-read format.")
                    )
            ))
            .put("database", MongoShellHelp.shellFunctions)
            .put("planCache", ImmutableList.of(
                    new CompletionItem("help","function","help()")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,3,1)),
                    new CompletionItem("listQueryShapes","function","listQueryShapes()")
                            .withFlags(MONGO)
                            .withSecondaryRenderer(MongoToolVersion.of(4,4,0), null),
                    new CompletionItem("getPlansByQuery", "function","getPlansByQuery(query, projection?, sort?)")
                            .withFlags(MONGO)
                            .withSecondaryRenderer(MongoToolVersion.of(4,4,0), null),
                    new CompletionItem("clearPlansByQuery","function","clearPlansByQuery(query, projection?, sort?)")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,3,1)),
                    new CompletionItem("clear", "function","clear()")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,3,1)),
                    new CompletionItem("list", "function","list(<pipeline>)")
                            .withPrimaryRenderer(MongoToolVersion.of(4,4,0), MongoToolVersion.of(0,3,1))
            ))
            .put("bulk", ImmutableList.of(
                    new CompletionItem("insert","function","insert(document)")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,2,2)),
                    new CompletionItem("find","function","find(query)")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,2,2)),
                    new CompletionItem("execute","function","execute(writeConcern?)")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,2,2)),
                    new CompletionItem("getOperations", "function","getOperations()")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,2,2)),
                    new CompletionItem("tojson", "function","tojson()")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,2,2)),
                    new CompletionItem("toString","function","toString()")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,2,2))
                    ))
            .put("bulk_find", ImmutableList.of(
                    new CompletionItem("collation","function","collation(document)")
                            .withPrimaryRenderer(MongoToolVersion.of(3,4,0), MongoToolVersion.of(0,2,2)),
                    new CompletionItem("removeOne","function","removeOne()")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,2,2)),
                    new CompletionItem("remove","function","remove()")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,2,2)),
                    new CompletionItem("replaceOne","function","replaceOne(document)")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,2,2)),
                    new CompletionItem("updateOne", "function","updateOne(update)")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,2,2)),
                    new CompletionItem("update","function","update(update)")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,2,2)),
                    new CompletionItem("upsert","function","upsert()")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,2,2))
                    ))
            .put("bulk_find_upsert", ImmutableList.of(
                    new CompletionItem("update","function","update(update)"),
                    new CompletionItem("updateOne","function","updateOne(update)"),
                    new CompletionItem("replaceOne","function","replaceOne(document)")
                    ))
            .put("root.rs", ImmutableList.of(
                    new CompletionItem("add","function","add(host, arbiterOnly?)")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("addArb","function","addArb(host)")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("conf","function","conf()")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("freeze","function","freeze(seconds)")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("help", "function","help()"),
                    new CompletionItem("initiate","function","initiate(configuration?)")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("printReplicationInfo","function","printReplicationInfo()")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("printSlaveReplicationInfo","function","printSlaveReplicationInfo()")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("reconfig", "function","reconfig(configuration, force?)")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("reconfigForPSASet","function","reconfigForPSASet( memberIndex, config, options?)")
                            .withPrimaryRenderer(MongoToolVersion.of(5,0,0), null),
                    new CompletionItem("remove","function","remove(hostname)")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("slaveOk","function","slaveOk()"),
                    new CompletionItem("status","function","status()")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("stepDown","function","stepDown(stepDownSecs?, secondaryCatchUpPeriodSecs?)")
                           .withPrimaryRenderer(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("syncFrom","function","syncFrom(host)")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,5,0))

            ))
            .put("root.sh", ImmutableList.of(
                    new CompletionItem("_adminCommand","function","_adminCommand(command, checkMongos)"),
                    new CompletionItem("balancerCollectionStatus","function","balancerCollectionStatus(namespace)")
                            .withPrimaryRenderer(MongoToolVersion.of(4,4,0), MongoToolVersion.of(0,5,0)),
                    new CompletionItem("getBalancerLockDetails","function","getBalancerLockDetails()"),
                    new CompletionItem("getShardedDataDistribution", "function","getShardedDataDistribution()", buildDocument(
                            DocUrls.mongoshDocs.baseUrl() + "shardedDataDistribution/",
                            DESCRIPTION,
                            "Runs the $shardedDataDistribution aggregation stage and returns a cursor for the result"
                    )).withFlags(ServerType.MONGOSH).withPrimaryRenderer(null, MongoToolVersion.of(1,6,0)),
                    new CompletionItem("_checkFullName","function","_checkFullName(namespace)"),
                    new CompletionItem("_checkMongos","function","_checkMongos()"),
                    new CompletionItem("_lastMigration","function","_lastMigration(namespace)"),
                    new CompletionItem("addShard","function","addShard(host)").withPrimaryRenderer(null,MongoToolVersion.of(0,5,0)),
                    new CompletionItem("addShardTag","function","addShardTag(shard, tag)")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("addShardToZone","function","addShardToZone(shard, zone)")
                            .withPrimaryRenderer(MongoToolVersion.of(3,4,0), MongoToolVersion.of(0,5,0)),
                    new CompletionItem("addTagRange","function","addTagRange(namespace, min, max, tag)")
                            .withPrimaryRenderer(MongoToolVersion.of(3,4,0), MongoToolVersion.of(0,5,0)),
                    new CompletionItem("enableAutoSplit","function","enableAutoSplit()", buildDocument(
                            DocUrls.mongoDocs.baseUrl() + "enableAutoSplit/",
                            DESCRIPTION,
                            "Enables the autosplit flag in the config.settings collection. When auto-splitting is enabled for a sharded cluster, MongoDB automatically splits chunks based on the shard key values the chunk represents to keep the chunks from growing too large.",
                            DESCRIPTION,
                            "You can only run sh.enableAutoSplit() from a mongosh session that is connected to a mongos instance."
                    )).withFlags(MONGOSH)
                      .withPrimaryRenderer(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("disableAutoSplit","function","disableAutoSplit()", buildDocument(
                            DocUrls.mongoDocs.baseUrl() + "disableAutoSplit/",
                            DESCRIPTION,
                            "Disables the autosplit flag in the config.settings collection. When auto-splitting is enabled for a sharded cluster, MongoDB automatically splits chunks based on the shard key values the chunk represents to keep the chunks from growing too large.",
                            DESCRIPTION,
                            "You can only run sh.disableAutoSplit() from a mongosh session that is connected to a mongos instance."
                    )).withFlags(MONGOSH)
                    .withPrimaryRenderer(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("updateZoneKeyRange","function","updateZoneKeyRange(namespace, min, max, zone)")
                            .withPrimaryRenderer(MongoToolVersion.of(3,4,0), MongoToolVersion.of(0,5,0)),
                    new CompletionItem("removeTagRange","function","removeTagRange(namespace, min, max, tag)")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("removeRangeFromZone","function","removeRangeFromZone(namespace, min, max)")
                            .withPrimaryRenderer(MongoToolVersion.of(3,4,0), MongoToolVersion.of(0,5,0)),
                    new CompletionItem("disableBalancing","function",
                            "disableBalancing(namespace)")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("reshardCollection", "function","reshardCollection(namespace, key, unique?, options?)", buildDocument(
                            DocUrls.mongoDocs.baseUrl() + "reshardCollection/",
                            DESCRIPTION,
                            "This method changes the shard key for a collection and changes the distribution of your data."
                    )).withPrimaryRenderer(MongoToolVersion.of(5,0,0), MongoToolVersion.of(0,14,0)),
                    new CompletionItem("enableBalancing","function",
                            "enableBalancing(namespace)")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("enableSharding","function","enableSharding(database)")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("getBalancerHost","function","getBalancerHost()"),
                    new CompletionItem("getBalancerState","function","getBalancerState()")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("help","function","help()"),
                    new CompletionItem("isBalancerRunning","function","isBalancerRunning()")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("moveChunk","function",
                            "moveChunk(namespace, query, destination)")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("removeShardTag","function",
                            "removeShardTag(shard, tag)")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("removeShardFromZone", "function",
                            "removeShardFromZone(shard, zone)").withPrimaryRenderer(MongoToolVersion.of(3,4,0),
                                                                                           MongoToolVersion.of(0,5,0)),
                    new CompletionItem("setBalancerState", "function",
                            "setBalancerState(state)")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("shardCollection", "function",
                            "shardCollection(namespace, key, unique?, options?)")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("splitAt", "function",
                            "splitAt(namespace, query)").withPrimaryRenderer(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("splitFind","function","splitFind(namespace, query)")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("startBalancer","function","startBalancer(timeout?, interval?)")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("status","function","status(verbose?)")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("stopBalancer","function","stopBalancer(timeout, interval)")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,5,0)),
                    new CompletionItem("waitForBalancer","function","waitForBalancer(wait?, timeout, interval)"),
                    new CompletionItem("waitForBalancerOff","function","waitForBalancerOff(timeout, interval)"),
                    new CompletionItem("waitForDLock","function","waitForDLock(lockname, wait?, timeout, interval)"),
                    new CompletionItem("waitForPingChange","function","waitForPingChange(activePings, timeout, interval)")
            ))
            .put("connection", ImmutableList.of(
                    new CompletionItem("getDB","function","getDB(database)"),
                    new CompletionItem("getDBNames", "function","getDBNames()")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,13,1)),
                    new CompletionItem("getDBs","function","getDBs()")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,13,1)),
                    new CompletionItem("getReadPrefMode","function","getReadPrefMode()"),
                    new CompletionItem("getReadPrefTagSet", "function","getReadPrefTagSet()"),
                    new CompletionItem("setReadPref","function","setReadPref(mode, tagSet?)")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,3,1)),
                    new CompletionItem("setReadConcern","function","setReadConcern(level)")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,3,1)),
                    new CompletionItem("getReadConcern","function","getReadConcern()")
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,3,1)),
                    new CompletionItem("setWriteConcern", "function","setWriteConcern()", buildDocument(
                            DocUrls.mongoDocs.baseUrl() + "Mongo.setWriteConcern/",
                            DESCRIPTION,
                            "Sets the write concern for the Mongo() connection object.",
                            DESCRIPTION,
                            "The command takes the following form:", EXAMPLE,
                            "db.getMongo().setWriteConcern({   w: <value>,\n   j: <boolean>,\n   wtimeout: <number>\n})"
                    ))
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,14,0)),
                    new CompletionItem("getWriteConcern", "function","getWriteConcern()", buildDocument(
                            DocUrls.mongoDocs.baseUrl() + "Mongo.getWriteConcern/",
                            DESCRIPTION,
                            "Returns the current write concern for the Mongo() connection object.\n"

                    ))
                            .withPrimaryRenderer(null, MongoToolVersion.of(0,14,0)),
                    new CompletionItem("setSlaveOk","function","setSlaveOk()")

            ))
            .put("operators", MongoShellHelp.operators)
            .build();
}
