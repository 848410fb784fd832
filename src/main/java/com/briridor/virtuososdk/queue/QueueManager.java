package com.briridor.virtuososdk.queue;

public class QueueManager {
}
