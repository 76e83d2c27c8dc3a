/*
 * Gives every ParseListener callback an empty body, so a listener can extend it and override only
 * the node kinds it handles. Each context class calls its own enter and exit method only when the
 * listener is a ParseListener, as the enterRule and exitRule overrides of ExprAltContext,
 * RootContext and the other nodes show. Under ANTLR's ParseTreeWalker, enterEveryRule runs before
 * a node's specific enter method and exitEveryRule runs after its specific exit method, with all
 * children walked in between. The class holds no state, so any results must live in a subclass.
 */
package t3.utils.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

public class NoOpListener implements ParseListener {
    /**
     * RootContext.enterRule calls this; when a walk starts at a RootContext, it is the first
     * node-specific callback.
     */
    @Override
    public void enterRootContext(RootContext ctx) {

    }

    /**
     * Runs after every descendant has been exited, so a subclass can finish its results here.
     */
    @Override
    public void exitRootContext(RootContext ctx) {

    }

    /**
     * Overriding only the enter half leaves the exit empty; each half of a pair must be overridden
     * on its own.
     */
    @Override
    public void enterIfStmtContext(IfStmtContext ctx) {

    }

    /**
     * The ctx passed here is the same node object that enterIfStmtContext received, so a subclass
     * can key maps by it between the two calls.
     */
    @Override
    public void exitIfStmtContext(IfStmtContext ctx) {

    }

    /**
     * Everything nested in this node is walked between this call and the matching exit.
     */
    @Override
    public void enterForStmtContext(ForStmtContext ctx) {

    }

    /**
     * ForStmtContext is also reached through ExprBaseAltContext.getForStmt and
     * RefClauseContext.getForStmt, so this exit can run inside either of those pairs.
     */
    @Override
    public void exitForStmtContext(ForStmtContext ctx) {

    }

    /**
     * The exit method is written before the enter method here; method order in this class has no
     * effect on call order, which follows the tree.
     */
    @Override
    public void exitWhileStmtContext(WhileStmtContext ctx) {

    }

    @Override
    public void enterWhileStmtContext(WhileStmtContext ctx) {

    }

    /**
     * When a node of one kind is nested inside another of the same kind, the inner pair opens and
     * closes before the outer exit runs.
     */
    @Override
    public void enterSwitchStmtContext(SwitchStmtContext ctx) {

    }

    @Override
    public void exitSwitchStmtContext(SwitchStmtContext ctx) {

    }

    /**
     * Empty bodies return at once, so node kinds a subclass ignores cost only a method call.
     */
    @Override
    public void enterTryStmtContext(TryStmtContext ctx) {

    }

    @Override
    public void exitTryStmtContext(TryStmtContext ctx) {

    }

    @Override
    public void enterThrowStmtContext(ThrowStmtContext ctx) {

    }

    @Override
    public void exitThrowStmtContext(ThrowStmtContext ctx) {

    }

    @Override
    public void enterBreakStmtContext(BreakStmtContext ctx) {

    }

    @Override
    public void exitBreakStmtContext(BreakStmtContext ctx) {

    }

    /**
     * Each new ParseListener method needs an empty body added here as well, or this concrete class
     * no longer compiles.
     */
    @Override
    public void enterContinueStmtContext(ContinueStmtContext ctx) {

    }

    @Override
    public void exitContinueStmtContext(ContinueStmtContext ctx) {

    }

    /**
     * Enter and exit calls nest like the tree, so a subclass that pushes state on enter must pop
     * it in the matching exit to stay balanced.
     */
    @Override
    public void enterBlockContext(BlockContext ctx) {

    }

    @Override
    public void exitBlockContext(BlockContext ctx) {

    }

    /**
     * The ctx argument carries its start and stop tokens, which a subclass can read for source
     * positions.
     */
    @Override
    public void enterJumpContext(JumpContext ctx) {

    }

    @Override
    public void exitJumpContext(JumpContext ctx) {

    }

    /**
     * Listener callbacks return void, so any data a subclass gathers here must be kept in its own
     * fields.
     */
    @Override
    public void enterVarDeclContext(VarDeclContext ctx) {

    }

    @Override
    public void exitVarDeclContext(VarDeclContext ctx) {

    }

    /**
     * An exception thrown from any override propagates out of the walk and stops it; these empty
     * bodies throw nothing.
     */
    @Override
    public void enterAssignExprContext(AssignExprContext ctx) {

    }

    @Override
    public void exitAssignExprContext(AssignExprContext ctx) {

    }

    /**
     * Overriding enterEveryRule as well does not suppress this call; both run for the same node.
     */
    @Override
    public void enterBinaryExprContext(BinaryExprContext ctx) {

    }

    @Override
    public void exitBinaryExprContext(BinaryExprContext ctx) {

    }

    @Override
    public void enterUnaryExprContext(UnaryExprContext ctx) {

    }

    @Override
    public void exitUnaryExprContext(UnaryExprContext ctx) {

    }

    /**
     * ctx.getParent leads back toward the root, which lets a subclass see the enclosing node
     * without tracking it.
     */
    @Override
    public void enterCallExprContext(CallExprContext ctx) {

    }

    @Override
    public void exitCallExprContext(CallExprContext ctx) {

    }

    @Override
    public void enterMemberExprContext(MemberExprContext ctx) {

    }

    @Override
    public void exitMemberExprContext(MemberExprContext ctx) {

    }

    /**
     * IndexExprContext nodes are also reachable through ExprBaseAltContext.getIndexExpr, but this
     * callback fires only when the walker reaches the node itself.
     */
    @Override
    public void enterIndexExprContext(IndexExprContext ctx) {

    }

    @Override
    public void exitIndexExprContext(IndexExprContext ctx) {

    }

    @Override
    public void enterArrayLitContext(ArrayLitContext ctx) {

    }

    @Override
    public void exitArrayLitContext(ArrayLitContext ctx) {

    }

    @Override
    public void enterObjectLitContext(ObjectLitContext ctx) {

    }

    @Override
    public void exitObjectLitContext(ObjectLitContext ctx) {

    }

    /**
     * Because the class keeps no state, one instance can serve many walks, but a stateful subclass
     * has to reset its own fields between them.
     */
    @Override
    public void enterPropertyContext(PropertyContext ctx) {

    }

    @Override
    public void exitPropertyContext(PropertyContext ctx) {

    }

    @Override
    public void enterConditionalExprContext(ConditionalExprContext ctx) {

    }

    @Override
    public void exitConditionalExprContext(ConditionalExprContext ctx) {

    }

    @Override
    public void enterLiteralContext(LiteralContext ctx) {

    }

    @Override
    public void exitLiteralContext(LiteralContext ctx) {

    }

    /**
     * ctx.getText joins the text of the tokens under this node, so it leaves out anything the
     * parser did not put into the tree.
     */
    @Override
    public void enterIdentifierContext(IdentifierContext ctx) {

    }

    @Override
    public void exitIdentifierContext(IdentifierContext ctx) {

    }

    @Override
    public void enterArgListContext(ArgListContext ctx) {

    }

    @Override
    public void exitArgListContext(ArgListContext ctx) {

    }

    @Override
    public void enterParamListContext(ParamListContext ctx) {

    }

    @Override
    public void exitParamListContext(ParamListContext ctx) {

    }

    /**
     * ExprBaseAltContext.enterRule calls this on entry, and its exitRule calls the exit method
     * below.
     */
    @Override
    public void enterExprBaseAltContext(ExprBaseAltContext ctx) {

    }

    /**
     * Runs after the children that the ExprBaseAltContext getters find, such as its operand
     * reference or nested expression, have been walked.
     */
    @Override
    public void exitExprBaseAltContext(ExprBaseAltContext ctx) {

    }

    @Override
    public void enterNewExprContext(NewExprContext ctx) {

    }

    @Override
    public void exitNewExprContext(NewExprContext ctx) {

    }

    @Override
    public void enterTypeofExprContext(TypeofExprContext ctx) {

    }

    @Override
    public void exitTypeofExprContext(TypeofExprContext ctx) {

    }

    @Override
    public void enterDeleteExprContext(DeleteExprContext ctx) {

    }

    @Override
    public void exitDeleteExprContext(DeleteExprContext ctx) {

    }

    @Override
    public void enterVoidExprContext(VoidExprContext ctx) {

    }

    @Override
    public void exitVoidExprContext(VoidExprContext ctx) {

    }

    /**
     * A node the parser could only partly match still reaches its enter and exit calls; children
     * it never matched are not in the tree and are not walked.
     */
    @Override
    public void enterParenExprContext(ParenExprContext ctx) {

    }

    /**
     * ctx.exception, when set, shows that this node's rule hit a recognition error during parsing.
     */
    @Override
    public void exitParenExprContext(ParenExprContext ctx) {

    }

    @Override
    public void enterSequenceExprContext(SequenceExprContext ctx) {

    }

    @Override
    public void exitSequenceExprContext(SequenceExprContext ctx) {

    }

    @Override
    public void enterTemplateContext(TemplateContext ctx) {

    }

    @Override
    public void exitTemplateContext(TemplateContext ctx) {

    }

    @Override
    public void enterRegexContext(RegexContext ctx) {

    }

    @Override
    public void exitRegexContext(RegexContext ctx) {

    }

    @Override
    public void enterArrowFuncContext(ArrowFuncContext ctx) {

    }

    @Override
    public void exitArrowFuncContext(ArrowFuncContext ctx) {

    }

    @Override
    public void enterGeneratorContext(GeneratorContext ctx) {

    }

    @Override
    public void exitGeneratorContext(GeneratorContext ctx) {

    }

    @Override
    public void enterYieldContext(YieldContext ctx) {

    }

    @Override
    public void exitYieldContext(YieldContext ctx) {

    }

    /**
     * RefClauseContext forwards here; its operand reference and for statement children are walked
     * before the exit call.
     */
    @Override
    public void enterRefClauseContext(RefClauseContext ctx) {

    }

    @Override
    public void exitRefClauseContext(RefClauseContext ctx) {

    }

    @Override
    public void enterSpreadContext(SpreadContext ctx) {

    }

    @Override
    public void exitSpreadContext(SpreadContext ctx) {

    }

    @Override
    public void enterRestParamContext(RestParamContext ctx) {

    }

    @Override
    public void exitRestParamContext(RestParamContext ctx) {

    }

    @Override
    public void enterDefaultParamContext(DefaultParamContext ctx) {

    }

    @Override
    public void exitDefaultParamContext(DefaultParamContext ctx) {

    }

    @Override
    public void enterBindingContext(BindingContext ctx) {

    }

    @Override
    public void exitBindingContext(BindingContext ctx) {

    }

    @Override
    public void enterObjPatternContext(ObjPatternContext ctx) {

    }

    @Override
    public void exitObjPatternContext(ObjPatternContext ctx) {

    }

    @Override
    public void enterArrPatternContext(ArrPatternContext ctx) {

    }

    @Override
    public void exitArrPatternContext(ArrPatternContext ctx) {

    }

    @Override
    public void enterClassDeclContext(ClassDeclContext ctx) {

    }

    @Override
    public void exitClassDeclContext(ClassDeclContext ctx) {

    }

    @Override
    public void enterMethodDeclContext(MethodDeclContext ctx) {

    }

    @Override
    public void exitMethodDeclContext(MethodDeclContext ctx) {

    }

    @Override
    public void enterGetterContext(GetterContext ctx) {

    }

    @Override
    public void exitGetterContext(GetterContext ctx) {

    }

    @Override
    public void enterSetterContext(SetterContext ctx) {

    }

    @Override
    public void exitSetterContext(SetterContext ctx) {

    }

    @Override
    public void enterTerminatorStmtContext(TerminatorStmtContext ctx) {

    }

    @Override
    public void exitTerminatorStmtContext(TerminatorStmtContext ctx) {

    }

    @Override
    public void enterExportContext(ExportContext ctx) {

    }

    @Override
    public void exitExportContext(ExportContext ctx) {

    }

    @Override
    public void enterImportContext(ImportContext ctx) {

    }

    @Override
    public void exitImportContext(ImportContext ctx) {

    }

    @Override
    public void enterModuleContext(ModuleContext ctx) {

    }

    @Override
    public void exitModuleContext(ModuleContext ctx) {

    }

    @Override
    public void enterLabelContext(LabelContext ctx) {

    }

    @Override
    public void exitLabelContext(LabelContext ctx) {

    }

    @Override
    public void enterCaseClauseContext(CaseClauseContext ctx) {

    }

    @Override
    public void exitCaseClauseContext(CaseClauseContext ctx) {

    }

    @Override
    public void enterStatementContext(StatementContext ctx) {

    }

    @Override
    public void exitStatementContext(StatementContext ctx) {

    }

    @Override
    public void enterDoWhileContext(DoWhileContext ctx) {

    }

    @Override
    public void exitDoWhileContext(DoWhileContext ctx) {

    }

    @Override
    public void enterElseClauseContext(ElseClauseContext ctx) {

    }

    @Override
    public void exitElseClauseContext(ElseClauseContext ctx) {

    }

    /**
     * KeywordCallContext's IncDec child triggers this pair while nested inside the KeywordCall
     * enter and exit calls.
     */
    @Override
    public void enterIncDecContext(IncDecContext ctx) {

    }

    @Override
    public void exitIncDecContext(IncDecContext ctx) {

    }

    /**
     * OperandContext nodes can sit under RootContext, in which case these run inside the Root
     * pair.
     */
    @Override
    public void enterOperandContext(OperandContext ctx) {

    }

    @Override
    public void exitOperandContext(OperandContext ctx) {

    }

    @Override
    public void enterPostfixExprContext(PostfixExprContext ctx) {

    }

    @Override
    public void exitPostfixExprContext(PostfixExprContext ctx) {

    }

    @Override
    public void enterPrefixExprContext(PrefixExprContext ctx) {

    }

    @Override
    public void exitPrefixExprContext(PrefixExprContext ctx) {

    }

    /**
     * ExprLineContext.enterRule calls this once per node; the exit follows after its expression
     * child.
     */
    @Override
    public void enterExprLineContext(ExprLineContext ctx) {

    }

    @Override
    public void exitExprLineContext(ExprLineContext ctx) {

    }

    @Override
    public void enterCommaExprContext(CommaExprContext ctx) {

    }

    @Override
    public void exitCommaExprContext(CommaExprContext ctx) {

    }

    @Override
    public void enterForInContext(ForInContext ctx) {

    }

    @Override
    public void exitForInContext(ForInContext ctx) {

    }

    @Override
    public void enterForOfContext(ForOfContext ctx) {

    }

    @Override
    public void exitForOfContext(ForOfContext ctx) {

    }

    /**
     * Reached through KeywordCallContext.enterRule; its keyword, parenthesis tokens and IncDec
     * child are walked between this and the exit call.
     */
    @Override
    public void enterKeywordCallContext(KeywordCallContext ctx) {

    }

    @Override
    public void exitKeywordCallContext(KeywordCallContext ctx) {

    }

    @Override
    public void enterDebuggerContext(DebuggerContext ctx) {

    }

    @Override
    public void exitDebuggerContext(DebuggerContext ctx) {

    }

    @Override
    public void enterEmptyStmtContext(EmptyStmtContext ctx) {

    }

    @Override
    public void exitEmptyStmtContext(EmptyStmtContext ctx) {

    }

    @Override
    public void enterExprStmtContext(ExprStmtContext ctx) {

    }

    @Override
    public void exitExprStmtContext(ExprStmtContext ctx) {

    }

    @Override
    public void enterArgumentsContext(ArgumentsContext ctx) {

    }

    @Override
    public void exitArgumentsContext(ArgumentsContext ctx) {

    }

    /**
     * Here too the exit method comes first in source; only the tree decides the order in which the
     * pair runs.
     */
    @Override
    public void exitExtraContext(ExtraContext ctx) {

    }

    @Override
    public void enterExtraContext(ExtraContext ctx) {

    }

    /**
     * Named function nodes found by ExprBaseAltContext.getNamedFunction lead here when the walk
     * reaches them.
     */
    @Override
    public void exitNamedFunctionContext(NamedFunctionContext ctx) {

    }

    @Override
    public void enterNamedFunctionContext(NamedFunctionContext ctx) {

    }

    @Override
    public void enterClassExprContext(ClassExprContext ctx) {

    }

    @Override
    public void exitClassExprContext(ClassExprContext ctx) {

    }

    @Override
    public void enterSuperCallContext(SuperCallContext ctx) {

    }

    @Override
    public void exitSuperCallContext(SuperCallContext ctx) {

    }

    @Override
    public void enterThisExprContext(ThisExprContext ctx) {

    }

    @Override
    public void exitThisExprContext(ThisExprContext ctx) {

    }

    @Override
    public void enterNullLiteralContext(NullLiteralContext ctx) {

    }

    @Override
    public void exitNullLiteralContext(NullLiteralContext ctx) {

    }

    @Override
    public void enterBooleanLiteralContext(BooleanLiteralContext ctx) {

    }

    @Override
    public void exitBooleanLiteralContext(BooleanLiteralContext ctx) {

    }

    @Override
    public void exitStringLiteralContext(StringLiteralContext ctx) {

    }

    @Override
    public void enterStringLiteralContext(StringLiteralContext ctx) {

    }

    /**
     * A literal node whose children are only tokens sends each of them to visitTerminal between
     * this enter and its exit.
     */
    @Override
    public void enterNumberLiteralContext(NumberLiteralContext ctx) {

    }

    @Override
    public void exitNumberLiteralContext(NumberLiteralContext ctx) {

    }

    @Override
    public void enterArrayAccessContext(ArrayAccessContext ctx) {

    }

    @Override
    public void exitArrayAccessContext(ArrayAccessContext ctx) {

    }

    @Override
    public void enterPropertyAccessContext(PropertyAccessContext ctx) {

    }

    @Override
    public void exitPropertyAccessContext(PropertyAccessContext ctx) {

    }

    @Override
    public void enterObjectFieldContext(ObjectFieldContext ctx) {

    }

    @Override
    public void exitObjectFieldContext(ObjectFieldContext ctx) {

    }

    @Override
    public void enterComputedKeyContext(ComputedKeyContext ctx) {

    }

    @Override
    public void exitComputedKeyContext(ComputedKeyContext ctx) {

    }

    @Override
    public void exitShorthandContext(ShorthandContext ctx) {

    }

    @Override
    public void enterShorthandContext(ShorthandContext ctx) {

    }

    @Override
    public void enterNegatedExprContext(NegatedExprContext ctx) {

    }

    @Override
    public void exitNegatedExprContext(NegatedExprContext ctx) {

    }

    @Override
    public void enterParamContext(ParamContext ctx) {

    }

    @Override
    public void exitParamContext(ParamContext ctx) {

    }

    /**
     * ctx.getChildCount and getChild give untyped access to the children when no typed getter
     * fits.
     */
    @Override
    public void enterFunctionExpressionContext(FunctionExpressionContext ctx) {

    }

    @Override
    public void exitFunctionExpressionContext(FunctionExpressionContext ctx) {

    }

    @Override
    public void enterSourceElementContext(SourceElementContext ctx) {

    }

    @Override
    public void exitSourceElementContext(SourceElementContext ctx) {

    }

    @Override
    public void enterVarStatementContext(VarStatementContext ctx) {

    }

    @Override
    public void exitVarStatementContext(VarStatementContext ctx) {

    }

    @Override
    public void enterCatchClauseContext(CatchClauseContext ctx) {

    }

    @Override
    public void exitCatchClauseContext(CatchClauseContext ctx) {

    }

    @Override
    public void enterFinallyClauseContext(FinallyClauseContext ctx) {

    }

    @Override
    public void exitFinallyClauseContext(FinallyClauseContext ctx) {

    }

    @Override
    public void enterSwitchCaseContext(SwitchCaseContext ctx) {

    }

    @Override
    public void exitSwitchCaseContext(SwitchCaseContext ctx) {

    }

    @Override
    public void enterDefaultCaseContext(DefaultCaseContext ctx) {

    }

    @Override
    public void exitDefaultCaseContext(DefaultCaseContext ctx) {

    }

    @Override
    public void enterReturnValueContext(ReturnValueContext ctx) {

    }

    @Override
    public void exitReturnValueContext(ReturnValueContext ctx) {

    }

    @Override
    public void enterInvokeContext(InvokeContext ctx) {

    }

    @Override
    public void exitInvokeContext(InvokeContext ctx) {

    }

    @Override
    public void enterLabelledStmtContext(LabelledStmtContext ctx) {

    }

    @Override
    public void exitLabelledStmtContext(LabelledStmtContext ctx) {

    }

    @Override
    public void enterWithScopeContext(WithScopeContext ctx) {

    }

    @Override
    public void exitWithScopeContext(WithScopeContext ctx) {

    }

    @Override
    public void enterDebugContext(DebugContext ctx) {

    }

    @Override
    public void exitDebugContext(DebugContext ctx) {

    }

    /**
     * Each node kind gets its own callback, and none of these bodies forwards to another, so
     * related kinds must each be overridden.
     */
    @Override
    public void enterBlockStmtContext(BlockStmtContext ctx) {

    }

    @Override
    public void exitBlockStmtContext(BlockStmtContext ctx) {

    }

    @Override
    public void enterEmptyBlockContext(EmptyBlockContext ctx) {

    }

    @Override
    public void exitEmptyBlockContext(EmptyBlockContext ctx) {

    }

    @Override
    public void enterParenthesizedContext(ParenthesizedContext ctx) {

    }

    @Override
    public void exitParenthesizedContext(ParenthesizedContext ctx) {

    }

    @Override
    public void enterArrayElemContext(ArrayElemContext ctx) {

    }

    @Override
    public void exitArrayElemContext(ArrayElemContext ctx) {

    }

    @Override
    public void enterExpressionListContext(ExpressionListContext ctx) {

    }

    @Override
    public void exitExpressionListContext(ExpressionListContext ctx) {

    }

    @Override
    public void enterCommaSeqContext(CommaSeqContext ctx) {

    }

    @Override
    public void exitCommaSeqContext(CommaSeqContext ctx) {

    }

    @Override
    public void enterArrayPatternContext(ArrayPatternContext ctx) {

    }

    @Override
    public void exitArrayPatternContext(ArrayPatternContext ctx) {

    }

    @Override
    public void enterObjectPatternContext(ObjectPatternContext ctx) {

    }

    @Override
    public void exitObjectPatternContext(ObjectPatternContext ctx) {

    }

    @Override
    public void enterCallArgsContext(CallArgsContext ctx) {

    }

    @Override
    public void exitCallArgsContext(CallArgsContext ctx) {

    }

    @Override
    public void enterWrappedExprContext(WrappedExprContext ctx) {

    }

    @Override
    public void exitWrappedExprContext(WrappedExprContext ctx) {

    }

    @Override
    public void enterProgramContext(ProgramContext ctx) {

    }

    @Override
    public void exitProgramContext(ProgramContext ctx) {

    }

    /**
     * ExprAltContext.enterRule calls this and ExprAltContext.exitRule calls the exit method; a
     * listener that is not a ParseListener gets neither.
     */
    @Override
    public void enterExprAltContext(ExprAltContext ctx) {

    }

    /**
     * By this point its expression and spread argument children, if present, have been fully
     * walked.
     */
    @Override
    public void exitExprAltContext(ExprAltContext ctx) {

    }

    @Override
    public void enterHeaderContext(HeaderContext ctx) {

    }

    @Override
    public void exitHeaderContext(HeaderContext ctx) {

    }

    @Override
    public void enterModifierContext(ModifierContext ctx) {

    }

    @Override
    public void exitModifierContext(ModifierContext ctx) {

    }

    @Override
    public void enterClauseContext(ClauseContext ctx) {

    }

    @Override
    public void exitClauseContext(ClauseContext ctx) {

    }

    @Override
    public void exitOptionalChainContext(OptionalChainContext ctx) {

    }

    @Override
    public void enterOptionalChainContext(OptionalChainContext ctx) {

    }

    @Override
    public void exitTaggedTemplateContext(TaggedTemplateContext ctx) {

    }

    @Override
    public void enterTaggedTemplateContext(TaggedTemplateContext ctx) {

    }

    @Override
    public void exitCoalesceContext(CoalesceContext ctx) {

    }

    @Override
    public void enterCoalesceContext(CoalesceContext ctx) {

    }

    @Override
    public void exitNullishContext(NullishContext ctx) {

    }

    @Override
    public void enterNullishContext(NullishContext ctx) {

    }

    /**
     * The walker visits children in the order of ctx.children, so siblings are entered left to
     * right as they appear in the input.
     */
    @Override
    public void enterBitwiseContext(BitwiseContext ctx) {

    }

    @Override
    public void exitBitwiseContext(BitwiseContext ctx) {

    }

    @Override
    public void enterShiftContext(ShiftContext ctx) {

    }

    @Override
    public void exitShiftContext(ShiftContext ctx) {

    }

    @Override
    public void exitRelationalContext(RelationalContext ctx) {

    }

    @Override
    public void enterRelationalContext(RelationalContext ctx) {

    }

    @Override
    public void exitEqualityContext(EqualityContext ctx) {

    }

    @Override
    public void enterEqualityContext(EqualityContext ctx) {

    }

    @Override
    public void exitLogicalContext(LogicalContext ctx) {

    }

    @Override
    public void enterLogicalContext(LogicalContext ctx) {

    }

    @Override
    public void enterAdditiveContext(AdditiveContext ctx) {

    }

    @Override
    public void exitAdditiveContext(AdditiveContext ctx) {

    }

    @Override
    public void enterBracketedExprContext(BracketedExprContext ctx) {

    }

    @Override
    public void exitBracketedExprContext(BracketedExprContext ctx) {

    }

    @Override
    public void enterMultiplicativeContext(MultiplicativeContext ctx) {

    }

    @Override
    public void exitMultiplicativeContext(MultiplicativeContext ctx) {

    }

    @Override
    public void enterExponentContext(ExponentContext ctx) {

    }

    @Override
    public void exitExponentContext(ExponentContext ctx) {

    }

    @Override
    public void enterBlockBodyContext(BlockBodyContext ctx) {

    }

    @Override
    public void exitBlockBodyContext(BlockBodyContext ctx) {

    }

    /**
     * This listener cannot skip a subtree; the walker always descends into every child after the
     * enter call.
     */
    @Override
    public void enterExprWrapContext(ExprWrapContext ctx) {

    }

    @Override
    public void exitExprWrapContext(ExprWrapContext ctx) {

    }

    @Override
    public void enterStringConcatContext(StringConcatContext ctx) {

    }

    @Override
    public void exitStringConcatContext(StringConcatContext ctx) {

    }

    @Override
    public void enterChainedCallContext(ChainedCallContext ctx) {

    }

    @Override
    public void exitChainedCallContext(ChainedCallContext ctx) {

    }

    @Override
    public void enterTypeAnnotationContext(TypeAnnotationContext ctx) {

    }

    @Override
    public void exitTypeAnnotationContext(TypeAnnotationContext ctx) {

    }

    /**
     * KeywordContext nodes returned by KeywordCallContext.getKeyword are walked inside the
     * KeywordCall pair.
     */
    @Override
    public void enterKeywordContext(KeywordContext ctx) {

    }

    @Override
    public void exitKeywordContext(KeywordContext ctx) {

    }

    @Override
    public void enterDecoratorContext(DecoratorContext ctx) {

    }

    @Override
    public void exitDecoratorContext(DecoratorContext ctx) {

    }

    /**
     * SpreadArgContext nodes, returned by ExprAltContext.getSpreadArg, reach this pair when the
     * walker descends into them.
     */
    @Override
    public void enterSpreadArgContext(SpreadArgContext ctx) {

    }

    @Override
    public void exitSpreadArgContext(SpreadArgContext ctx) {

    }

    /**
     * OperandRefContext appears under both ExprBaseAltContext and RefClauseContext, so one
     * override here sees it in either place.
     */
    @Override
    public void enterOperandRefContext(OperandRefContext ctx) {

    }

    @Override
    public void exitOperandRefContext(OperandRefContext ctx) {

    }

    @Override
    public void enterAssignOpContext(AssignOpContext ctx) {

    }

    @Override
    public void exitAssignOpContext(AssignOpContext ctx) {

    }

    /**
     * Callbacks run one at a time on the thread driving the walk, so a subclass sees them strictly
     * in tree order.
     */
    @Override
    public void enterCompoundAssignContext(CompoundAssignContext ctx) {

    }

    @Override
    public void exitCompoundAssignContext(CompoundAssignContext ctx) {

    }

    @Override
    public void enterUpdateExprContext(UpdateExprContext ctx) {

    }

    @Override
    public void exitUpdateExprContext(UpdateExprContext ctx) {

    }

    /**
     * TerminalRuleContext.enterRule calls this; its token and EOF children reach visitTerminal
     * before the exit call.
     */
    @Override
    public void enterTerminalRuleContext(TerminalRuleContext ctx) {

    }

    @Override
    public void exitTerminalRuleContext(TerminalRuleContext ctx) {

    }

    /**
     * ParseTreeWalker calls this for every rule node before the node-specific enter method, which
     * makes it the one place to see all nodes.
     */
    @Override
    public void enterEveryRule(ParserRuleContext ctx) {

    }

    /**
     * Since ctx is typed only as ParserRuleContext, getRuleIndex tells node kinds apart: 0 for
     * RootContext, 33 for RefClauseContext, 57 for ExprLineContext and 82 for TerminalRuleContext.
     * It is called after the node-specific exit method, so it is the last callback for each node.
     */
    @Override
    public void exitEveryRule(ParserRuleContext ctx) {

    }

    /**
     * Receives each token leaf, including an EOF node such as the one RootContext.getEofToken
     * finds.
     */
    @Override
    public void visitTerminal(TerminalNode node) {

    }

    /**
     * Receives tokens the parser handled during error recovery; the walker sends an ErrorNode here
     * instead of to visitTerminal.
     */
    @Override
    public void visitErrorNode(ErrorNode node) {

    }
}
