/*
 * A Robolectric test that builds a VAST request URL from a request with VPAID support turned on,
 * then checks that no query parameter carries the literal text true.
 */
package com.tappx.ads;

import static org.junit.Assert.assertFalse;

import android.net.Uri;

import com.tappx.sdk.android.vastgenerator.TappxVastGeneratorRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VastUrlBuilderTest {

    @Test
    public void booleanParametersGoOutAsOneOrZero() {
        // Every provider except the connection one yields objects filled with nulls, so the URL
        // comes from mostly empty input.
        VastUrlBuilder builder = new VastUrlBuilder(
                () -> new AppInfo(null, null, null, null, null, null, null, null),
                () -> new SessionInfo(null),
                new ConnectionInfo.ConnectionInfoProvider(RuntimeEnvironment.getApplication()),
                () -> new DeviceInfo(null, null, null),
                () -> new LocationInfo(null),
                () -> { });
        TappxVastGeneratorRequest request = new TappxVastGeneratorRequest("https://example.com/vast", "abcdef")
                .setVpaidSupported(true);

        Uri uri = Uri.parse(builder.buildUrl(request));

        // Every parameter is checked, not one named parameter, so any boolean written as true
        // fails the test. The parameter's name is the failure message.
        for (String name : uri.getQueryParameterNames()) {
            assertFalse(name, "true".equals(uri.getQueryParameter(name)));
        }
    }
}
