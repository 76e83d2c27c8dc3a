package t3.eldanex.gui.index.options;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The locales MongoDB collation supports, as dropdown labels mapped to the locale codes the server
 * takes.
 */
public final class Locales {

	public static final Map<String, Object> LOCALES = new LinkedHashMap<>();

	static {
		LOCALES.put("Simple binary comparison (simple)", "simple");
		LOCALES.put("Afrikaans (af)", "af");
		LOCALES.put("Albanian (sq)", "sq");
		LOCALES.put("Amharic (am)", "am");
		LOCALES.put("Arabic (ar)", "ar");
		LOCALES.put("Armenian (hy)", "hy");
		LOCALES.put("Assamese (as)", "as");
		LOCALES.put("Azeri (az)", "az");
		LOCALES.put("Bengali (bn)", "bn");
		LOCALES.put("Belarusian (be)", "be");
		LOCALES.put("Bosnian (bs)", "bs");
		LOCALES.put("Bosnian (Cyrillic) (bs_Cyrl)", "bs_Cyrl");
		LOCALES.put("Bulgarian (bg)", "bg");
		LOCALES.put("Burmese (my)", "my");
		LOCALES.put("Catalan (ca)", "ca");
		LOCALES.put("Cherokee (chr)", "chr");
		LOCALES.put("Chinese (zh)", "zh");
		LOCALES.put("Chinese (Traditional) (zh_Hant)", "zh_Hant");
		LOCALES.put("Croatian (hr)", "hr");
		LOCALES.put("Czech (cs)", "cs");
		LOCALES.put("Danish (da)", "da");
		LOCALES.put("Dutch (nl)", "nl");
		LOCALES.put("Dzongkha (dz)", "dz");
		LOCALES.put("English (en)", "en");
		LOCALES.put("English (United States) (en_US)", "en_US");
		LOCALES.put("English (United States, Computer) (en_US_POSIX)", "en_US_POSIX");
		LOCALES.put("Esperanto (eo)", "eo");
		LOCALES.put("Estonian (et)", "et");
		LOCALES.put("Ewe (ee)", "ee");
		LOCALES.put("Faroese (fo)", "fo");
		LOCALES.put("Filipino (fil)", "fil");
		LOCALES.put("Finnish (fi)", "fi");
		LOCALES.put("French (fr)", "fr");
		LOCALES.put("French (Canada) (fr_CA)", "fr_CA");
		LOCALES.put("Galician (gl)", "gl");
		LOCALES.put("Georgian (ka)", "ka");
		LOCALES.put("German (de)", "de");
		LOCALES.put("German (Austria) (de_AT)", "de_AT");
		LOCALES.put("Greek (el)", "el");
		LOCALES.put("Gujarati (gu)", "gu");
		LOCALES.put("Hausa (ha)", "ha");
		LOCALES.put("Hawaiian (haw)", "haw");
		LOCALES.put("Hebrew (he)", "he");
		LOCALES.put("Hindi (hi)", "hi");
		LOCALES.put("Hungarian (hu)", "hu");
		LOCALES.put("Icelandic (is)", "is");
		LOCALES.put("Igbo (ig)", "ig");
		LOCALES.put("Inari Sami (smn)", "smn");
		LOCALES.put("Indonesian (id)", "id");
		LOCALES.put("Irish (ga)", "ga");
		LOCALES.put("Italian (it)", "it");
		LOCALES.put("Japanese (ja)", "ja");
		LOCALES.put("Kalaallisut (kl)", "kl");
		LOCALES.put("Kannada (kn)", "kn");
		LOCALES.put("Kazakh (kk)", "kk");
		LOCALES.put("Khmer (km)", "km");
		LOCALES.put("Konkani (kok)", "kok");
		LOCALES.put("Korean (ko)", "ko");
		LOCALES.put("Kyrgyz (ky)", "ky");
		LOCALES.put("Lakota (lk)", "lk");
		LOCALES.put("Lao (lo)", "lo");
		LOCALES.put("Latvian (lv)", "lv");
		LOCALES.put("Lingala (li)", "li");
		LOCALES.put("Lithuanian (lt)", "lt");
		LOCALES.put("Lower Sorbian (dsb)", "dsb");
		LOCALES.put("Luxembourgish (lb)", "lb");
		LOCALES.put("Macedonian (mk)", "mk");
		LOCALES.put("Malay (ms)", "ms");
		LOCALES.put("Malayalam (ml)", "ml");
		LOCALES.put("Maltese (mt)", "mt");
		LOCALES.put("Marathi (mr)", "mr");
		LOCALES.put("Mongolian (mn)", "mn");
		LOCALES.put("Nepali (ne)", "ne");
		LOCALES.put("Northern Sami (se)", "se");
		LOCALES.put("Norwegian Bokmal (nb)", "nb");
		LOCALES.put("Norwegian Nynorsk (nn)", "nn");
		LOCALES.put("Oriya (or)", "or");
		LOCALES.put("Oromo (om)", "om");
		LOCALES.put("Pashto (ps)", "ps");
		LOCALES.put("Persian (fa)", "fa");
		LOCALES.put("Persian (Afghanistan) (fa_AF)", "fa_AF");
		LOCALES.put("Polish (pl)", "pl");
		LOCALES.put("Portuguese (pt)", "pt");
		LOCALES.put("Punjabi (pa)", "pa");
		LOCALES.put("Romanian (ro)", "ro");
		LOCALES.put("Russian (ru)", "ru");
		LOCALES.put("Serbian (sr)", "sr");
		LOCALES.put("Serbian (Latin) (sr_Latn)", "sr_Latn");
		LOCALES.put("Sinhala (si)", "si");
		LOCALES.put("Slovak (sk)", "sk");
		LOCALES.put("Slovenian (sl)", "sl");
		LOCALES.put("Spanish (es)", "es");
		LOCALES.put("Swahili (sw)", "sw");
		LOCALES.put("Swedish (sv)", "sv");
		LOCALES.put("Tamil (ta)", "ta");
		LOCALES.put("Telugu (te)", "te");
		LOCALES.put("Thai (th)", "th");
		LOCALES.put("Tibetan (bo)", "bo");
		LOCALES.put("Tongan (to)", "to");
		LOCALES.put("Turkish (tr)", "tr");
		LOCALES.put("Ukrainian (uk)", "uk");
		LOCALES.put("Upper Sorbian (hsb)", "hsb");
		LOCALES.put("Urdu (ur)", "ur");
		LOCALES.put("Uyghur (ug)", "ug");
		LOCALES.put("Vietnamese (vi)", "vi");
		LOCALES.put("Walser (wae)", "wae");
		LOCALES.put("Welsh (cy)", "cy");
		LOCALES.put("Yiddish (yi)", "yi");
		LOCALES.put("Yoruba (yo)", "yo");
		LOCALES.put("Zulu (zu)", "zu");
	}

	private Locales() {
	}
}
