package t3.utils.mongo.operators;

import com.google.common.collect.ImmutableList;

import t3.eldanex.gui.aggregation.AggregationStage;
import app.utils.CompletionItem;
import t3.utils.connman.version.MongoServerVersion;

public class MongoShellHelp {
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
                        new CompletionItem("$jsonSchema", "operator", describe("Validate documents against the given JSON Schema.")).since(MongoServerVersion.of(3, 6, 0)),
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
                        new CompletionItem("$rand", "operator", describe("Generates a random float between 0 and 1.")).since(MongoServerVersion.of(5, 0, 0)),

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
                                "for the documents that match the query condition.")).since(MongoServerVersion.of(3, 6, 0)),
                        new CompletionItem("$[<identifier>]", "operator", describe("Acts as a placeholder to update all elements " +
                                "that match the arrayFilters condition for the documents that match the query condition.")).since(MongoServerVersion.of(3, 6, 0)),

                        new CompletionItem("$addToSet", "operator", describe("Adds elements to an array only if they do not already exist in the set.")),
                        new CompletionItem("$pop", "operator", describe("Removes the first or last item of an array.")),
                        new CompletionItem("$pull", "operator", describe("Removes all array elements that match a specified query.")),
                        new CompletionItem("$push", "operator", describe("Adds an item to an array.")),
                        new CompletionItem("$pullAll", "operator", describe("Removes all matching values from an array.")),
                        new CompletionItem("$sortArray", "operator", describe("Sorts an array based on its elements. The sort order is user specified.")).since(MongoServerVersion.of(5, 2, 0)),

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
                        new CompletionItem("$round", "operator", describe("Rounds a number to a whole integer or to a specified decimal place.")).since(MongoServerVersion.of(4, 2, 0)),
                        new CompletionItem("$sqrt", "operator", describe("Calculates the square root.")),
                        new CompletionItem("$subtract", "operator", describe("Returns the result of subtracting the second value from the first. If the two values are numbers, return the difference. If the two values are dates, return the difference in milliseconds. If the two values are a date and a number in milliseconds, return the resulting date. Accepts two argument expressions. If the two values are a date and a number, specify the date argument first as it is not meaningful to subtract a date from a number.")),
                        new CompletionItem("$trunc", "operator", describe("Truncates a number to a whole integer or to a specified decimal place.")),

                        /*
                         * Array Aggregation Operators
                         */
                        new CompletionItem("$arrayElemAt", "operator", describe("Returns the element at the specified array index.")),
                        new CompletionItem("$arrayToObject", "operator", describe("Converts an array of key value pairs to a document.")).since(MongoServerVersion.of(3, 4, 4)),
                        new CompletionItem("$concatArrays", "operator", describe("Concatenates arrays to return the concatenated array.")),
                        new CompletionItem("$filter", "operator", describe("Selects a subset of the array to return an " +
                                "array with only the elements that match the filter condition.")),
                        new CompletionItem("$first", "operator", describe("Returns the first array element.")),
                        new CompletionItem("$in", "operator", describe("Returns a boolean indicating whether a specified value is in an array.")).since(MongoServerVersion.of(3, 4, 0)),
                        new CompletionItem("$indexOfArray", "operator", describe("Searches an array for an occurrence of a " +
                                "specified value and returns the array index of the first occurrence. If the substring is not found, returns -1.")).since(MongoServerVersion.of(3, 4, 0)),
                        new CompletionItem("$isArray", "operator", describe("Determines if the operand is an array. Returns a boolean.")),
                        new CompletionItem("$last", "operator", describe("Returns the last array element.")),
                        new CompletionItem("$map", "operator", describe("Applies a subexpression to each element of an " +
                                "array and returns the array of resulting values in order. Accepts named parameters.")),
                        new CompletionItem("$range", "operator", describe("Outputs an array containing a sequence of integers according to user-defined inputs.")).since(MongoServerVersion.of(3, 4, 0)),
                        new CompletionItem("$reduce", "operator", describe("Applies an expression to each element in an array and combines them into a single value.")).since(MongoServerVersion.of(3, 4, 0)),
                        new CompletionItem("$reverseArray", "operator", describe("Returns an array with the elements in reverse order.")).since(MongoServerVersion.of(3, 4, 0)),
                        new CompletionItem("$size", "operator", describe("Returns the number of elements in the array. Accepts a single expression as argument.")),
                        new CompletionItem("$slice", "operator", describe("Returns a subset of an array.")),
                        new CompletionItem("$zip", "operator", describe("Merge two arrays together.")).since(MongoServerVersion.of(3, 4, 0)),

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
                        new CompletionItem("$ifNull", "operator", describe("Returns either the non-null result of the first expression or the result of the second expression if the first expression results in a null result. Null result encompasses instances of undefined values or missing fields. Accepts two expressions as arguments. The result of the second expression can be null.")).until(MongoServerVersion.of(5, 0, 0)),
                        new CompletionItem("$ifNull", "operator", describe("Evaluates input expressions for null values and returns:\n\n* The first non-null input expression value found.\n* Or a replacement expression value if all input expressions evaluate to null. \n\nNull result encompasses instances of undefined values or missing fields. Accepts multiple input expressions as arguments before a replacement expression.")).since(MongoServerVersion.of(5, 0, 0)),
                        new CompletionItem("$switch", "operator", describe("Evaluates a series of case expressions. When it finds an expression which evaluates to true, $switch executes a specified expression and breaks out of the control flow.")).since(MongoServerVersion.of(3, 4, 0)),

                        /*
                         * Custom Aggregation Expression Operators
                         */
                        new CompletionItem("$function", "operator", describe("Defines a custom function.")).since(MongoServerVersion.of(4, 4, 0)),

                        /*
                         * Data Size Aggregation Operators
                         */
                        new CompletionItem("$binarySize", "operator", describe("Returns the size of a given string or binary data value's content in bytes.")).since(MongoServerVersion.of(4, 4, 0)),
                        new CompletionItem("$bsonSize", "operator", describe("Returns the size in bytes of a given document (i.e. bsontype Object) when encoded as BSON.")).since(MongoServerVersion.of(4, 4, 0)),

                        /*
                         * Date Aggregation Operators
                         */
                        new CompletionItem("$dateAdd", "operator", describe("Adds a number of time units to a date object.")).since(MongoServerVersion.of(5, 0, 0)),
                        new CompletionItem("$dateDiff", "operator", describe("Returns the difference between two dates.")).since(MongoServerVersion.of(5, 0, 0)),
                        new CompletionItem("$dateFromParts", "operator", describe("Constructs a BSON Date object given the date's constituent parts.")).since(MongoServerVersion.of(3, 6, 0)),
                        new CompletionItem("$dateFromString", "operator", describe("Converts a date/time string to a date object.")).since(MongoServerVersion.of(3, 6, 0)),
                        new CompletionItem("$dateSubtract", "operator", describe("Subtracts a number of time units from a date object.")).since(MongoServerVersion.of(5, 0, 0)),
                        new CompletionItem("$dateToParts", "operator", describe("Returns a document containing the constituent parts of a date.")).since(MongoServerVersion.of(3, 6, 0)),
                        new CompletionItem("$dateToString", "operator", describe("Returns the date as a formatted string.")),
                        new CompletionItem("$dateTrunc", "operator", describe("Truncates a date.")).since(MongoServerVersion.of(5, 0, 0)),
                        new CompletionItem("$dayOfMonth", "operator", describe("Returns the day of the month for a date as a number between 1 and 31.")),
                        new CompletionItem("$dayOfWeek", "operator", describe("Returns the day of the week for a date as a number between 1 (Sunday) and 7 (Saturday).")),
                        new CompletionItem("$dayOfYear", "operator", describe("Returns the day of the year for a date as a number between 1 and 366 (leap year).")),
                        new CompletionItem("$hour", "operator", describe("Returns the hour for a date as a number between 0 and 23.")),
                        new CompletionItem("$isoDayOfWeek", "operator", describe("Returns the weekday number in ISO 8601 format, ranging from 1 (for Monday) to 7 (for Sunday).")).since(MongoServerVersion.of(3, 4, 0)),
                        new CompletionItem("$isoWeek", "operator", describe("Returns the week number in ISO 8601 format, ranging from 1 to 53. Week numbers start at 1 with the week (Monday through Sunday) that contains the year's first Thursday.")).since(MongoServerVersion.of(3, 4, 0)),
                        new CompletionItem("$isoWeekYear", "operator", describe("Returns the year number in ISO 8601 format. The year starts with the Monday of week 1 (ISO 8601) and ends with the Sunday of the last week (ISO 8601).")).since(MongoServerVersion.of(3, 4, 0)),
                        new CompletionItem("$millisecond", "operator", describe("Returns the milliseconds of a date as a number between 0 and 999.")),
                        new CompletionItem("$minute", "operator", describe("Returns the minute for a date as a number between 0 and 59.")),
                        new CompletionItem("$month", "operator", describe("Returns the month for a date as a number between 1 (January) and 12 (December).")),
                        new CompletionItem("$second", "operator", describe("Returns the seconds for a date as a number between 0 and 60 (leap seconds).")),
                        new CompletionItem("$toDate", "operator", describe("Converts value to a Date.")).since(MongoServerVersion.of(4, 0, 0)),
                        new CompletionItem("$week", "operator", describe("Returns the week number for a date as a number between 0 (the partial week that precedes the first Sunday of the year) and 53 (leap year).")),
                        new CompletionItem("$year", "operator", describe("Returns the year for a date as a number (e.g. 2014).")),

                        /*
                         * Literal Aggregation Operator
                         */
                        new CompletionItem("$literal", "operator", describe("Returns a value without parsing. Use for values " +
                                "that the aggregation pipeline may interpret as an expression.")),

                        new CompletionItem("$getField", "operator", describe("Returns the value of a specified field from a document. You can use $getField to retrieve the value of fields with names that contain periods (.) or start with dollar signs ($).")).since(MongoServerVersion.of(5, 0, 0)),
                        new CompletionItem("$sampleRate", "operator", describe("Randomly select documents at a given rate. Although the exact number of documents selected varies on each run, " +
                                "the quantity chosen approximates the sample rate expressed as a percentage of the total number of documents.")).since(MongoServerVersion.of(5, 0, 0)),
                        new CompletionItem("$objectToArray", "operator", describe("Converts a document to an array of documents representing key-value pairs.")).since(MongoServerVersion.of(3, 4, 4)),
                        new CompletionItem("$setField", "operator", describe("Adds, updates, or removes a specified field in a document. You can use $setField to add, " +
                                "update, or remove fields with names that contain periods (.) or start with dollar signs ($).")).since(MongoServerVersion.of(5, 0, 0)),
                        new CompletionItem("$unsetField", "operator", describe("Removes a specified field from a document. " +
                                "An alias for $setField to remove fields with names that contain periods (.) or that " +
                                "start with dollar signs ($).")).since(MongoServerVersion.of(5, 0, 0)),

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
                        new CompletionItem("$tsIncrement", "operator", describe("Returns the incrementing ordinal from a timestamp as a long.")).since(MongoServerVersion.of(5, 1, 0)),

                        new CompletionItem("$tsSecond", "operator", describe("Returns the seconds from a timestamp as a long.")).since(MongoServerVersion.of(5, 1, 0)),

                        /*
                         * String Aggregation Operators
                         */
                        new CompletionItem("$concat", "operator", describe("Concatenates any number of strings.")),
                        new CompletionItem("$indexOfBytes", "operator", describe("Searches a string for an occurrence of a substring and returns the UTF-8 byte index of the first occurrence. If the substring is not found, returns -1.")).since(MongoServerVersion.of(3, 4, 0)),
                        new CompletionItem("$indexOfCP", "operator", describe("Searches a string for an occurrence of a substring and returns the UTF-8 code point index of the first occurrence. If the substring is not found, returns -1.")).since(MongoServerVersion.of(3, 4, 0)),
                        new CompletionItem("$ltrim", "operator", describe("Removes whitespace or the specified characters from the beginning of a string.")).since(MongoServerVersion.of(4, 0, 0)),
                        new CompletionItem("$regexFind", "operator", describe("Applies a regular expression (regex) to a string and returns information on the first matched substring.")).since(MongoServerVersion.of(4, 2, 0)),
                        new CompletionItem("$regexFindAll", "operator", describe("Applies a regular expression (regex) to a string and returns information on the all matched substrings.")).since(MongoServerVersion.of(4, 2, 0)),
                        new CompletionItem("$regexMatch", "operator", describe("Applies a regular expression (regex) to a string and returns a boolean that indicates if a match is found or not.")).since(MongoServerVersion.of(4, 2, 0)),
                        new CompletionItem("$replaceOne", "operator", describe("Replaces the first instance of a matched string in a given input.")).since(MongoServerVersion.of(4, 4, 0)),
                        new CompletionItem("$replaceAll", "operator", describe("Replaces all instances of a matched string in a given input.")).since(MongoServerVersion.of(4, 4, 0)),
                        new CompletionItem("$rtrim", "operator", describe("Removes whitespace or the specified characters from the end of a string.")).since(MongoServerVersion.of(4, 0, 0)),
                        new CompletionItem("$split", "operator", describe("Splits a string into substrings based on a delimiter. Returns an array of substrings. If the delimiter is not found within the string, returns an array containing the original string.")).since(MongoServerVersion.of(3, 4, 0)),
                        new CompletionItem("$strLenBytes", "operator", describe("Returns the number of UTF-8 encoded bytes in a string.")).since(MongoServerVersion.of(3, 4, 0)),
                        new CompletionItem("$strLenCP", "operator", describe("Returns the number of UTF-8 code points in a string.")).since(MongoServerVersion.of(3, 4, 0)),
                        new CompletionItem("$strcasecmp", "operator", describe("Performs case-insensitive string comparison and " +
                                "returns: 0 if two strings are equivalent, 1 if the first string is greater than the second, and -1 if the first string is less than the second.")),
                        new CompletionItem("$substr", "operator", describe("Deprecated. Use $substrBytes or $substrCP.")),
                        new CompletionItem("$substrBytes", "operator", describe("Returns the substring of a string. Starts with the character at the specified UTF-8 byte index (zero-based) in the string and continues for the specified number of bytes.")).since(MongoServerVersion.of(3, 4, 0)),
                        new CompletionItem("$substrCP", "operator", describe("Returns the substring of a string. Starts with the character at the specified UTF-8 code point (CP) index (zero-based) in the string and continues for the number of code points specified.")).since(MongoServerVersion.of(3, 4, 0)),
                        new CompletionItem("$toLower", "operator", describe("Converts a string to lowercase. Accepts a single argument expression.")),
                        new CompletionItem("$toString", "operator", describe("Converts value to a string.")).since(MongoServerVersion.of(4, 0, 0)),
                        new CompletionItem("$trim", "operator", describe("Removes whitespace or the specified characters from the beginning and end of a string.")).since(MongoServerVersion.of(4, 0, 0)),
                        new CompletionItem("$toUpper", "operator", describe("Converts a string to uppercase. Accepts a single argument expression.")),

                        /*
                         * Text Expression Operator
                         */
                        new CompletionItem("$meta", "operator", describe("Access available per-document metadata related to the aggregation operation.")),

                        /*
                         * Trigonometry Expression Operators
                         */
                        new CompletionItem("$sin", "operator", describe("Returns the sine of a value that is measured in radians.")).since(MongoServerVersion.of(4, 2, 0)),
                        new CompletionItem("$cos", "operator", describe("Returns the cosine of a value that is measured in radians.")).since(MongoServerVersion.of(4, 2, 0)),
                        new CompletionItem("$tan", "operator", describe("Returns the tangent of a value that is measured in radians.")).since(MongoServerVersion.of(4, 2, 0)),
                        new CompletionItem("$asin", "operator", describe("Returns the inverse sin (arc sine) of a value in radians.")).since(MongoServerVersion.of(4, 2, 0)),
                        new CompletionItem("$acos", "operator", describe("Returns the inverse cosine (arc cosine) of a value in radians.")).since(MongoServerVersion.of(4, 2, 0)),
                        new CompletionItem("$atan", "operator", describe("Returns the inverse tangent (arc tangent) of a value in radians.")).since(MongoServerVersion.of(4, 2, 0)),
                        new CompletionItem("$atan2", "operator", describe("Returns the inverse tangent (arc tangent) of " +
                                "y / x in radians, where y and x are the first and second values passed to the expression respectively.")).since(MongoServerVersion.of(4, 2, 0)),
                        new CompletionItem("$asinh", "operator", describe("Returns the inverse hyperbolic sine (hyperbolic arc sine) of a value in radians.")).since(MongoServerVersion.of(4, 2, 0)),
                        new CompletionItem("$acosh", "operator", describe("Returns the inverse hyperbolic cosine (hyperbolic arc cosine) of a value in radians.")).since(MongoServerVersion.of(4, 2, 0)),
                        new CompletionItem("$atanh", "operator", describe("Returns the inverse hyperbolic tangent (hyperbolic arc tangent) of a value in radians.")).since(MongoServerVersion.of(4, 2, 0)),
                        new CompletionItem("$sinh", "operator", describe("Returns the hyperbolic sine of a value that is measured in radians.")).since(MongoServerVersion.of(4, 2, 0)),
                        new CompletionItem("$cosh", "operator", describe("Returns the hyperbolic cosine of a value that is measured in radians.")).since(MongoServerVersion.of(4, 2, 0)),
                        new CompletionItem("$tanh", "operator", describe("Returns the hyperbolic tangent of a value that is measured in radians.")).since(MongoServerVersion.of(4, 2, 0)),
                        new CompletionItem("$degreesToRadians", "operator", describe("Converts a value from degrees to radians.")).since(MongoServerVersion.of(4, 2, 0)),
                        new CompletionItem("$radiansToDegrees", "operator", describe("Converts a value from radians to degrees.")).since(MongoServerVersion.of(4, 2, 0)),

                        /*
                         * Type Expression Operator
                         */
                        new CompletionItem("$convert", "operator", describe("Converts a value to a specified type.")).since(MongoServerVersion.of(4, 0, 0)),
                        new CompletionItem("$isNumber", "operator", describe("Returns boolean true if the specified expression resolves to an integer, decimal, double, or long.\nReturns boolean false if the expression resolves to any other BSON type, null, or a missing field.")).since(MongoServerVersion.of(4, 4, 0)),
                        new CompletionItem("$toBool", "operator", describe("Converts value to a boolean.")).since(MongoServerVersion.of(4, 0, 0)),
                        new CompletionItem("$toDecimal", "operator", describe("Converts value to a Decimal128.")).since(MongoServerVersion.of(4, 0, 0)),
                        new CompletionItem("$toDouble", "operator", describe("Converts value to a double.")).since(MongoServerVersion.of(4, 0, 0)),
                        new CompletionItem("$toInt", "operator", describe("Converts value to an integer.")).since(MongoServerVersion.of(4, 0, 0)),
                        new CompletionItem("$toLong", "operator", describe("Converts value to a long.")).since(MongoServerVersion.of(4, 0, 0)),
                        new CompletionItem("$toObjectId", "operator", describe("Converts value to an ObjectId.")).since(MongoServerVersion.of(4, 0, 0)),
                        new CompletionItem("$type", "operator", describe("Returns a string that specifies the BSON type of the argument.")).since(MongoServerVersion.of(3, 4, 0)),

                        /*
                         * Group Accumulators
                         */
                        new CompletionItem("$accumulator", "operator", describe("Returns the result of a user-defined accumulator function.")).since(MongoServerVersion.of(4, 4, 0)),
                        new CompletionItem("$addToSet", "operator", describe("Returns an array of unique expression values for each group. Order of the array elements is undefined.")),
                        new CompletionItem("$avg", "operator", describe("Returns an average of numerical values. Ignores non-numeric values.")),
                        new CompletionItem("$count", "operator", describe("Returns the number of documents in a group.")),
                        new CompletionItem("$first", "operator", describe("Returns a value from the first document for each " +
                                "group. Order is only defined if the documents are sorted.")).since(MongoServerVersion.of(4, 4, 0)),
                        new CompletionItem("$last", "operator", describe("Returns a value from the last document for each " +
                                "group. Order is only defined if the documents are sorted.")).since(MongoServerVersion.of(4, 4, 0)),
                        new CompletionItem("$max", "operator", describe("Returns the highest expression value for each group.")),
                        new CompletionItem("$mergeObjects", "operator", describe("Returns a document created by combining the " +
                                "input documents for each group.")).since(MongoServerVersion.of(3, 6, 0)),
                        new CompletionItem("$min", "operator", describe("Returns the lowest expression value for each group.")),
                        new CompletionItem("$push", "operator", describe("Returns an array of expression values for documents in each group.")),
                        new CompletionItem("$stdDevPop", "operator", describe("Returns the population standard deviation of the input values.")),
                        new CompletionItem("$stdDevSamp", "operator", describe("Returns the sample standard deviation of the input values.")),
                        new CompletionItem("$sum", "operator", describe("Returns a sum of numerical values. Ignores non-numeric values.")),
                        new CompletionItem("$bottom", "operator", describe("Returns the bottom element within a group according to the specified sort order.")).since(MongoServerVersion.of(5, 2, 0)),
                        new CompletionItem("$bottomN", "operator", describe("Returns an aggregation of the bottom n fields within a group, according to the specified sort order.")).since(MongoServerVersion.of(5, 2, 0)),
                        new CompletionItem("$firstN", "operator", describe("Returns an aggregation of the first n elements within a group. Only meaningful when documents are in a defined order.\n\n\nWhen used as an 'array operator', returns a specified number of elements from the beginning of an array.")).since(MongoServerVersion.of(5, 2, 0)),
                        new CompletionItem("$lastN", "operator", describe("Returns an aggregation of the last n elements within a group. Only meaningful when documents are in a defined order.\n\n\nWhen used as an 'array operator', returns a specified number of elements from the end of an array.")).since(MongoServerVersion.of(5, 2, 0)),
                        new CompletionItem("$maxN", "operator", describe("Returns an aggregation of the n maximum valued elements in a group.\n\n\nWhen used as an 'array operator', returns the n largest values in an array.")).since(MongoServerVersion.of(5, 2, 0)),
                        new CompletionItem("$top", "operator", describe("Returns the top element within a group according to the specified sort order.")).since(MongoServerVersion.of(5, 2, 0)),
                        new CompletionItem("$topN", "operator", describe("Returns an aggregation of the top n fields within a group, according to the specified sort order.")).since(MongoServerVersion.of(5, 2, 0)),

                        /*
                         * Accumulators (in Projection Stage)
                         */
                        new CompletionItem("$median", "operator", describe("Returns an approximation of the median, the 50th percentile, as a scalar value.")).since(MongoServerVersion.of(7, 0, 0)),
                        new CompletionItem("$percentile", "operator", describe("Returns an array of scalar values that correspond to specified percentile values.")).since(MongoServerVersion.of(7, 0, 0)),

                        new CompletionItem("$let", "operator", describe("Defines variables for use within the scope of a subexpression and returns the result of the subexpression. Accepts named parameters. Accepts any number of argument expressions.")),

                        /*
                         * Window Operators
                         */
                        new CompletionItem("$covariancePop", "operator", describe("Returns the population covariance of two numeric expressions.")).since(MongoServerVersion.of(5, 0, 0)),
                        new CompletionItem("$covarianceSamp", "operator", describe("Returns the sample covariance of two numeric expressions.")).since(MongoServerVersion.of(5, 0, 0)),
                        new CompletionItem("$denseRank", "operator", describe("Returns the document position (known as the rank) relative to other documents in the $setWindowFields stage partition. There are no gaps in " +
                                "the ranks. Ties receive the same rank.")).since(MongoServerVersion.of(5, 0, 0)),
                        new CompletionItem("$derivative", "operator", describe("Returns the average rate of change within the specified window.")).since(MongoServerVersion.of(5, 0, 0)),
                        new CompletionItem("$documentNumber", "operator", describe("Returns the position of a document (known as the document number) in the $setWindowFields stage partition. Ties result in different adjacent document numbers.")).since(MongoServerVersion.of(5, 0, 0)),
                        new CompletionItem("$expMovingAvg", "operator", describe("Returns the exponential moving average for the numeric expression.")).since(MongoServerVersion.of(5, 0, 0)),
                        new CompletionItem("$integral", "operator", describe("Returns the approximation of the area under a curve.")).since(MongoServerVersion.of(5, 0, 0)),
                        new CompletionItem("$linearFill", "operator", describe("Fills null and missing fields in a window using linear interpolation based on surrounding field values.")).since(MongoServerVersion.of(5, 3, 0)),
                        new CompletionItem("$locf", "operator", describe("Last observation carried forward. Sets values for null and missing fields in a window to the last non-null value for the field.")).since(MongoServerVersion.of(5, 3, 0)),
                        new CompletionItem("$minN", "operator", describe("Returns an aggregation of the n minimum valued elements in a group.\n\n\nWhen used as an array operator, returns " +
                                "the n smallest values in an array")).since(MongoServerVersion.of(5, 2, 0)),
                        new CompletionItem("$rank", "operator", describe("Returns the document position (known as the rank) relative to other documents " +
                                "in the $setWindowFields stage partition.")).since(MongoServerVersion.of(5, 0, 0)),
                        new CompletionItem("$shift", "operator", describe("Returns the value from an expression applied " +
                                "to a document in a specified position relative to the current document in the " +
                                "$setWindowFields stage partition.")).since(MongoServerVersion.of(5, 0, 0)),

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
}
