package com.eltelor.apelonserver.client;

import java.io.IOException;

/**
 * A socket connection that its user opens and closes: open() connects, close() disconnects.
 */
public class ManagedSCSocket extends ServerConnectionSocket
{
	public ManagedSCSocket(String host, int port) throws IOException, EltelorException
	{
		super(host, port, false);
	}

	public void open() throws IOException, EltelorException
	{
		super.open();
	}
}
