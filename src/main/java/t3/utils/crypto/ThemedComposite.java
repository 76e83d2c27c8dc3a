/*
 * A plain Composite that also keeps, in a final field, the ResetKeyStoreDialog it was built for.
 */
package t3.utils.crypto;

import org.eclipse.swt.widgets.Composite;

public class ThemedComposite extends Composite
{
final ResetKeyStoreDialog owner;

public ThemedComposite(ResetKeyStoreDialog owner, Composite parent, int style)
{
super(parent, style);
this.owner = owner;
}

}
