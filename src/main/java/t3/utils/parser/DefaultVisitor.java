/*
 * Supplies a do-nothing body for every visitNode overload that ParseVisitor declares: each one
 * hands the node to visitChildren. A subclass can therefore override only the node types it needs,
 * and the walk still reaches nodes nested under all the others. The context classes call
 * visitNode(this) from accept, so the overload that runs is chosen at compile time by the node's
 * own class. Values flow back through AbstractParseTreeVisitor, which by default returns the
 * result of the last child visited, and null for a node with no children.
 */
package t3.utils.parser;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

/**
 * Implementing ParseVisitor without a type argument makes every overload return Object, so a
 * subclass that builds values must cast what visitChildren hands back. To stop descending under
 * every pass-through node at once, override shouldVisitNextChild, which visitChildren checks
 * before each child.
 */
public class DefaultVisitor extends AbstractParseTreeVisitor<Object> implements ParseVisitor {
  /**
   * Overriding aggregateResult changes how all of these overloads merge child results. By default
   * each new result replaces the previous one, so a node whose children yield 1 and then 2 returns
   * 2.
   */
  @Override public Object visitNode(EntryContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(IfStmtContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ForStmtContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(WhileStmtContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(SwitchStmtContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(TryStmtContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ThrowStmtContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(BreakStmtContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ContinueStmtContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(BlockContext ctx) { return visitChildren(ctx); }
  /**
   * JumpContext holds only tokens, so visitChildren calls visitTerminal for each of them, and that
   * returns the default null. This overload therefore yields null unless a subclass overrides it
   * or visitTerminal.
   */
  @Override public Object visitNode(JumpContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(VarDeclContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(AssignExprContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(BinaryExprContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(UnaryExprContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(CallExprContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(MemberExprContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(IndexExprContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ArrayLitContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ObjectLitContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(PropertyContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ConditionalExprContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(LiteralContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(IdentifierContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(NewTargetContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ParamListContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(AlternativeContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(NewExprContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(TypeofExprContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(DeleteExprContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(VoidExprContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ParenExprContext ctx) { return visitChildren(ctx); }
  /**
   * Like the other pass-throughs, a sequence yields only its last child's value, not a list of
   * values. Override aggregateResult or this overload to collect every element.
   */
  @Override public Object visitNode(SequenceExprContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(TemplateContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(RegexContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ArrowFuncContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(GeneratorContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(YieldContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ElementListContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(SpreadContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(RestParamContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(DefaultParamContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(DefaultExprContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ObjPatternContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ArrPatternContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ClassDeclContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(MethodDeclContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(GetterContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ReturnStmtContext ctx) { return visitChildren(ctx); }
  /**
   * TerminatorStmtContext has a semicolon token and a TerminalRuleContext child. Because the last
   * child's result wins, the value returned here depends on their order, and it is null when the
   * token comes last.
   */
  @Override public Object visitNode(TerminatorStmtContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ExportContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ImportContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ModuleContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(LabelContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(CaseClauseContext ctx) { return visitChildren(ctx); }
  /**
   * StatementContext is the inner node of BracketedExprContext. A subclass that wants to act on it
   * must override this overload, because the bracketed-expression overload passes through without
   * looking at its children.
   */
  @Override public Object visitNode(StatementContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(DoWhileContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ElseClauseContext ctx) { return visitChildren(ctx); }
  /**
   * Reached from IncDecContext.accept. With an operand child and an increment or decrement token,
   * the default result is that of whichever child comes last, and null if that child is the token.
   */
  @Override public Object visitNode(IncDecContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(OperandContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(PostfixExprContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(PrefixExprContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(NestedExprContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(CommaExprContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ForInContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ForOfContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(RuleAltContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(DebuggerContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(EmptyStmtContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ExprStmtContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ArgumentsContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(DeclarationContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(NamedFunctionContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ClassExprContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(SuperCallContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ThisExprContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(NullLiteralContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(BooleanLiteralContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(StringLiteralContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(NumberLiteralContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ArrayAccessContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(PropertyAccessContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ObjectFieldContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ComputedKeyContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ShorthandContext ctx) { return visitChildren(ctx); }
  /**
   * NegatedExprContext is built by copying an ExprContext, yet its accept still calls this
   * overload rather than a generic expression one. Inside accept, the static type of this is
   * NegatedExprContext.
   */
  @Override public Object visitNode(NegatedExprContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ParamContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(FunctionExpressionContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(SourceElementContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(VarStatementContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(CatchClauseContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(FinallyClauseContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(SwitchCaseContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(DefaultCaseContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ReturnValueContext ctx) { return visitChildren(ctx); }
  /**
   * For an InvokeContext, the children visited are whichever of the keyword, the bracket tokens
   * and the inner expression are present. The inner ExprContext is visited through its own accept
   * before control returns here.
   */
  @Override public Object visitNode(InvokeContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(LabelledStmtContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(WithScopeContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(DebugContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(BlockStmtContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(EmptyBlockContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ParenthesizedContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ForEachContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ExpressionListContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(CommaSeqContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ArrayPatternContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ObjectPatternContext ctx) { return visitChildren(ctx); }
  /**
   * Children are visited in the order they sit in the node's child list. Visiting stops early only
   * if shouldVisitNextChild returns false.
   */
  @Override public Object visitNode(CallArgsContext ctx) { return visitChildren(ctx); }
  /**
   * WrappedExprContext wraps a BlockBodyContext. When that is its only child, this overload
   * returns exactly the result of visiting that child.
   */
  @Override public Object visitNode(WrappedExprContext ctx) { return visitChildren(ctx); }
  /**
   * Calling visit on any node calls that node's accept. Each pass-through here then forwards
   * deeper, so nothing happens until the walk reaches an overridden overload.
   */
  @Override public Object visitNode(ProgramContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ExprAltContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(HeaderContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ModifierContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ClauseContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(OptionalChainContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(TaggedTemplateContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(CoalesceContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(NullishContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(BitwiseContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ShiftContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(RelationalContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(EqualityContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(LogicalContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(AdditiveContext ctx) { return visitChildren(ctx); }
  /**
   * BracketedExprContext nests an operand reference and a StatementContext between bracket tokens.
   * If a closing token is the last child, the default result here is null even when the inner
   * statement produced a value.
   */
  @Override public Object visitNode(BracketedExprContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(MultiplicativeContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ExponentContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(BlockBodyContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ExprWrapContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(StringConcatContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(ChainedCallContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(TypeAnnotationContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(KeywordContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(DecoratorContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(SpreadArgContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(OperandRefContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(AssignOpContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(CompoundAssignContext ctx) { return visitChildren(ctx); }
  @Override public Object visitNode(UpdateExprContext ctx) { return visitChildren(ctx); }
  /**
   * TerminalRuleContext is the statement child of TerminatorStmtContext. Like every overload here,
   * it returns null when the node has no children, because visitChildren then returns
   * defaultResult directly.
   */
  @Override public Object visitNode(TerminalRuleContext ctx) { return visitChildren(ctx); }
}
