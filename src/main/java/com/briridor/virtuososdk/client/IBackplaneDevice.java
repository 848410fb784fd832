package com.briridor.virtuososdk.client;

public interface IBackplaneDevice {
}
