/*
 * Settings for the tree view, stored under the docsview.settings.tree name. They are keyed per
 * document list by its source key with the builder's prefix in front, and parsed from text by
 * DocsTreeViewState.fromXml.
 */
package app.utils.docsview;

import java.util.Optional;

import app.utils.document.DocumentList;

public class TreeDocsSettings extends SettingsBase{

	TreeDocsSettings(){
		super("docsview.settings.tree");
	}

	/**
	 * Empty when the list has no source key; otherwise, with prefix "p/" and source "x", the key
	 * is "p/x".
	 */
	protected Optional buildKey(KeyBuilder builder, DocumentList document){
		return document
				.getSourceKey()
				.map(uri -> builder.getPrefix() + uri); //merge with the current builder's prefix
	}

	protected  DocsTreeViewState createSettingIdentifier(String prefix){
		return DocsTreeViewState.fromXml(prefix);
	}

	@Override
	protected StringSource createSetting(String str) {
		return createSettingIdentifier(str);
	}
	
	/**
	 * Casts any object to DocumentList, so callers must pass one.
	 */
	@Override
	protected Optional buildKey(KeyBuilder builder, Object obj)
	{
		return buildKey(builder, (DocumentList) obj);
	}
}
