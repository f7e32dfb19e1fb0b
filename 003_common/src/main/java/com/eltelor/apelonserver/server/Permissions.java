package com.eltelor.apelonserver.server;

/**
 * Access rights of the user a request runs for. The server hands them to every query server
 * method; a query server family defines what they hold (for DTS: DTSPermission).
 */
public interface Permissions
{
}
