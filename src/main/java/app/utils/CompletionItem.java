/*
 * An immutable completion entry: name, type, signature, optional documentation, a description
 * document, optional renderer pairs, server type restrictions and lazily supplied labels. Every
 * constructor ends in the ten-argument one, which copies the description document, adds the
 * signature to the copy and caches its JSON. The with-methods return a new item that differs only
 * in one renderer or in the flags, so callers must keep the returned item. Equality and hashing
 * look only at name, type, description document and signature.
 */
package app.utils;

import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;

import t3.utils.connman.version.MongoServerVersion;
import t3.utils.connman.version.MongoToolVersion;

public class CompletionItem {

	private final String name;
	private final String type;
	private final String signature;
	private final String documentation;
	/**
	 * Copy of the caller's document with a signature key added; null when no document was given.
	 */
	private final Document descriptionDocument;
	/**
	 * JSON of descriptionDocument, computed once at construction and reused by getDescriptionJson.
	 */
	private final String descriptionJson;
	private final RendererPair primaryRenderer;
	private final RendererPair secondaryRenderer;
	/**
	 * Null means no restriction, so hasFlag then accepts every server type.
	 */
	private final Set<ServerType> requiredFlags;
	/**
	 * Raw supplier expected to yield a StyledString; it is invoked on every getStyledLabel call,
	 * not cached.
	 */
	private final Supplier styledLabelSupplier;
	/**
	 * Raw supplier expected to yield a String; used by getDescriptionJson only when there is no
	 * description document.
	 */
	private final Supplier labelSupplier;

	public CompletionItem(String name, String type) {
		this(name, type, "");
	}

	public CompletionItem(String name, String type, String signature) {
		this(name, type, signature, null, null, null, null, null, null, null);
	}

	public CompletionItem(String name, String type, Document descriptionDocument) {
		this(name, type, "", null, descriptionDocument, null, null, null, null, null);
	}

	/**
	 * The label supplier comes before the styled one here, but the full constructor takes them in
	 * the opposite order, as this call shows.
	 */
	public CompletionItem(String name, String type, Supplier labelSupplier, Supplier styledLabelSupplier) {
		this(name, type, "", null, null, null, null, styledLabelSupplier, labelSupplier, null);
	}

	public CompletionItem(String name, String type, String signature, Document descriptionDocument) {
		this(name, type, signature, null, descriptionDocument, null, null, null, null, null);
	}

	public CompletionItem(String name, String type, String signature, String documentation) {
		this(name, type, signature, documentation, null, null, null, null, null, null);
	}

	public CompletionItem(String name, String type, String signature, String documentation, Document descriptionDocument) {
		this(name, type, signature, documentation, descriptionDocument, null, null, null, null, null);
	}

	/**
	 * Parameter order matters: the styled label supplier precedes the label supplier, and the
	 * secondary renderer comes last, after both suppliers.
	 */
	public CompletionItem(String name, String type, String signature, String documentation, Document descriptionDocument,
						  RendererPair primaryRenderer, Set<ServerType> requiredFlags,
						  Supplier styledLabelSupplier, Supplier labelSupplier, RendererPair secondaryRenderer) {
		this.name = name;
		this.type = type;
		this.signature = signature;
		this.documentation = documentation;
		if (descriptionDocument == null) {
			this.descriptionDocument = null;
			this.descriptionJson = null;
		} else {
			// Copying leaves the caller's document unchanged. Append overwrites any existing
			// signature key, so the stored description always carries this item's signature, which
			// is the empty string for the shorter constructors that omit it.
			this.descriptionDocument = new Document(descriptionDocument);
			this.descriptionDocument.append("signature", this.signature);
			this.descriptionJson = this.descriptionDocument.toJson();
		}
		this.primaryRenderer = primaryRenderer;
		this.requiredFlags = requiredFlags;
		this.styledLabelSupplier = styledLabelSupplier;
		this.labelSupplier = labelSupplier;
		this.secondaryRenderer = secondaryRenderer;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns null without a styled supplier; a supplier yielding any other type makes the cast
	 * throw ClassCastException.
	 */
	public StyledString getStyledLabel() {
		if (styledLabelSupplier != null) {
			return (StyledString) styledLabelSupplier.get();
		}
		return null;
	}

	public String getType() {
		return type;
	}

	public String getSignature() {
		return signature;
	}

	public String getDocumentation() {
		return documentation;
	}

	public Document getDescriptionDocument() {
		return descriptionDocument;
	}

	/**
	 * Precedence: cached description JSON first, then the label supplier's result, otherwise null.
	 */
	public String getDescriptionJson() {
		if (descriptionJson != null) {
			return descriptionJson;
		} else if (labelSupplier != null) {
			return (String) labelSupplier.get();
		}
		return null;
	}

	public CompletionItem withPrimaryRenderer(MongoServerVersion serverVersion) {
		return withPrimaryRenderer(serverVersion, null, null);
	}

	public CompletionItem withPrimaryRenderer(MongoToolVersion mongoShellVersion, MongoToolVersion intelliShellVersion) {
		return withPrimaryRenderer(null, mongoShellVersion, intelliShellVersion);
	}

	public CompletionItem withPrimaryRenderer(MongoServerVersion serverVersion,
	                                          MongoToolVersion mongoShellVersion, MongoToolVersion intelliShellVersion) {
		// The renderer pair is built around this item, not the returned copy. Passing the stored
		// description again makes the copy append the same signature, so its JSON is unchanged.
		return new CompletionItem(name, type, signature, documentation, descriptionDocument,
				new RendererPair(this, serverVersion, mongoShellVersion, intelliShellVersion), requiredFlags,
				styledLabelSupplier, labelSupplier, secondaryRenderer);
	}

	public RendererPair getPrimaryRenderer() {
		return primaryRenderer;
	}

	public CompletionItem withSecondaryRenderer(MongoServerVersion serverVersion) {
		return withSecondaryRenderer(serverVersion, null, null);
	}

	public CompletionItem withSecondaryRenderer(MongoToolVersion mongoShellVersion, MongoToolVersion intelliShellVersion) {
		return withSecondaryRenderer(null, mongoShellVersion, intelliShellVersion);
	}

	public CompletionItem withSecondaryRenderer(MongoServerVersion serverVersion,
											  MongoToolVersion mongoShellVersion, MongoToolVersion intelliShellVersion) {
		return new CompletionItem(name, type, signature, documentation, descriptionDocument, primaryRenderer, requiredFlags,
				styledLabelSupplier, labelSupplier,
				new RendererPair(this, serverVersion, mongoShellVersion, intelliShellVersion));
	}

	public RendererPair getSecondaryRenderer() {
		return secondaryRenderer;
	}

	/**
	 * Set.of throws on duplicate or null flags. Calling with no flags gives an empty set, after
	 * which hasFlag returns false for every type, unlike never calling withFlags.
	 */
	public CompletionItem withFlags(ServerType... flags) {
		return new CompletionItem(name, type, signature, documentation, descriptionDocument, primaryRenderer, Set.of(flags),
				styledLabelSupplier, labelSupplier, secondaryRenderer);
	}

	public boolean hasFlag(ServerType flag) {
		return requiredFlags == null || requiredFlags.contains(flag);
	}

	/**
	 * getFrom and getTo return the same values as getPrimaryRenderer and getSecondaryRenderer.
	 */
	public RendererPair getFrom() {
		return primaryRenderer;
	}

	public RendererPair getTo() {
		return secondaryRenderer;
	}

	@Override
	public int hashCode() {
		// Renderers, flags, documentation and label suppliers are ignored, so items differing only
		// in those are equal and hash alike.
		return Objects.hash(name, type, descriptionDocument, signature);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		CompletionItem that = (CompletionItem) o;
		return Objects.equals(name, that.getName())
				&& Objects.equals(type, that.getType())
				&& Objects.equals(descriptionDocument, that.getDescriptionDocument())
				&& Objects.equals(signature, that.getSignature());
	}

	@Override
	public String toString() {
		return "EnvironmentElement{" +
				"name='" + name + '\'' +
				", type='" + type + '\'' +
				", functionSignature='" + signature + '\'' +
				", functionDescription=" + descriptionDocument +
				'}';
	}

}
