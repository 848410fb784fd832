/*
 * NamedRunnable subclass fixed to the SERVICE type code; its Runnable method hands back the
 * instance itself through self.
 */
package com.briridor.virtuososdk.internal.interfaces.concurrent;

class ServiceRunnable extends NamedRunnable {

    public ServiceRunnable(String configSimpleName, INamedRunnable.AssetDescriptor assetDescriptor, ICNCRunnable impl) {
        super(configSimpleName, RunnableProvider.RUNNABLE_TYPE.SERVICE, assetDescriptor, impl);
    }

    @Override
    public Object Runnable() {
        return self();
    }

    public ServiceRunnable self() {
        return this;
    }
}
