package com.briridor.virtuososdk.backplane;

public class Device {
}
