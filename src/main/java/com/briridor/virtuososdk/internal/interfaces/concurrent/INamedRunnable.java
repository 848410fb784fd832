package com.briridor.virtuososdk.internal.interfaces.concurrent;

/**
 * A runnable with a name and the asset it works on.
 */
public interface INamedRunnable extends Runnable {

    String Name();

    AssetDescriptor AssetDescriptor();

    /**
     * @return the object doing the work
     */
    Object Runnable();

    /**
     * The asset (or segment) a runnable works on, and its parent asset.
     */
    final class AssetDescriptor {
        public final int Asset_Id;
        public final int Parent_Id;

        public AssetDescriptor(int assetId, int parentId) {
            Asset_Id = assetId;
            Parent_Id = parentId;
        }

        @Override
        public String toString() {
            return "{Asset_Id=" + Asset_Id + ", Parent_Id=" + Parent_Id + "}";
        }
    }
}
