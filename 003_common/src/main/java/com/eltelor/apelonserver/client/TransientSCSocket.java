package com.eltelor.apelonserver.client;

import java.io.IOException;

/**
 * A socket connection that connects for each request and closes again after the answer.
 */
public class TransientSCSocket extends ServerConnectionSocket
{
	public TransientSCSocket(String host, int port) throws IOException, EltelorException
	{
		super(host, port, false);
	}

	protected String send(String[] request) throws EltelorException
	{
		try {
			return super.send(request);
		}
		finally {
			close();
		}
	}
}
