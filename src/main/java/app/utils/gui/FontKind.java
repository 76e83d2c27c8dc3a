package app.utils.gui;

/**
 * Identifies a font kind.
 *
 */
public enum FontKind {
	/** font of the code editor */
	EDITOR_FONT,

	/** font for the inline help example code sections */
	INLINE_HELP_EXAMPLE_CODE_FONT,

	/** font for explain renderings */
	EXPLAIN_RENDERING_FONT,

	/** font for titles of standard dialog windows */
	DIALOG_TITLE_MAIN_FONT,

	/** font for descriptions of standard dialog windows */
	DIALOG_TITLE_DESCRIPTION_FONT,

	/** font for error messages of standard dialog windows */
	DIALOG_ERROR_MESSAGE_FONT,

	/** font for the main label of dialog radiobuttons */
	RADIO_BUTTON_MAIN_FONT,

	/** font for the description label of dialog radiobuttons */
	RADIO_BUTTON_DESCRIPTION_FONT,

	/** font for the link label of dialog radiobuttons */
	RADIO_BUTTON_LINK_FONT,

	/** font for 'restart reguired' labels */
	RESTART_REQUIRED_LABEL_FONT,

	/** font for the title of the dismissible dialog */
	DISMISSIBLE_DIALOG_TITLE_FONT,
	/** font for the filter switchers of the dismissible dialog */
	DISMISSIBLE_DIALOG_SWITCHER_FONT,
	/** font for the main part of the dismissible dialog */
	DISMISSIBLE_DIALOG_MAIN_FONT,

	/** font for special messages of dialog windows */
	SPECIAL_INFO_MESSAGE_FONT,

	/** font for the title of the switch-to-free dialog */
	DIALOG_SWITCH_TO_FREE_TITLE_FONT,

	/** font for the title of the in-app registration dialog */
	IN_APP_REGISTRATION_DIALOG_TITLE_FONT,

	/** font for the sidebar tab labels */
	SIDEBAR_TAB_FONT,

	/** font for the bottom toolbar labels */
	BOTTOM_TOOLBAR_LABEL_FONT,

	/** font for the user profile subtitles in the preferences */
	PREFERENCES_USER_PROFILE_SUBTITLE,

	/** font for highlight titles */
	HIGHLIGHT_TITLE,

	/** font for e-mail display in team sharing */
	TEAMSHARING_EMAIL_FONT
}
