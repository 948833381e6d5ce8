package com.PelraFen.Lagu2021;

import android.app.Service;
import android.os.Binder;

/** The Binder a bound service returns: it hands the bound client that service. */
public class ServiceBinder<T extends Service> extends Binder {

    private final T service;

    ServiceBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
