package com.eltelor.modules.dts.server;

import com.eltelor.common.security.ApelEncrypt;
import com.eltelor.dts.server.modules.DTSUsersPlugin;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * A users plug-in in the modules package, for DTSUsersPluginLoaderTest: it adds the user
 * "plugin" (password "plugin") to the users table where the table is there and the user is not.
 */
public class SampleUsersPlugin implements DTSUsersPlugin
{
	public void initUserInfo(Connection theConnection)
	{
		try {
			PreparedStatement ps = theConnection.prepareStatement("INSERT INTO USER_INFO (USER_NAME, PASSWORD) VALUES (?, ?)");
			ps.setString(1, "plugin");
			ps.setBytes(2, ApelEncrypt.encode("plugin").getBytes());
			ps.executeUpdate();
			ps.close();
		}
		catch (Exception e) {
			// no users table, or the user is there already
		}
	}
}
