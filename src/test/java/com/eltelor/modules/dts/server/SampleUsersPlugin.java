package com.eltelor.modules.dts.server;

import com.eltelor.dts.server.modules.DTSUsersPlugin;

import java.sql.Connection;

/**
 * A users plug-in in the modules package, for DTSUsersPluginLoaderTest.
 */
public class SampleUsersPlugin implements DTSUsersPlugin
{
	public void initUserInfo(Connection theConnection)
	{
	}
}
