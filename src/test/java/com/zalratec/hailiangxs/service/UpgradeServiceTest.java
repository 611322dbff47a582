/*
 * Follows an apk banner to UpgradeService and checks both outcomes. On success the file is written
 * and an installer intent is started; on a failed download nothing is started.
 */
package com.zalratec.hailiangxs.service;

import android.app.Activity;
import android.content.Intent;

import com.zalratec.hailiangxs.R;
import com.zalratec.hailiangxs.page.DiscoveryCase;
import com.zalratec.hailiangxs.utils.FunUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UpgradeServiceTest extends DiscoveryCase {
    @Test
    public void apkLinkIsDownloadedAndHandedToTheInstaller() {
        Activity host = host();
        // Jump 5 with an apk URL on the API host starts the service, not an activity.
        FunUtils.INSTANCE.bannerIntent(host, 5, 0, host.getString(R.string.api_host) + "app/new.apk");
        Intent intent = shadowOf(host).getNextStartedService();
        UpgradeService service = Robolectric.buildIntentService(UpgradeService.class, intent).create().get();
        // Called directly, so the download and the install intent are done before the next line
        // runs.
        service.onHandleIntent(intent);
        assertTrue(new File(service.getFilesDir(), "upgrade.apk").length() > 0);
        Intent install = started();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is handed over through the app's fileprovider authority, with the apk MIME type.
        assertEquals(host.getPackageName() + ".fileprovider", install.getData().getAuthority());
        // With a URL at port 1 of the loopback address, no installer intent is started.
        service.onHandleIntent(new Intent().putExtra("url", "http://127.0.0.1:1/new.apk"));
        assertNull(started());
    }
}
