/*
 * A DocumentNode of kind 1 whose type string is "ConnDBCollSelectionComposite"; createView hands
 * off to createSelectionView, which builds a ConnDBCollSelectionView bound to this node and the
 * given arguments.
 */
package t3.utils.export.importer;

import java.util.Map;

public class ConnDBCollSelectionFactory extends t3.utils.nodes.DocumentNode
{
	public ConnDBCollSelectionFactory()
	{
		super();
	}

	public ConnDBCollSelectionFactory(Map defaults)
	{
		super(defaults);
	}

	@Override
	public int getKind()
	{
		return 1;
	}

	@Override
	public String getType()
	{
		return "ConnDBCollSelectionComposite";
	}

	public ConnDBCollSelectionView createSelectionView(t3.utils.state.ArgumentMap args)
	{
		return new ConnDBCollSelectionView(this, args);
	}

	@Override
	public t3.utils.nodes.DocumentView createView(t3.utils.state.ArgumentMap args)
	{
		// Routing through createSelectionView means an override of that method also changes what
		// createView returns.
		return createSelectionView(args);
	}
}
