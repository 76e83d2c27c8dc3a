/*
 * Document view type whose type string is always StaticArrayView; it keeps the array view it was
 * built for.
 */
package app.utils.docsview;

import t3.utils.views.BaseDocumentView;

class StaticArrayViewType extends BaseDocumentView {
	
	private final ArrayDocumentView provider;

	StaticArrayViewType(ArrayDocumentView provider) {
		this.provider = provider;
	}
	
	@Override
	public String getType() {
		return "StaticArrayView";
	}
}
