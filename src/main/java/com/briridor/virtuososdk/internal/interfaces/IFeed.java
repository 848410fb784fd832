package com.briridor.virtuososdk.internal.interfaces;

public interface IFeed {
}
