/*
 * A Runnable that calls the given service's startListening when run.
 */
package com.netease.push;

public class StartListeningTask implements Runnable {

    private final NotificationService service;

    public StartListeningTask(NotificationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.startListening();
    }
}
