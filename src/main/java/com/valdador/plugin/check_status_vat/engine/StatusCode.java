/*
 * Classifies a free-text VAT status into a fixed code: each constant holds a regular expression
 * searched for anywhere in the text, and its code is the value Jackson writes when the enum is
 * serialized.
 */
package com.valdador.plugin.check_status_vat.engine;

import com.fasterxml.jackson.annotation.JsonValue;

import java.beans.ConstructorProperties;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum StatusCode
{
    ACTIVE("czynny", "CZYNNY"),
    RELEASED("zwolniony", "ZWOLNIONY"),
    INCORRECT("Niepoprawny nr NIP", "NIEPOPRAWNY"),
    UNREGISTERED("NIP nie jest zarejestrowany", "NIEZAREJESTROWANY"),
    WEBSITE_IS_UNAVAILABLE("Brak połączenia z Internetem", "STRONA_NIEDOSTEPNA"),
    ACTIVE_VIES("Tak, numer VAT aktywny", "VIES_AKTYWNY"),
    INACTIVE_VIES("Nie, numer VAT nieaktywny", "VIES_NIEAKTYWNY"),
    OUTSIDE_THE_EU("NIP spoza PL i UE", "POZA_UE"),
    UNKNOWN("NIEZNANY_STATUS", "NIEZNANY"),
    NOT_FIGURED("NIP nie figuruje w rejestrze VAT", "NIE_FIGURUJE");

    private final String pattern;
    private final String code;

    /**
     * Returns the first constant in declaration order whose pattern occurs in the text, else
     * UNKNOWN; e.g. "...zarejestrowany jako podatnik VAT czynny" gives ACTIVE, and "Brak
     * połączenia z Internetem – ..." gives WEBSITE_IS_UNAVAILABLE.
     */
    public static StatusCode getCode(String status)
    {
        return Arrays.stream(values()).filter(statusCode -> statusCode.match(status)).findFirst().orElse(UNKNOWN);
    }

    /**
     * Compiles the pattern on every call and uses find, so a match may sit anywhere in the text,
     * and letter case must agree.
     */
    public Boolean match(String status)
    {
        Pattern pattern = Pattern.compile(this.pattern);
        Matcher matcher = pattern.matcher(status);

        return matcher.find();
    }

    @JsonValue
    public String getCode()
    {
        return this.code;
    }

    @ConstructorProperties({"pattern", "code"})
    StatusCode(String pattern, String code)
    {
        this.pattern = pattern;
        this.code = code;
    }
}
