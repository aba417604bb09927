/*
 * Holds a fixed list of countries as two-letter codes paired with display names, all added in the
 * constructor. Each entry is recorded three ways: its code is appended to an ordered Vector for
 * access by index, and the pair goes into a code-to-name map and a name-to-code map. lookup can
 * therefore translate in either direction, and callers can draw random codes by index. Indices
 * follow the order of the add calls.
 */
package unnamed;

import gui.MainMIDlet;

import java.util.Hashtable;
import java.util.Vector;

public final class CountryTable {
    private Hashtable codeToName = new Hashtable();
    /**
     * Keyed by display name; lookup consults it only when the key is not found as a code.
     */
    private Hashtable nameToCode = new Hashtable();
    /**
     * Code strings only, in insertion order; this order defines the indices used by getCodeAt.
     */
    private Vector codes = new Vector();

    /**
     * Every entry must go through here so the Vector and both maps stay in step; a repeated code
     * would appear twice in the Vector, while each map would keep only the latest pairing.
     */
    private void add(String code, String name) {
        codes.addElement(code);
        codeToName.put(code, name);
        nameToCode.put(name, code);
    }

    /**
     * Tries the key as a code first and, if nothing is found, as a name, so a code returns its
     * name and a name returns its code. An unknown key yields null, and a null key makes
     * Hashtable.get throw NullPointerException.
     */
    public final String lookup(String key) {
        String result;
        result = (String) codeToName.get(key);
        if(result == null) {
            result = (String) nameToCode.get(key);
        }
        return result;
    }

    public final boolean containsCode(String code) {
        // Checks codes only; passing a display name returns false.
        return codeToName.containsKey(code);
    }
    
    /**
     * Returns the table's own Vector, not a copy, so any change a caller makes alters the table's
     * order and size.
     */
    public final Vector getCodes() {
        return codes;
    }

    public final String getCodeAt(int i) {
        // Index 0 is the first add call; an index outside 0..size-1 throws
        // ArrayIndexOutOfBoundsException.
        return (String)codes.elementAt(i);
    }

    public CountryTable() {
        // 193 entries are always added here. Callers picking at random should use
        // getCodes().size() rather than assume that count, because the flag below can add more.
        add("af", "Afghanistan");
        add("al", "Albania");
        add("ag", "Algeria");
        add("an", "Andorra");
        add("ao", "Angola");
        add("ac", "Antigua & Barbuda");
        add("ar", "Argentina");
        add("am", "Armenia");
        add("as", "Australia");
        add("au", "Austria");
        add("aj", "Azerbaijan");
        add("bf", "Bahamas");
        add("ba", "Bahrain");
        add("bg", "Bangladesh");
        add("bb", "Barbados");
        add("bo", "Belarus");
        add("be", "Belgium");
        add("bh", "Belize");
        add("bn", "Benin");
        add("bt", "Bhutan");
        add("bl", "Bolivia");
        add("bk", "Bosnia & Herzegovina");
        add("bc", "Botswana");
        add("br", "Brazil");
        add("bx", "Brunei Darussalam");
        add("bu", "Bulgaria");
        add("uv", "Burkina Faso");
        add("by", "Burundi");
        add("cb", "Cambodia");
        add("cm", "Cameroon");
        add("ca", "Canada");
        add("cv", "Cape Verde");
        add("ct", "Central African Republic");
        add("cd", "Chad");
        add("ci", "Chile");
        add("ch", "China");
        add("co", "Colombia");
        add("cn", "Comoros");
        add("cg", "DR Congo");
        add("cf", "Republic of the Congo");
        add("cs", "Costa Rica");
        add("iv", "Cote d'Ivoire");
        add("hr", "Croatia");
        add("cu", "Cuba");
        add("cy", "Cyprus");
        add("ez", "Czech Republic");
        add("da", "Denmark");
        add("dj", "Djibouti");
        add("do", "Dominica");
        add("dr", "Dominican Republic");
        add("ec", "Ecuador");
        add("eg", "Egypt");
        add("es", "El Salvador");
        add("ek", "Equatorial Guinea");
        add("er", "Eritrea");
        add("en", "Estonia");
        add("et", "Ethiopia");
        add("fj", "Fiji");
        add("fi", "Finland");
        add("fr", "France");
        add("gb", "Gabon");
        add("ga", "Gambia");
        add("gg", "Georgia");
        add("gm", "Germany");
        add("gh", "Ghana");
        add("gr", "Greece");
        add("gj", "Grenada");
        add("gt", "Guatemala");
        add("gv", "Guinea");
        add("pu", "Guinea-Bissau");
        add("gy", "Guyana");
        add("ha", "Haiti");
        add("ho", "Honduras");
        add("hu", "Hungary");
        add("ic", "Iceland");
        add("in", "India");
        add("id", "Indonesia");
        add("ir", "Iran");
        add("iz", "Iraq");
        add("ei", "Ireland");
        add("is", "Israel");
        add("it", "Italy");
        add("jm", "Jamaica");
        add("ja", "Japan");
        add("jo", "Jordan");
        add("kz", "Kazakhstan");
        add("ke", "Kenya");
        add("kr", "Kiribati");
        add("kn", "North Korea");
        add("ks", "South Korea");
        add("ku", "Kuwait");
        add("kg", "Kyrgyzstan");
        add("la", "Lao PDR");
        add("lg", "Latvia");
        add("le", "Lebanon");
        add("lt", "Lesotho");
        add("li", "Liberia");
        add("ly", "Libya");
        add("ls", "Liechtenstein");
        add("lh", "Lithuania");
        add("lu", "Luxembourg");
        add("mk", "Macedonia");
        add("ma", "Madagascar");
        add("mi", "Malawi");
        add("my", "Malaysia");
        add("mv", "Maldives");
        add("ml", "Mali");
        add("mt", "Malta");
        add("rm", "Marshall Islands");
        add("mr", "Mauritania");
        add("mp", "Mauritius");
        add("mx", "Mexico");
        add("fm", "Micronesia");
        add("md", "Moldova");
        add("mn", "Monaco");
        add("mg", "Mongolia");
        add("mj", "Montenegro");
        add("mo", "Morocco");
        add("mz", "Mozambique");
        add("bm", "Myanmar");
        add("wa", "Namibia");
        add("nr", "Nauru");
        add("np", "Nepal");
        add("nl", "Netherlands");
        add("nz", "New Zealand");
        add("nu", "Nicaragua");
        add("ng", "Niger");
        add("ni", "Nigeria");
        add("no", "Norway");
        add("mu", "Oman");
        add("pk", "Pakistan");
        add("ps", "Palau");
        add("pm", "Panama");
        add("pp", "Papua New Guinea");
        add("pa", "Paraguay");
        add("pe", "Peru");
        add("rp", "Philippines");
        add("pl", "Poland");
        add("po", "Portugal");
        add("qa", "Qatar");
        add("ro", "Romania");
        add("rs", "Russia");
        add("rw", "Rwanda");
        add("sc", "Saint Kitts & Nevis");
        add("st", "Saint Lucia");
        add("vc", "Saint Vincent & the Grenadines");
        add("ws", "Samoa");
        add("sm", "San Marino");
        add("tp", "Sao Tome and Principe");
        add("sa", "Saudi Arabia");
        add("sg", "Senegal");
        add("ri", "Serbia");
        add("se", "Seychelles");
        add("sl", "Sierra Leone");
        add("sn", "Singapore");
        add("lo", "Slovakia");
        add("si", "Slovenia");
        add("bp", "Solomon Islands");
        add("so", "Somalia");
        add("sf", "South Africa");
        add("od", "South Sudan");
        add("sp", "Spain");
        add("ce", "Sri Lanka");
        add("su", "Sudan");
        add("ns", "Suriname");
        add("wz", "Swaziland");
        add("sw", "Sweden");
        add("sz", "Switzerland");
        add("sy", "Syria");
        add("ti", "Tajikistan");
        add("tz", "Tanzania");
        add("th", "Thailand");
        add("tt", "Timor-Leste");
        add("to", "Togo");
        add("tn", "Tonga");
        add("td", "Trinidad & Tobago");
        add("ts", "Tunisia");
        add("tu", "Turkey");
        add("tx", "Turkmenistan");
        add("tv", "Tuvalu");
        add("ug", "Uganda");
        add("up", "Ukraine");
        add("ae", "United Arab Emirates");
        add("uk", "United Kingdom");
        add("us", "United States");
        add("uy", "Uruguay");
        add("uz", "Uzbekistan");
        add("nh", "Vanuatu");
        add("ve", "Venezuela");
        add("vm", "Vietnam");
        add("ym", "Yemen");
        add("za", "Zambia");
        add("zi", "Zimbabwe");

        // When this static flag is set, two more entries are appended after the fixed list, taking
        // indices 193 and 194 and bringing the size to 195.
        if(MainMIDlet.includeExtraCountries) {
            add("vt", "Vatican City");
            add("tw", "Taiwan");
        }
    }
}
