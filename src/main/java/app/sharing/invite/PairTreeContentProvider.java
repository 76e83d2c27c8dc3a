/*
 * Flat tree content for a list of invite pairs. The constructor turns each pair's first element's
 * resource into a node and skips null resources; no element has children or a parent.
 */
package app.sharing.invite;

import java.util.List;

import org.apache.commons.math3.util.Pair;

import t3.sharing.invite.tree.BaseTreeContentProvider;
import app.sharing.QueryKeys;

class PairTreeContentProvider extends BaseTreeContentProvider
{
  
  public PairTreeContentProvider(List<Pair<QueryKeys,String>> inviteList)
  {
    inviteList.forEach(qk -> {
      ResourceAdapter sp = qk.getFirst().getResource();
      if (sp != null)
      {
        items.add(sp.createNode(null));
      }
    });
  }
  
  public Object[] getElements(Object input)
  {
    // Only a List input yields elements, taken straight from that list; any other input gives an
    // empty array.
    if (input instanceof List<?>)
      return ((List<?>) input).toArray();
    return new Object[0];
  }
  
  @Override
  public boolean hasChildren(Object element) { return false; }
  
  @Override
  public Object[] getChildren(Object element) { return new Object[0]; }
  
  public Object getParent(Object element)
  {
    return null;
  }
  
}
