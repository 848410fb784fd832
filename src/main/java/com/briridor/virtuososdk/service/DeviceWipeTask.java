/*
 * Wipes one client's local downloads and settings when the device is unregistered or remotely
 * wiped, then tells the client's message receiver what happened. run reads the client package, the
 * remote-wipe flag and a failure flag from the extras. If the failure flag is set, nothing is
 * deleted. Otherwise it deletes every asset, resets the backplane and download settings, sets the
 * stored cellular quota usage to zero, and then broadcasts either a remote kill or a device
 * unregistration.
 */
package com.briridor.virtuososdk.service;

import android.os.Bundle;

import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.database.impl.provider.RegistryInstance;
import com.briridor.virtuososdk.database.impl.provider.Settings;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox;
import com.briridor.virtuososdk.utility.CommonUtil;

class DeviceWipeTask implements Runnable
{
    final VirtuosoService service;
    final Bundle extras;

    DeviceWipeTask(VirtuosoService service, Bundle extras)
    {
        this.service = service;
        this.extras = extras;
    }

    @Override
    public void run()
    {
        String client = extras.getString("com.briridor.virtuososdk.client.pckg");
        boolean isRemoteWipe = extras.getBoolean("virtuoso.intent.action.BACKPLANE_REMOTE_WIPE.remote");
        // did_fail defaults to false, so extras without that key lead to a normal wipe.
        boolean fromRollback = extras.getBoolean("did_fail", false);

        // After a failed step nothing is deleted. A remote wipe then sends no broadcast at all,
        // while a local one still reports unregistration.
        if(fromRollback)
        {
            if(!isRemoteWipe)
            {
                CommonUtil.Broadcasts.sendBroadcast(service.authority + ".virtuoso.intent.action.DEVICE_UNREGISTRATION", extras, VirtuosoContentBox.ClientMessageReceiver.class);
            }
            return;
        }

        service.assets.deleteAll();

        // Reset settings
        BackplaneSettings settings = BackplaneSettings.getInstance(service.getApplicationContext(), client);
        ((BackplaneSettings) settings.reset()).setAuthenticationStatus(isRemoteWipe ? -1 : -2).save();
        // Download settings for the same client are reset after the backplane settings, whose
        // authentication status was set to -1 for a remote wipe and -2 otherwise.
        Settings downloadSettings = Settings.getInstance(service.getApplicationContext(), client);
        downloadSettings.reset();
        // Update the quota used stored in the client's registry
        RegistryInstance r = new RegistryInstance(service.contentResolver, client);
        // The registry stores strings, so the counter is written as "0".
        r.set("cell_quota_used", String.valueOf(0));

        // Remote kills are broadcast without extras
        if(isRemoteWipe)
        {
            CommonUtil.Broadcasts.sendBroadcast(service.authority + ".virtuoso.intent.action.REMOTE_KILL", VirtuosoContentBox.ClientMessageReceiver.class);
        }
        else
        {
            // A local unregistration forwards the original extras, so receivers still get the
            // client package and the flags read above.
            CommonUtil.Broadcasts.sendBroadcast(service.authority + ".virtuoso.intent.action.DEVICE_UNREGISTRATION", extras, VirtuosoContentBox.ClientMessageReceiver.class);
        }
    }
}
