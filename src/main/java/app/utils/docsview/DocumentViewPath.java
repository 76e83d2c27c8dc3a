/*
 * Paths of named, optionally typed elements through a document; each node links to its parent and
 * to a typed root. Paths are only built through getOrCreate, which looks them up in a Guava cache
 * keyed by structural equality and stores new ones, so equal paths usually share one instance
 * until the entry expires. Each node also memoizes its string forms and its untyped copy. Paths
 * convert to XML through XStream with a registered converter.
 */
package app.utils.docsview;

import com.google.common.base.Preconditions;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import app.utils.XmlSerializer;
import app.utils.document.FieldType;

public class DocumentViewPath {
	/**
	 * Each entry weighs 20 plus its name length, capped at 64 million units in total; entries
	 * expire ten minutes after being written, after which the same path is created anew.
	 */
	private static final Cache PATH_CACHE = CacheBuilder.newBuilder().maximumWeight(64 * 1000 * 1000).weigher((key, value) -> {
		return 20 + (((DocumentViewPath) key).name == null ? 0 : ((DocumentViewPath) key).name.length());
	}).expireAfterWrite(10, TimeUnit.MINUTES).build();
	// Reusable per-thread lookup key, so cache hits need no new instance
	private static final ThreadLocal POOL = new ThreadLocal();
	/**
	 * ROOT is typed UNKNOWN and must come after PATH_CACHE and POOL, because getOrCreate uses both
	 * during static initialization.
	 */
	public static final DocumentViewPath ROOT = getOrCreate(null, null, FieldType.UNKNOWN);
	public static final DocumentViewPath ID_PATH = named("_id", null);
	public static final DocumentViewPath DOCUMENT_ID_PATH = named("{Document id}", null);
	private int size;
	private DocumentViewPath root;
	private String name;
	private FieldType type;
	private DocumentViewPath parent;
	/**
	 * Combines the parent's hash with this node's name and type, so it covers the whole chain
	 * without walking it.
	 */
	private int hash;
	private Map relativeCache;
	private String cachedString;
	private DocumentViewPath untypedCache;

	private DocumentViewPath(DocumentViewPath parentPath, String name, FieldType type) {
		init(parentPath, name, type);
	}

	/**
	 * Kept apart from the constructor so the pooled key can be reset in place. A child needs a
	 * non-null name and may have a null type; a root needs a type and no name, is its own root and
	 * has size 0.
	 */
	private void init(DocumentViewPath parentPath, String name, FieldType type) {
		if (parentPath != null) {
			Preconditions.checkNotNull(name);
			this.size = parentPath.size + 1;
			this.root = parentPath.root;
			this.hash = Objects.hash(parentPath.hash, name, type);
		} else {
			Preconditions.checkNotNull(type);
			if (name != null) {
				throw new IllegalArgumentException("Element name can not be specified for the root element.");
			}
			this.size = 0;
			this.root = this;
			this.hash = Objects.hash(type);
		}

		this.name = name;
		this.type = type;
		this.parent = parentPath;
	}

	/**
	 * The pooled key only serves the lookup; on a miss a fresh instance is stored, so the pooled
	 * one never enters the cache and can be reused by this thread's next call.
	 */
	private static DocumentViewPath getOrCreate(DocumentViewPath parentPath, String name, FieldType type) {
		DocumentViewPath pooled = (DocumentViewPath) POOL.get();
		if (pooled == null) {
			pooled = new DocumentViewPath(parentPath, name, type);
			POOL.set(pooled);
		} else {
			pooled.init(parentPath, name, type);
		}
		DocumentViewPath ifPresent = (DocumentViewPath) PATH_CACHE.getIfPresent(pooled);
		if (ifPresent != null) {
			return ifPresent;
		}
		DocumentViewPath created = new DocumentViewPath(parentPath, name, type);
		PATH_CACHE.put(created, created);
		return created;
	}

	public static DocumentViewPath rootOfType(FieldType type) {
		return getOrCreate(null, null, type);
	}

	public static DocumentViewPath root() {
		return ROOT;
	}

	public static DocumentViewPath child(DocumentViewPath parent, String name) {
		return childOfType(parent, name, null);
	}

	public static DocumentViewPath childOfType(DocumentViewPath parent, String name, FieldType type) {
		return getOrCreate(parent, name, type);
	}

	public static DocumentViewPath parentOf(DocumentViewPath child) {
		return child.parent;
	}

	/**
	 * Rebuilds elements from index from onward, with their types, under the UNKNOWN-typed ROOT; a
	 * negative from returns the path unchanged. For example, a.b.c with from 1 gives b.c.
	 */
	public static DocumentViewPath suffixFrom(DocumentViewPath path, int from) {
		if (from < 0) {
			return path;
		}
		List list = path.getElements();
		DocumentViewPath next = root();
		for (int i = from; i < list.size(); ++i) {
			next = getOrCreate(next, ((PathElement) list.get(i)).name, ((PathElement) list.get(i)).type);
		}
		return next;
	}

	public String toString() {
		return "{" + this.relativeTo(null) + "}";
	}

	/**
	 * Joins names with dots, skipping leading names equal to the other path's names at the same
	 * positions; a null other skips nothing. Memoized per other path, or in cachedString for null.
	 * For example, a.b.c relative to a.x gives b.c.
	 */
	public String relativeTo(DocumentViewPath other) {
		String cached;
		if (other == null) {
			if (cachedString != null) {
				return cachedString;
			}
		} else {
			if (relativeCache == null) {
				relativeCache = new ConcurrentHashMap();
			}
			cached = (String) relativeCache.get(other);
			if (cached != null) {
				return cached;
			}
		}

		StringBuilder builder = new StringBuilder();
		List list = getElements();
		List otherList = other != null ? other.getElements() : null;
		boolean inPrefix = true;
		for (int i = 0; i < list.size(); ++i) {
			if (inPrefix && otherList != null && otherList.size() > i && Objects.equals(((PathElement) list.get(i)).name, ((PathElement) otherList.get(i)).name)) {
				continue;
			}
			inPrefix = false;
			builder.append(((PathElement) list.get(i)).name);
			// Only leading elements are skipped, so every separator is followed by another
			// element.
			if (i < list.size() - 1) {
				builder.append(".");
			}
		}

		String s = builder.toString();
		if (other == null) {
			cachedString = s;
			return cachedString;
		}

		relativeCache.put(other, s);

		return s;
	}

	public boolean hasParent() {
		return parent != null;
	}

	public FieldType getRootType() {
		return root.type;
	}

	public FieldType getType() {
		// An element without its own type takes the root's type.
		return type == null ? getRootType() : type;
	}

	public String getName() {
		return name == null ? "" : name;
	}

	public DocumentViewPath getParent() {
		return hasParent() ? parentOf(this) : null;
	}

	public int size() {
		return size;
	}

	public static DocumentViewPath named(String name, FieldType type) {
		return childOfType(root(), name, type);
	}

	/**
	 * Rebuilds only the last element with the new type; on a root it returns the root of that
	 * type.
	 */
	public DocumentViewPath withType(FieldType type) {
		if (hasParent()) {
			return childOfType(getParent(), getName(), type);
		}

		return rootOfType(type);
	}

	/**
	 * Appends path2's names and types below path1; path2's root type is dropped.
	 */
	public static DocumentViewPath concat(DocumentViewPath path1, DocumentViewPath path2) {
		DocumentViewPath next = path1;
		for (PathElement cl : (List<PathElement>) path2.getElements()) {
			next = getOrCreate(next, cl.name, cl.type);
		}
		return next;
	}

	public boolean isEmpty() {
		return !hasParent();
	}

	/**
	 * The same names with every element type set to null, under ROOT; memoized after the first
	 * call.
	 */
	public DocumentViewPath untyped() {
		if (untypedCache != null) {
			return untypedCache;
		}
		DocumentViewPath next = root();
		for (PathElement cl : (List<PathElement>) this.getElements()) {
			next = getOrCreate(next, cl.name, null);
		}
		untypedCache = next;
		return next;
	}

	public static void registerConverters(XStream stream) {
		stream.registerConverter(new ViewStateConverter());
		stream.aliasType("ViewLevelPath", DocumentViewPath.class);
	}

	/**
	 * The index is clamped to 0..size-1 and counts back from the last element. For example, on
	 * a.b.c, 1 gives b and 9 gives a.
	 */
	public PathElement getElement(int reverseIndex) {
		int index = Math.max(0, Math.min(this.size() - 1, reverseIndex));
		return elementAt(index);
	}

	private PathElement elementAt(int index) {
		if (index == 0) {
			return new PathElement(name, type);
		}
		return parent.elementAt(index - 1);
	}

	/**
	 * The root contributes no element; reversing puts the first element at index 0.
	 */
	public List<PathElement> getElements() {
		List elements = new ArrayList();
		for (DocumentViewPath next = this; next.parent != null; next = next.parent) {
			elements.add(new PathElement(next.name, next.type));
		}
		Collections.reverse(elements);
		return elements;
	}

	/**
	 * Compares element names only, ignoring element and root types.
	 */
	public boolean sameNames(DocumentViewPath other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof DocumentViewPath) || this.getClass() != other.getClass()) {
			return false;
		}
		DocumentViewPath path1 = this;
		DocumentViewPath path2 = (DocumentViewPath) other;
		if (path1.size != path2.size) {
			return false;
		}
		while (path1.parent != null) {
			if (!Objects.equals(path1.name, path2.name)) {
				return false;
			}
			path1 = path1.parent;
			path2 = path2.parent;
		}
		return true;
	}

	/**
	 * Cheap checks on hash, root type and size come first, then both chains are walked comparing
	 * each name and type.
	 */
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof DocumentViewPath) || this.getClass() != other.getClass()) {
			return false;
		}
		DocumentViewPath path = (DocumentViewPath) other;
		if (this.hash != path.hash) {
			return false;
		}
		if (this.root.type != path.root.type) {
			return false;
		}
		if (this.size != path.size) {
			return false;
		}
		DocumentViewPath path1 = this;
		DocumentViewPath path2 = path;
		while (path1.parent != null) {
			if (Objects.equals(path1.name, path2.name) && Objects.equals(path1.type, path2.type)) {
				path1 = path1.parent;
				path2 = path2.parent;
			} else {
				return false;
			}
		}
		return true;
	}

	public int hashCode() {
		return hash;
	}

	public static DocumentViewPath idPath() {
		return ID_PATH;
	}

	/**
	 * True when other equals a prefix of this path by names and types, root types aside; a longer
	 * other never matches. For example, a.b.c matches a.b and the empty path.
	 */
	public boolean matches(DocumentViewPath other) {
		if (other.size() > this.size()) {
			return false;
		}
		if (other.size() < this.size()) {
			return parent.matches(other);
		}

		if (this.isEmpty()) {
			return true;
		}

		return Objects.equals(name, other.name) && Objects.equals(type, other.type) && parent.matches(other.parent);
	}

	public static DocumentViewPath documentIdPath() {
		return DOCUMENT_ID_PATH;
	}

	public static DocumentViewPath fromXml(String xml) {
		return (DocumentViewPath) XmlSerializer.newXmlStream().fromXML(xml);
	}

	public String toXml() {
		return XmlSerializer.newXmlStream().toXML(this);
	}
}
