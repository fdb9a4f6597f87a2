/*
 * Looks up an EU VAT number's status over HTTP and caches the resulting text. getStatusVat
 * normalises the input and asks the loading cache. On a miss, the loader calls
 * loadNipStatusFromVIES, which calls executeRequest to send a GET through OkHttp and decode the
 * JSON with Gson. It then maps isValid to one of two Polish messages and passes that through
 * checkToCache. Exceptions thrown inside the loader reach getStatusVat, which turns them into
 * message strings instead of rethrowing. The HTTP client and Gson are static and shared, while the
 * cache belongs to each instance.
 */
package com.valdador.plugin.check_status_vat.engine.vies.service;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.google.gson.Gson;
import com.valdador.plugin.check_status_vat.engine.vies.model.ViesVatStatus;
import com.valdador.plugin.check_status_vat.exception.UnknownStatusException;
import com.valdador.plugin.check_status_vat.exception.ViesUserErrorException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class VIESServiceImpl implements VIESService {

    private static final Logger log = LoggerFactory.getLogger(VIESServiceImpl.class);

    /**
     * The only userError values for which a response is accepted.
     */
    private static final List<String> ALLOWED_USER_ERROR_STATUS = new ArrayList<>(Arrays.asList("VALID", "INVALID"));

    /**
     * A slow or unreachable service can block the calling thread for up to 40 seconds to connect
     * plus 40 to read.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().connectTimeout(40, TimeUnit.SECONDS).readTimeout(40, TimeUnit.SECONDS).build();

    /**
     * Read once at class load; the system property "vies.api.url" replaces the default base URL,
     * which must end in "/" because the endpoint is appended directly.
     */
    private static final String VIES_URL = System.getProperty("vies.api.url", "https://ec.europa.eu/taxation_customs/vies/rest-api/ms/");

    private static final Gson GSON = new Gson();

    /**
     * Keeps at most 12000 numbers, each for 12 hours after it was loaded; Guava stores nothing
     * when the loader throws, so a failed lookup is retried on the next call.
     */
    private final LoadingCache<String, String> statusCache = CacheBuilder.newBuilder()
            .maximumSize(12000)
            .expireAfterWrite(12, TimeUnit.HOURS)
            .build(
                    new CacheLoader<String, String>() {
                        @Override
                        public String load(String nip) throws IOException, UnknownStatusException, ViesUserErrorException {
                            log.debug("Brak danych w cache, Pobieranie nowych danych dla nip: " + nip);
                            ViesVatStatus nipStatus = loadNipStatusFromVIES(nip);
                            String status = nipStatus.isValid() ? "Tak, numer VAT aktywny" : "Nie, numer VAT nieaktywny";

                            // Throws UnknownStatusException unless the text contains one of the
                            // two known messages, which keeps such a value out of the cache.
                            checkToCache(status);
                            return status;
                        }
                    });


    private void checkToCache(String status) throws UnknownStatusException {
        Pattern p_vies_yes = Pattern.compile("Tak, numer VAT aktywny");
        Matcher m_vies_yes = p_vies_yes.matcher(status);
        Pattern p_vies_no = Pattern.compile("Nie, numer VAT nieaktywny");
        Matcher m_vies_no = p_vies_no.matcher(status);

        // find() matches anywhere in the text, so a message containing either phrase passes.
        if (!m_vies_yes.find() && !m_vies_no.find()) {
            throw new UnknownStatusException(status);
        }
        log.trace("Status VIES: " + status);
    }

    private ViesVatStatus loadNipStatusFromVIES(String nip) throws IOException, ViesUserErrorException {
        // Assumes the first two characters are the country prefix; a value shorter than two
        // characters throws here, and getStatusVat gives the no-connection status.
        String countryCode = nip.substring(0, 2);
        String nipNumber = nip.substring(2);

        // Example: "PL1234563218" gives countryCode "PL" and nipNumber "1234563218", so the
        // endpoint is "PL/vat/1234563218".
        String endpoint = String.format("%s/vat/%s", countryCode, nipNumber);

        Request request = new Request.Builder().url(VIES_URL + endpoint).build();
        ViesVatStatus response = executeRequest(request, ViesVatStatus.class);
        // List.contains(null) is false, so a response without userError is rejected too.
        if (!ALLOWED_USER_ERROR_STATUS.contains(response.getUserError())) {
            throw new ViesUserErrorException("Response failed with: " + response.getUserError());
        }
        return response;

    }

    @NotNull
    private <T> T executeRequest(Request request, Class<T> classOfResponse) throws IOException, ViesUserErrorException {
        // Logs the request object as Gson serialises it, before sending.
        log.info(GSON.toJson(request));
        // try-with-resources closes the response and its body on every path, including the throw
        // below.
        try (final Response response = CLIENT.newCall(request).execute()) {
            // Any non-2xx code becomes ViesUserErrorException, so getStatusVat returns its message
            // rather than the no-connection text.
            if (!response.isSuccessful()) {
                log.warn("Response code: " + response.code());
                throw new ViesUserErrorException("Response failed with code: " + response.code());
            }
            // Reads the whole body into memory before decoding.
            String responseStr = response.body().string();
            log.info(responseStr);
            log.debug("ClassName: " + classOfResponse.getName());
            return GSON.fromJson(responseStr, classOfResponse);
        }
    }

    @Override
    public String getStatusVat(String nip) {
        // Upper-cases and removes every non-word character, e.g. "pl 123-456-32-18" becomes
        // "PL1234563218", so different spellings share one cache entry.
        String tempNIP = nip.toUpperCase().replaceAll("\\W", "");
        String status = "";
        try {
            status = statusCache.get(tempNIP);
        } catch (ExecutionException | UncheckedExecutionException ex) {
            Throwable cause = ex.getCause();
            if (cause instanceof UnknownStatusException) {
                UnknownStatusException unknownStatusException = (UnknownStatusException) cause;
                log.warn("Don't save to cache");
                status = unknownStatusException.getStatus();
                log.warn(UnknownStatusException.class.getSimpleName() + ":" + status);
            } else if (cause instanceof ViesUserErrorException) {
                // The returned status is the exception text, e.g. "Response failed with code:
                // 404".
                status = cause.getMessage();
                log.warn("Don't save to cache");
                log.warn(ViesUserErrorException.class.getSimpleName() + ":" + status);
            } else {
                // Every other cause falls back to this message, including IOException and the
                // StringIndexOutOfBoundsException from an input shorter than two characters.
                status = "Brak połączenia z Internetem – kontrahent europejski nie został zweryfikowany w systemie VIES";
                log.warn(status, ex);
            }
        }

        // Applies to cached and error texts alike; an empty status stays empty.
        return status.replace(";", ",");
    }
}
