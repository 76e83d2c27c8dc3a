package t3.utils.parser;

import org.antlr.v4.runtime.tree.RuleNode;

/**
 * Visitor for parse trees of the script parser, with one visitNode overload for each node kind.
 * DefaultVisitor visits the children everywhere; kinds it does not list do so by default here.
 */
public interface ParseVisitor<T> {
	/**
	 * Visits the children of a node, as ParseTreeVisitor does; implementations get it from
	 * AbstractParseTreeVisitor.
	 */
	T visitChildren(RuleNode node);

	T visitNode(EntryContext ctx);
	T visitNode(IfStmtContext ctx);
	T visitNode(ForStmtContext ctx);
	T visitNode(WhileStmtContext ctx);
	T visitNode(SwitchStmtContext ctx);
	T visitNode(TryStmtContext ctx);
	T visitNode(ThrowStmtContext ctx);
	T visitNode(BreakStmtContext ctx);
	T visitNode(ContinueStmtContext ctx);
	T visitNode(BlockContext ctx);
	T visitNode(JumpContext ctx);
	T visitNode(VarDeclContext ctx);
	T visitNode(AssignExprContext ctx);
	T visitNode(BinaryExprContext ctx);
	T visitNode(UnaryExprContext ctx);
	T visitNode(CallExprContext ctx);
	T visitNode(MemberExprContext ctx);
	T visitNode(IndexExprContext ctx);
	T visitNode(ArrayLitContext ctx);
	T visitNode(ObjectLitContext ctx);
	T visitNode(PropertyContext ctx);
	T visitNode(ConditionalExprContext ctx);
	T visitNode(LiteralContext ctx);
	T visitNode(IdentifierContext ctx);
	T visitNode(NewTargetContext ctx);
	T visitNode(ParamListContext ctx);
	T visitNode(AlternativeContext ctx);
	T visitNode(NewExprContext ctx);
	T visitNode(TypeofExprContext ctx);
	T visitNode(DeleteExprContext ctx);
	T visitNode(VoidExprContext ctx);
	T visitNode(ParenExprContext ctx);
	T visitNode(SequenceExprContext ctx);
	T visitNode(TemplateContext ctx);
	T visitNode(RegexContext ctx);
	T visitNode(ArrowFuncContext ctx);
	T visitNode(GeneratorContext ctx);
	T visitNode(YieldContext ctx);
	T visitNode(ElementListContext ctx);
	T visitNode(SpreadContext ctx);
	T visitNode(RestParamContext ctx);
	T visitNode(DefaultParamContext ctx);
	T visitNode(DefaultExprContext ctx);
	T visitNode(ObjPatternContext ctx);
	T visitNode(ArrPatternContext ctx);
	T visitNode(ClassDeclContext ctx);
	T visitNode(MethodDeclContext ctx);
	T visitNode(GetterContext ctx);
	T visitNode(ReturnStmtContext ctx);
	T visitNode(TerminatorStmtContext ctx);
	T visitNode(ExportContext ctx);
	T visitNode(ImportContext ctx);
	T visitNode(ModuleContext ctx);
	T visitNode(LabelContext ctx);
	T visitNode(CaseClauseContext ctx);
	T visitNode(StatementContext ctx);
	T visitNode(DoWhileContext ctx);
	T visitNode(ElseClauseContext ctx);
	T visitNode(IncDecContext ctx);
	T visitNode(OperandContext ctx);
	T visitNode(PostfixExprContext ctx);
	T visitNode(PrefixExprContext ctx);
	T visitNode(NestedExprContext ctx);
	T visitNode(CommaExprContext ctx);
	T visitNode(ForInContext ctx);
	T visitNode(ForOfContext ctx);
	T visitNode(RuleAltContext ctx);
	T visitNode(DebuggerContext ctx);
	T visitNode(EmptyStmtContext ctx);
	T visitNode(ExprStmtContext ctx);
	T visitNode(ArgumentsContext ctx);
	T visitNode(DeclarationContext ctx);
	T visitNode(NamedFunctionContext ctx);
	T visitNode(ClassExprContext ctx);
	T visitNode(SuperCallContext ctx);
	T visitNode(ThisExprContext ctx);
	T visitNode(NullLiteralContext ctx);
	T visitNode(BooleanLiteralContext ctx);
	T visitNode(StringLiteralContext ctx);
	T visitNode(NumberLiteralContext ctx);
	T visitNode(ArrayAccessContext ctx);
	T visitNode(PropertyAccessContext ctx);
	T visitNode(ObjectFieldContext ctx);
	T visitNode(ComputedKeyContext ctx);
	T visitNode(ShorthandContext ctx);
	T visitNode(NegatedExprContext ctx);
	T visitNode(ParamContext ctx);
	T visitNode(FunctionExpressionContext ctx);
	T visitNode(SourceElementContext ctx);
	T visitNode(VarStatementContext ctx);
	T visitNode(CatchClauseContext ctx);
	T visitNode(FinallyClauseContext ctx);
	T visitNode(SwitchCaseContext ctx);
	T visitNode(DefaultCaseContext ctx);
	T visitNode(ReturnValueContext ctx);
	T visitNode(InvokeContext ctx);
	T visitNode(LabelledStmtContext ctx);
	T visitNode(WithScopeContext ctx);
	T visitNode(DebugContext ctx);
	T visitNode(BlockStmtContext ctx);
	T visitNode(EmptyBlockContext ctx);
	T visitNode(ParenthesizedContext ctx);
	T visitNode(ForEachContext ctx);
	T visitNode(ExpressionListContext ctx);
	T visitNode(CommaSeqContext ctx);
	T visitNode(ArrayPatternContext ctx);
	T visitNode(ObjectPatternContext ctx);
	T visitNode(CallArgsContext ctx);
	T visitNode(WrappedExprContext ctx);
	T visitNode(ProgramContext ctx);
	T visitNode(ExprAltContext ctx);
	T visitNode(HeaderContext ctx);
	T visitNode(ModifierContext ctx);
	T visitNode(ClauseContext ctx);
	T visitNode(OptionalChainContext ctx);
	T visitNode(TaggedTemplateContext ctx);
	T visitNode(CoalesceContext ctx);
	T visitNode(NullishContext ctx);
	T visitNode(BitwiseContext ctx);
	T visitNode(ShiftContext ctx);
	T visitNode(RelationalContext ctx);
	T visitNode(EqualityContext ctx);
	T visitNode(LogicalContext ctx);
	T visitNode(AdditiveContext ctx);
	T visitNode(BracketedExprContext ctx);
	T visitNode(MultiplicativeContext ctx);
	T visitNode(ExponentContext ctx);
	T visitNode(BlockBodyContext ctx);
	T visitNode(ExprWrapContext ctx);
	T visitNode(StringConcatContext ctx);
	T visitNode(ChainedCallContext ctx);
	T visitNode(TypeAnnotationContext ctx);
	T visitNode(KeywordContext ctx);
	T visitNode(DecoratorContext ctx);
	T visitNode(SpreadArgContext ctx);
	T visitNode(OperandRefContext ctx);
	T visitNode(AssignOpContext ctx);
	T visitNode(CompoundAssignContext ctx);
	T visitNode(UpdateExprContext ctx);
	T visitNode(TerminalRuleContext ctx);

	default T visitNode(ArgListContext ctx) { return visitChildren(ctx); }
	default T visitNode(ArgumentContext ctx) { return visitChildren(ctx); }
	default T visitNode(ArrayElemContext ctx) { return visitChildren(ctx); }
	default T visitNode(BindingContext ctx) { return visitChildren(ctx); }
	default T visitNode(ElementContext ctx) { return visitChildren(ctx); }
	default T visitNode(ExprBaseAltContext ctx) { return visitChildren(ctx); }
	default T visitNode(ExprLineContext ctx) { return visitChildren(ctx); }
	default T visitNode(ExtraContext ctx) { return visitChildren(ctx); }
	default T visitNode(KeywordCallContext ctx) { return visitChildren(ctx); }
	default T visitNode(RefClauseContext ctx) { return visitChildren(ctx); }
	default T visitNode(RootContext ctx) { return visitChildren(ctx); }
	default T visitNode(SetterContext ctx) { return visitChildren(ctx); }

	// Names under which some contexts accept a visitor; each reaches the overload of its kind.
	default T visitCaseClause(CaseClauseContext ctx) { return visitNode(ctx); }
	default T visitDefaultCase(DefaultCaseContext ctx) { return visitNode(ctx); }
	default T visitMultiplicative(MultiplicativeContext ctx) { return visitNode(ctx); }
	default T visitProgram(ProgramContext ctx) { return visitNode(ctx); }
	default T visitStringConcat(StringConcatContext ctx) { return visitNode(ctx); }
	default T visitThrowStmt(ThrowStmtContext ctx) { return visitNode(ctx); }
	default T visitUnaryExpr(UnaryExprContext ctx) { return visitNode(ctx); }
	default T visitExprAltContext(ExprAltContext ctx) { return visitNode(ctx); }
	default T visitExprBaseAltContext(ExprBaseAltContext ctx) { return visitNode(ctx); }
	default T visitExprLineContext(ExprLineContext ctx) { return visitNode(ctx); }
	default T visitKeywordCallContext(KeywordCallContext ctx) { return visitNode(ctx); }
	default T visitRefClauseContext(RefClauseContext ctx) { return visitNode(ctx); }
	default T visitRootContext(RootContext ctx) { return visitNode(ctx); }
	default T visitTerminalRuleContext(TerminalRuleContext ctx) { return visitNode(ctx); }
}
