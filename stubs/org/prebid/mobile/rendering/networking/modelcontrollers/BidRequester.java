// Plain stand-in for the Prebid Mobile SDK (an ad/bidding service that cannot be had here),
// written for this project from its callers. Not the real SDK.

package org.prebid.mobile.rendering.networking.modelcontrollers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.networking.ResponseHandler;
import org.prebid.mobile.rendering.networking.parameters.AdRequestInput;
import org.prebid.mobile.rendering.networking.parameters.AppInfoParameterBuilder;
import org.prebid.mobile.rendering.networking.parameters.BasicParameterBuilder;
import org.prebid.mobile.rendering.networking.parameters.DeviceInfoParameterBuilder;
import org.prebid.mobile.rendering.networking.parameters.GeoLocationParameterBuilder;
import org.prebid.mobile.rendering.networking.parameters.NetworkParameterBuilder;
import org.prebid.mobile.rendering.networking.parameters.ParameterBuilder;
import org.prebid.mobile.rendering.networking.parameters.UserConsentParameterBuilder;
import org.prebid.mobile.rendering.networking.urlBuilder.PathBuilderBase;
import org.prebid.mobile.rendering.sdk.PrebidContextHolder;
import org.prebid.mobile.rendering.utils.helpers.ExternalViewerUtils;

public class BidRequester {
    private final AdUnitConfiguration configuration;
    private final AdRequestInput input;
    private final ResponseHandler handler;

    public BidRequester(AdUnitConfiguration configuration, AdRequestInput input, ResponseHandler handler) {
        this.configuration = configuration;
        this.input = input;
        this.handler = handler;
    }

    public AdUnitConfiguration getAdConfiguration() { return configuration; }

    public PathBuilderBase getPathBuilder() { return new PathBuilderBase(); }

    public List<ParameterBuilder> getParameterBuilders() {
        android.content.Context context = PrebidContextHolder.getContext();
        List<ParameterBuilder> builders = new ArrayList<>();
        builders.add(new BasicParameterBuilder(configuration, context != null ? context.getResources() : null,
                ExternalViewerUtils.isBrowserActivityCallable(context)));
        builders.add(new GeoLocationParameterBuilder());
        builders.add(new AppInfoParameterBuilder(configuration));
        builders.add(new DeviceInfoParameterBuilder(configuration));
        builders.add(new NetworkParameterBuilder());
        builders.add(new UserConsentParameterBuilder());
        return builders;
    }

    /** Returns at once; builds and POSTs the request on a new thread, then calls the handler there. */
    public void startAdRequest() {
        new Thread(this::runRequest).start();
    }

    private void runRequest() {
        String body;
        try {
            String url = getPathBuilder().buildURLPath(PrebidMobile.getPrebidServerHost());
            if (url == null || url.isEmpty()) {
                handler.onError("No Prebid server host");
                return;
            }
            for (ParameterBuilder builder : getParameterBuilders()) {
                builder.appendBuilderParameters(input);
            }
            byte[] payload = input.getBidRequest().getJsonObject().toString().getBytes(StandardCharsets.UTF_8);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are fixed at 3000 ms in this stub, while the SDK takes its request
            // timeout from PrebidMobile.getTimeoutMillis().
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(payload);
            }
            int code = connection.getResponseCode();
            if (code != 200) {
                connection.disconnect();
                handler.onError("HTTP " + code);
                return;
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] chunk = new byte[8192];
                int n;
                while ((n = in.read(chunk)) != -1) buffer.write(chunk, 0, n);
            }
            connection.disconnect();
            body = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            handler.onError(String.valueOf(e));
            return;
        }
        handler.onResponse(body);
    }
}
