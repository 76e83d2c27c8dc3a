/*
 * Asks for a new alias for a connection tree node, pre-filled with its current alias, and checks
 * each input with a JFace validator built from the tree viewer and the node. The validator runs
 * its checks in a fixed order: length, whether the alias changed, uniqueness among aliases,
 * uniqueness among sibling names, then forbidden characters. The first check that fails decides
 * the message. Duplicate-name results are shown as warnings and every other message as an error.
 * The starting width fits the duplicate-name text.
 */
package eldanex.gui;

import java.util.Arrays;
import java.util.Objects;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.MessageType;
import t3.utils.gui.dialogs.ValidatedInputDialog;
import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.TreeContentProvider;
import t3.utils.tree.TreeViewer2;
import t3.utils.tree.nodes.CollectionHandler;

class AliasInputDialog extends ValidatedInputDialog {

	final ConnectionTreeView treeView;
	
	
	/**
	 * Measured on the trimmed input: 50 characters pass and 51 are rejected.
	 */
	private static final int MAX_ALIAS_LENGTH = 50;
    
	private static final char[] FORBIDDEN_CHARS = { '$', '\n', '\t' };
	
	private static final String DUPLICATE_NAME_MESSAGE = "There is already an element with the same name at the same level in the connection tree.";
    
	
	AliasInputDialog(ConnectionTreeView t, final Shell parentShell, final String dialogTitle, final String dialogMessage, final ConnectionNode2 e) {
		
		// The validator comes from a static method because instance members cannot be used in the
		// super call's arguments, so it captures the viewer and node instead of the dialog.
		super(parentShell, dialogTitle, dialogMessage, e.getAlias(), createAliasValidator(t.getTreeViewer(), e));
		
		this.treeView = t;
	
	}
	
	
	@Override
	protected Point getInitialSize() {
		
		// Width is what computeErrorWidth gives for the duplicate-name text, and SWT.DEFAULT
		// leaves the height to the layout.
		final Point size = this.getShell().computeSize(this.computeErrorWidth(AliasInputDialog.DUPLICATE_NAME_MESSAGE), SWT.DEFAULT, true);
		return size;
	
	}
	
	
	@Override
	public void setErrorMessage(final String message) {
		
		// A null message is unequal here and takes the error branch.
		if (Objects.equals(message, AliasInputDialog.DUPLICATE_NAME_MESSAGE)) {
			this.showMessage(message, MessageType.WARNING);
		}
		else {
			this.showMessage(message, MessageType.ERROR);
		}
	
	}
	
	
	private static IInputValidator createAliasValidator(final TreeViewer2 t, final ConnectionNode2 e) {
	
		return input -> {
			
			// Null, blank and unchanged input return an empty non-null message rather than null,
			// so only a changed alias that passes every check returns null.
			if (input == null) {
				return "";
			}
			
            final String alias = input.trim();
            
            if (alias.isEmpty()) {
                return "";
            }
            
            if (alias.length() > MAX_ALIAS_LENGTH) {
                return String.format("Alias have a limit of %d characters.", MAX_ALIAS_LENGTH);				
            }
            
            // Compared after trimming, so " db1 " on a node aliased "db1" counts as unchanged.
            // Leaving here also stops the node's own alias from matching itself below.
            if (alias.equals(e.getAlias())) {
                return "";
            }
            
            // if alias has changed, check that it has not been assigned to some other connection
            
            if (AliasInputDialog.isAliasTaken(t, e, alias)) {
                return "The selected alias is already in use. Please use a different name.";
            }
            
            // the alias must also be unique among the node names on the same level of the tree
            if (AliasInputDialog.hasSiblingWithName(t, e, alias)) {
                return AliasInputDialog.DUPLICATE_NAME_MESSAGE;
            }

            // Runs after the uniqueness checks, so "a$b" that is already taken reports the in-use
            // message first.
            for (char element : AliasInputDialog.FORBIDDEN_CHARS) {
                if (alias.indexOf(element) > -1) {
                	return "$ symbol, line breaks or tabs are not allowed in alias names.";
                }
             }
        
            return null;	    			        
		
		};
        
    	}
	
    
    // checks whether the alias is already used by a node under the same parent
    // (or, for a collection handler parent, by any node below its container's children)

	private static boolean isAliasTaken(final TreeViewer2 t, final ConnectionNode2 n, final String newAliasName) {
        
        final ConnectionNode2 parent = n.getParent();
        
        final TreeContentProvider contentProvider = (TreeContentProvider) t.getContentProvider();
        
        boolean aliasExists;
        
        // Under a collection handler, the search covers each child of the handler's container,
        // then each of that child's children. Every such node must be a ConnectionNode2, or the
        // cast throws.
        if (parent instanceof CollectionHandler) {
        	
        	aliasExists = Arrays.stream(contentProvider.getChildren(((CollectionHandler) parent).getContainer()))
        			.flatMap(e2 -> Arrays.stream(contentProvider.getChildren(e2)))
        			.map(e2 -> ((ConnectionNode2) e2).getAlias())
        			.toList().contains(newAliasName);
        	
        }
        else {

        	aliasExists = Arrays.stream(contentProvider.getChildren(parent))
        			.map(e2 -> ((ConnectionNode2) e2).getAlias())
        			.toList().contains(newAliasName);
        	            
        }
        
        return aliasExists;
        
    }
    
    
    // checks whether a sibling node already has the given name
    
	private static boolean hasSiblingWithName(final TreeViewer2 t, final ConnectionNode2 e, final String newName) {
    	
    	final ConnectionNode2 parent = e.getParent();
    	
        // Compares node names, not aliases, against the parent's direct children.
        return Arrays.stream(((TreeContentProvider) t.getContentProvider()).getChildren(parent))
        		.map(e2 -> ((ConnectionNode2) e2).getName())
        		.toList().contains(newName);
        
    }
    

}
