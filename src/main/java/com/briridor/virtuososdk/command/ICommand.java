package com.briridor.virtuososdk.command;

import android.content.Context;

/**
 * An operation on the engine's store.
 */
public interface ICommand {

    ICommand init(Context ctx, String auth);

    void execute();
}
