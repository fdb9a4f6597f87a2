/*
 * Maps two-letter country prefixes, plus a non-EU marker, to Polish country names; each static
 * lookup scans values() in declaration order and compares the stored code case-insensitively.
 */
package com.valdador.plugin.check_status_vat.engine;

public enum CountryCode
{
    AT("AT","Austria"),
    BE("BE","Belgia"),
    BG("BG","Bułgaria"),
    CY("CY","Cypr"),
    CZ("CZ","Czechy"),
    DE("DE","Niemcy"),
    DK("DK","Dania"),
    EE("EE","Estonia"),
    /**
     * Greece is keyed as EL, so a lookup with GR finds no constant.
     */
    EL("EL","Grecja"),
    ES("ES","Hiszpania"),
    FI("FI","Finlandia"),
    FR("FR","Francja"),
    GB("GB", "Wielka Brytania"),
    HR("HR", "Chorwacja"),
    HU("HU","Węgry"),
    IE("IE","Irlandia"),
    IT("IT","Włochy"),
    LT("LT","Litwa"),
    LU("LU","Luksemburg"),
    LV("LV","Łotwa"),
    MT("MT","Malta"),
    NL("NL","Holandia"),
    PL("PL","Polska"),
    PT("PT","Portugalia"),
    RO("RO", "Rumunia"),
    SE("SE","Szwecja"),
    SI("SI","Słowenia"),
    SK("SK","Słowacja"),
    /**
     * The marker's code is a full word, so only the text SPOZA_UE, in any letter case, matches it.
     */
    SPOZA_UE("SPOZA_UE", "Spoza UE");

    private String code;

    private String name;

    CountryCode(String code, String name)
    {
        this.name = name.trim();
        this.code = code.trim();
    }

    public String getName()
    {
        return name.trim();
    }

    public String getCode()
    {
        return code.trim();
    }

    /**
     * Trims the argument before comparing, so " pl " returns PL; null or an unmatched code returns
     * null.
     */
    public static CountryCode getCountryCode(String code)
    {
        if(code != null)
            for (CountryCode countryCode : CountryCode.values())
                if (code.trim().equalsIgnoreCase(countryCode.code))
                    return countryCode;
        return null;
    }

    /**
     * Compares the argument untrimmed; null or no match gives the fixed fallback text instead of
     * null.
     */
    public static String getNameFromCode(String code)
    {
        if(code != null)
            for (CountryCode countryCode : CountryCode.values())
                if (code.equalsIgnoreCase(countryCode.code))
                    return countryCode.name;
        return "Unknow Country";
    }

    public static Boolean hasCode(String code)
    {
        if(code != null)
            for (CountryCode countryCode : CountryCode.values())
                if (code.equalsIgnoreCase(countryCode.code))
                    return true;
        return false;
    }
}
