/*
 * Maps two-letter language codes to English language names and back, using the fixed table of
 * pairs below. A static initializer copies the table into two hash maps once, when the class
 * loads. Both single lookups are plain map gets that return null for anything outside the table.
 * getLanguageNames turns an array of codes into a sorted list of distinct names. Keys are stored
 * upper-case, so a code lookup matches only upper-case input.
 */
package app.geo.units;

import android.util.Log;

import app.config.AppConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LanguageCodes {

	// alternating entries: two-letter code followed by its language name
	static final String codeNamePairs[] = { //
			"AB", "Abkhazian", "AA", "Afar", "AF", "Afrikaans", "SQ", "Albanian", "AM", "Amharic",
			"AR", "Arabic", "AN", "Aragonese", "HY", "Armenian", "AS", "Assamese", "AE", "Avestan",
			"AY", "Aymara", "AZ", "Azerbaijani", "BA", "Bashkir", "EU", "Basque", "BE", "Belarusian",
			"BN", "Bengali", "BH", "Bihari", "BI", "Bislama", "BS", "Bosnian", "BR", "Breton",
			"BG", "Bulgarian", "MY", "Burmese", "CA", "Catalan", "CH", "Chamorro", "CE", "Chechen",
			"ZH", "Chinese", "CU", "Church Slavic, Slavonic, Old Bulgarian", "CV", "Chuvash",
			"KW", "Cornish", "CO", "Corsican", "HR", "Croatian", "CS", "Czech", "DA", "Danish",
			"DV", "Divehi, Dhivehi, Maldivian", "NL", "Dutch", "DZ", "Dzongkha", "EN", "English",
			"EO", "Esperanto", "ET", "Estonian", "FO", "Faroese", "FJ", "Fijian", "FI", "Finnish",
			"FR", "French", "GD", "Gaelic", "GL", "Galician", "KA", "Georgian", "DE", "German",
			"EL", "Greek", "GN", "Guarani", "GU", "Gujarati", "HT", "Haitian, Haitian Creole",
			"HA", "Hausa", "HE", "Hebrew", "HZ", "Herero", "HI", "Hindi", "HO", "Hiri Motu",
			"HU", "Hungarian", "IS", "Icelandic", "IO", "Ido", "ID", "Indonesian", "IA", "Interlingua",
			"IE", "Interlingue", "IU", "Inuktitut", "IK", "Inupiaq", "GA", "Irish", "IT", "Italian",
			"JA", "Japanese", "JV", "Javanese", "KL", "Kalaallisut", "KN", "Kannada", "KS", "Kashmiri",
			"KK", "Kazakh", "KM", "Khmer", "KI", "Kikuyu, Gikuyu", "RW", "Kinyarwanda", "KY", "Kirghiz",
			"KV", "Komi", "KO", "Korean", "KJ", "Kuanyama, Kwanyama", "KU", "Kurdish", "LO", "Lao",
			"LA", "Latin", "LV", "Latvian", "LI", "Limburgan", "LN", "Lingala", "LT", "Lithuanian",
			"LB", "Luxembourgish", "MK", "Macedonian", "MG", "Malagasy", "MS", "Malay", "ML", "Malayalam",
			"MT", "Maltese", "GV", "Manx", "MI", "Maori", "MR", "Marathi", "MH", "Marshallese", "MO", "Moldavian",
			"MN", "Mongolian", "NA", "Nauru", "NV", "Navaho, Navajo", "ND", "Ndebele, North",
			"NR", "Ndebele, South", "NG", "Ndonga", "NE", "Nepali", "SE", "Northern Sami", "NO", "Norwegian",
			"NB", "Norwegian Bokmal", "NN", "Norwegian Nynorsk", "NY", "Nyanja, Chichewa, Chewa",
			"OC", "Occitan, Provencal", "OR", "Oriya", "OM", "Oromo", "OS", "Ossetian, Ossetic", "PI", "Pali",
			"PA", "Panjabi", "FA", "Persian", "PL", "Polish", "PT", "Portuguese", "PS", "Pushto",
			"QU", "Quechua", "RM", "Raeto-Romance", "RO", "Romanian", "RN", "Rundi", "RU", "Russian",
			"SM", "Samoan", "SG", "Sango", "SA", "Sanskrit", "SC", "Sardinian", "SR", "Serbian", "SN", "Shona",
			"II", "Sichuan Yi", "SD", "Sindhi", "SI", "Sinhala, Sinhalese", "SK", "Slovak", "SL", "Slovenian",
			"SO", "Somali", "ST", "Sotho, Southern", "ES", "Spanish", "SU", "Sundanese", "SW", "Swahili",
			"SS", "Swati", "SV", "Swedish", "TL", "Tagalog", "TY", "Tahitian", "TG", "Tajik", "TA", "Tamil",
			"TT", "Tatar", "TE", "Telugu", "TH", "Thai", "BO", "Tibetan", "TI", "Tigrinya", "TO", "Tonga",
			"TS", "Tsonga", "TN", "Tswana", "TR", "Turkish", "TK", "Turkmen", "TW", "Twi", "UG", "Uighur",
			"UK", "Ukrainian", "UR", "Urdu", "UZ", "Uzbek", "VI", "Vietnamese", "VO", "Volapuk", "WA", "Walloon",
			"CY", "Welsh", "FY", "Western Frisian", "WO", "Wolof", "XH", "Xhosa", "YI", "Yiddish",
			"YO", "Yoruba", "ZA", "Zhuang, Chuang", "ZU", "Zulu" };

	/**
	 * Keys are upper-case two-letter codes such as "EN"; values are names such as "English".
	 */
	static Map codeToName = new HashMap();

	/**
	 * Keys are full names, spelled exactly as in the table, including multi-part names such as
	 * "Navaho, Navajo". If two pairs shared a name, the later pair's code would be kept.
	 */
	static Map nameToCode = new HashMap();

	static boolean initialized = false;

	static {
		if (!initialized) {
			// Steps by two because even indexes hold codes and odd indexes hold names. The table
			// must have an even length, or reading i + 1 on the last element goes past the end of
			// the array.
			for (int i = 0; i < codeNamePairs.length; i += 2) {
				// Upper-casing keeps map keys in one form even if a table entry is written in
				// lower case.
				String code = codeNamePairs[i].toUpperCase();
				String name = codeNamePairs[i + 1];
				// A pair whose code is not exactly two characters long is left out of both maps.
				if (code.length() == 2) {
					codeToName.put(code, name);
					nameToCode.put(name, code);
				}
			}
		}
		initialized = true;
	}

	/**
	 * For example, {"FR", "EN", "XX", "FR"} gives French and English, skips XX because it has no
	 * name, adds French only once, and returns the sorted result ["English", "French"]. An empty
	 * input gives an empty array.
	 */
	public static String[] getLanguageNames(String[] codeArray) {
		List result = new LinkedList();
		for (int i = 0; i < codeArray.length; i++) {
			// The code is not upper-cased here, so "en" finds nothing and is dropped from the
			// result.
			String name = (String) codeToName.get(codeArray[i]);
			if (name != null) {
				if (!result.contains(name)) {
					result.add(name);
				} else {
					Log.d(AppConfig.appName, "language code " + codeArray[i] +

					" not found");
				}
			}
		}
		// Sorting uses natural String order, which compares case-sensitively.
		Collections.sort(result);
		return (String[]) result.toArray(new String[0]);
	}

	/**
	 * Returns null unless the name matches a table entry exactly, including case and any
	 * comma-separated variants.
	 */
	public static String getCodeForName(String name) {
		return (String) nameToCode.get(name);
	}

	/**
	 * Returns null for lower-case or unknown codes, because the keys were stored upper-case.
	 */
	public static String getNameForCode(String code) {
		return (String) codeToName.get(code);
	}

}
