package com.valdador.plugin.check_status_vat.engine;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdador.pwfl.util.SpringContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.springframework.stereotype.Component;

/**
 * Engine połączenia z Ministerstwem Finansów
 * rozszerza abstrakcyjna klase CacheLoader
 */
@Deprecated
@Component
public class EngineMF extends CacheLoader<String, String>
{
    /**
     * Public and mutable, so any caller can replace this logger.
     */
    public static Logger log = Logger.getLogger(EngineMF.class);

    //Bazowy adres portalu MF
    private static final String URL = System.getProperty("mf.portal.url", "https://ppuslugi.mf.gov.pl/");

    /**
    * Ile elementów ma być przechowywanych w pamieci podrecznej
    * Ilość dla zapobieżenia przepełnienia pamieci
    */
    private final LoadingCache<String, String> statusCache = CacheBuilder.newBuilder()
            .maximumSize(8000)
            .expireAfterWrite(12, TimeUnit.HOURS)
            .build(this);


    //Cookie Manager - Jest wymagany przy przetwarzaniu plików cookie
    private CookieManager cookieManager;

    //Fabryka żadań
    private HttpRequestFactory requestFactory;

    /**
     * Carries the fast-ver-last and fast-ver-source values from one step to the next; each
     * connection overwrites it, so the three steps must run in order.
     */
    private HttpHeaders lastResponseHeader;


    /**
     * Returns the Spring-managed instance, so every caller shares one cache.
     */
    public static EngineMF get()
    {
        return SpringContext.getBean(EngineMF.class);
    }

    /**
     * @param nip Wymagany NIP (bez dodatkowej kropek ) do sprawdzenia
     * @return Status podatnika VAT
     * Uruchomiona procedura łączenia z Ministerstwem Finansów
     */
    public String getStatusVat(String nip)
    {
        //Usuwamy znaki inne niż cyfry
        String tempNIP = nip.replaceAll("\\D", "");
        // Stays empty only if the cache call fails; the catch always replaces it with the
        // no-connection message.
        String status = "";
        //Pobieranie powiązanego elementu z pamięci podręcznej.
        //Jeżeli element nie występuje wykonywane jest jego sprowadzenie.
        try
        {
            log.debug("Próba odczytu danych z cache");
            // On a miss this runs load(), which does all three HTTP steps; a failure is not
            // cached, so the next call tries again.
            status = statusCache.get(tempNIP);
        }
        catch (Exception e)
        {
            log.error(e);
            status = "Brak połączenia z Internetem – kontrahent nie został zweryfikowany w bazie MF";
        }
        // Semicolons become commas, likely because callers treat ';' as a separator.
        return status.replace(";", ",");
    }

    /**
     * Pierwsze połączenie
     * @throws IOException
     */
    private void firstConnection() throws IOException
    {
        //Bazowy adres URL, na który ma zostać wykonane połączenie.
        String url = URL;
        log.debug("Pierwsze poloczenia na adres:" + url);

        //Tworzymy żadanie na podstawie adresu url
        HttpRequest requestGET = requestFactory.buildGetRequest(new GenericUrl(url));

        //Przygotowanie nagłówka żadania
        HttpHeaders requestHeaders = requestGET.getHeaders();
        // Browser-like headers; the site session appears to expect them.
        requestHeaders.setUserAgent("Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, likeGecko) Chrome/59.0.3071.115 Safari/537.36");
        requestHeaders.setAcceptEncoding("gzip, deflate, br");

        //Dodtkowe nagłowki ktore nie zostaly dodane z platformy
        Map<String, Object> mapHead = new HashMap<String, Object>();
        mapHead.put("accept-language", "pl-PL,pl;q=0.8,en-US;q=0.6,en;q=0.4");
        mapHead.put("connection", "keep-alive");
        mapHead.put("host", "ppuslugi.mf.gov.pl");
        mapHead.put("upgrade-insecure-requests", "1");
        requestHeaders.setUnknownKeys(mapHead);
        requestGET.setHeaders(requestHeaders);

        //Http-Response
        HttpResponse response = requestGET.execute();
        // The verlast headers read by secondConnection come from this response.
        lastResponseHeader =  response.getHeaders();
        response.disconnect();
    }

    /**
     * Opens the form flow; it needs the headers from firstConnection and the cookies set then.
     */
    private void secondConnection() throws IOException
    {
        //Bazowy adres URL, na który ma zostać wykonane połączenie.
        String url = URL + "_/ExecuteAction";
        log.debug("Drugie poloczenia na adres:" + url);

        //Pobranie klucza z lastHeader
        List<Object> fast_verlast =  (List<Object>) this.lastResponseHeader.getUnknownKeys().get("fast-ver-last");
        List<Object> fast_verlast_source =  (List<Object>) this.lastResponseHeader.getUnknownKeys().get("fast-ver-source");
        // Current time in epoch milliseconds, sent as the client timestamp.
        String fast_when =  String.valueOf(DateTime.now().getMillis());
        String fast_verlast_source_uri = URLEncoder.encode(fast_verlast_source.get(0).toString());
        String fast_verlast_uri =  URLEncoder.encode(fast_verlast.get(0).toString());

        //Content żadania

        StringBuilder  sb = new StringBuilder();
        // ACTION__=1005 starts the flow; the window id is a fixed literal sent unchanged in both
        // POSTs.
        sb.append("ACTION__=1005")
                .append("&FLOW__=")
                .append("&TYPE__=FLOW")
                .append("&CLOSECONFIRMED__=false")
                .append("&FAST_VERLAST__=").append(fast_verlast_uri)
                .append("&FAST_VERLAST_SOURCE__=").append(fast_verlast_source_uri)
                .append("&FAST_CLIENT_WHEN__=").append(fast_when)
                .append("&FAST_CLIENT_WINDOW__=FWDC.WND-3956-bd75-cce0")
                .append("&FAST_CLIENT_AJAX_ID__=1");

        HttpContent httpContent = ByteArrayContent.fromString("application/x-www-form-urlencoded", sb.toString());

        //Tworzymy żadanie na podstawie adresu url
        HttpRequest requestPOST = requestFactory.buildPostRequest(new GenericUrl(url), httpContent);

        //Pobranie Cookies
        StringBuilder sbCookies = new StringBuilder("");
        // Cookies are copied by hand from the manager set in init(), joined as "name=value ; ".
        for (HttpCookie cookie : cookieManager.getCookieStore().getCookies()) {
            sbCookies.append(cookie.getName()).append("=").append(cookie.getValue()).append(" ; ");
        }

        //Przygotowanie nagłówka żadania
        HttpHeaders requestHeaders = requestPOST.getHeaders();

        requestHeaders.setCookie(sbCookies.toString());
        requestHeaders.setAccept("application/json, text/javascript, */*; q=0.01");
        requestHeaders.setAcceptEncoding("gzip, deflate, br");
        requestHeaders.setContentType("application/x-www-form-urlencoded");

        //Dodtkowe nagłowki ktore nie zostaly dodane z platformy
        Map<String, Object> mapHead = new HashMap<String, Object>();
        mapHead.put("origin", "https://ppuslugi.mf.gov.pl");
        mapHead.put("connection", "keep-alive");
        mapHead.put("host", "ppuslugi.mf.gov.pl");
        mapHead.put("referer",  "https://ppuslugi.mf.gov.pl/_/");
        mapHead.put("x-requested-with",  "XMLHttpRequest");
        requestHeaders.setUnknownKeys(mapHead);
        requestPOST.setHeaders(requestHeaders);

        //Http-Response
        HttpResponse response = requestPOST.execute();
        this.lastResponseHeader =  response.getHeaders();
        response.disconnect();
    }

    /**
     * Sends the NIP in field b-7; it relies on the verlast headers returned by secondConnection.
     */
    private String lastConnection(String nip) throws IOException
    {

        //Bazowy adres URL, na który ma zostać wykonane połączenie.
        String url = URL + "_/EventOccurred";
        log.debug("Ostatnie poloczenia na adres:" + url);
        log.debug("Sprawdzanie NIP: \t" + nip);

        //Pobranie klucza z lastHeader
        List<Object> fast_verlast =  (List<Object>) this.lastResponseHeader.getUnknownKeys().get("fast-ver-last");
        List<Object> fast_verlast_source =  (List<Object>) this.lastResponseHeader.getUnknownKeys().get("fast-ver-source");
        String fast_when =  String.valueOf(DateTime.now().getMillis());
        String fast_verlast_source_uri = URLEncoder.encode(fast_verlast_source.get(0).toString());
        String fast_verlast_uri =  URLEncoder.encode(fast_verlast.get(0).toString());

        //Content żadania

        StringBuilder  sb = new StringBuilder();
        sb.append("b-6=NIP")
                .append("&b-7=").append(nip)
                .append("&LASTFOCUSFIELD__=b-7")
                .append("&DOC_MODAL_ID__=0")
                .append("&EVENT__=b-8")
                .append("&TYPE__=0")
                .append("&CLOSECONFIRMED__=false")
                .append("&FAST_VERLAST__=").append(fast_verlast_uri)
                .append("&FAST_VERLAST_SOURCE__=").append(fast_verlast_source_uri)
                .append("&FAST_CLIENT_WHEN__=").append(fast_when)
                .append("&FAST_CLIENT_WINDOW__=FWDC.WND-3956-bd75-cce0")
                .append("&FAST_CLIENT_AJAX_ID__=1");

        HttpContent httpContent = ByteArrayContent.fromString("application/x-www-form-urlencoded", sb.toString());

        //Tworzymy żadanie na podstawie adresu url
        HttpRequest requestPOST = requestFactory.buildPostRequest(new GenericUrl(url), httpContent);

        //Pobranie Cookies
        StringBuilder sbCookies = new StringBuilder("");
        for (HttpCookie cookie : cookieManager.getCookieStore().getCookies()) {
            sbCookies.append(cookie.getName()).append("=").append(cookie.getValue()).append(" ; ");
        }

        //Przygotowanie nagłówka żadania
        HttpHeaders requestHeaders = requestPOST.getHeaders();

        requestHeaders.setCookie(sbCookies.toString());
        requestHeaders.setAccept("application/json, text/javascript, */*; q=0.01");
        requestHeaders.setAcceptEncoding("gzip, deflate, br");
        requestHeaders.setContentType("application/x-www-form-urlencoded");


        //Dodtkowe nagłowki ktore nie zostaly dodane z platformy
        Map<String, Object> mapHead = new HashMap<String, Object>();
        mapHead.put("origin", "https://ppuslugi.mf.gov.pl");
        mapHead.put("connection", "keep-alive");
        mapHead.put("host", "ppuslugi.mf.gov.pl");
        mapHead.put("referer",  "https://ppuslugi.mf.gov.pl/_/");
        mapHead.put("x-requested-with",  "XMLHttpRequest");
        mapHead.put("post",  "/_/EventOccurred HTTP/1.1");

        requestHeaders.setUnknownKeys(mapHead);
        requestPOST.setHeaders(requestHeaders);

        //Http-Response
        HttpResponse response = requestPOST.execute();
        this.lastResponseHeader =  response.getHeaders();
        // The status text is parsed from the JSON body of this last response.
        try {
            return getStatusFromResponse(response.getContent());
        } finally {
            response.disconnect();
        }
    }

    /**
     * Reads the body fully as UTF-8, then extracts the text of element #caption2_b-3 from the
     * "html" field of the JSON; a read error or an unexpected body is thrown, so nothing is cached.
     */
    private String getStatusFromResponse(InputStream is) throws IOException
    {
        String status = "";
        log.debug("Oczytywania statusu nip z otrzymaneh strony");
        //Read processed input stream into a String
        final int bufferSize = 1024;
        final char[] buffer = new char[bufferSize];
        final StringBuilder out = new StringBuilder();
        Reader in = new InputStreamReader(is, StandardCharsets.UTF_8);
        while (true) {
            int rsz = 0;
            try {
                rsz = in.read(buffer, 0, buffer.length);
            } catch (IOException e) {
                log.error(e);
                throw e;
            }
            if (rsz < 0)
                break;
            out.append(buffer, 0, rsz);
        }
        try
        {
            Type type = new TypeToken<Map<String, String>>(){}.getType();
            Map<String, String> map = new Gson().fromJson( out.toString(), type );

            // If "html" is missing, Jsoup gets null and throws; the catch throws it on.
            Document doc = Jsoup.parse(map.get("html"));
            Elements info = doc.select("#caption2_b-3");

            if (info != null && !info.isEmpty())
            {
                // Paired line breaks become newlines, so a status split across paragraphs keeps
                // its separation.
                status = info.html().replaceAll("<br><br>", "\n").trim();
            }
            else
            {
                status = "Nieznany satus";
            }
        }
        catch (Exception e)
        {
            log.error(e);
            throw new IOException(e);
        }
        log.debug("Status podatnika VAT: " + status);
        return status;
    }

    /**
     * Cache loader entry point; an IOException here surfaces to getStatusVat as a cache failure.
     */
    @Override
    public  String load(String nip) throws IOException
    {
        log.debug("Brak danych w cache, pobieranie nowych");
        return this.connectionProcedure(nip);
    }

    /**
     * @param nipRaw Wymagany NIP (bez dodatkowej kropek ) do sprawdzenia
     * @return Status podatnika VAT
     * @throws IOException
     */
    public synchronized String connectionProcedure(String nipRaw) throws IOException
    {
        log.debug("Procedura połączenia z Ministerstwem Finasów:");

        //Inicjalizacja
        init();

        firstConnection();

        secondConnection();

        //Formatujemy NIP, usuwamy kropki
        String nip = nipRaw.replaceAll("\\D", "");
        return lastConnection(nip);
    }

    private void init()
    {
        log.debug("Inicjalizacja CookieManager oraz NetHttpTransport");
        //Utworzenie nowego Cookie Manager
        cookieManager = new CookieManager();
        // Sets the JVM-wide default cookie handler, affecting all other HTTP use in the process;
        // connectionProcedure is synchronized, so concurrent loads wait instead of replacing it.
        CookieHandler.setDefault(cookieManager);
        //Deklaracja Http bezstanowe połączenie
        requestFactory = new NetHttpTransport().createRequestFactory();
    }
}
