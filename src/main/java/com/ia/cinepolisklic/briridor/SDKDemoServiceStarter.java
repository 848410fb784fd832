package com.ia.cinepolisklic.briridor;

public class SDKDemoServiceStarter {
}
