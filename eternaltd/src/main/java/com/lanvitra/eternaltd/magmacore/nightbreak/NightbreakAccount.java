/*
 * Reads the token and the service address from the plug-in config on every call. It sends
 * authenticated GET requests to nightbreakUrl/packages/slug for access info and to the same path
 * plus /download for the zip. fetchAccessInfo parses a properties-format body, while download
 * hands back the raw body stream. Bad addresses, interruptions and non-200 answers all surface as
 * IOException.
 */
package com.lanvitra.eternaltd.magmacore.nightbreak;

import com.lanvitra.eternaltd.MetadataHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Properties;

/**
 * The account linked in the plug-in's config.yml (nightbreakToken, empty = none) and the calls to
 * the content service at nightbreakUrl. The calls block, so they run off the main thread.
 */
public class NightbreakAccount {
    /**
     * One client is shared by all requests, so its connections can be reused.
     */
    private static final HttpClient client = HttpClient.newHttpClient();

    private NightbreakAccount() {
    }

    public static String getToken() {
        String token = MetadataHandler.PLUGIN.getConfig().getString("nightbreakToken");
        // A missing key gives "" and surrounding spaces are trimmed, so a token of only spaces
        // counts as no account.
        return token == null ? "" : token.trim();
    }

    public static boolean hasToken() {
        // PLUGIN is checked first because getToken dereferences it.
        return MetadataHandler.PLUGIN != null && !getToken().isEmpty();
    }

    public static AccessInfo fetchAccessInfo(String slug) throws IOException {
        HttpResponse<String> response = send(slug, HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() != 200)
            throw new IOException("The content service answered " + response.statusCode() + " for " + slug);
        Properties properties = new Properties();
        properties.load(new StringReader(response.body()));
        // For example, the body "hasAccess=true" and "version=4" on separate lines gives (true,
        // 4). A missing hasAccess reads as false, and a missing version as 0.
        return new AccessInfo(Boolean.parseBoolean(properties.getProperty("hasAccess")),
                Integer.parseInt(properties.getProperty("version", "0").trim()));
    }

    /**
     * The package's zip; the caller closes the stream.
     */
    public static InputStream download(String slug) throws IOException {
        HttpResponse<InputStream> response = send(slug + "/download", HttpResponse.BodyHandlers.ofInputStream());
        if (response.statusCode() != 200) {
            // The body is closed before throwing because the caller never receives the stream, so
            // it would otherwise stay open.
            response.body().close();
            throw new IOException("The content service answered " + response.statusCode() + " for the download of " + slug);
        }
        return response.body();
    }

    private static <T> HttpResponse<T> send(String path, HttpResponse.BodyHandler<T> handler) throws IOException {
        // A missing key becomes the text "null", which then fails as an address and is reported
        // with that value.
        String url = String.valueOf(MetadataHandler.PLUGIN.getConfig().getString("nightbreakUrl"));
        if (url.endsWith("/")) url = url.substring(0, url.length() - 1);
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(url + "/packages/" + path))
                    .header("Authorization", "Bearer " + getToken()).GET().build();
            return client.send(request, handler);
        } catch (IllegalArgumentException exception) {
            // URI.create and newBuilder throw IllegalArgumentException for a malformed address or
            // one that isn't http or https.
            throw new IOException("nightbreakUrl in config.yml is not a usable address: '" + url + "'", exception);
        } catch (InterruptedException exception) {
            // The interrupt flag is restored before the interruption is reported as an
            // IOException.
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while contacting the content service", exception);
        }
    }

    /**
     * What the content service says about one package for this account.
     */
    public static class AccessInfo {
        public final boolean hasAccess;
        /**
         * 0 when the service's answer has no version.
         */
        public final int version;

        public AccessInfo(boolean hasAccess, int version) {
            this.hasAccess = hasAccess;
            this.version = version;
        }
    }
}
