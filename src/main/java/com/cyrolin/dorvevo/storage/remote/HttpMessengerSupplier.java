package com.cyrolin.dorvevo.storage.remote;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.exception.ProxyAuthenticationException;
import com.cyrolin.dorvevo.exception.ProxyHostException;
import com.cyrolin.dorvevo.storage.remote.serialization.JSONMessageConverterService;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * HttpMessengerSupplier is responsible for actually building HttpMessenger
 * instances that are to be used for interaction with remote storage locations.
 */
public class HttpMessengerSupplier {
	
	/**
	 * Used to support and set up any proxy servers.
	 */
	private final ProxyServices proxyServices;

	/**
	 * Handles when a request is to be retried.
	 */
	private final HttpRequestRetryHandler retryHandler;

	/**
	 * The collection of supported messages and the converters that can transform a message between JSON and an
	 * instance of Message.
	 */
	private final JSONMessageConverterService messageConverters;

	/**
	 * Logging services.
	 */
	private final Logger logger = Logger.getLogger(HttpMessengerSupplier.class
			.getName());

	/**
	 * Constructs a new HttpMessengerSupplier instance.
	 * 
	 * @param proxyServices
	 *            configures the HTTP clients for any proxy server.
	 * @param retryHandler
	 *            a request retry handler that implements the desired request
	 *            retry policy.
	 * @param messageConverters
	 *            the converters that can marshal messages between JSON and
	 *            their instance form.
	 */
	public HttpMessengerSupplier(ProxyServices proxyServices,
			HttpRequestRetryHandler retryHandler, JSONMessageConverterService messageConverters) {
		// All three dependencies are required. A null one fails here with NullPointerException
		// rather than later inside newMessenger.
		this.proxyServices = Preconditions.checkNotNull(proxyServices);
		this.retryHandler = Preconditions.checkNotNull(retryHandler);
		this.messageConverters = Preconditions.checkNotNull(messageConverters);
	}

	/**
	 * Builds a new instance of {@link HttpMessenger} that can be used to
	 * deliver messages to the destination storage location.
	 * 
	 * @return a new instance of HttpMessenger.
	 */
	public HttpMessenger newMessenger() {
		// Every messenger gets its own client and connection manager, so shutting one messenger
		// down leaves the others working. The retry handler instance is shared by all of them.
		DefaultHttpClient client = new DefaultHttpClient();
		client.setHttpRequestRetryHandler(retryHandler);

		/*
		 * Configure this client to use any local proxy settings.
		 */
		try {
			// Proxy failures are only logged, never thrown. A messenger is always returned, even
			// when configureClient fails partway.
			proxyServices.configureClient(client);
		} catch (ProxyHostException e) {
			logger.log(Level.WARNING,
					"The proxy server appears to be unavailable", e);
		} catch (ProxyAuthenticationException e) {
			logger.log(Level.WARNING, "Proxy server authentication failed", e);
		} catch (IOException e) {
			logger.log(Level.WARNING, "Error while testing proxy server", e);
		}

		return new HttpMessenger(client, messageConverters);
	}
}
