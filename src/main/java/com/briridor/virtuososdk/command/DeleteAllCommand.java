/*
 * Wipes all downloaded content for an authority, in order: asset rows, root manifest rows, all DRM
 * keys, outstanding download end and removal records, then the files under the media root. The
 * database and key removal run even when the media root later turns out to be missing.
 */
package com.briridor.virtuososdk.command;

import android.net.Uri;
import android.text.TextUtils;

import com.briridor.virtuososdk.client.drm.LicenseManager;
import com.briridor.virtuososdk.database.impl.provider.OutstandingDownloadEnds;
import com.briridor.virtuososdk.database.impl.provider.OutstandingDownloadsRemoved;
import com.briridor.virtuososdk.database.impl.provider.RootManifest;
import com.briridor.virtuososdk.database.impl.provider.Settings;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.File;

public class DeleteAllCommand extends AbstractCommand {

    /**
     * When true, assets are deleted through the /assets/switch_delete uri instead of
     * /assets/delete.
     */
    final boolean userSwitch;

    public DeleteAllCommand(boolean user_switch){
        userSwitch = user_switch;
    }


    @Override
    public void execute() {
        // First delete all the assets
        Uri contentUri=Uri.parse("content://"+authority+(userSwitch ? "/assets/switch_delete":"/assets/delete"));
        // The provider returns the number of deleted rows, which is only logged.
        int numberDel = context.getContentResolver().delete(contentUri, null, null);
        CnCLogger.Log.d("Removed assets from db: " + numberDel);
        // now delete the root manifest records
        numberDel = context.getContentResolver().delete(RootManifest.RootManifestColumns.CONTENT_URI(authority), null, null);
        CnCLogger.Log.d("Removed root records from db: " + numberDel);

        // Remove all keys
        LicenseManager.getInstance(context).removeAllKeys(context);

        // Remove Outstanding download records
        context.getContentResolver().delete(OutstandingDownloadEnds.Columns.CONTENT_URI(authority), null, null);
        context.getContentResolver().delete(OutstandingDownloadsRemoved.Columns.CONTENT_URI(authority), null, null);

        // Finally delete all files under the media root
        Settings set = Settings.getInstance(context, authority);
        // The media root is built from the settings' destination path and its absolute flag. An
        // empty result skips file deletion entirely.
        String ppath = CommonUtil.Directory.getMediaRoot(context, set.getDestinationPath(), set.destinationPathIsAbsolute());
        if (!TextUtils.isEmpty(ppath)) {
            File delNode = new File(ppath);
            // Returns early when the root is missing or is a plain file, so only the contents of
            // an existing directory are removed.
            if (!delNode.exists()) {
                CnCLogger.Log.w("File deletion failed for: " + ppath);
                return;
            } else if (!delNode.isDirectory()) {
                CnCLogger.Log.w("Not the root directory: " + ppath);
                return;
            }
            // The root directory itself is kept; only what lies inside it is deleted.
            deleteRecursively(delNode);
        }
    }

    /**
     * Depth first: a directory's children are deleted before the directory, so the directory's own
     * delete can succeed. listFiles returns null for a node it cannot list, which ends that
     * branch. A failed delete is logged and the loop moves on to the next node.
     */
    private void deleteRecursively(File f) {
        File[] nodes = f.listFiles();
        if (nodes == null) return;
        for(int i = 0; i < nodes.length; i++) {
            String nodePath = nodes[i].getPath();
            if(nodes[i].isDirectory()) {
                deleteRecursively(nodes[i]);
            }
            if (!nodes[i].delete()) {
                CnCLogger.Log.w("File deletion failed for: " + nodePath);
            } else {
                CnCLogger.Log.i("File deletion succeeded for: " + nodePath);
            }
        }
    }
}
