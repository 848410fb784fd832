package com.briridor.virtuososdk.internal.interfaces;

import android.os.Bundle;

/**
 * The download state of an asset or segment, read and written by the downloader.
 */
public interface IDownloadable {

    double getContentLength();

    void setContentLength(double size);

    double getExpectedSize();

    void setExpectedSize(double size);

    double getCurrentSize();

    void setCurrentSize(double size);

    int getDownloadStatus();

    void setDownloadStatus(int status);

    int getLastStatusCode();

    void setStatusCode(int statusCode);

    Bundle getCustomHeaders();

    void setCustomHeaders(Bundle headers);

    boolean isPending();

    void setPending(boolean pending);
}
