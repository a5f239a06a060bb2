package com.lf.commons.db.sample;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import com.lf.commons.i18n.TranslationBundle;

/**
 * Random sample values for filling test tables: names, addresses, contact data, dates, row states.
 * Every method returns <tt>count</tt> values of which about <tt>percent</tt> percent are filled;
 * the others are empty strings (null for dates).
 */
public final class RandomData {

	private static final Random RANDOM = new Random();

	private static final String[] MALE_NAMES = {"James", "John", "Robert", "Michael", "William", "David", "Richard",
		"Thomas", "Daniel", "Paul", "Mark", "Peter", "Stefan", "Andreas", "Lukas", "Jan", "Felix", "Pierre", "Marco",
		"Luca", "Carlos", "Javier", "Erik", "Lars", "Tomasz", "Piotr", "Ivan", "Hiroshi", "Kenji", "Ahmed"};
	private static final String[] FEMALE_NAMES = {"Mary", "Patricia", "Jennifer", "Linda", "Elizabeth", "Susan",
		"Jessica", "Sarah", "Karen", "Anna", "Julia", "Laura", "Sophie", "Marie", "Claire", "Giulia", "Francesca",
		"Lucia", "Carmen", "Ingrid", "Astrid", "Agnieszka", "Olga", "Yuki", "Aiko", "Fatima", "Emma", "Hannah",
		"Lena", "Mia"};
	private static final String[] LAST_NAMES = {"Smith", "Johnson", "Williams", "Brown", "Jones", "Miller", "Davis",
		"Wilson", "Taylor", "Clark", "Müller", "Schmidt", "Schneider", "Fischer", "Weber", "Meyer", "Wagner",
		"Becker", "Martin", "Bernard", "Dubois", "Rossi", "Russo", "Ferrari", "García", "Fernández", "López",
		"Johansson", "Nowak", "Kowalski", "Ivanov", "Sato", "Suzuki", "Tanaka", "Nielsen", "Jansen", "de Vries"};
	private static final String[] TITLES = {"Dr.", "Prof.", "Prof. Dr.", "Dipl.-Ing.", "MBA", "PhD", "Mag."};
	private static final String[] STREETS = {"Main Street", "High Street", "Station Road", "Church Lane",
		"Park Avenue", "Mill Road", "Bahnhofstraße", "Hauptstraße", "Schulweg", "Rue de la Paix", "Via Roma",
		"Calle Mayor", "Kingsway", "Oak Street", "Maple Avenue", "Lindenallee", "Marktplatz", "Harbour Road"};
	private static final String[] TOWNS = {"London", "Manchester", "New York", "Boston", "Chicago", "Toronto",
		"Berlin", "Hamburg", "Munich", "Cologne", "Vienna", "Zurich", "Paris", "Lyon", "Milan", "Rome", "Madrid",
		"Barcelona", "Amsterdam", "Brussels", "Copenhagen", "Stockholm", "Oslo", "Warsaw", "Prague", "Tokyo"};
	private static final String[] STATES = {"California", "Texas", "New York", "Florida", "Ontario", "Bavaria",
		"Hesse", "Saxony", "Tyrol", "Lombardy", "Catalonia", "Île-de-France", "Scotland", "Wales", "Queensland"};
	private static final String[] POSITIONS = {"Manager", "Engineer", "Technician", "Sales Representative",
		"Purchaser", "Consultant", "Developer", "Team Leader", "Director", "Assistant", "Accountant", "Buyer"};
	private static final String[] COMMENTS = {"Prefers contact by e-mail", "Call before delivery",
		"Key account", "Pays in advance", "Interested in rechargeable batteries", "Requested a catalogue",
		"Visited our booth at the fair", "Large orders twice a year"};
	private static final String[] CATEGORIES = {"A", "B", "C", "Retail", "Wholesale", "Private", "Business",
		"Partner", "Premium"};
	private static final String[] DOMAINS = {"example.com", "example.org", "example.net", "mail.example",
		"test.example"};
	private static final String[] ROW_STATES = {"A", "A", "A", "A", "A", "A", "A", "I", "I", "D"};

	private RandomData() {
	}

	/** returns count values picked from the given list, about percent percent of them filled */
	private static String[] pick(int count, int percent, String[] list) {
		final String[] v = new String[count];
		for (int i = 0; i < count; i++) {
			v[i] = filled(percent) ? list[RANDOM.nextInt(list.length)] : "";
		}
		return v;
	}

	private static boolean filled(int percent) {
		return RANDOM.nextInt(100) < percent;
	}

	/**
	 * returns first names (male and female)
	 */
	public static String[] firstNames(int count, int percent) {
		final String[] all = Arrays.copyOf(MALE_NAMES, MALE_NAMES.length + FEMALE_NAMES.length);
		System.arraycopy(FEMALE_NAMES, 0, all, MALE_NAMES.length, FEMALE_NAMES.length);
		return pick(count, percent, all);
	}

	/**
	 * returns if a first name (as returned by {@link #firstNames}) is male
	 */
	public static boolean isMale(String firstName) {
		return firstName != null && Arrays.asList(MALE_NAMES).contains(firstName.trim());
	}

	/**
	 * returns last names
	 */
	public static String[] lastNames(int count, int percent) {
		return pick(count, percent, LAST_NAMES);
	}

	/**
	 * returns academic titles
	 */
	public static String[] titles(int count, int percent) {
		return pick(count, percent, TITLES);
	}

	/**
	 * returns street names (without number)
	 */
	public static String[] streets(int count, int percent) {
		return pick(count, percent, STREETS);
	}

	/**
	 * returns five-digit postal codes
	 */
	public static String[] postalCodes(int count, int percent) {
		final String[] v = new String[count];
		for (int i = 0; i < count; i++) {
			v[i] = filled(percent) ? String.format("%05d", Integer.valueOf(1000 + RANDOM.nextInt(99000))) : "";
		}
		return v;
	}

	/**
	 * returns town names
	 */
	public static String[] towns(int count, int percent) {
		return pick(count, percent, TOWNS);
	}

	/**
	 * returns state names
	 */
	public static String[] states(int count, int percent) {
		return pick(count, percent, STATES);
	}

	/**
	 * returns countries: [i][0] the country name in the language of the bundle, [i][1] its ISO 3166 code
	 */
	public static String[][] countries(int count, TranslationBundle language, int percent) {
		final Locale display = language != null ? TranslationBundle.getLocale(language) : Locale.ENGLISH;
		final String[] codes = Locale.getISOCountries();
		final String[][] v = new String[count][2];
		for (int i = 0; i < count; i++) {
			if (filled(percent)) {
				final String code = codes[RANDOM.nextInt(codes.length)];
				v[i][0] = new Locale("", code).getDisplayCountry(display != null ? display : Locale.ENGLISH);
				v[i][1] = code;
			} else {
				v[i][0] = "";
				v[i][1] = "";
			}
		}
		return v;
	}

	/**
	 * returns language codes
	 *
	 * @param twoLetter true for ISO 639-1 codes (e.g. "en"), false for ISO 639-2 codes (e.g. "eng")
	 */
	public static String[] languages(int count, int percent, boolean twoLetter) {
		final String[] codes = Locale.getISOLanguages();
		final String[] v = new String[count];
		for (int i = 0; i < count; i++) {
			if (filled(percent)) {
				final Locale l = new Locale(codes[RANDOM.nextInt(codes.length)]);
				String code = l.getLanguage();
				if (!twoLetter) {
					try {
						code = l.getISO3Language();
					} catch (RuntimeException e) {
						// keep two letters
					}
				}
				v[i] = code;
			} else {
				v[i] = "";
			}
		}
		return v;
	}

	/**
	 * returns phone numbers in international format
	 */
	public static String[] phoneNumbers(int count, int percent) {
		final String[] v = new String[count];
		for (int i = 0; i < count; i++) {
			v[i] = filled(percent) ? "+" + (1 + RANDOM.nextInt(98)) + " " + (10 + RANDOM.nextInt(890)) + " "
					+ (100000 + RANDOM.nextInt(8900000)) : "";
		}
		return v;
	}

	/**
	 * returns e-mail addresses (example domains)
	 */
	public static String[] emails(int count, int percent) {
		final String[] v = new String[count];
		for (int i = 0; i < count; i++) {
			v[i] = filled(percent) ? localPart() + "@" + DOMAINS[RANDOM.nextInt(DOMAINS.length)] : "";
		}
		return v;
	}

	private static String localPart() {
		final String first = MALE_NAMES[RANDOM.nextInt(MALE_NAMES.length)];
		final String last = LAST_NAMES[RANDOM.nextInt(LAST_NAMES.length)];
		return (first + "." + last).toLowerCase(Locale.ROOT).replaceAll("[^a-z.]", "");
	}

	/**
	 * returns web addresses (example domains)
	 */
	public static String[] urls(int count, int percent) {
		final String[] v = new String[count];
		for (int i = 0; i < count; i++) {
			v[i] = filled(percent) ? "https://www." + DOMAINS[RANDOM.nextInt(DOMAINS.length)] + "/"
					+ LAST_NAMES[RANDOM.nextInt(LAST_NAMES.length)].toLowerCase(Locale.ROOT).replaceAll("[^a-z]", "") : "";
		}
		return v;
	}

	/**
	 * returns user ids (lower-case letters and digits)
	 */
	public static String[] userIds(int count, int percent) {
		final String[] v = new String[count];
		for (int i = 0; i < count; i++) {
			v[i] = filled(percent) ? localPart().replace(".", "").substring(0, 3) + (100 + RANDOM.nextInt(900)) : "";
		}
		return v;
	}

	/**
	 * returns job positions
	 */
	public static String[] positions(int count, int percent) {
		return pick(count, percent, POSITIONS);
	}

	/**
	 * returns short comments
	 */
	public static String[] comments(int count, int percent) {
		return pick(count, percent, COMMENTS);
	}

	/**
	 * returns categories
	 */
	public static String[] categories(int count, int percent) {
		return pick(count, percent, CATEGORIES);
	}

	/**
	 * returns row states: mostly A (active), some I (inactive) and D (deleted)
	 */
	public static String[] rowStates(int count, int percent) {
		return pick(count, percent, ROW_STATES);
	}

	/**
	 * returns dates between from and to (inclusive); the unfilled ones are null
	 */
	public static Date[] dates(int count, Date from, Date to, int percent) {
		final long a = from.getTime();
		final long span = Math.max(0L, to.getTime() - a);
		final Date[] v = new Date[count];
		for (int i = 0; i < count; i++) {
			v[i] = filled(percent) ? new Date(a + (span == 0 ? 0 : (long) (RANDOM.nextDouble() * span))) : null;
		}
		return v;
	}
}
