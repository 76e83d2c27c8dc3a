/*
 * Base tree content provider holding the root list; getRoots hands out the synchronized list
 * itself, so changes made by callers are seen here.
 */
package app.sharing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

public abstract class TreeContentProviderBase implements ITreeContentProvider {

	protected final List roots = Collections.synchronizedList(new ArrayList());
	
	public List getRoots() {
		return roots;
	}

}
