package com.eltelor.apelonserver.client;

import java.io.IOException;

/**
 * A socket connection that logs in with a user and password each time it connects.
 */
public class ServerConnectionSecureSocket extends ServerConnectionSocket
{
	private String user;
	private String password;

	/**
	 * @exception EltelorException if the server refuses the login
	 */
	public ServerConnectionSecureSocket(String host, int port, String user, String password)
		throws IOException, EltelorException
	{
		super(host, port, false);
		this.user = user;
		this.password = password;
		open();
	}

	protected void open() throws IOException, EltelorException
	{
		super.open();
		try {
			send(new String[] { LOGIN, user, password });
		}
		catch (EltelorException e) {
			close();
			throw e;
		}
	}
}
