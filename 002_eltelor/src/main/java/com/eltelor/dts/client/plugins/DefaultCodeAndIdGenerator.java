package com.eltelor.dts.client.plugins;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.common.CodeAndIDGenerator;
import com.eltelor.dts.client.common.DTSObject;

/**
 * The code and id generator used when no plugin is installed: it keeps the code and id the
 * object already has.
 */
public class DefaultCodeAndIdGenerator extends CodeAndIDGenerator
{
	public DefaultCodeAndIdGenerator(ServerConnection sc)
	{
		super(sc);
	}

	public String getCode(DTSObject dtsObject)
	{
		return dtsObject.getCode();
	}

	public int getId(DTSObject dtsObject)
	{
		return dtsObject.getId();
	}

	public String getDescription()
	{
		return "Default: keeps the code and id of the object";
	}
}
