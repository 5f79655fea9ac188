/*
 * Stores a proxy host, port, domain, user and password in a properties file under the user
 * settings directory, and applies them to an Apache HttpClient DefaultHttpClient. The constructor
 * loads the file into the shared properties object; the getters read from that object, and
 * configureProxy rewrites all five keys and saves the file. configureClient sets the proxy as the
 * client's default route and probes a test URL. When the proxy answers 407, it tries Negotiate,
 * NTLM, Digest and Basic in that order and keeps each scheme that gets through as the client's
 * preference list. testProxyConfiguration runs the same steps with the given values on a
 * short-lived client.
 */
package com.cyrolin.dorvevo.storage.remote;

import com.google.common.collect.Lists;
import com.cyrolin.dorvevo.exception.ProxyAuthenticationException;
import com.cyrolin.dorvevo.exception.ProxyHostException;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.util.PasswordUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.auth.params.AuthPNames;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class ProxyServices
{
	/**
	 * Marks a port that has no value: getProxyPort returns it when nothing usable is stored, and
	 * passing it to configureProxy deletes the stored port.
	 */
	public static final int NOT_ASSIGNED = -1;

	// Property keys for storing proxy values.
	private static final String PROXY_HOST = "proxy_host";
    /**
     * Renaming any of these keys leaves values already saved under the old name unread by the
     * getters.
     */
    private static final String PROXY_PORT = "proxy_port";
    private static final String PROXY_DOMAIN = "proxy_domain";
    private static final String PROXY_USER = "proxy_user";
    private static final String PROXY_PASSWORD = "proxy_password";

    /**
     * Fallback test URL, used by getProxyConfigurationRequest when debugging is enabled or no
     * public server address is set.
     */
    private static final String DEBUG_ADDRESS = "http://www.google.com";

    private final ApplicationSettings appSettings;

    /**
     * In-memory copy of the settings file. The setters change only this object, and nothing
     * reaches disk until configureProxy calls storeProperties.
     */
    private final Properties properties = new Properties();

    private final Logger logger = Logger.getLogger(ProxyServices.class.getName());

    private static final String PROXY_PROPERTIES_FILE = "proxy_settings.properties";


    /**
     * Loads saved settings at once. If the file is missing or unreadable, the properties stay
     * empty, so the getters return null and getProxyPort returns NOT_ASSIGNED.
     */
    public ProxyServices(final ApplicationSettings appSettings)
    {
        if(appSettings == null) throw new NullPointerException ("The appSettings argument can not be null.");
    	this.appSettings = appSettings;
        loadProperties();
    }

    public String getProxyHost()
    {
        return properties.getProperty(PROXY_HOST);
    }

    /**
     * Integer.parseInt also throws NumberFormatException for null, so a missing port takes the
     * same path as a bad one: it logs a warning and returns -1. For example, "8080" gives 8080 and
     * "80a" gives -1.
     */
    public int getProxyPort()
    {
        int proxyPort = NOT_ASSIGNED;
        String value = properties.getProperty(PROXY_PORT);
        try
        {
            proxyPort = Integer.parseInt(value);
        }
        catch (NumberFormatException numberFormat)
        {
            logger.warning(String.format("Found stored invalid proxy port %s.", value));
        }

        return proxyPort;
    }

    public String getProxyDomain()
    {
        return properties.getProperty(PROXY_DOMAIN);
    }

    public String getProxyUser()
    {
        return properties.getProperty(PROXY_USER);
    }

    /**
     * Get the password for authenticating to the proxy server.
     *
     * @return The password for authenticating to the proxy server in plain text.
     */
    public String getProxyPassword()
    {
        String encryptedPassword = properties.getProperty(PROXY_PASSWORD);
        // Passes decrypt the same class-name argument that setProxyPassword passes to encrypt;
        // with no stored password it returns null without calling decrypt.
        return encryptedPassword != null ? PasswordUtil.decrypt(encryptedPassword, ProxyServices.class.getName()) : null;
    }

    /**
     * Each setter either writes or removes its key, so a blank string or NOT_ASSIGNED clears a
     * stored value instead of keeping it. The five values are then saved together in one write,
     * and none of them is tested here.
     */
    public void configureProxy( final String proxyHost,
                                final int proxyPort,
                                final String proxyDomain,
                                final String proxyUser,
                                final String proxyPassword )
    {
        setProxyHost(proxyHost);
        setProxyPort(proxyPort);
        setProxyDomain(proxyDomain);
        setProxyUser(proxyUser);
        setProxyPassword(proxyPassword);
        storeProperties();
    }
    
    /**
     * StringUtils.isBlank is true for null, empty and whitespace-only text, so a host of "  "
     * removes the stored host instead of saving spaces. The domain, user and password setters
     * follow the same rule.
     */
    private void setProxyHost( final String proxyHost )
    {
    	if(!StringUtils.isBlank(proxyHost))
    	{
    		properties.setProperty(PROXY_HOST, proxyHost);
    	}
    	else
    	{
    		properties.remove(PROXY_HOST);
    	}
    }
    
    /**
     * Any port other than -1 is stored as given, including 0 or other negative numbers; only
     * NOT_ASSIGNED removes it.
     */
    private void setProxyPort( final int proxyPort )
    {
    	if(proxyPort != NOT_ASSIGNED)
    	{
    		properties.setProperty(PROXY_PORT, String.valueOf(proxyPort));
    	}
    	else
    	{
    		properties.remove(PROXY_PORT);
    	}
    }

    private void setProxyDomain( final String proxyDomain )
    {
    	if(!StringUtils.isBlank(proxyDomain))
    	{
    		properties.setProperty(PROXY_DOMAIN, proxyDomain);
    	}
    	else
    	{
    		properties.remove(PROXY_DOMAIN);
    	}
    }
    
    private void setProxyUser( final String proxyUser )
    {
    	if(!StringUtils.isBlank(proxyUser))
    	{
    		properties.setProperty(PROXY_USER, proxyUser);
    	}
    	else
    	{
    		properties.remove(PROXY_USER);
    	}
    }
    
    private void setProxyPassword( final String proxyPassword )
    {
    	if(!StringUtils.isBlank(proxyPassword))
    	{
    		// Encrypt the password before storing it.
            String encryptedPassword = PasswordUtil.encrypt(proxyPassword, ProxyServices.class.getName());
            properties.setProperty(PROXY_PASSWORD, encryptedPassword);
    	}
    	else
    	{
    		properties.remove(PROXY_PASSWORD);
    	}
    }

    /**
     * Checks the given values without touching the stored ones: it builds a fresh client, runs the
     * same proxy and scheme probes on it, then discards it. ProxyHostException means the proxy
     * host could not be connected to. ProxyAuthenticationException means authentication was
     * demanded and no scheme succeeded. The workstation is passed as "".
     */
    public void testProxyConfiguration( final String proxyHost,
    									final int proxyPort,
    									final String proxyDomain,
    									final String proxyUser,
    									final String proxyPassword )
    throws ProxyHostException,
    	   ProxyAuthenticationException,
    	   IOException
    {
        DefaultHttpClient client = null;

        try
        {
            client = new DefaultHttpClient();
            configureClient(client, new HttpHost(proxyHost, proxyPort), proxyDomain, "", proxyUser, proxyPassword);
        }
        finally
        {
            // Shutting down in finally releases the client's connections whether the probe
            // succeeds or throws.
            if(client != null)
                client.getConnectionManager().shutdown();
        }
    }

    /**
     * Leaves the client unchanged unless both a host and a port are stored; for example, a stored
     * host with no port means no proxy is set. Otherwise it decrypts the password and runs the
     * probe sequence against the caller's client.
     */
    public void configureClient(DefaultHttpClient client)
    		throws ProxyHostException,
    			   ProxyAuthenticationException,
    			   IOException
    {
        String host = getProxyHost();
        int port = getProxyPort();
        boolean defaultProxyAvailable = host != null && port != NOT_ASSIGNED;
        if(defaultProxyAvailable)
        {
            HttpHost proxyHost = new HttpHost(host, port);
            String domain = getProxyDomain();
            String user = getProxyUser();
            String password = getProxyPassword();

            configureClient(client, proxyHost, domain, "", user, password);
        }
    }

    private void configureClient(DefaultHttpClient client,
                                 HttpHost proxyHost,
                                 String domain,
                                 String workstation,
                                 String user,
                                 String password)
    		throws ProxyHostException,
    			   ProxyAuthenticationException,
    			   IOException
    {
    	// The default proxy is set before probing because each probe restores the proxy parameter
    	// it found on entry. That saved value is this proxy, so it stays in place after the
    	// probes. Authentication schemes are configured only if the bare probe met a 407.
    	if(proxyHost != null)
    	{
	        configureDefaultProxy(client, proxyHost);
	        if(proxyRequiresAuthentication(client, proxyHost))
	        {
	        	configureProxyAuthenticationSchemes(client, proxyHost, domain, workstation, user, password);
	        }
    	}
    }

    private void configureDefaultProxy(DefaultHttpClient client, HttpHost proxyHost)
    {
        client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyHost);
    }

    /**
     * Probes with no scheme and no credentials. Only a 407 reply, turned into
     * ProxyAuthenticationException, yields true. Other HTTP error statuses are swallowed by the
     * probe and count as no authentication needed, while ProxyHostException and IOException pass
     * on to the caller.
     */
    private boolean proxyRequiresAuthentication(DefaultHttpClient client, HttpHost proxyHost)
    		throws ProxyHostException,
    			   IOException
    {
        boolean authRequired = false;
        try
        {
            testConnectionWithProxySettings(client, proxyHost, null, null);
        }
        catch (ProxyAuthenticationException e)
        {
            authRequired = true;
        }
        
        return authRequired;
    }

    private void configureProxyAuthenticationSchemes( DefaultHttpClient client,
    												  HttpHost proxyHost,
    												  String domain,
										              String workstation,
										              String user,
										              String password )
    		throws ProxyAuthenticationException,
    			   ProxyHostException,
    			   IOException
    {
        // A null user, password, workstation or domain becomes "", so the credential constructors
        // always receive text. NTLM gets NTCredentials, which also carry the workstation and
        // domain; the other three schemes share the username and password pair.
        UsernamePasswordCredentials upc = new UsernamePasswordCredentials(user != null ? user : "",
                                                                          password != null ? password : "");

        NTCredentials ntc = new NTCredentials(user != null ? user : "", password != null ? password : "",
                                              workstation != null ? workstation : "", domain != null ? domain : "");

        AuthScope negotiateScope =
                new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT, AuthScope.ANY_REALM, "negotiate");
        // Each scheme is probed on its own; a failed probe sets its scope to null so it is left
        // out below.
        if(!connectionAllowedUsingAuthenticationScheme(client, proxyHost, negotiateScope, upc))
        	negotiateScope = null;

        AuthScope ntlmScope = new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT, AuthScope.ANY_REALM, "NTLM");
        if(!connectionAllowedUsingAuthenticationScheme(client, proxyHost, ntlmScope, ntc))
        	ntlmScope = null;

        AuthScope digestScope =
                new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT, AuthScope.ANY_REALM, "Digest");
        if(!connectionAllowedUsingAuthenticationScheme(client, proxyHost, digestScope, upc))
        	digestScope = null;

        AuthScope basicScope = new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT, AuthScope.ANY_REALM, "Basic");
        if(!connectionAllowedUsingAuthenticationScheme(client, proxyHost, basicScope, upc))
        	basicScope = null;

        CredentialsProvider cProvider = client.getCredentialsProvider();
        List<String> proxyAuthPrefs = new ArrayList<String>();
        // The list order is the preference order and follows the probe order. For example, if
        // Negotiate fails but NTLM and Basic succeed, the preference becomes [NTLM, Basic], and
        // credentials are registered only for those two scopes.
        if(negotiateScope != null)
        {
            proxyAuthPrefs.add(negotiateScope.getScheme());
            cProvider.setCredentials(negotiateScope, upc);
        }
        
        if(ntlmScope != null)
        {
            proxyAuthPrefs.add(ntlmScope.getScheme());
            cProvider.setCredentials(ntlmScope, ntc);
        }
        
        if(digestScope != null)
        {
            proxyAuthPrefs.add(digestScope.getScheme());
            cProvider.setCredentials(digestScope, upc);
        }
        
        if(basicScope != null)
        {
            proxyAuthPrefs.add(basicScope.getScheme());
            cProvider.setCredentials(basicScope, upc);
        }

        logger.info("Proxy authentication preferences: " + proxyAuthPrefs);
        // An empty list means the proxy demanded authentication but refused every scheme, so the
        // caller gets ProxyAuthenticationException instead of a client that would fail later.
        if(proxyAuthPrefs.size() > 0)
        {
            client.getParams().setParameter(AuthPNames.PROXY_AUTH_PREF, proxyAuthPrefs);
        }
        else
        {
            throw new ProxyAuthenticationException("Failed to conenct using the supplied credentials");
        }
    }

    /**
     * Turns only ProxyAuthenticationException into false; a ProxyHostException or IOException ends
     * the whole scheme search in configureProxyAuthenticationSchemes.
     */
    private boolean connectionAllowedUsingAuthenticationScheme( DefaultHttpClient client,
														        HttpHost proxyHost,
														        AuthScope authScope,
														        Credentials credentials )
    		throws ProxyHostException,
    			   IOException
    {
        boolean connectionAllowed = false;
        try
        {
            logger.info(String.format("Attempting to authenticate using the \"%s\" scheme",
                                      authScope.getScheme()));
            testConnectionWithProxySettings(client, proxyHost, authScope, credentials);
            connectionAllowed = true;
            logger.info(String.format("Authenticated using the \"%s\" scheme",
                                      authScope.getScheme()));
        }
        catch (ProxyAuthenticationException e)
        {
            logger.info(String.format("Authentication using the \"%s\" scheme FAILED",
                                      authScope.getScheme()));
        }
        
        return connectionAllowed;
    }

    /**
     * Sends one GET through proxyHost, optionally limited to one scheme with the given
     * credentials, and maps the outcome to exceptions. Only a 407 status becomes
     * ProxyAuthenticationException, and only a connect failure to the proxy itself becomes
     * ProxyHostException. Other HTTP error statuses and other protocol errors are logged or
     * ignored and count as a pass, while remaining IOExceptions propagate. The client's settings
     * are restored in finally.
     */
    private void testConnectionWithProxySettings( final DefaultHttpClient client,
    											  final HttpHost proxyHost,
    											  final AuthScope authScope,
										    	  final Credentials credentials )
    		throws ProxyAuthenticationException,
    			   ProxyHostException,
    			   IOException
    {
        // These checks run only when assertions are enabled with -ea.
        assert(client != null);
        assert(proxyHost != null);

        // Save an copy of the current client configuration.
        CredentialsProvider cProvider = client.getCredentialsProvider();
        // Credentials are saved only when a scope is given, since without one no credentials are
        // set below.
        Credentials savedCredentials = authScope != null ? cProvider.getCredentials(authScope) : null;
        HttpParams clientParams = client.getParams();
        HttpHost savedProxy = (HttpHost) clientParams.getParameter(ConnRoutePNames.DEFAULT_PROXY);
        // Unchecked cast: the value is read back as the list of scheme names that
        // configureProxyAuthenticationSchemes stores under this key.
        List<String> savedPreferences = (List<String>) clientParams.getParameter(AuthPNames.PROXY_AUTH_PREF);

        try
        {
	    	// Override the client configuration to use the supplied test configuration.
	        client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyHost);
	        logger.info(String.format("Set default proxy to \"%s\"", proxyHost.toHostString()));
	        // Limiting the preference to the one scheme under test stops the client from passing
	        // with a different scheme.
	        if(authScope != null)
	        {
		        client.getParams().setParameter(AuthPNames.PROXY_AUTH_PREF,
		        								 Lists.newArrayList(new String[]{authScope.getScheme()}));
				logger.info(String.format("Set preferred authentication scheme to \"%s\"", authScope.getScheme()));
	        }
	
	        if(authScope != null && credentials != null)
	        {
	        	cProvider.setCredentials(authScope, credentials);
	            // Logs only the user name from the credentials, not the password.
	            logger.info(String.format("Connecting as \"%s\"",  credentials.getUserPrincipal().getName()));
	        }
	
	        // If the proxy configuration is valid this should connect.
	        HttpUriRequest request = getProxyConfigurationRequest();
	        // BasicResponseHandler returns the body as a string and throws HttpResponseException
	        // for any status of 300 or above, which the first catch inspects. That catch must stay
	        // before the ClientProtocolException catch because HttpResponseException extends it. A
	        // connect failure to any host other than proxyHost is swallowed.
	        String response = client.execute(request, new BasicResponseHandler());
	        logger.info(String.format("Received %d characters from \"%s\"", response.length(), request.getURI()));
        }
        catch (HttpResponseException responseException)
        {
        	// The proxy server requires a successful authentication handshake to grant access to the resource.
        	if(HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED == responseException.getStatusCode())
        	{
        		// 407 is Proxy Authentication Required. Any other status, such as a 404 from the
        		// test URL, is ignored, so the probe counts as passing.
        		throw new ProxyAuthenticationException(responseException);
        	}
        }
        catch (HttpHostConnectException e)
        {
        	// The proxy host is not responding.
        	if(e.getHost().equals(proxyHost))
        		throw new ProxyHostException(e);
        }
        catch (ClientProtocolException e)
        {
            // The protocol was not handled. Maybe the proxy server requires an authentication handshake.
        	logger.log(Level.WARNING, "Caught exception while testing proxy", e);
        }
        finally
        {
        	// Replace the client configuration with previous settings.
        	if(savedCredentials != null)
        	{
        		// Earlier credentials are put back only if there were some; otherwise the
        		// credentials set for this probe stay in the provider.
        		cProvider.setCredentials(authScope, savedCredentials);
        	}

        	// Restoring the proxy and the scheme preferences, or removing them if they were
        	// absent, returns the client to its state on entry even though both were overwritten
        	// above.
        	if(savedProxy != null)
        	{
        		// Replace the previous proxy host configuration.
        		clientParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, savedProxy);
        	}
        	else
        	{
        		// Remove any proxy configuration.
        		clientParams.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        	}

        	if(savedPreferences != null)
        	{
        		// Replace the previous proxy authentication scheme configuration.
        		clientParams.setParameter(AuthPNames.PROXY_AUTH_PREF, savedPreferences);
        	}
        	else
        	{
        		// Remove any proxy authentication scheme configuration.
        		clientParams.removeParameter(AuthPNames.PROXY_AUTH_PREF);
        	}
        }
    }

    /**
     * Uses the public server address unless debugging is on or no address is configured, in which
     * case it falls back to DEBUG_ADDRESS.
     */
    private HttpUriRequest getProxyConfigurationRequest()
    {
    	URL testURL = appSettings.getPublicOnlineServerAddress();
    	if(appSettings.debuggingEnabled() || testURL == null)
    	{
	        try
	        {
	            testURL = new URL(DEBUG_ADDRESS);
	        }
	        catch (MalformedURLException malformedURL)
	        {
	            logger.log(Level.SEVERE, String.format("The debugging address \"%s\" is not valid.", DEBUG_ADDRESS),
	                                     malformedURL);
	        }
    	}
    	
        logger.info(String.format("Using \"%s\" for testing.", testURL.toExternalForm()));
        return new HttpGet(testURL.toExternalForm());
    }

    /**
     * Write failures are only logged, so configureProxy still returns normally and the in-memory
     * values stay changed even when they did not reach disk.
     */
    private void storeProperties()
    {
        OutputStream output = null;
        try
        {
            // Overwrites the whole file with the current properties, so keys removed by the
            // setters disappear from it too.
            output = new FileOutputStream(getProxyFile());
            properties.store(output, ApplicationProperties.APPLICATION_NAME + " Online Proxy Settings");
            logger.info("Saved proxy settings.");
        }
        catch (FileNotFoundException fileNotFound)
        {
        	logger.warning("The proxy settings file does not exist or could not be written.");
        }
        catch (IOException io)
        {
        	logger.warning("Failed to write proxy settings file.");
        }
        finally
        {
            IOUtils.closeQuietly(output);
        }
    }

    /**
     * A missing file is logged at info level and other read errors as warnings; in neither case
     * does the constructor fail.
     */
    private void loadProperties()
    {
        InputStream input = null;
        try
        {
        	File proxyFile = getProxyFile();
            input = new FileInputStream(proxyFile);
            properties.load(input);
            logger.info(String.format("Loaded existing proxy settings from %s.", proxyFile.getAbsolutePath()));
        }
        catch (FileNotFoundException fileNotFound)
        {
        	logger.info("The proxy settings file does not exist or could not be read.");
        }
        catch (IOException io)
        {
        	logger.warning("Failed to read proxy server settings.");
        }
        finally
        {
            // closeQuietly accepts null, which covers the case where the file could not be opened.
            IOUtils.closeQuietly(input);
        }
    }

    private File getProxyFile()
    {
        // Both storing and loading resolve the path here, so they always use the same file.
        return new File(appSettings.getUserSettingsDirectory(true), ProxyServices.PROXY_PROPERTIES_FILE);
    }
    
}
