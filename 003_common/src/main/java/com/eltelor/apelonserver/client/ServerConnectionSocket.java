package com.eltelor.apelonserver.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * A connection to the server program (com.eltelor.apelonserver.server.Server) over one socket
 * that stays open until close().
 * <p>
 * Protocol: each message is a sequence of strings, each written as its length in UTF-8 bytes
 * (a 4-byte int, -1 for null) and the bytes. A request is QUERY version document, PING, or
 * LOGIN user password; the answer is OK text or ERROR message. The answer to QUERY is the
 * query server's answer (which can be an error document).
 */
public class ServerConnectionSocket extends ServerConnection
{
	public static final String QUERY = "QUERY";
	public static final String PING = "PING";
	public static final String LOGIN = "LOGIN";
	public static final String OK = "OK";
	public static final String ERROR = "ERROR";

	protected String host;
	protected int port;

	private Socket socket;
	private DataInputStream in;
	private DataOutputStream out;

	public ServerConnectionSocket(String host, int port) throws IOException, EltelorException
	{
		this(host, port, true);
	}

	/**
	 * @param ping whether to ping the server once connected
	 * @param isHL7 not used: the server program answers the ping itself
	 */
	public ServerConnectionSocket(String host, int port, boolean ping, boolean isHL7)
		throws IOException, EltelorException
	{
		this(host, port, true);
		if (ping)
			ping();
	}

	/**
	 * @param connect whether to connect now; else the first request (or open()) connects
	 */
	protected ServerConnectionSocket(String host, int port, boolean connect)
		throws IOException, EltelorException
	{
		this.host = host;
		this.port = port;
		if (connect)
			open();
	}

	/**
	 * Connects to the server.
	 */
	protected void open() throws IOException, EltelorException
	{
		socket = new Socket(host, port);
		in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
	}

	public synchronized String executeQuery(String version, String request) throws EltelorException
	{
		return send(new String[] { QUERY, version, request });
	}

	public synchronized String ping() throws EltelorException
	{
		return send(new String[] { PING });
	}

	/**
	 * Sends a request and returns the text of an OK answer.
	 * @exception EltelorException with the message of an ERROR answer, or if the server cannot
	 *            be reached (the connection is then closed)
	 */
	protected String send(String[] request) throws EltelorException
	{
		String[] answer;
		try {
			if (socket == null)
				open();
			write(out, request);
			answer = read(in, 2);
		}
		catch (IOException e) {
			close();
			throw new EltelorException("No answer from server " + host + ":" + port + ": " + e, e);
		}
		if (!OK.equals(answer[0]))
			throw new EltelorException(answer[1]);
		return answer[1];
	}

	public synchronized void close()
	{
		try {
			if (socket != null)
				socket.close();
		}
		catch (IOException e) {
		}
		socket = null;
	}

	/**
	 * Writes a message and flushes it.
	 */
	public static void write(DataOutputStream out, String[] strings) throws IOException
	{
		for (int i = 0; i < strings.length; i++) {
			if (strings[i] == null) {
				out.writeInt(-1);
			}
			else {
				byte[] b = strings[i].getBytes("UTF-8");
				out.writeInt(b.length);
				out.write(b);
			}
		}
		out.flush();
	}

	/**
	 * Reads n strings of a message.
	 */
	public static String[] read(DataInputStream in, int n) throws IOException
	{
		String[] strings = new String[n];
		for (int i = 0; i < n; i++) {
			int length = in.readInt();
			if (length >= 0) {
				byte[] b = new byte[length];
				in.readFully(b);
				strings[i] = new String(b, "UTF-8");
			}
		}
		return strings;
	}
}
