/*
 * Resolves SWT fonts for each FontKind per Display, with a per-platform default table and user
 * overrides that take precedence. getFontForDisplay lazily creates one FontRegistry per kind and
 * display and caches it. That registry is seeded with every default not overridden, plus every
 * override. setFont and restoreDefaults write into the cached registries, so later lookups return
 * the new font. It also looks up the system font family and size once, through JavaFX, with a
 * macOS-specific reflective lookup tried first.
 */
package app.utils.gui;

import com.google.common.base.Strings;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javafx.scene.control.Label;
import javafx.scene.text.Font;

import javax.swing.plaf.FontUIResource;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.Platform;
import app.utils.ReflectionHelper;
import app.utils.uuid.AppSettings;

public class FontUtils { 
	
	/**
	 * A null family means the system font is not yet loaded; loadSystemFont uses this as its
	 * once-only flag.
	 */
	private static String systemFontFamily;
	private static float systemFontSize;
	
	/**
	 * Built during class initialization and it calls Display.getDefault(), so the first use of
	 * this class touches the default display.
	 */
	private static final Map defaultFonts = createDefaultFonts();

	private static final Map overrideFonts = new EnumMap<>(FontKind.class);
	/**
	 * Each FontKind maps to a Display-to-FontRegistry map. createRegistries fills an empty map for
	 * every kind, so get(kind) never returns null.
	 */
	private static final Map fontRegistries = createRegistries();

	public static float getSystemFontSize() {
		loadSystemFont();
		return systemFontSize;
	}
	
	public static String getSystemFontFamily() {
		loadSystemFont();
		return systemFontFamily;
	}
	
	private static void loadSystemFont() {
		if (systemFontFamily != null) {
			return;
		}

		if (SystemUtils.IS_OS_MAC) {
			// If the reflective call or the cast fails, the error is logged and systemFontFamily
			// stays null. The generic JavaFX branch below then sets both family and size.
			try {
				systemFontFamily = ((FontUIResource) ReflectionHelper.invokeStatic(
						"com.apple.laf.AquaFonts", "getControlTextSmallFont", new Object[0])).getFamily();
				systemFontSize = (float) new Label().getFont().getSize();
			} catch(Exception ex) {
				Logger.error(ex, "Could not determine system font. Using AWT fallback.");
			}
		}
		
		if (systemFontFamily == null) {
			Font font = new Label().getFont();
			systemFontFamily = font.getFamily();
			systemFontSize = (float) font.getSize();
		}
	}

	/**
	 * Default fonts used by the application.
	 *
	 * @return A map of default fonts
	 */
	private static Map createDefaultFonts() {
		final Map reg = new EnumMap<>(FontKind.class);
		// For code-style kinds the default is Consolas 10 on Windows and Monospace 9 on Linux. On
		// any other platform it is the JFace text font.
		reg.put(FontKind.EDITOR_FONT, Platform.isWindows() ? new FontData[]{new FontData("Consolas", 10, SWT.NORMAL)} : (Platform.isLinux() ? new FontData[]{new FontData("Monospace", 9, SWT.NORMAL)} : JFaceResources.getFont(JFaceResources.TEXT_FONT).getFontData()));
		reg.put(FontKind.INLINE_HELP_EXAMPLE_CODE_FONT, Platform.isWindows() ? new FontData[]{new FontData("Consolas", 10, SWT.NORMAL)} : (Platform.isLinux() ? new FontData[]{new FontData("Monospace", 9, SWT.NORMAL)} : JFaceResources.getFont(JFaceResources.TEXT_FONT).getFontData()));
		reg.put(FontKind.EXPLAIN_RENDERING_FONT, Platform.isWindows() ? new FontData[]{new FontData("Consolas", 10, SWT.NORMAL)} : (Platform.isLinux() ? new FontData[]{new FontData("Monospace", 9, SWT.NORMAL)} : JFaceResources.getFont(JFaceResources.TEXT_FONT).getFontData()));
		// UI kinds reuse the name of the default display's system font and pick a height per
		// platform. For example, this kind is bold 9 on Windows, 11 on Linux and 13 elsewhere.
		reg.put(FontKind.DIALOG_TITLE_MAIN_FONT, new FontData[]{new FontData(Display.getDefault().getSystemFont().getFontData()[0].getName(), Platform.isWindows() ? 9 : (Platform.isLinux() ? 11 : 13), SWT.BOLD)});
		reg.put(FontKind.DIALOG_TITLE_DESCRIPTION_FONT, new FontData[]{new FontData(Display.getDefault().getSystemFont().getFontData()[0].getName(), Platform.isWindows() ? 8 : (Platform.isLinux() ? 9 : 11), SWT.NORMAL)});
		reg.put(FontKind.BOTTOM_TOOLBAR_LABEL_FONT, new FontData[]{new FontData(Display.getDefault().getSystemFont().getFontData()[0].getName(), Platform.isWindows() ? 7 : (Platform.isLinux() ? 8 : 10), SWT.NORMAL)});
		reg.put(FontKind.DIALOG_ERROR_MESSAGE_FONT, new FontData[]{new FontData(Display.getDefault().getSystemFont().getFontData()[0].getName(), Platform.isWindows() ? 8 : (Platform.isLinux() ? 9 : 11), SWT.NORMAL)});
		reg.put(FontKind.RADIO_BUTTON_MAIN_FONT, new FontData[]{new FontData(Display.getDefault().getSystemFont().getFontData()[0].getName(), Platform.isWindows() ? 9 : (Platform.isLinux() ? 11 : 13), SWT.NORMAL)});
		reg.put(FontKind.RADIO_BUTTON_DESCRIPTION_FONT, new FontData[]{new FontData(Display.getDefault().getSystemFont().getFontData()[0].getName(), Platform.isWindows() ? 8 : (Platform.isLinux() ? 9 : 11), SWT.NORMAL)});
		reg.put(FontKind.RADIO_BUTTON_LINK_FONT, new FontData[]{new FontData(Display.getDefault().getSystemFont().getFontData()[0].getName(), Platform.isWindows() ? 8 : (Platform.isLinux() ? 9 : 11), SWT.NORMAL)});
		reg.put(FontKind.RESTART_REQUIRED_LABEL_FONT, new FontData[]{new FontData(Display.getDefault().getSystemFont().getFontData()[0].getName(), Platform.isWindows() ? 8 : (Platform.isLinux() ? 10 : 12), SWT.ITALIC)});
		reg.put(FontKind.DISMISSIBLE_DIALOG_TITLE_FONT, new FontData[]{new FontData(Display.getDefault().getSystemFont().getFontData()[0].getName(), Platform.isWindows() ? 9 : (Platform.isLinux() ? 10 : 13), SWT.BOLD)});
		reg.put(FontKind.DISMISSIBLE_DIALOG_SWITCHER_FONT, new FontData[]{new FontData(Display.getDefault().getSystemFont().getFontData()[0].getName(), Platform.isWindows() ? 8 : (Platform.isLinux() ? 8 : 11), SWT.NORMAL)});
		reg.put(FontKind.DISMISSIBLE_DIALOG_MAIN_FONT, new FontData[]{new FontData(Display.getDefault().getSystemFont().getFontData()[0].getName(), Platform.isWindows() ? 9 : (Platform.isLinux() ? 10 : 13), SWT.NORMAL)});
		reg.put(FontKind.SPECIAL_INFO_MESSAGE_FONT, new FontData[]{new FontData(Display.getDefault().getSystemFont().getFontData()[0].getName(), Platform.isWindows() ? 8 : (Platform.isLinux() ? 9 : 11), SWT.ITALIC)});
		reg.put(FontKind.DIALOG_SWITCH_TO_FREE_TITLE_FONT, new FontData[]{new FontData(Display.getDefault().getSystemFont().getFontData()[0].getName(), Platform.isWindows() ? 11 : (Platform.isLinux() ? 12 : 15), SWT.NORMAL)});
		reg.put(FontKind.IN_APP_REGISTRATION_DIALOG_TITLE_FONT, new FontData[]{new FontData(Display.getDefault().getSystemFont().getFontData()[0].getName(), Platform.isWindows() ? 13 : (Platform.isLinux() ? 15 : 17), SWT.BOLD)});
		// On macOS the height is fixed at 11; elsewhere it copies the system font's own height.
		reg.put(FontKind.SIDEBAR_TAB_FONT, new FontData[]{new FontData(Display.getDefault().getSystemFont().getFontData()[0].getName(), Platform.isMac() ? 11 : Display.getDefault().getSystemFont().getFontData()[0].getHeight(), SWT.NORMAL)});
		reg.put(FontKind.HIGHLIGHT_TITLE, new FontData[]{new FontData(Display.getDefault().getSystemFont().getFontData()[0].getName(), Platform.isWindows() ? 11 : (Platform.isLinux() ?  12 : 15), SWT.BOLD)});
		reg.put(FontKind.PREFERENCES_USER_PROFILE_SUBTITLE, new FontData[]{new FontData(Display.getDefault().getSystemFont().getFontData()[0].getName(), Platform.isMac() ? 10 : 8, SWT.NORMAL)});
		reg.put(FontKind.TEAMSHARING_EMAIL_FONT, new FontData[]{new FontData(Display.getDefault().getSystemFont().getFontData()[0].getName(), Platform.isWindows() ? 8 : (Platform.isLinux() ? 9 : 11), SWT.NORMAL)});
		return reg;
	}
	
	private static Map createRegistries() {
		Map result = new EnumMap<FontKind, Map>(FontKind.class);
		for (FontKind kind : FontKind.values()) {
			result.put(kind, new HashMap());
		}
		return result;
	}
	
	public static void setFont(FontKind kind, FontData script) {
		// Only registries filed under this kind are updated. That is enough because
		// getFontForDisplay reads each registry only for the kind it is filed under.
		overrideFonts.put(kind, new FontData[]{script});
		if (fontRegistries.containsKey(kind)) {
			for (FontRegistry r : ((Map<Display, FontRegistry>) fontRegistries.get(kind)).values()) {
				r.put(kind.name(), new FontData[]{script});
			}
		}
	}

	/**
	 * Builds a new registry on each call from the default table alone, so it ignores overrides and
	 * the per-display cache.
	 */
	public static org.eclipse.swt.graphics.Font getFont2(FontKind kind, Display display) {
		FontRegistry fr = new FontRegistry(display);
		fr.put(kind.name(), (FontData[]) defaultFonts.get(kind));
		return fr.get(kind.name());
	}

	public static org.eclipse.swt.graphics.Font getFontForDisplay(FontKind kind, Display display) {
		FontRegistry fr;
		Map registries = (Map) fontRegistries.get(kind);
		// Registries are cached per kind and display, so repeated calls with the same pair reuse
		// one FontRegistry.
		if (registries.containsKey(display)) {
			fr = (FontRegistry) registries.get(display);
		} else {
			fr = new FontRegistry(display);
			for (Map.Entry entry : ((Set <Map.Entry>) defaultFonts.entrySet())) {
				FontKind entryKind = (FontKind) entry.getKey();
				if (!overrideFonts.containsKey(entryKind)) {
					fr.put(entryKind.name(), (FontData[]) entry.getValue());
				}
			}
			// Overrides are added after the defaults so that an overridden kind resolves to its
			// override.
			for (Map.Entry entry : (Set<Map.Entry>) overrideFonts.entrySet()) {
				FontKind entryKing = (FontKind) entry.getKey();
				fr.put(entryKing.name(), (FontData[]) entry.getValue());
			}
			registries.put(display, fr);
		}
		return fr.get(kind.name());
	}

	/**
	 * Drops every override, so that all kinds, also in registries already created, use their
	 * default fonts again.
	 */
	public static void restoreDefaults() {
		// Existing registries are reset key by key to the default table, so fonts already cached
		// switch back without being recreated.
		overrideFonts.clear();
		for (Object kind : fontRegistries.keySet()) {
			for (FontRegistry r : ((Map<Display, FontRegistry>) fontRegistries.get(kind)).values()) {
				r.put(((FontKind) kind).name(), (FontData[]) defaultFonts.get(kind));
			}
		}
	}

	public static void loadEditorFontFromSettings() {
		// Check we have a valid setting
		String fontName = AppSettings.getInstance().getEditorFontName();
		int fontStyle = AppSettings.getInstance().getEditorFontStyle();
		int fontHeight = AppSettings.getInstance().getEditorFontHeight();
		// A blank name or a negative style or height leaves the current editor font unchanged. For
		// example, name "Consolas", style 0 and height 12 pass this check and become the
		// EDITOR_FONT override.
		if (Strings.nullToEmpty(fontName).trim().isEmpty() || fontStyle < 0 || fontHeight < 0) {
			return;
		}
		
		FontData fontData = new FontData(fontName, fontHeight, fontStyle);
		FontUtils.setFont(FontKind.EDITOR_FONT, fontData);
	}

}
