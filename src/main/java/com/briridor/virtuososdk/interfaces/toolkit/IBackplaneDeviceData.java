package com.briridor.virtuososdk.interfaces.toolkit;

public interface IBackplaneDeviceData {
}
