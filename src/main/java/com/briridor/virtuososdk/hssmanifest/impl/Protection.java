package com.briridor.virtuososdk.hssmanifest.impl;

/**
 * A ProtectionHeader of the manifest: the DRM system id and its base64 header data.
 */
public class Protection implements Cloneable
{
    final String systemId;
    final String data;

    public Protection(String systemId, String data)
    {
        this.systemId = systemId;
        this.data = data;
    }

    @Override
    public Protection clone() throws CloneNotSupportedException
    {
        return (Protection) super.clone();
    }
}
