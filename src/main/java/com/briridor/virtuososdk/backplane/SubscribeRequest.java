package com.briridor.virtuososdk.backplane;

public class SubscribeRequest {
}
