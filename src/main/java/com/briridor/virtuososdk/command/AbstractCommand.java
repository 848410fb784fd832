/*
 * Base for commands. init stores the application context and the authority and returns this, so a
 * call to execute can be chained after it. Subclasses rely on init having run first.
 */
package com.briridor.virtuososdk.command;

import android.content.Context;

public abstract class AbstractCommand implements ICommand {
    protected Context context;
    protected String authority;

    @Override
    public ICommand init(Context ctx, String auth) {
        context = ctx.getApplicationContext();
        authority = auth;
        return this;
    }

    @Override
    abstract public void execute();
}
