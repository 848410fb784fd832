/*
 * Describes one file to fetch and maps its source URI to a local file under a content directory.
 * createTarget either mirrors the URI's host and path below the directory, or, when normalising
 * against a remote manifest, strips the common path that the source shares with the manifest's
 * parent so resources are laid out relative to the manifest. resolveInDirectory then builds the
 * final File from the resulting path.
 */
package com.branovex.android.downloader;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.utils.FileHelper;
import com.branovex.utils.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.branovex.utils.StringUtils;

/**
 * Describes a single download resource.
 */
public class DownloadableResource {
    /**
     * The url to the download resource
     */
    public Uri uri;
    /**
     * The download target path
     */
    public String target;

    public long length;
    public int type;

    public static File createTarget(@NonNull Uri source, @NonNull File contentDirectory, @Nullable String remoteManifestUrl, boolean normalizePayload) {
        String indexFilePath = null;
        // Normalising needs both a manifest URL and the flag; otherwise the mirrored layout is
        // used.
        if (remoteManifestUrl != null && normalizePayload) {
            indexFilePath = getLca(remoteManifestUrl, source);
        }
        if (indexFilePath == null) {
            String target;
            // The host becomes the first directory: host h with path /a/b.ts gives /h/a/b.ts.
            if (source.getHost() != null) {
                target = "/" + source.getHost() + source.getPath();
            } else {
                target = source.getPath();
            }
            return resolveInDirectory(contentDirectory, target);
        } else {
            String filePath = FileHelper.convertToLocalFilePath(source);
            // The common prefix is stripped only when it is non-empty and is actually a prefix of
            // the local path; otherwise the whole path is kept.
            if (!indexFilePath.isEmpty() && filePath.startsWith(indexFilePath)) {
                final String rel = filePath.substring(indexFilePath.length());
                return resolveInDirectory(contentDirectory, rel);
            } else {
                return resolveInDirectory(contentDirectory, filePath);
            }
        }
    }

    /**
     * Resolves the given relative path below the directory, collapsing "." and ".." segments
     * so that the result never leaves the directory.
     */
    private static File resolveInDirectory(@NonNull File directory, String path) {
        final List<String> segments = new ArrayList<String>();
        for (String segment : path.split("/")) {
            if (segment.isEmpty() || segment.equals(".")) {
                continue;
            }
            // A ".." segment drops the previous segment and is ignored when nothing is left. For
            // example, a/../../b/./c resolves to b/c.
            if (segment.equals("..")) {
                if (!segments.isEmpty()) {
                    segments.remove(segments.size() - 1);
                }
                continue;
            }
            segments.add(segment);
        }
        return new File(directory, StringUtils.join(segments, "/"));
    }

    /**
     * Finds the LCA of the Manifest and a resource URL.
     *
     * @return null if no LCA was calculate or the host + path of the LCA.
     */
    private static @Nullable
    String getLca(@NonNull String remoteManifestUrl, @NonNull Uri source) {
        String indexFilePath = null;
        final Uri u = Uri.parse(remoteManifestUrl);
        // The parents of the manifest and the resource are compared, so neither file name can be
        // part of the common path.
        final Uri parent = UriUtils.parent(u);
        final Uri parentResource = UriUtils.parent(source);

        Uri lca = UriUtils.getLca(parent, parentResource);
        if (lca != null) {
            indexFilePath = lca.getPath();
            // The host is added in the same "/host/path" form that createTarget uses when
            // mirroring; without a host, only the path is returned.
            if (lca.getHost() != null) {
                indexFilePath = "/" + lca.getHost() + lca.getPath();
            }
        }
        return indexFilePath;
    }
}
