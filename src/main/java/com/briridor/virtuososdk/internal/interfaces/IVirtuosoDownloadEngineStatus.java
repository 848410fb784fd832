package com.briridor.virtuososdk.internal.interfaces;

import android.os.Bundle;

/**
 * The download engine's status and the extras that explain it.
 */
public interface IVirtuosoDownloadEngineStatus {

    int status();

    Bundle extras();
}
