/*
 * Turns the aggregate calls in a parsed shell script into stage lists and options, which are
 * stored on the shared QueryContext. Any failure in a call becomes an error node in that context
 * instead of stopping the walk. visitArray collects arrays passed to named function calls.
 * findAggregateArray searches declared variables first and then those collected arrays for a
 * pipeline, which parseStages converts the same way visitCall does. Disabled stages, declared in a
 * specially named variable, are merged into every stage list at their recorded positions, marked
 * not enabled. Collation problems are reported as separate error nodes and do not block the
 * aggregation.
 */
package t3.eldanex.gui.aggregation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTree;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.pmw.tinylog.Logger;

import eldanex.gui.CollationOptionsComposite;
import t3.eldanex.gui.index.options.CaseFirst;
import t3.eldanex.gui.index.options.Locales;
import app.utils.DbRefLink;
import app.utils.TextUtils;
import t3.utils.parser.NamedFunctionContext;
import t3.utils.mongo.shell.parser.ParseTreeUtils;
import t3.utils.parser.ProgramContext;
import t3.utils.mongo.shell.parser.PropertyPair;
import t3.utils.mongo.shell.parser.ShellVisitor;
import t3.utils.parser.ShorthandContext;
import t3.utils.parser.StringLiteralContext;
import t3.utils.parser.WrappedExprContext;

public class AggregateVisitor extends ShellVisitor {

	/**
	 * Arrays accepted by visitArray, kept in visit order and searched by findAggregateArray only
	 * after the declared variables.
	 */
	List<ProgramContext> collectedArrays = new ArrayList<>();
	final QueryContext queryContext;

	/**
	 * Passes the context's token stream to the superclass so node text can be recovered later.
	 */
	AggregateVisitor(QueryContext queryContext) {
		super(queryContext.tokenStream);
		this.queryContext = queryContext;
	}

	/**
	 * Accepts two shapes: an array of stages with an optional options object, or the stages as
	 * separate object literals. Every exception, including the IllegalArgumentExceptions thrown
	 * here, is caught at the end and added as a ConnectionNode for this collection.
	 */
	@Override
	protected void visitCall(ShorthandContext call) {
		// runCommand calls are skipped entirely, so no node, not even an error node, is added for
		// them.
		if (call.getCallee().getText().equals("db.runCommand")) {
			Logger.warn("found a db.runCommand call(.) ignoring...");
			return;
		}
		// Resolved before the try so the error node built in the catch can still carry the
		// collection name.
		String collectionName = TextUtils.normalizeName(getReceiverName(call, "aggregate"));
		try {
			List<ParseTree> params = getArguments(call);
			
			List<StringLiteralContext> stages;
			Map aggregateOptions = Collections.emptyMap();
			// A call with no arguments yields an aggregation with no written stages; disabled
			// stages can still be injected below.
			if (params.isEmpty()) {
				Logger.debug("empty aggregate command");
				stages = Collections.emptyList();
			} else {
				if (params.get(0) instanceof ProgramContext) {
					Logger.debug("db.{0}.aggregate( [array], <possible options>)", collectionName);
					if (params.size() > 1) {
						try {
							// Keys and string values are unquoted and unescaped first; a second
							// argument that is not an object literal fails the cast and gets this
							// clearer message.
							aggregateOptions = normalizeMap(toMap((StringLiteralContext) params.get(1)));
							// Only adds error nodes for bad collation values; the aggregation
							// itself is still recorded further down.
							validateCollation(aggregateOptions, collectionName);
							Logger.debug("aggregate options found");
						} catch (ClassCastException cce) {
							throw new IllegalArgumentException("2nd argument (options) should be an object literal", cce);
						}
					}
					// db.coll.aggregate([stages]);
					ProgramContext arraycntx = (ProgramContext) params.get(0);
					List<ParseTree> stagePlain = getElements(arraycntx);
					try {
						stages = stagePlain.stream().map(StringLiteralContext.class::cast)
								.collect(Collectors.toList());
					} catch (ClassCastException cce) {
						throw new IllegalArgumentException("all stages must be object literals", cce);
					}
					// For example aggregate([...], {...}, 5): the 5 is logged and dropped.
					if (params.size() > 2) {
						Logger.warn("db.{0}.aggregate([stages], {options}, more args): extra args ignored", collectionName);
					}
				} else if (params.stream().allMatch(StringLiteralContext.class::isInstance)) {
					// For example aggregate({$match: ...}, {$group: ...}); a call mixing object
					// literals with other argument kinds falls through to the error below.
					Logger.debug("db.{0}.aggregate({stage 1 obj}, {stage 2 obj}...", collectionName);
					stages = params.stream().map(StringLiteralContext.class::cast).collect(Collectors.toList());
				} else {
					throw new IllegalArgumentException("invalid aggregate call signature, wrong arguments");
				}
			}

			if (stages == null) {
				throw new NullPointerException("no stages found");
			}

			// toStage requires exactly one key per stage object; every stage written in the call
			// is marked enabled.
			final List<DbRefLink> stageList = stages.stream().map(x -> toStage(x, true)).collect(Collectors.toList());
			
			// Must run after the enabled stages are built, because disabled stage positions are
			// indices into this list.
			injectDisabledStages(stageList);
			
			queryContext.addAggregation(collectionName, stageList, resolveValues(aggregateOptions));
		} catch (Exception e) {
			// simply add an exceptionNode in the tree
			queryContext.addNode(new ConnectionNode(queryContext, collectionName, e));
		}
	}

	/**
	 * Runs the superclass visit first so nested content is still handled, then keeps only arrays
	 * that are arguments of a named function call of the matching call type.
	 */
	@Override
	public void visitArray(ProgramContext array) {
		super.visitArray(array);
		if (array.getParent() instanceof NamedFunctionContext) {
			// it is a function call
			switch (ParseTreeUtils.getCallType(array)) {
			case 7:
				collectedArrays.add(array);
			}
		}
	}

	/**
	 * Same conversion as the array form of visitCall, but a failure is only logged and null is
	 * returned, so callers must check for null.
	 */
	protected List<DbRefLink> parseStages(ProgramContext arr) {
		List<DbRefLink> stageList = null;
		try {
			List<ParseTree> stagePlain = getElements(arr);
			List<StringLiteralContext> stages;
			try {
				stages = stagePlain.stream().map(StringLiteralContext.class::cast)
						.collect(Collectors.toList());
			} catch (ClassCastException cce) {
				throw new IllegalArgumentException("all stages must be object literals", cce);
			}
			if (stages == null) {
				throw new NullPointerException("no stages found");
			}
			stageList = stages.stream().map(x -> toStage(x, true)).collect(Collectors.toList());
			injectDisabledStages(stageList);
			
		} catch (Exception e) {
			Logger.warn("Unable to parse aggregation query: ", e);
		}

		return stageList;
	}

	/**
	 * Returns the first array for which isPipelineArray holds, checking declared variables before
	 * collected arrays, or null when neither has one.
	 */
	protected ProgramContext findAggregateArray() {
		if (MapUtils.isNotEmpty(variables)) {
			for (ParserRuleContext arrCand : variables.values()) {
				if ((arrCand instanceof ProgramContext) && isPipelineArray((ProgramContext) arrCand)) {
					return (ProgramContext) arrCand;
				}
			}
		}
		if (CollectionUtils.isNotEmpty(collectedArrays)) {
			for (ProgramContext arr : collectedArrays) {
				if (isPipelineArray(arr)) {
					return arr;
				}
			}
		}
		return null;
	}

	/**
	 * Builds a new insertion-ordered copy, recursing into nested maps. A wrapped expression whose
	 * body is a string literal becomes its unescaped text; other values are copied unchanged.
	 */
	private Map normalizeMap(Map map) {
		Map promap = new LinkedHashMap();
		for (Map.Entry en : (Set<Map.Entry>) map.entrySet()) {
			Object key = en.getKey();
			if (key instanceof String)
				key = unescapeString((String) key);
			Object value = en.getValue();
			if (value instanceof Map) {
				value = normalizeMap((Map) value);
			} else if (value instanceof WrappedExprContext) {
				WrappedExprContext lec = (WrappedExprContext) value;
				if (lec.getBlockBody().getStringLiteral() != null) { // its a string
					value = unescapeString(lec.getBlockBody().getStringLiteral().getText());
				}
			}
			promap.put(key, value);
		}
		return promap;
	}
	
	
	/**
	 * For example, the quoted literal 'a\tb' loses its quotes, so it is shorter and the \t is
	 * decoded to a tab. A bare name such as x keeps its length and is returned as is.
	 */
	private String unescapeString(String str) {
		String unquoted = unquote(str);
		if (unquoted.length() < str.length()) { // only unescape if the string was quoted
			return StringEscapeUtils.unescapeEcmaScript(unquoted);
		} else {
			return unquoted;
		}
	}

	/**
	 * For example, {$match: {a: 1}} gives the key $match with its formatted content. Both {} and
	 * {$a: 1, $b: 2} throw IllegalStateException.
	 */
	protected DbRefLink toStage(StringLiteralContext object, boolean isEnabled) {
		List<PropertyPair> properties = ParseTreeUtils.getProperties(object, tokenStream);
		if (properties.size() != 1) {
			throw new IllegalStateException("all stages should have exactly one element");
		}
		PropertyPair mapping = properties.get(0);
		return new DbRefLink(unquote(mapping.key), QueryContext.formatContent(mapping.content), isEnabled);
	}
	
	protected void injectDisabledStages(final List<DbRefLink> stageList) {
		
		// Takes one of the known variable names that resolves to a declaration; if none of them is
		// declared, the list is left unchanged.
		final Optional<ParserRuleContext> disabledList = QueryContext.DISABLED_STAGE_VARIABLES.stream().map(this::findVariable).filter(Objects::nonNull).findAny();
		if (! disabledList.isPresent()) {
			return;
		}
		
		final ParserRuleContext declaredArray = disabledList.get();
		// A declaration that is not an array literal is logged and ignored.
		if (! (declaredArray instanceof ProgramContext)) {
			Logger.debug("{0} is expected to be of type ArrayLiteralExpressionContext but is {1} Ignoring...\n{2}", 
					"__3tsoftwarelabs_disabled_aggregation_stages", declaredArray.getClass(), ParseTreeUtils.getText(declaredArray, tokenStream));
			return;
		}
		
		final List<ParseTree> declaredStages = getElements((ProgramContext) declaredArray);
		// Only object-literal elements that have a stage key and an object-literal source are
		// inserted, in array order. Collectors.toMap throws on a duplicate key, which propagates
		// to the caller.
		declaredStages
			.stream()
				.filter(StringLiteralContext.class::isInstance)
				.map(StringLiteralContext.class::cast)
			.map(toParse -> {
				//Double check to make sure we are parsing the right object, get the pairs, so they must be unique
				final Map<String, ParseTree> objs = ParseTreeUtils.getProperties(toParse, tokenStream)
					.stream()
					.collect(
							Collectors.toMap(x->x.key, x->x.value.getExpression()));
				Logger.debug("Parsing disabled stage: {0}", ParseTreeUtils.getText((ParserRuleContext) objs.get("source"), tokenStream));
				return objs;
			}).filter(x -> {
				return x.containsKey("stage");
			}).filter(x -> {
				return x.get("source") instanceof StringLiteralContext;
			})
		.forEach(disabledPair -> {
			try {
				// The stage value is 1-based, so stage 1 maps to index 0.
				int disabledIndex = Integer.parseInt(ParseTreeUtils.getText((ParserRuleContext) disabledPair.get("stage"), tokenStream)) - 1;
				final StringLiteralContext disabledObject  = (StringLiteralContext) disabledPair.get("source");
				// Clamps to the range 0 to size: stage 0 or a negative stage goes first, and stage
				// 10 with 3 stages goes last. Each insertion shifts the later entries, so earlier
				// disabled entries affect where later ones land.
				disabledIndex = Math.max(disabledIndex, 0);
				disabledIndex = Math.min(stageList.size(), disabledIndex);
				stageList.add(disabledIndex, toStage(disabledObject, false));// add at index, push after
				
			} catch (NumberFormatException nfe) {
				// A stage value that is not an integer skips only that entry; the remaining
				// entries are still inserted.
				Logger.debug("Error while parsing disabled stages, 'index' is not a parsable integer {0}", nfe);
			}
		});
	}
	
	private void validateCollation(Map aggregateOptions, String collectionName) {
		if (aggregateOptions.containsKey("collation")) {
			HashMap collation = (HashMap) resolveValues(aggregateOptions).get("collation");
			
			// Each of these four options, when present, must resolve to a Boolean; every wrong one
			// adds its own error node.
			Stream.of("normalization", "caseLevel", "numericOrdering", "backwards")
				.forEach(collationOption -> {
					if (collation.containsKey(collationOption)) {
						boolean isBoolean = collation.get(collationOption) instanceof Boolean;
						if (!isBoolean) {
							queryContext.addNode(
									new ConnectionNode(queryContext, collectionName,
											new IllegalArgumentException("Wrong collation option type for `" + collationOption + "`. Was: " + collation.get(collationOption).getClass().getSimpleName() +", expected: Boolean.")));
						}
					}
				});

			if (collation.containsKey("locale")) {
				// Surrounding quotes are trimmed before the value is matched against the known
				// locale values.
				String locale = CollationOptionsComposite.trimQuotes(collation.get("locale").toString());
				if (!Locales.LOCALES.containsValue(locale)) {
					queryContext.addNode(
							new ConnectionNode(queryContext, collectionName,
									new IllegalArgumentException(
											"Unsupported locale in collation options. ("
													+ collation.get("locale"))));
				}
			}

			if (collation.containsKey("strength")) {
				// Any resolved type other than Integer is reported together with its simple class
				// name.
				boolean isInteger = collation.get("strength") instanceof Integer;
				if (!isInteger) {
					queryContext.addNode(
							new ConnectionNode(queryContext, collectionName,
									new IllegalArgumentException("Wrong collation option type. Was: " + collation.get("strength").getClass().getSimpleName() +", expected: Integer.")));
				}
			}

			// A value that is not a string and an unknown string both produce the same message.
			if (collation.containsKey("caseFirst")) {
				if (collation.get("caseFirst") instanceof String) {
					String collationCaseFirst = (String) collation.get("caseFirst");
					if (!CaseFirst.hasCaseFirst(collationCaseFirst)) {
						queryContext.addNode(
								new ConnectionNode(queryContext, collectionName,
										new IllegalArgumentException(
												"Illegal argument for caseFirst collation option. Was: " + collation.get("caseFirst") +", expected: upper|lower|off.")));
					}
				} else {
					queryContext.addNode(
							new ConnectionNode(queryContext, collectionName,
									new IllegalArgumentException(
											"Illegal argument for caseFirst collation option. Was: " + collation.get("caseFirst") +", expected: upper|lower|off.")));
				}
			}
		}
	}
}
