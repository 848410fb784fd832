package com.briridor.virtuososdk.internal.interfaces;

import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.client.ISegmentedAsset;
import com.briridor.virtuososdk.interfaces.toolkit.InterfaceFactory;

/**
 * This class provides methods for creating instances of external client facing interfaces.
 * These may be used by a client process to create compatible objects to pass to other
 * client facing classes.
 */
public final class InternalInterfaceFactory extends InterfaceFactory
{
    /**
     * Private so this final class is only used through its static methods.
     */
    private InternalInterfaceFactory()
    {
    }

    /**
     * Method for creating instances to represent assets.
     * @param aAssetId  as the representative id must be supplied in order to identify
     * asset.
     * @param aMetaData for the manifest.
     * @param downloadEncryptionkeys if set to true all associated encryption files will be downloaded.
     * @param type of playlist as defined in the parser.
     * @param version
     * @return A {@link ISegmentedAsset} object for HTTP Live Streaming content.
     */
    public static ISegmentedAsset virtuosoHLSFile(String aAssetId, String aMetaData, boolean downloadEncryptionkeys, String type, String version) {
        // Only the HLS factory takes the encryption-key flag, a playlist type and a version, all
        // passed through unchanged.
        return InterfaceFactory.createHlsFile(aAssetId, aMetaData, downloadEncryptionkeys, type, version);
    }

    /**
     * Method for creating instances to represent assets.
     * @param aAssetId  as the representative id must be supplied in order to identify
     * asset.
     * @param aMetaData for the manifest.
     * @return A {@link ISegmentedAsset} object for HSS content.
     */
    public static ISegmentedAsset virtuosoHSSFile(String aAssetId, String aMetaData) {
        // HSS files need only the asset id and metadata.
        return InterfaceFactory.createHssFile(aAssetId, aMetaData);
    }

    /**
     * Gets an instance to represent assets.
     * @param aAssetId  as the representative id must be supplied in order to identify
     * asset.
     * @param aMetaData for the manifest.
     * @return A {@link ISegmentedAsset} object for MPEG-DASH content.
     */
    public static ISegmentedAsset virtuosoMPDFile(String aAssetId, String aMetaData) {
        // Same arguments as the HSS factory; only the created file type differs.
        return InterfaceFactory.createMpdFile(aAssetId, aMetaData);
    }

    /**
     * Gets an instance of identifiers.
     * @return A {@link IIdentifier} object for general content.
     */
    public static IIdentifier identifier() {
        // Takes no arguments, so any identifier values are set on the returned object afterwards.
        return InterfaceFactory.createIdentifier();
    }

}
