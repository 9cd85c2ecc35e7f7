package com.lanrera.fullmp3.tatadev;

import android.app.Service;
import android.os.Binder;

/**
 * Binder a local service returns from onBind, so a bound client can reach the service itself.
 */
public class ServiceBinder extends Binder {
	private final Service service;

	public ServiceBinder(Service service) {
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}
