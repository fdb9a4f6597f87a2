/*
 * Looks up a Polish taxpayer's VAT status by NIP through the finance ministry's web API and keeps
 * answers in a Guava cache of up to 12,000 entries, each dropped 12 hours after it is written.
 * getStatusVat normalizes the NIP and reads the cache; on a miss the loader runs
 * connectionProcedure, which sends a GET to api/search/nip/{nip} with today's date, parses the
 * JSON into EntityResponse and maps the subject's status word to a Polish sentence. HTTP 400, 420
 * and 429 replies surface as UnknownStatusException, whose message is returned but not cached.
 */
package com.valdador.plugin.check_status_vat.engine;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.google.gson.Gson;
import com.valdador.plugin.check_status_vat.exception.UnknownStatusException;
import com.valdador.plugin.check_status_vat.schemas.Entity;
import com.valdador.plugin.check_status_vat.schemas.EntityException;
import com.valdador.plugin.check_status_vat.schemas.EntityResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class EngineMFWebAPI
{
    private static final Logger log =  LoggerFactory.getLogger(EngineMFWebAPI.class);
    /**
     * Read once at class load from the mf.api.url system property; the request path is appended
     * directly, so the value needs a trailing slash.
     */
    private static final String URL = System.getProperty("mf.api.url", "https://wl-api.mf.gov.pl/");

    /**
     * Ile elementów ma być przechowywanych w pamieci podrecznej
     * Ilość dla zapobieżenia przepełnienia pamieci
     */
    private final LoadingCache<String, String> statusCache = CacheBuilder.newBuilder()
            .maximumSize(12_000)
            .expireAfterWrite(12, TimeUnit.HOURS)
            .build(new CacheLoader<String, String>()
            {
                // Guava calls this only on a miss; a thrown exception leaves no entry, so the next
                // lookup of the same NIP calls the API again.
                @Override
                public String load(String nip) throws IOException, UnknownStatusException
                {
                    log.debug("Brak danych w cache, pobieranie nowych");
                    return connectionProcedure(nip);
                }
            });


    /**
     * nip must not be null; non-digits are stripped first, so "123-456-32-18" and "1234563218"
     * share one cache key and one cache entry.
     */
    public String getStatusVat(String nip)
    {
        //Usuwamy znaki inne niż cyfry
        String tempNIP = nip.replaceAll("\\D", "");
        String status = "";
        //Pobieranie powiązanego elementu z pamięci podręcznej.
        //Jeżeli element nie występuje wykonywane jest jego sprowadzenie.
        try
        {
            log.debug("Próba odczytu danych z cache");
            // An UnknownStatusException thrown by the loader is wrapped in ExecutionException, an
            // unchecked one in UncheckedExecutionException; the cause is unwrapped below.
            status = statusCache.get(tempNIP);
        }
        catch(ExecutionException | UncheckedExecutionException ee)
        {
            log.debug(ee.getMessage(), ee);
            // An UnknownStatusException carries the API's own error message, which is returned as
            // the status but, having been thrown, was never cached.
            if(ee.getCause() instanceof UnknownStatusException)
            {
                UnknownStatusException unknownStatusException = (UnknownStatusException)ee.getCause();
                log.debug("Don 't save to cache");
                status  = unknownStatusException.getStatus();
                log.debug(UnknownStatusException.class.getSimpleName()+":"+ status);
            }
            else
            {
                // Any other failure, such as an IOException or an HTTP error other than 400, 420
                // or 429, yields the fixed no-connection text.
                log.error("Brak połączenia z Internetem – kontrahent nie został zweryfikowany w bazie MF", ee);
                status = "Brak połączenia z Internetem – kontrahent nie został zweryfikowany w bazie MF";
            }
        }

        // Every result, whether cached, from an error message or the fallback, has semicolons
        // turned into commas before it reaches the caller.
        return status.replace(";", ",");
    }

    /**
     * Uses nipRaw unchanged in the URL path; only getStatusVat strips non-digits. Each call builds
     * a new request factory, so calls share no connection state.
     */
    public String connectionProcedure(String nipRaw) throws IOException, UnknownStatusException
    {
        log.debug("Procedura połączenia z Ministerstwem Finasów:");
        String status = "";
        Gson gson = new Gson();


        try
        {
            //Deklaracja Http bezstanowe połączenie
            HttpRequestFactory requestFactory = new NetHttpTransport().createRequestFactory();

            //Utworzenie adresu url z zapytaniem z zmienna date
            String urlApi = URL + "api/search/nip/" + nipRaw;

            //Utworzenie adresu url z zapytaniem
            GenericUrl genericUrl = new GenericUrl(urlApi);

            String date = currentDate();
            // The date query parameter is today's date in yyyy-MM-dd form, taken in the JVM's
            // default time zone, so the API answers for the day of the call.
            genericUrl.put("date", date);

            //Utworzenie żadania
            HttpRequest requestGET = requestFactory.buildGetRequest(genericUrl);
            log.debug("REQUEST URL\t" + genericUrl.build());
            //3 minuty
            requestGET.setConnectTimeout(1000 * 60 * 3);
            //3 minuty
            requestGET.setReadTimeout(1000 * 60 * 3);
            //Liczba ponowień 100
            requestGET.setNumberOfRetries(100);

            //Wykonanie powyzszego żadania
            HttpResponse response = requestGET.execute();
            //Sprawdzanie kodu odpowiedzi

            int statusCode = response.getStatusCode();
            // The code is only logged; the client's execute throws HttpResponseException for
            // non-success codes, and the catch below handles those.
            log.debug("StatusCode " + statusCode);

            //Formatowanie otrzymanego Json w obiekt EntityResponse
            String responseJSON;
            try {
                responseJSON = readResponseContent(response.getContent());
            } finally {
                // The connection is released in finally even when reading the body fails.
                response.disconnect();
            }
            log.debug(responseJSON);

            EntityResponse  entityResponse = gson.fromJson(responseJSON, EntityResponse.class);

            Entity subject = entityResponse.getResult().getSubject();

            // A missing subject means the NIP is not in the register; the null is passed on and
            // statusMapper turns it into the not-listed sentence.
            status = (subject == null)  ? null : subject.getStatusVat();

            log.debug("ReauestID:" + "\t" + entityResponse.getResult().getRequestId() +"\t"+
                            "NIP:" + "\t" + nipRaw +"\t"+
                            "Date:" + "\t" + date +"\t"+
                            "Status:" + "\t" + status);
        }
        catch (HttpResponseException httpException)
        {
            log.debug("HttpResponseException");
            //Obsługa błędów w związku z połączeniem z internetem tu błędy
            if( httpException.getStatusCode() == 400  || httpException.getStatusCode() == 420 || httpException.getStatusCode() == 429)
            {
                // For 400, 420 and 429 the error body is parsed as EntityException, and its
                // message becomes the status shown to the user.
                EntityException entityException = gson.fromJson(httpException.getContent(), EntityException.class);
                log.debug(entityException.toString());
                throw new UnknownStatusException(entityException.getMessage());
            }
            else
                throw httpException;
        }
        return statusMapper(status);
    }

    private String currentDate()
    {
        return DateTime.now().toLocalDate().toString();
    }

    /**
     * Matches the API's status word exactly and case-sensitively: Czynny, Zwolniony and
     * Niezarejestrowany get full sentences, any other word is returned as is, and null gets the
     * not-listed sentence.
     */
    private String statusMapper(String status)
    {
        if(status == null)
            return  "Podmiot o podanym identyfikatorze podatkowym NIP nie figuruje w rejestrze VAT";
        else
            switch(status)
            {
                case "Czynny":
                    return "Podmiot o podanym identyfikatorze podatkowym NIP jest zarejestrowany jako podatnik VAT czynny";
                case "Zwolniony":
                    return "Podmiot o podanym identyfikatorze podatkowym NIP jest zarejestrowany jako podatnik VAT zwolniony";
                case "Niezarejestrowany":
                    return "Podmiot o podanym identyfikatorze podatkowym NIP nie jest zarejestrowany jako podatnik VAT";
                default:
                    return status;
        }
    }

    /**
     * A read error is thrown, so a partial text is never parsed.
     */
    private static  String readResponseContent(InputStream is) throws IOException
    {
        //Read processed input stream into a String
        final int bufferSize = 1024;
        final char[] buffer = new char[bufferSize];
        final StringBuilder out = new StringBuilder();
        Reader in = new InputStreamReader(is, StandardCharsets.UTF_8);
        // Reads up to 1024 chars per pass until read returns -1; bytes are decoded as UTF-8
        // whatever charset the response declares.
        while (true) {
            int rsz = 0;
            try {
                rsz = in.read(buffer, 0, buffer.length);
                if (rsz < 0)
                    break;
                out.append(buffer, 0, rsz);
            } catch (IOException e) {
                log.error(e.getMessage(), e);
                throw e;
            }
        }
        return out.toString();
    }
}
