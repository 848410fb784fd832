/*
 * Holds the name and asset descriptor that identify a runnable and, unless run is overridden,
 * passes run on to the ICNCRunnable it was given; toString joins both for logs, e.g. "name
 * {Asset_Id=3, Parent_Id=1}".
 */
package com.briridor.virtuososdk.internal.interfaces.concurrent;

/**
 * Base of the named runnables: runs its {@link ICNCRunnable} unless a subclass overrides run.
 */
public abstract class NamedRunnable implements INamedRunnable {
    private final String name;
    private final AssetDescriptor assetDescriptor;
    private final ICNCRunnable impl;

    protected NamedRunnable(String name, int type, AssetDescriptor assetDescriptor, ICNCRunnable impl) {
        this.name = name;
        this.assetDescriptor = assetDescriptor;
        this.impl = impl;
    }

    @Override
    public void run() {
        // With no implementation given, run does nothing.
        if (impl != null) {
            impl.run();
        }
    }

    @Override
    public String Name() {
        return name;
    }

    @Override
    public AssetDescriptor AssetDescriptor() {
        return assetDescriptor;
    }

    @Override
    public String toString() {
        return name + " " + assetDescriptor;
    }
}
