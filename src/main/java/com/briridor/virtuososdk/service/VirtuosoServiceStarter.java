package com.briridor.virtuososdk.service;

public class VirtuosoServiceStarter {
}
