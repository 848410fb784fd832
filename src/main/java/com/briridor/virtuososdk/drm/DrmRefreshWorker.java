package com.briridor.virtuososdk.drm;

public class DrmRefreshWorker {
}
